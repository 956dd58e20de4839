/*
 * Shows a web page named by intent extras in a WebView, with a toolbar title and a loading
 * progress bar. newIntent builds the launching intent, and parseIntent reads its extras in both
 * onCreate and onNewIntent. onResume reloads whenever the parsed URL differs from the last one
 * loaded, so a new intent sent to an existing instance shows its page. Links clicked in the page
 * load in the same WebView, while requests to open a new window are handed to an external
 * ACTION_VIEW activity.
 */
package com.lormevio.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormevio.fundhuaian.R;

public class PushWebActivity extends AppCompatActivity {
    /**
     * Copied once at class load, so later changes to LormevioPushManager.enabled do not affect it.
     */
    private static final boolean DEBUG = LormevioPushManager.enabled;
    private WebView webView;
    private String title;
    private String url;
    private boolean needToken = false;
    private boolean isFirstRecharge = false;
    /**
     * The URL most recently passed to loadUrl; onResume compares against it so the same page is
     * not loaded twice.
     */
    private String loadedUrl;
    private ProgressBar progressBar;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields are updated here; the page itself is reloaded in onResume, which
        // follows.
        parseIntent(intent);
    }
    @SuppressLint("setJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushweb);
        // Extras must be parsed before setupToolbar, because the toolbar title comes from the
        // title extra.
        parseIntent(getIntent());
        setupToolbar();
        webView = (WebView) findViewById(R.id.alipay_web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportMultipleWindows(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        webView.requestFocus();
        // Pages are always fetched from the network and never served from the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 percent and shown again for any lower value, so each
                // new navigation makes it reappear.
                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }else {
                    if(progressBar.getVisibility() != View.VISIBLE){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                if (DEBUG) {
                    Log.i("PushWebActivity", "title:" + s);
                }

                // The page title is used only when the intent supplied none, and the first
                // non-empty one is kept. For example, with no title extra, a page reporting "A"
                // and then "B" leaves the title at "A".
                if (TextUtils.isEmpty(title)) {
                    title = s;
                    setTitle(s);
                }
            }
            @Override
            public boolean onCreateWindow(WebView view, boolean b, boolean b1, Message resultMsg) {
                WebView newWebView = new WebView(PushWebActivity.this);
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
                return true;
            }
        });
        // Nothing loads when the URL extra is missing or empty. Recording loadedUrl stops the
        // onResume that follows from loading the page again.
        if(!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
            loadedUrl = url;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when onNewIntent has set a URL different from the one on screen.
        if(!TextUtils.isEmpty(url) && !url.equals(loadedUrl)){
            webView.loadUrl(url);
            loadedUrl = url;
        }
    }
    private void parseIntent(Intent intent){
        if(intent != null){
            // Every field is overwritten, so extras missing from a new intent become null or false
            // instead of keeping earlier values.
            title = intent.getStringExtra("WEBPAGE_TITLE");
            url = intent.getStringExtra("WEBPAGE_URL");
            needToken = intent.getBooleanExtra("WEBPAGE_NEEDTOKEN", false);
            isFirstRecharge = intent.getBooleanExtra("WEBPAGE_ISFIRST_RECHARGE", false);
        }

    }
    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Falls back to the app name when no title extra was given.
        if(TextUtils.isEmpty(title)){
            setTitle(getString(R.string.app_name));
        }else{
            setTitle(title);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void finish() {
        // All views are removed from the window's decor view before the activity finishes;
        // onDestroy later destroys the WebView itself.
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        viewGroup.removeAllViews();
        super.finish();
    }
    class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                webView.loadUrl(url);
            } catch (Exception e) {
                Log.e("PushWebActivity", e.toString());
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (DEBUG) {
                Log.d("PushWebActivity", "page finish");
            }
        }
    }
    /**
     * NEW_TASK lets the activity start from a non-activity context. Only the title and URL are
     * set, so the token and first-recharge extras read as false.
     */
    public static Intent newIntent(Context context, String title, String url){
        Intent intent = new Intent(context, PushWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("WEBPAGE_TITLE", title);
        intent.putExtra("WEBPAGE_URL", url);
        return intent;
    }
    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }
}
