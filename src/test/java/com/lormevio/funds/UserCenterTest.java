/*
 * Logs in with a stored token, opens the 我的 tab, and waits for the nickname the server returns
 * before touching any row. opens taps a row and at once asserts the activity home started, so each
 * row is matched to its own intent. The 更多 test reads the screen's rows, then follows the version
 * check, the score link, the about screen and logout. The developer test switches the API host and
 * proves later requests reach it.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.ui.ShareDialog;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The user centre tab (home → 我的): the user from the server, every row's screen, and 更多. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private StandInServer server;
    private FundHomeActivity home;

    @After
    public void stopServer() {
        server.stop();
    }

    private View openUserCentre() throws Exception {
        server = AppHost.startServer();
        // Storing appId, token and phone before home starts makes the centre load logged in.
        AppHost.logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        home = AppHost.startHome();
        AppHost.tapText(home.findViewById(R.id.gjj_pager).getRootView(), "我的");
        View centre = home.findViewById(R.id.usercenter_scrollview_layout);
        // The centre is returned only after the server's nickname is shown, so rows are tapped on
        // a loaded page.
        AppHost.waitUntil("the user from the server",
                () -> "公积金用户8000".equals(AccountBindTest.text(home, R.id.user_nickname)));
        return centre;
    }

    /**
     * Asserts right after the tap, so the started intent read from home belongs to this row.
     */
    private void opens(View centre, int row, Class<? extends Activity> screen) {
        AppHost.tap(centre.findViewById(row));
        AppHost.assertOpens(AppHost.nextStarted(home), screen);
    }

    @Test
    public void everyRowOpensItsScreen() throws Exception {
        View centre = openUserCentre();
        opens(centre, R.id.usercenter_head_layout, UserInfoActivity.class);
        opens(centre, R.id.usercenter_mypayment_layout, PaymentRecordsActivity.class);
        opens(centre, R.id.usercenter_myloan_layout, LoanOrderListActivity.class);
        opens(centre, R.id.usercenter_mine_post, ForumMinePostActivity.class);
        opens(centre, R.id.usercenter_accountmanage, AccountListActivity.class);
        opens(centre, R.id.tv_online_service, FeedbackHelpActivity.class);
        opens(centre, R.id.tv_we_chat, WebActivity.class);
        opens(centre, R.id.tv_user_center_more, UserMoreActivity.class);
        // The share row shows a ShareDialog instead of starting an activity.
        AppHost.tap(centre.findViewById(R.id.tv_share_app));
        assertTrue(AppHost.shownDialogs().stream().anyMatch(dialog -> dialog instanceof ShareDialog));
    }

    @Test
    public void moreChecksTheVersionAndLogsOut() throws Exception {
        openUserCentre();
        // The content root's texts are read next. The first one is skipped, items 1 to 6 must be
        // the rows, and the developer row must be hidden in this build.
        Activity more = AppHost.tapOpens(home, home.findViewById(R.id.usercenter_scrollview_layout), "更多",
                UserMoreActivity.class);
        // the app start told of 1.1.0; this build is 1.0.0; a release build has no developer row
        assertEquals(java.util.Arrays.asList("版本信息", "当前版本：1.0.0", "最新版本：1.1.0", "给个好评", "关于我们", "退出登录"),
                AppHost.texts(more.findViewById(R.id.toolbar).getRootView().findViewById(android.R.id.content))
                        .subList(1, 7));
        assertEquals(View.GONE, more.findViewById(R.id.gjj_developer).getVisibility());

        AppHost.tap(more.findViewById(R.id.usercenter_version_layout));
        AppHost.waitUntil("the new version offered", () -> AppHost.dialogShowing("1. 首页新增个税计算器\n2. 修复已知问题") != null);
        // Every shown dialog is dismissed so later dialog checks do not find this one.
        AppHost.shownDialogs().forEach(android.app.Dialog::dismiss);

        AppHost.tap(more.findViewById(R.id.tv_score));
        // The score row starts a market: URI for the app's package.
        assertEquals("market://details?id=com.lormevio.fundhuaian", AppHost.nextStarted(more).getDataString());
        AppHost.tap(more.findViewById(R.id.tv_about_us));
        AppHost.assertOpens(AppHost.nextStarted(more), AboutActivity.class);

        // Logout must finish the screen, clear appId and accessToken, and send ACCOUT_EXIT. That
        // broadcast is found among all the broadcasts the application sent.
        AppHost.tap(more.findViewById(R.id.tv_loginout));
        assertTrue(more.isFinishing());
        assertEquals("", AppUtils.getUserString(more, "appId"));
        assertEquals("", AppUtils.getUserString(more, "accessToken"));
        Intent pushExit = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "com.lormevio.push.ACCOUT_EXIT".equals(intent.getAction())).findFirst().orElse(null);
        assertNotNull("the push service is told", pushExit);
    }

    @Test
    public void theDeveloperScreenSwitchesTheHost() throws Exception {
        server = AppHost.startServer();
        // a debug build opens it from 更多
        Activity debug = AppHost.launch(new Intent(AppHost.app(), DebugActivity.class));
        // Reset clears SP_DOMAIN, after which the upgrade URL is built on ApiConfig.baseUrl.
        AppHost.tap(debug.findViewById(R.id.btn_host_reset));
        assertEquals("", AppUtils.getUserString(debug, "SP_DOMAIN"));
        assertTrue(ApiConfig.getInstance(debug).getUpgradeUrl().startsWith(ApiConfig.baseUrl));

        // Confirming a typed host sets ApiConfig.BASE_URL to it and asks for a new login. The
        // version check from 更多 then reaches the test server, which is what shows the switch took
        // effect.
        AppHost.type((EditText) debug.findViewById(R.id.tv_auto), server.baseUrl());
        AppHost.tap(debug.findViewById(R.id.btn_host_confirm));
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(server.baseUrl(), ApiConfig.BASE_URL);
        // the app now talks to that host
        Activity more = AppHost.launch(new Intent(AppHost.app(), UserMoreActivity.class));
        AppHost.tap(more.findViewById(R.id.usercenter_version_layout));
        AppHost.waitUntil("the new version offered", () -> AppHost.dialogShowing("1. 首页新增个税计算器\n2. 修复已知问题") != null);
    }
}
