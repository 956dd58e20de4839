/*
 * Walks through the guide screens, a paid-out loan's detail screen and the loan web page under
 * Robolectric. Each test starts a server and mostly reaches screens by tapping texts as a user
 * would, then checks the intent each tap started. The web tests take the WebView's JavaScript
 * interface named FundAndroid and call its methods by reflection through call. call also runs
 * queued main-thread work, so each call's effect can be asserted right after it. Photos are picked
 * through a gallery installed by AppHost and the chooser dialog's 从相册选择 item.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.LocalDate;

/** The loan and withdrawal guides, a paid-out loan's repayment plan, and the loan web page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class LoanGuideAndWebTest {

    /**
     * Assigned first thing in every test; stopServer stops it after each.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theGuidesOpenTheirPages() throws Exception {
        server = AppHost.startServer();
        FundHomeActivity home = AppHost.startHome();
        View grid = home.findViewById(R.id.gjj_entry_list);
        // Waits for an entry from the server's list before searching the grid, so 贷款指南 is tapped
        // in a filled grid.
        AppHost.waitUntil("the server's entries", () -> AppHost.texts(grid).contains("个税计算器"));
        Activity guide = AppHost.tapOpens(home, grid, "贷款指南", LoanGuideActivity.class);
        View course = guide.findViewById(R.id.loan_guide_course_layout);
        // Waits the same way for the guide's steps list to be filled before its 贷款办理流程 item is
        // tapped.
        AppHost.waitUntil("the server's measures", () -> AppHost.texts(course).contains("贷款办理流程"));
        // The page opens as a WebActivity, with its address in the WEBPAGE_URL extra.
        Intent page = AppHost.assertOpens(nextAfterTap(guide, course, "贷款办理流程"), WebActivity.class);
        assertEquals("http://fundguide.example/loan/process.html", page.getStringExtra("WEBPAGE_URL"));
        AppHost.tap(guide.findViewById(R.id.loan_guide_premise));
        // For the premise page, only the scheme of the address is checked.
        assertTrue(AppHost.nextStarted(guide).getStringExtra("WEBPAGE_URL").startsWith("http"));

        // The withdrawal guide is opened from the same home grid.
        Activity extract = AppHost.tapOpens(home, grid, "提取指南", ExtractGuideActivity.class);
        AppHost.tap(extract.findViewById(R.id.extract_guide_process));
        AppHost.assertOpens(AppHost.nextStarted(extract), WebActivity.class);
    }

    /**
     * Taps the view under root that shows the text, then returns the intent the screen started in
     * response.
     */
    private static Intent nextAfterTap(Activity screen, View root, String text) {
        AppHost.tapText(root, text);
        return AppHost.nextStarted(screen);
    }

    @Test
    public void aPaidOutLoansRepaymentPlan() throws Exception {
        server = AppHost.startServer();
        // After this login the order list is expected to hold exactly one row.
        AppHost.logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        FundHomeActivity home = AppHost.startHome();
        // 我的 is looked for from the root view of the home window.
        AppHost.tapText(home.findViewById(R.id.gjj_pager).getRootView(), "我的");
        Activity orders = AppHost.tapOpens(home, home.findViewById(R.id.usercenter_scrollview_layout), "我的贷款",
                LoanOrderListActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.lv_loan_order);
        AppHost.waitUntil("the orders", () -> list.getChildCount() == 1);
        // Clicking the only row starts the order's detail screen, which is then launched from that
        // intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(orders), LoanDetailOrderActivity.class));
        LinearLayout plan = (LinearLayout) detail.findViewById(R.id.repayment_plan_panel);
        // The plan's rows arrive from the server, so the test waits for at least 12 of them, one
        // per instalment.
        AppHost.waitUntil("the plan", () -> plan.getChildCount() >= 12);
        assertEquals("已放款金额：6000元", AccountBindTest.text(detail, R.id.tv_loan_amount));
        // 12 instalments of 529.73 come to 6356.76 against the 6000 lent.
        assertEquals("每期还款：529.73元", AccountBindTest.text(detail, R.id.tv_monthly_payment));
        // the plan opens under 还款计划; lent on 2026-06-15 for 12 months, the instalments due by today are repaid
        AppHost.tap(detail.findViewById(R.id.tv_loan_paying));
        LocalDate lent = LocalDate.parse("2026-06-15");
        int rows = plan.getChildCount();
        for (int period = 1; period <= 12; period++) {
            // Instalments are read from the last 12 children, so any heading rows before them are
            // skipped; with 13 children, period 1 reads child 1 and period 12 reads child 12.
            java.util.List<String> row = AppHost.texts(plan.getChildAt(rows - 12 + period - 1));
            // An instalment is due when the lending date plus period months is today or earlier,
            // so the split between 已还款 and 待还款 follows the day the test runs.
            boolean due = !lent.plusMonths(period).isAfter(LocalDate.now());
            assertEquals(row.toString(), due ? "已还款" : "待还款", row.get(0));
            assertTrue(row.contains("529.73"));
        }
    }

    @Test
    public void theLoanPagesBridge() throws Exception {
        server = AppHost.startServer();
        AppHost.logIn("stub-app-5000", "stub-token-13500135000", "13500135000");
        FundHomeActivity home = AppHost.startHome();
        // the home's first banner opens the loan web page
        ViewPager banners = (ViewPager) home.findViewById(R.id.banner_pager);
        // Waiting for both banners and for the first one to be current makes sure the tap below
        // hits the first banner.
        AppHost.waitUntil("the server's banners", () -> banners.getAdapter().getCount() == 2 && banners.getCurrentItem() == 0);
        AppHost.tap(AppHost.pageShown(banners));
        Activity web = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(home), LoanWebActivity.class));
        WebView page = AppHost.find(WebView.class, web.getWindow().getDecorView());
        // The object the page's script sees as FundAndroid; its methods are called below as that
        // script would call them.
        Object bridge = shadowOf(page).getJavascriptInterface("FundAndroid");
        assertEquals("stub-token-13500135000", call(bridge, "jsGetToken"));
        assertEquals("stub-app-5000", call(bridge, "jsGetAppID"));
        // 1 answers that a user is logged in, which matches the login above.
        assertEquals("1", call(bridge, "jsCheckAppLogin"));
        call(bridge, "jsCallUpdateAccount");
        AppHost.assertOpens(AppHost.nextStarted(web), GjjQueryActivity.class);
        // The argument 1 is passed as the page would pass it; the call opens the account list.
        call(bridge, "jsCallAccountList", 1);
        AppHost.assertOpens(AppHost.nextStarted(web), AccountListActivity.class);

        // the page asks for a photo for an application: it is uploaded and handed back to the page's script
        AppHost.installGallery();
        // The arguments are a callback id, an application id, a 1 flag and the upload path; cb7 is
        // checked for in the script run after the upload.
        call(bridge, "jsCallPhotoSelector", "cb7", "A2001", "1", "/loan/uploadImage.go");
        AppHost.tapText(AppHost.dialogShowing("从相册选择").getWindow().getDecorView(), "从相册选择");
        AppHost.pickPhoto(web);
        AppHost.waitUntil("the upload", () -> "图片上传成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The page gets the result through a loaded javascript: URL that calls
        // osPhotoSelectorCallback with the same callback id.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:osPhotoSelectorCallback('cb7', '"));

        // closing asks first when the page says it may be left
        // (the WebView calls the bridge on a thread of its own)
        Thread pageThread = new Thread(() -> {
            try {
                // The method is looked up by name with one String parameter and invoked with 1,
                // the value the comment above reads as may be left.
                bridge.getClass().getMethod("osCanGoBackResult", String.class).invoke(bridge, "1");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        pageThread.start();
        // join waits for the bridge call to return, then idle runs what it posted to the main
        // thread, and after that the confirmation dialog is showing.
        pageThread.join();
        AppHost.idle();
        AlertDialog close = (AlertDialog) AppHost.dialogShowing("确定要关闭贷款页面吗?");
        assertNotNull(close);
        // Confirming the dialog finishes the web screen.
        AppHost.tap(close.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(web.isFinishing());
    }

    @Test
    public void theWebFileChoosersAlbumNeedsOnlyStorage() throws Exception {
        server = AppHost.startServer();
        // Opened directly, with an empty title and a page on the test server, and without a login.
        Activity web = AppHost.launch(new Intent(AppHost.app(), LoanWebActivity.class)
                .putExtra("WEBPAGE_TITLE", "").putExtra("WEBPAGE_URL", server.baseUrl() + "/loan/page.html"));
        WebView page = AppHost.find(WebView.class, web.getWindow().getDecorView());
        AppHost.installGallery();
        // A one-slot holder, because the lambda below cannot assign to a local variable; it
        // receives the chosen URIs.
        final android.net.Uri[][] chosen = new android.net.Uri[1][];
        // Calls the page's chrome client as the WebView would for a file input, with no chooser
        // parameters.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, value -> chosen[0] = value, null);
        // Lets the chooser dialog be shown before it is looked for.
        AppHost.idle();
        AppHost.tapText(AppHost.dialogShowing("从相册选择").getWindow().getDecorView(), "从相册选择");
        // no camera permission: the gallery opens all the same
        AppHost.pickPhoto(web);
        // A non-null value shows that the picked photo reached the callback.
        assertNotNull(chosen[0]);
    }

    private static Object call(Object bridge, String name, Object... args) throws Exception {
        // getMethods returns public methods, inherited ones included, in no set order; the first
        // method with the right name and argument count is used.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                Object result = method.invoke(bridge, args);
                // Bridge methods may post work to the main thread; idling runs it so the caller
                // can check started screens and dialogs at once.
                AppHost.idle();
                return result;
            }
        }
        // A name or argument count the bridge does not offer fails the test here.
        throw new AssertionError("no bridge call " + name);
    }

}
