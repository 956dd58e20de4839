/*
 * Opens the first home news item in WebActivity and acts for the page by calling its WebView hooks
 * directly. A tel: link handed to the WebViewClient must start a dial intent. The page's share
 * bridge, registered as shareobj, must open a share screen for each platform value it is given.
 * installDialer gives Robolectric's package manager an activity that handles dialing, so the dial
 * intent has a target.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lormevio.fundhuaian.R;
import com.lormevio.fundhuaian.wxapi.WXEntryActivity;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.third.WBShareBaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The web page screen, opened from a home news item: a phone link dials, the page's share call shares it. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPhoneLinkDialsAndThePageSharesItself() throws Exception {
        server = AppHost.startServer();
        installDialer();
        FundHomeActivity home = AppHost.startHome();
        final ViewGroup news = (ViewGroup) home.findViewById(R.id.gjj_location_list);
        // The news list fills in only after the server replies, so the tap waits for its first
        // row.
        AppHost.waitUntil("the news", () -> news.getChildCount() > 0);
        AppHost.tap(news.getChildAt(0).findViewById(R.id.notice_list_content));
        WebActivity web = (WebActivity) AppHost.launch(AppHost.nextStarted(home));
        WebView page = (WebView) web.findViewById(R.id.alipay_web_view);
        assertEquals("http://cms.example/news/021/0017.html?v=2.2.0", shadowOf(page).getLastLoadedUrl());
        assertEquals("资讯", web.getSupportActionBar().getTitle().toString());

        // the user taps a phone number link on the page
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:02112329");
        Intent dial = AppHost.nextStarted(web);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:02112329"), dial.getData());

        // the page's script calls the share bridge for Weibo: the Weibo share screen opens
        ((WebActivity.ShareJsInterface) shadowOf(page).getJavascriptInterface("shareobj"))
                .jsCallbackJson("{\"platform\":\"sina\",\"title\":\"公积金新政\",\"content\":\"缴存基数调整\"}");
        // The looper is idled so that any work the share call posts has run before the next
        // started activity is read.
        AppHost.idle();
        AppHost.assertOpens(AppHost.nextStarted(web), WBShareBaseActivity.class);

        // and for WeChat: WeChat answers through the app's wxapi.WXEntryActivity, which reports the share
        ((WebActivity.ShareJsInterface) shadowOf(page).getJavascriptInterface("shareobj"))
                .jsCallbackJson("{\"platform\":\"wechat\",\"title\":\"公积金新政\",\"content\":\"缴存基数调整\"}");
        AppHost.idle();
        // This start is read from the application's started-activity queue rather than from web.
        Activity entry = AppHost.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(entry instanceof WXEntryActivity);
        // The entry activity reports the share with a toast and then finishes itself.
        assertTrue(ShadowToast.showedToast("分享成功！"));
        assertTrue(entry.isFinishing());
    }

    /** The device has a phone app that dials tel: numbers. */
    private static void installDialer() {
        ShadowPackageManager pm = shadowOf(AppHost.app().getPackageManager());
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        // addActivityIfNotPresent makes the component known. The filter then lets an ACTION_DIAL
        // intent with a tel: URI in the default category resolve to it.
        pm.addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, filter);
    }
}
