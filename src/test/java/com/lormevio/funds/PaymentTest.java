package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Paying the fund through the app (home → 缴存指南): basic info, amounts, the pay page, the result and my payments. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private StandInServer server;

    /**
     * stopServer has no null check, so each test must set server before anything can fail.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The guide's links come from the server, so the test waits for them before tapping submit.
     * The started step 1 is launched so that the later helpers can act on it.
     */
    private Activity openStep1() throws Exception {
        server = AppHost.startServer();
        Activity guide = AppHost.startLoggedInFromEntry("缴存指南", PaymentGuideActivity.class);
        View links = guide.findViewById(R.id.payment_guide_course_layout);
        AppHost.waitUntil("the guide's links", () -> AppHost.texts(links).contains("代缴流程与费用"));
        AppHost.tap(guide.findViewById(R.id.payment_guide_submit));
        return AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(guide), PaymentStep1Activity.class));
    }

    /**
     * Picks a city on the shared city screen. The province list loads first; tapping a province
     * shows its cities, and the picked city is returned to step 1 as an activity result. The same
     * helper serves both the city row and the census row.
     */
    private static void chooseCity(Activity step1, int row, String province, String city) throws Exception {
        AppHost.tap(step1.findViewById(row));
        Activity cities = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(step1), PaymentCitiesActivity.class));
        View list = cities.findViewById(R.id.city_list);
        AppHost.waitUntil("the provinces", () -> AppHost.texts(list).contains(province));
        AppHost.tapText(list, province);
        AppHost.waitUntil("the cities", () -> AppHost.texts(list).contains(city));
        AppHost.tapText(list, city);
        AppHost.returnResult(step1, cities);
    }

    private static void type(Activity screen, int id, String text) {
        AppHost.type((EditText) screen.findViewById(id), text);
    }

    /** Basic info for a payment in the city; the census is Shanghai. */
    private Activity openStep2(String province, String city) throws Exception {
        Activity step1 = openStep1();
        chooseCity(step1, R.id.payment_step1_city_layout, province, city);
        type(step1, R.id.payment_step1_name, "张伟");
        type(step1, R.id.payment_step1_id_card, "31010119801301123X");
        type(step1, R.id.payment_step1_phone, "13800138000");
        type(step1, R.id.payment_step1_company, "上海某科技有限公司");
        chooseCity(step1, R.id.payment_step1_census_layout, "上海市", "上海市");
        AppHost.tap(step1.findViewById(R.id.payment_step1_next));
        // the 13th month is no birth date
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        // With a valid month in the birth date the number passes and the next step can start.
        type(step1, R.id.payment_step1_id_card, "31010119800101123X");
        AppHost.tap(step1.findViewById(R.id.payment_step1_next));
        // Step 2 is not started at once after the tap, so the test waits for it before reading the
        // next intent.
        AppHost.waitUntil("the next step", () -> shadowOf(step1).peekNextStartedActivity() != null);
        return AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(step1), PaymentStep2Activity.class));
    }

    /** The pay page as the user uses it: its button goes to the stand-in, which redirects to the app's address. */
    private static Activity payOnThePage(StandInServer server, Activity screen, boolean pay) throws Exception {
        // Launches the page from the intent the previous screen started. Its WEBPAGE_POST_STR
        // extra holds the form the page would post.
        Activity page = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(screen), WebActivity.class));
        String form = page.getIntent().getStringExtra("WEBPAGE_POST_STR");
        HttpURLConnection action = (HttpURLConnection) new URL(server.baseUrl() + "/payment/pay.go?result="
                + (pay ? "succ&" : "fail&") + form).openConnection();
        // Redirects are not followed, so the Location header, which holds the app's return
        // address, can be read; getHeaderField sends the request.
        action.setInstanceFollowRedirects(false);
        String redirect = action.getHeaderField("Location");
        WebView web = AppHost.find(WebView.class, page.getWindow().getDecorView());
        // Handing the redirect to the page's WebViewClient does what the WebView would do on
        // loading it, and idle lets the next screen start. The same result class is expected for
        // both success and failure.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, redirect);
        AppHost.idle();
        return AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(page), PaymentSuccessActivity.class));
    }

    /** From the start: home → 我的 → 我的缴存. */
    private static Activity openMyPayments() throws Exception {
        // Starts a fresh home screen and switches to the 我的 tab, found by its text anywhere in the
        // window, before opening 我的缴存.
        FundHomeActivity home = AppHost.startHome();
        AppHost.tapText(home.findViewById(R.id.gjj_pager).getRootView(), "我的");
        Activity records = AppHost.tapOpens(home, home.findViewById(R.id.usercenter_scrollview_layout), "我的缴存",
                PaymentRecordsActivity.class);
        return records;
    }

    @Test
    public void payTheFundInHangzhou() throws Exception {
        Activity step2 = openStep2("浙江省", "杭州市");
        // Hangzhou has no social insurance by proxy: the fund only; 10000 x 24% x 3 months, 45 yuan for 3 months
        assertEquals(View.GONE, step2.findViewById(R.id.payment_ss_switch_layout).getVisibility());
        // Only the fund part is paid here: 10000 × 24% × 3 months = 7200.00. The amount is
        // recomputed after typing, hence the wait.
        type(step2, R.id.payment_initial, "10000");
        AppHost.waitUntil("the amount", () -> "7200.00".equals(AccountBindTest.text(step2, R.id.payment_amount)));
        // 45.00 is the fee for the default 3-month period.
        assertEquals("45.00", AccountBindTest.text(step2, R.id.payment_rate));
        AppHost.tap(step2.findViewById(R.id.payment_sumbit_btn));
        AppHost.waitUntil("the pay page", () -> shadowOf(step2).peekNextStartedActivity() != null);
        Activity result = payOnThePage(server, step2, true);
        assertEquals("支付成功", AccountBindTest.text(result, R.id.gjj_payment_result_tip));

        AppHost.tap(result.findViewById(R.id.gjj_payment_detail_link));
        Activity detail = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(result), PaymentDetailActivity.class));
        AppHost.waitUntil("the order", () -> AccountBindTest.text(detail, R.id.gjj_payment_status).contains("支付"));
        // An order that has been paid shows no continue-pay button.
        assertEquals(View.GONE, detail.findViewById(R.id.gjj_payment_continue_pay).getVisibility());
    }

    @Test
    public void theFeeForBothPartsAndAFailedPayment() throws Exception {
        Activity step2 = openStep2("上海市", "上海市");
        type(step2, R.id.payment_initial, "5000");
        AppHost.tap(step2.findViewById(R.id.payment_service_period_layout));
        AppHost.pick("6个月(80元)");
        AppHost.tap(step2.findViewById(R.id.payment_ss_switch));
        type(step2, R.id.payment_ss_initial, "5000");
        // fund 5000 x 14% x 6 + social insurance 5000 x 38% x 3 (urban census); fees 80 + 60
        AppHost.waitUntil("the amount", () -> "9900.00".equals(AccountBindTest.text(step2, R.id.payment_amount)));
        // The fees add up to 80 for the 6-month fund period plus 60 for social insurance. The
        // amount is 4200 + 5700 = 9900.00.
        assertEquals("140.00", AccountBindTest.text(step2, R.id.payment_rate));
        AppHost.tap(step2.findViewById(R.id.payment_sumbit_btn));
        AppHost.waitUntil("the pay page", () -> shadowOf(step2).peekNextStartedActivity() != null);
        Activity result = payOnThePage(server, step2, false);
        assertEquals("支付失败", AccountBindTest.text(result, R.id.gjj_payment_result_tip));

        // later, 我的缴存 → the failed order → 继续支付, paid: the detail and the list both show it paid
        Activity records = openMyPayments();
        View list = records.findViewById(R.id.list);
        AppHost.waitUntil("the failed order", () -> AppHost.texts(list).contains("支付失败"));
        // Opens the failed row's detail. Its continue-pay button appears only once the order has
        // loaded, hence the wait.
        Activity detail = AppHost.tapOpens(records, list, "支付失败", PaymentDetailActivity.class);
        AppHost.waitUntil("the order", () -> detail.findViewById(R.id.gjj_payment_continue_pay).isShown());
        AppHost.tap(detail.findViewById(R.id.gjj_payment_continue_pay));
        // Continue-pay leads back to the pay page, so payOnThePage can finish the same order.
        assertTrue(shadowOf(detail).peekNextStartedActivity().getStringExtra("WEBPAGE_URL")
                .endsWith("/payment/pay.html"));
        Activity paid = payOnThePage(server, detail, true);
        assertEquals("支付成功", AccountBindTest.text(paid, R.id.gjj_payment_result_tip));
        AppHost.tap(paid.findViewById(R.id.gjj_payment_detail_link));
        // The detail link starts PaymentDetailActivity, which is delivered to the detail screen
        // already open as a new intent instead of being launched again. That screen then reloads
        // and shows the paid status.
        AppHost.deliverNewIntent(detail, AppHost.assertOpens(AppHost.nextStarted(paid), PaymentDetailActivity.class));
        AppHost.waitUntil("the paid order", () -> "支付成功".equals(AccountBindTest.text(detail, R.id.gjj_payment_status)));
        // The records list, still open underneath, refreshes as well, and its first row then reads
        // 支付成功.
        AppHost.waitUntil("the list refreshed", () -> !AppHost.texts(list).contains("支付失败"));
        assertEquals("支付成功", ((TextView) ((ListView) list).getChildAt(0).findViewById(R.id.payment_record_status))
                .getText().toString());
    }

    @Test
    public void myPaymentsPageByPage() throws Exception {
        server = AppHost.startServer();
        AppHost.logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        Activity records = openMyPayments();
        ListView list = (ListView) records.findViewById(R.id.list);
        AppHost.waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 15);
        // the server goes away: a failed next page leaves the first one on the screen
        server.stop();
        // Scrolls to the end and taps the last visible row, so that the next page is requested
        // while the server is down.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.idle();
        AppHost.tap(list.getChildAt(list.getChildCount() - 1));
        // settle gives the failed request time to finish. The list must stay visible, and the
        // empty view must not replace it.
        AppHost.settle(2000);
        assertEquals(View.VISIBLE, records.findViewById(R.id.refresh_layout).getVisibility());
        assertEquals(View.GONE, records.findViewById(R.id.include_empty_payment).getVisibility());
        // back again: the second page follows the first
        server = AppHost.startServer();
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.idle();
        AppHost.tap(list.getChildAt(list.getChildCount() - 1));
        // A count of at least 17 means the second page was appended after the first.
        AppHost.waitUntil("the second page", () -> list.getAdapter().getCount() >= 17);
    }

    @Test
    public void noPaymentsYet() throws Exception {
        server = AppHost.startServer();
        // This user has no records, so the empty view shows; its bottom button starts a new
        // payment at step 1.
        AppHost.logIn("stub-app-7000", "stub-token-13700137000", "13700137000");
        Activity records = openMyPayments();
        AppHost.waitUntil("the empty view", () -> records.findViewById(R.id.include_empty_payment).isShown());
        AppHost.tap(records.findViewById(R.id.tv_payment_bottom));
        AppHost.assertOpens(AppHost.nextStarted(records), PaymentStep1Activity.class);
    }
}
