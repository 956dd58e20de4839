/*
 * Opens the share dialog from the user centre and taps each channel. Each tap is checked for the
 * toast, for whether the callback activity finished, and for whether the dialog closed. A second
 * openShare in the same test only taps the share row again. The Weibo test drives its callback
 * activity by hand: a new intent delivers a result, while a pause and resume without one end as a
 * cancel that leaves the dialog open.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.lormevio.fundhuaian.R;
import com.lormevio.fundhuaian.wxapi.WXEntryActivity;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.third.WBShareBaseActivity;
import com.lormevio.ui.ShareDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing the app from the user centre's 分享: WeChat, QQ and Weibo answer through the app's callback screens. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private StandInServer server;
    private FundHomeActivity home;

    @After
    public void stopServer() {
        server.stop();
    }

    /** From the start: home → 我的 → 分享, the share choices on the screen. */
    private Dialog openShare() throws Exception {
        // home is null only on a test's first call, because JUnit makes a new instance for each
        // test.
        if (home == null) {
            server = AppHost.startServer();
            home = AppHost.startHome();
            AppHost.tapText(home.findViewById(R.id.gjj_pager).getRootView(), "我的");
        }
        AppHost.tap(home.findViewById(R.id.tv_share_app));
        // Takes the first shown ShareDialog. get() throws if the tap showed none.
        return AppHost.shownDialogs().stream().filter(dialog -> dialog instanceof ShareDialog).findFirst().get();
    }

    @Test
    public void weChatAndQqReportTheShareAndTheChoicesClose() throws Exception {
        Dialog share = openShare();
        AppHost.tap(share.findViewById(R.id.share_weixin));
        // The WeChat callback activity started from home must toast success, finish itself, and
        // leave the choices closed.
        Activity entry = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(home), WXEntryActivity.class));
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertFalse(share.isShowing());

        share = openShare();
        // QQ has no callback activity here, so the toast follows the tap directly.
        AppHost.tap(share.findViewById(R.id.share_qq));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }

    @Test
    public void weiboSharesOrIsCancelledOnReturn() throws Exception {
        Dialog share = openShare();
        AppHost.tap(share.findViewById(R.id.share_weibo));
        Activity weibo = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(home), WBShareBaseActivity.class));
        // Weibo comes back to the share screen with its answer
        AppHost.deliverNewIntent(weibo, new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")
                .setComponent(weibo.getComponentName()));
        // The new intent delivered to the activity carries the success, so it toasts, finishes and
        // closes the dialog.
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(weibo.isFinishing());
        assertFalse(share.isShowing());

        // the user leaves Weibo without sharing: the share screen comes back with nothing
        share = openShare();
        AppHost.tap(share.findViewById(R.id.share_weibo));
        Activity again = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(home), WBShareBaseActivity.class));
        // With no intent delivered, pausing and resuming alone give the cancel toast. The activity
        // finishes, but the share dialog stays shown.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(again);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(again);
        AppHost.idle();
        assertEquals("分享取消！", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
        assertTrue(share.isShowing());
    }
}
