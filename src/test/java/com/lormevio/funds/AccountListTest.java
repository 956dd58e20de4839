/*
 * Robolectric tests of the account list screen against a StandInServer, on a 360x780 dp screen
 * with native graphics, so views get real sizes for the swipe, the page lookup and the on-screen
 * text checks. openList logs in the seeded user, goes home → 我的 → 账户管理, and keeps the screen in
 * list. rows and row read the swipe list of the page the ViewPager shows. The tests then change
 * the default account, delete by swiping, add an account past a captcha, refresh offline and hit
 * an ended session, each time waiting for the server's toast or the reloaded rows.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The account list (home → 我的 → 账户管理): both tabs, another default, swipe to delete, 添加账户. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountListTest {

    private StandInServer server;
    private Activity list;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Every test calls this first: it assigns server, which stopServer needs, and list, which rows
     * and row read.
     */
    private void openList() throws Exception {
        server = AppHost.startServer();
        AppHost.logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        FundHomeActivity home = AppHost.startHome();
        AppHost.tapText(home.findViewById(R.id.gjj_pager).getRootView(), "我的");
        list = AppHost.tapOpens(home, home.findViewById(R.id.gjj_pager), "账户管理", AccountListActivity.class);
        // A tab with no accounts still has the 添加账户 row, so more than one row means the server's
        // accounts have loaded.
        AppHost.waitUntil("the accounts", () -> rows().size() > 1);
    }

    /** The rows of the tab shown: each row's texts. */
    private List<List<String>> rows() {
        ViewPager pager = (ViewPager) list.findViewById(R.id.account_view_pager);
        List<List<String>> rows = new java.util.ArrayList<>();
        // Returns no rows until the adapter has pages, so waitUntil can poll before the list has
        // loaded.
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return rows;
        }
        // pageShown picks the child whose left edge equals the current index times the pager
        // width. For example, on page 1 of a pager of width W it is the child at left W, which
        // needs the laid-out sizes the screen config provides.
        ViewGroup swipeList = (ViewGroup) AppHost.pageShown(pager).findViewById(R.id.swipe_list);
        for (int i = 0; i < swipeList.getChildCount(); i++) {
            rows.add(AppHost.texts(swipeList.getChildAt(i)));
        }
        return rows;
    }

    private View row(String name) {
        ViewGroup swipeList = (ViewGroup) AppHost.pageShown((ViewPager) list.findViewById(R.id.account_view_pager))
                .findViewById(R.id.swipe_list);
        // Throws AssertionError if no row of the shown page shows the name.
        return AppHost.childWithText(swipeList, name);
    }

    @Test
    public void bothTabsAndAnotherDefault() throws Exception {
        openList();
        List<List<String>> rows = rows();
        // Two fund accounts, then the 添加账户 row.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).containsAll(Arrays.asList("张伟", "上海市", "23456.78元", "账户状态：正常", "月缴存额：1500.00元")));
        assertTrue(rows.get(1).containsAll(Arrays.asList("张伟", "杭州市", "8765.43元", "账户状态：封存")));
        // The last row shows no text other than 添加账户.
        assertEquals(Arrays.asList("添加账户"), rows.get(2));

        AppHost.tapText(list.findViewById(R.id.account_switch_title), "社保");
        assertEquals(Arrays.asList(Arrays.asList("添加账户")), rows());

        // Hangzhou becomes the default fund account; its details open
        AppHost.tapText(list.findViewById(R.id.account_switch_title), "公积金");
        // Tapping a non-default account makes it the default through the server and then opens its
        // details.
        AppHost.tap(row("杭州市").findViewById(R.id.gjj_list_parent));
        AppHost.waitUntil("the server's answer", () -> "设置默认账户成功!".equals(ShadowToast.getTextOfLatestToast()));
        Activity details = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(list), GjjQueryActivity.class));
        AppHost.waitUntil("Hangzhou's balance", () -> "8765.43".equals(AccountBindTest.text(details, R.id.tv_balance)));

        // Hangzhou's centre is under maintenance: an update offers a reminder instead
        assertEquals(View.VISIBLE, details.findViewById(R.id.gjj_maintain_notice).getVisibility());
        // Refreshing a centre under maintenance shows a dialog with the notice instead of
        // updating; its positive button asks for a reminder.
        AppHost.tap(details.findViewById(R.id.gjj_detail_refresh));
        AlertDialog notice = (AlertDialog) AppHost.dialogShowing("杭州公积金中心系统维护中，暂停查询");
        assertNotNull(notice);
        AppHost.tap(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.waitUntil("the reminder", () -> "提醒设置成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deletingTheDefaultMakesTheOtherOneDefault() throws Exception {
        openList();
        View shanghai = row("上海市");
        // visibleTexts drops views with no visible rect, so 删除 lying behind the row before the
        // swipe does not count, though texts would list it.
        assertFalse(AppHost.visibleTexts(shanghai).contains("删除"));
        // a finger drawn leftwards across the row
        View swipeList = (View) shanghai.getParent();
        // getTop is relative to the swipe list, so y is the row's middle in the coordinates of the
        // view that receives the drag.
        float y = shanghai.getTop() + shanghai.getHeight() / 2f;
        // With list width W, the finger goes from 0.9W to 0.3W in ten moves of 0.06W, 10 ms apart,
        // then lifts.
        AppHost.drag(swipeList, swipeList.getWidth() * 0.9f, y, swipeList.getWidth() * 0.3f, y);
        assertTrue(AppHost.visibleTexts(shanghai).contains("删除"));
        AppHost.tapText(shanghai, "删除");
        AlertDialog confirm = (AlertDialog) AppHost.dialogShowing("确定要删除该账户吗？");
        assertNotNull(confirm);
        AppHost.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // Hangzhou plus the 添加账户 row remain.
        AppHost.waitUntil("the list without Shanghai", () -> rows().size() == 2);
        assertTrue(rows().get(0).contains("杭州市"));
        // the server made Hangzhou the default: its details are what the fund entry shows
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        AppHost.tap(row("杭州市").findViewById(R.id.gjj_list_parent));
        Activity details = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(list), GjjQueryActivity.class));
        AppHost.waitUntil("Hangzhou's balance", () -> "8765.43".equals(AccountBindTest.text(details, R.id.tv_balance)));
    }

    @Test
    public void addAnAccountWithTheCaptcha() throws Exception {
        openList();
        // 添加账户 is tapped on the page shown, the fund tab, so the add screen opens on its fund
        // form.
        Activity add = AppHost.tapOpens(list, AppHost.pageShown((ViewPager) list.findViewById(R.id.account_view_pager)),
                "添加账户", AddAccountActivity.class);
        View form = AccountBindTest.page(add);
        // The 验证码 label marks Shanghai's fund form, which asks for a captcha.
        AppHost.waitUntil("Shanghai's fund login", () -> AppHost.texts(form).contains("验证码"));
        assertTrue(AppHost.texts(form).containsAll(Arrays.asList("公积金账号", "身份证号", "账号", "密码")));
        // The server keeps the last captcha it drew for each appId, which is non-null once the
        // form has asked for the image.
        AppHost.waitUntil("the captcha image", () -> server.lastCaptcha("stub-app-8000") != null);

        AppHost.type(AccountBindTest.field(form, "账号"), "0207654321");
        AppHost.type(AccountBindTest.field(form, "密码"), "654321");
        String shown = server.lastCaptcha("stub-app-8000");
        // The typed code always differs from the one shown. For example, shown "4821" gives
        // "0000", and shown "0000" gives "1111".
        AppHost.type(AccountBindTest.field(form, "验证码"), "0000".equals(shown) ? "1111" : "0000");
        AppHost.tap(AppHost.viewWithText(form, "登录"));
        AppHost.waitUntil("the server's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // a new captcha is drawn: the user reads it and tries again
        AppHost.waitUntil("a new captcha", () -> !shown.equals(server.lastCaptcha("stub-app-8000")));
        AppHost.type(AccountBindTest.field(form, "验证码"), server.lastCaptcha("stub-app-8000"));
        AppHost.tap(AppHost.viewWithText(form, "登录"));
        AppHost.waitUntil("the bound account's details", add::isFinishing);
        AppHost.assertOpens(AppHost.nextStarted(add), GjjQueryActivity.class);
        // the list reloads: the new account is the default fund account
        AppHost.waitUntil("the list with the new account", () -> rows().size() == 4);
        assertTrue(rows().get(2).containsAll(Arrays.asList("李娜", "上海市", "64000.00元")));
    }

    @Test
    public void offlineARefreshStops() throws Exception {
        openList();
        // With no active network info, the connectivity check reports no network.
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RefreshLayout refresh = (RefreshLayout) list.findViewById(R.id.refresh_layout);
        refresh.triggerRefresh();
        AppHost.idle();
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // The refresh must stop rather than spin while the toast reports the lost connection.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aSessionEndedElsewhereLogsOut() throws Exception {
        openList();
        // Ends the session on the server side only; the app still holds the token until its next
        // request.
        server.endSession("stub-app-8000");
        AppHost.tap(row("杭州市").findViewById(R.id.gjj_list_parent));
        // Tapping the row sends the default-account request, whose expiry answer logs the user
        // out: the stored token becomes an empty string.
        AppHost.waitUntil("the logout", () -> AppUtils.getUserString(list, "accessToken").isEmpty());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // Fails unless a dialog with the login submit button is shown, then dismisses it.
        AppHost.assertLoginBoxShownAndClose();
    }
}
