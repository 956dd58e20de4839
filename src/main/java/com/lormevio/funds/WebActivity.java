/*
 * Hosts a WebView page whose title, URL and options arrive as intent extras from launch or
 * launchQqxb. onCreate configures the WebView and picks one of two WebViewClient subclasses based
 * on the QQXB flag. It then registers a JavaScript sharing bridge and loads the URL, posting
 * postData as the body when present. In QQXB mode the client also appends postData to the first
 * overridden navigation and watches every resource request for the payment success and fail pages.
 * When one appears it hands off to PaymentSuccessActivity and closes. Back presses walk the
 * WebView history first, and finish opens FundHomeActivity when isInStack does not find it.
 */
package com.lormevio.funds;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormevio.busevents.PaymentStepFinishEvent;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.logger.Logger;
import com.lormevio.ui.ContentLoadingSmoothProgressBar;
import com.lormevio.ui.ShareDialog;
import com.lormevio.util.AppUtils;
import com.lormevio.util.InputUtils;
import com.lormevio.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    private static final boolean DEBUG = LormevioFund.debugEnabled & true;
    /**
     * shouldInterceptRequest runs on a WebView worker thread, so handleRedirectUrl posts its
     * activity navigation through this main-looper handler.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * An empty value here lets onReceivedTitle fill the toolbar from the page's own title.
     */
    protected String title;
    protected WebView webView;
    protected ContentLoadingSmoothProgressBar progressBar;

    /**
     * Kept exactly as passed in. The share bridge uses this field, so shared links never carry the
     * version parameter added in onCreate.
     */
    private String url;
    private boolean needToken = false;
    private String postData;
    private boolean isFirstRecharge = false;
    private boolean isShare = false;
    private boolean isQqxb = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
    }

    @SuppressLint("setJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        readIntent(getIntent());
        setupToolbar();

        webView = (WebView) findViewById(R.id.alipay_web_view);
        progressBar = (ContentLoadingSmoothProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        // Zoom controls are turned on only for the general client; the QQXB payment page keeps the
        // default, which has no zoom.
        if (!isQqxb) {
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
        }
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The client is chosen once, here. A later onNewIntent rereads isQqxb but does not swap
        // clients.
        if (isQqxb) {
            webView.setWebViewClient(new QqxbWebViewClient());
        } else {
            webView.setWebViewClient(new GeneralWebViewClient());
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.printFormat("process:" + newProgress);
                // The bar hides only at 100, so a load that never completes leaves it visible.
                if (newProgress == 100) {
                    progressBar.hide();
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (DEBUG) {
                    Log.i("WebActivity", "title:" + title);
                }
                // The first page title is used only when no title was passed in. Once set, the
                // field blocks later page titles from replacing it.
                if (TextUtils.isEmpty(WebActivity.this.title)) {
                    WebActivity.this.title = title;
                    setTitle(title);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Gives a window.open request its own child WebView. The transport message hands
                // that view back to the engine.
                final WebView newWebView = new WebView(WebActivity.this);
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                // Any URL the child window tries to load is sent to an external ACTION_VIEW
                // handler. Returning true keeps it out of the child view, and launch failures are
                // ignored.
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
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Downloads are passed to whatever app handles the URL. If no app matches, the
                // error is only logged.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("WebActivity", e.toString());
                }
            }
        });
        // The bridge must be registered before the first load below, because an added JavaScript
        // interface is only visible to pages loaded afterwards.
        initSwipeBack();
        String url = this.url;
        // Adds the v parameter with the separator the URL needs: "p" becomes "p?v=2.2.0" and
        // "p?a=1" becomes "p?a=1&v=2.2.0". This applies only to share pages outside DebugFlags
        // debug mode.
        if (isShare && !DebugFlags.debugEnabled && !TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url += "&v=2.2.0";
            } else {
                url += "?v=2.2.0";
            }
        }
        if (TextUtils.isEmpty(postData)) {
            webView.loadUrl(url);
        } else {
            // A POST is used only when postData is non-empty. getBytes() encodes it in the
            // platform default charset.
            webView.postUrl(url, postData.getBytes());
        }

        Logger.log(Log.INFO, "WebActivity", "user agent|\n" + webView.getSettings().getUserAgentString());
    }

    public void initSwipeBack() {
        // Pages reach the bridge as the JavaScript object "shareobj".
        webView.addJavascriptInterface(new ShareJsInterface(), "shareobj");
    }

    final class ShareJsInterface {
        @android.webkit.JavascriptInterface
        public void jsCallbackJson(String jsoStr) {
            try {
                JSONObject jsonObject = new JSONObject(jsoStr);
                int platform = -1;
                switch (jsonObject.optString("platform")) {
                    case "wechat":
                        platform = 1;//微信
                        break;
                    case "wxmoment":
                        platform = 2;//微信朋友圈
                        break;
                    case "sina":
                        platform = 0;//新浪微博
                        break;
                }
                String title = jsonObject.optString("title");
                String content = jsonObject.optString("content");
                // The local codes are remapped for ShareDialog.share: wechat (1) sends 0, wxmoment
                // (2) sends 1, and sina (0) sends 2. Every share uses the unmodified url field.
                switch (platform) {
                    case 0:
                        ShareDialog.share(WebActivity.this, 2, title, content, url);
                        break;
                    case 1:
                        ShareDialog.share(WebActivity.this, 0, title, content, url);
                        break;
                    case 2:
                        ShareDialog.share(WebActivity.this, 1, title, content, url);
                        break;
                }
            } catch (JSONException e) {

            }
        }
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            title = intent.getStringExtra("WEBPAGE_TITLE");
            url = intent.getStringExtra("WEBPAGE_URL");
            needToken = intent.getBooleanExtra("WEBPAGE_NEEDTOKEN", false);
            isFirstRecharge = intent.getBooleanExtra("WEBPAGE_ISFIRST_RECHARGE", false);
            isShare = intent.getBooleanExtra("WEBPAGE_IS_SHARE", false);
            postData = intent.getStringExtra("WEBPAGE_POST_STR");
            isQqxb = intent.getBooleanExtra("WEBPAGE_IS_QQXB", false);
        }
    }

    class QqxbWebViewClient extends WebViewClient {
        /**
         * Counts the non-phone navigations this client has taken over. Only the first one gets
         * postData appended.
         */
        private int pageLoadCount = 0;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log(Log.INFO, "WebActivity", "QQXBWebView page url: " + url);
            if (InputUtils.isPhoneUrl(url)) {
                AppUtils.dialPhone(WebActivity.this, url);
            } else {
                try {
                    pageLoadCount++;
                    // The first navigation carries postData as a query string: "p?x=1" with
                    // postData "a=1" loads "p?x=1&a=1", and "p" loads "p?a=1". Later navigations
                    // load unchanged.
                    if (!TextUtils.isEmpty(url) && pageLoadCount == 1) {
                        if (url.contains("?")) {
                            webView.loadUrl(url + "&" + postData);
                        } else {
                            webView.loadUrl(url + "?" + postData);
                        }
                    } else {
                        webView.loadUrl(url);
                    }

                } catch (Exception e) {
                    Log.e("WebActivity", e.toString());
                }
            }
            // Always returns true, so the WebView never loads a link itself; every load goes
            // through the branches above.
            return true;
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // This overload runs on API 21 and up. The URL falls back to "" when the request or
            // its URL is null, and handleRedirectUrl ignores "".
            String url = request == null ? "" : request.getUrl() == null ? "" : request.getUrl().toString();
            boolean isRedirect = handleRedirectUrl(url);
            // Both paths let the WebView fetch the resource normally. The match matters only for
            // its side effects: opening PaymentSuccessActivity and finishing.
            if (isRedirect) {
                return null;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            boolean isRedirect = TextUtils.isEmpty(url) ? false : handleRedirectUrl(url);
            if (isRedirect) {
                return null;
            }
            return super.shouldInterceptRequest(view, url);
        }

        private boolean handleRedirectUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("/user/qqxb_fail.go")
                    && url.contains("recordId=")) {
                // Takes the text after the first "recordId=" up to any later "recordId=". For
                // "…/user/qqxb_fail.go?recordId=42&x=1" the id passed on is "42&x=1".
                String[] split = url.split("recordId=");
                final Intent intent = PaymentSuccessActivity.createIntent(WebActivity.this, split[1], false);
                // Posted to the main thread because this runs from shouldInterceptRequest. The bus
                // event and finish follow the new activity start.
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                        BusProvider.getInstance().post(new PaymentStepFinishEvent());
                        finish();
                    }
                });
                return true;
            } else if (!TextUtils.isEmpty(url) && url.contains("/user/qqxb_success.go")
                    && url.contains("recordId=")) {
                String[] split = url.split("recordId=");
                // Only the success path records a per-record flag, under the key
                // LOCAL_SUCCESS_RECORD_ID_ followed by the id.
                AppUtils.saveUserString(WebActivity.this, "LOCAL_SUCCESS_RECORD_ID_" + split[1], "true");
                final Intent intent = PaymentSuccessActivity.createIntent(WebActivity.this, split[1], true);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                        BusProvider.getInstance().post(new PaymentStepFinishEvent());
                        finish();
                    }
                });
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (DEBUG) {
                Log.d("WebActivity", "page finish");
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, and the page stops there.
            handler.cancel();
        }
    }

    class GeneralWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log(Log.INFO, "WebActivity", "open url: " + url);
            if (InputUtils.isPhoneUrl(url)) {
                AppUtils.dialPhone(WebActivity.this, url);
            } else {
                if (!StringUtils.isBlank(url) && url.startsWith("tmast://")) {
                    if (!openExternalApp(WebActivity.this, url)) {
                        showToast("请下载腾讯应用宝");
                    }
                } else {
                    try {
                        // Loads in the same view. Returning true below means the WebView relies on
                        // this call rather than handling the link itself.
                        webView.loadUrl(url);
                    } catch (Exception e) {
                        Log.e("WebActivity", e.toString());
                    }
                }
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.log(Log.INFO, "WebActivity", "finish url: " + url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    public boolean openExternalApp(Context context, String url) {
        boolean isOpenApp = false;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Checking resolveActivity first avoids an ActivityNotFoundException; the method returns
        // false when no app handles the URI.
        if (intent.resolveActivity(getPackageManager()) != null) {
            context.startActivity(intent);
            isOpenApp = true;
        }
        return isOpenApp;
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (TextUtils.isEmpty(title)) {
            // Falls back to the app name when no title extra was given.
            setTitle(getString(R.string.app_name));
        } else {
            setTitle(title);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.gjj_web_close);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the page history first; only when there is none does the activity
        // handle it normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean navigateHome() {
        boolean navigated = false;
        // isInStack comes from BaseActivity. FundHomeActivity is launched only when that check
        // reports it absent, so closing this page never leaves the user without the home screen.
        if (!isInStack("FundHomeActivity")) {
            if (DEBUG) {
                Log.i("WebActivity", "goto home page.");
            }
            Intent intent = new Intent(this, FundHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            navigated = true;
        }
        return navigated;
    }

    @Override
    public void finish() {
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        // Detaches the window's views, including the WebView, before the home check and
        // super.finish().
        rootView.removeAllViews();
        navigateHome();
        super.finish();
    }

    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("WEBPAGE_TITLE", title);
        intent.putExtra("WEBPAGE_URL", url);
        context.startActivity(intent);
    }

    /**
     * postStr is used twice: onCreate posts it as the body of the first load, and
     * QqxbWebViewClient appends it to the first overridden navigation.
     */
    public static void launchQqxb(Context context, String title, String url, String postStr) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("WEBPAGE_TITLE", title);
        intent.putExtra("WEBPAGE_URL", url);
        intent.putExtra("WEBPAGE_POST_STR", postStr);
        intent.putExtra("WEBPAGE_IS_QQXB", true);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
