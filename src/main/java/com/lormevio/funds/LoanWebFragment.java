/*
 * Hosts the loan tab as a WebView page whose starting URL comes from saved user settings. It adds
 * pull-to-refresh and a JavaScript bridge named FundAndroid. Through the bridge the page reads the
 * token, app id, source, version, city and login state, and calls back to navigate, log in, pick a
 * city or open a product. A city picked from the bridge returns through onActivityResult as a
 * CityEvent on the bus. That event and a login event reload the page through the @Subscribe
 * methods. A TabConfig pushed by AppStartManager replaces the page URL and is reposted on the bus.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.otto.Subscribe;
import com.lormevio.busevents.CityEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.TabConfig;
import com.lormevio.data.LoanOrgsData;
import com.lormevio.data.SupportCity;
import com.lormevio.data.UpgradInfo;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.nets.AppStartManager;
import com.lormevio.push2.FragmentCallback;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.WebView.ScrollWebView;
import com.lormevio.util.AppUtils;
import com.lormevio.util.LoginDialogs;

public class LoanWebFragment extends BaseFragment implements FragmentCallback, KeyEventHandler, AppStartManager.AppStartListener {

    /**
     * Non-short-circuit & with true leaves the value equal to LormevioFund.debugEnabled.
     */
    private static final boolean debug = LormevioFund.debugEnabled & true;

    protected ScrollWebView webView;
    private RefreshLayout refreshLayout;

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_web, container, false);
        initWebView(view);
        // The URL is read from saved user strings under LOAN_PAGE_INFO_URL rather than fixed in
        // code.
        String loanUrl = AppUtils.getUserString(getContext(), "LOAN_PAGE_INFO_URL");
        webView.loadUrl(loanUrl);
        // The spinner stays visible until onPageFinished calls finishRefresh.
        refreshLayout.setRefreshing(true);
        // Registers for the AppStartManager callbacks onUpgradeInfo and onTabConfig.
        AppStartManager.addListener(this);
        return view;
    }

    private void initWebView(View view) {
        webView = (ScrollWebView) view.findViewById(R.id.loan_web_view);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the FundAndroid bridge to be callable; DOM storage and
        // database support let the page keep data, while the app cache is off.
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.requestFocus();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Injected under the name FundAndroid, so page scripts call these methods as
        // FundAndroid.jsGetToken() and so on.
        webView.addJavascriptInterface(new JsBridge(), "FundAndroid");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every load, including pull-to-refresh, login, city and tab-config
                // reloads, so each one that sets the spinner is stopped here.
                refreshLayout.finishRefresh(null);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A certificate error cancels the load instead of proceeding, so the page is not
                // shown.
                handler.cancel();
            }
        });

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        // Both the start and end spinner offsets are 220dp converted to pixels, plus 10 and 11
        // respectively.
        refreshLayout.setProgressViewOffset(true, AppUtils.dpToPx(getContext(), 220) + 10, AppUtils.dpToPx(getContext(), 220) + 11);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        // Pull-to-refresh is enabled only while the page is scrolled to the top, so downward
        // swipes inside a scrolled page scroll it instead of triggering a reload.
        webView.setOnScrollChangeListener(new ScrollWebView.ScrollListener() {
            @Override
            public void onScroll(int oldScrollX, int oldScrollY, int scrollX, int scrollY) {

            }

            @Override
            public void onScrollToTop(int oldScrollX, int oldScrollY, int scrollX, int scrollY) {
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onScrollNotTop(int oldScrollX, int oldScrollY, int scrollX, int scrollY) {
                refreshLayout.setEnabled(false);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one used by jsCallPickCity; the picked city arrives under the
        // entity extra.
        if (requestCode == 0 && data != null) {
            SupportCity.ListEntity result = (SupportCity.ListEntity) data.getSerializableExtra("entity");
            if (result != null) {
                // Reposting the city on the bus also reaches onCityChangeEvent, which reloads this
                // page.
                BusProvider.getInstance().post(new CityEvent(result));
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        boolean backed = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                backed = true;
            }
        }
        return backed;
    }

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        // Reloads so that the page rereads the new token and login state through the bridge.
        webView.reload();
        refreshLayout.setRefreshing(true);
    }

    @Subscribe
    public void onCityChangeEvent(CityEvent event) {
        webView.reload();
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onUpgradeInfo(UpgradInfo info) {

    }

    @Override
    public void onTabConfig(TabConfig tabConfig) {
        // webView and refreshLayout are null until onCreateView runs. In that case the URL switch
        // is skipped, but the config is still posted on the bus.
        if (tabConfig == null) return;
        if (webView != null && refreshLayout != null) {
            webView.loadUrl(tabConfig.getPageUrl());
            refreshLayout.setRefreshing(true);
        }
        BusProvider.getInstance().post(tabConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Destroying the WebView releases its resources; it is not used after onDestroy.
            webView.destroy();
        }
    }

    final class JsBridge {
        @JavascriptInterface
        public String jsGetToken() {
            // Each getter returns a saved user string straight to the calling page script.
            return AppUtils.getUserString(getContext(), "accessToken");
        }

        @JavascriptInterface
        public String jsGetAppID() {
            return AppUtils.getUserString(getContext(), "appId");
        }

        @JavascriptInterface
        public String jsGetSource() {

            return AppUtils.getSource(getContext());
        }

        @JavascriptInterface
        public String jsGetAppVersion() {

            // The version reported to the page is this fixed string, independent of the installed
            // package.
            return "2.2.0";
        }

        @JavascriptInterface
        public void jsCallClose() {

        }

        @JavascriptInterface
        public void jsCallGoBack() {
            // Posted to the main thread because WebView methods must run there, while bridge calls
            // arrive on a background thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
        }

        @JavascriptInterface
        public void jsCallLogin() {
            // Opens the normal login box with an empty phone, no box-type callback and a false
            // final flag.
            LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
        }

        /**
         * 检查app端是否登陆，如果登陆返回1, 否则返回0
         */
        @JavascriptInterface
        public String jsCheckAppLogin() {
            return AppUtils.isLoggedIn(getContext()) ? "1" : "0";
        }

        @JavascriptInterface
        public void jsCallPickCity() {
            Intent intent = new Intent(getContext(), CityChooseActivity.class);
            // The result comes back through onActivityResult with request code 0.
            startActivityForResult(intent, 0);
        }

        @JavascriptInterface
        public void callAndroidWithEnvent(final String events, final String btnPage, final String itemid,
                                          final String itemname, String itemtype) {
            // Only btnPage, itemid and itemname decide the action. 0 opens the product's web page.
            // 1 builds a LoanOrgsData holding only the id and name and opens LoanIntroActivity,
            // which reads it from LOAN_PRODUCT in parseIntent. Other values do nothing.
            if ("0".equals(btnPage)) {
                LoanWebActivity.launch(getContext(), itemid, itemname);
            } else if ("1".equals(btnPage)) {
                LoanOrgsData product = new LoanOrgsData();
                product.setCloanProId(itemid);
                product.setCloanProName(itemname);
                startActivity(new Intent(getContext(), LoanIntroActivity.class).putExtra("LOAN_PRODUCT", product));
            }
        }

        @JavascriptInterface
        public String jsGetAdcode() {
            // Returns the stored city code and name, which the page reads again after a CityEvent
            // reload.
            return AppUtils.getCityCode(getContext());
        }

        @JavascriptInterface
        public String jsGetAdname() {
            return AppUtils.getCityName(getContext());
        }
    }

}
