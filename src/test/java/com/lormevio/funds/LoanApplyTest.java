/*
 * Walks the loan flow from the loan tab's web page. The page's JavaScript bridge is called for a
 * product, which opens the product intro; its confirm button leads to the application form, where
 * a dialog may appear. openProduct logs in, starts home, shows the loan tab and waits for the
 * page. callForTheProduct repeats the bridge call on the same home screen, so it needs the home
 * field that openProduct sets. The chosen accounts lead to different paths: a form with limits, an
 * outdated fund account, and no fund account.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.ui.customview.FormInputView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Applying for a loan: the loan tab's page names a product, its intro, then the amount and term. */
@RunWith(RobolectricTestRunner.class)
public class LoanApplyTest {

    private StandInServer server;
    private FundHomeActivity home;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logged in as the user, the loan tab's page calls the app's bridge for a product, as its 申请 button does. */
    private Activity openProduct(String appId, String mobile) throws Exception {
        server = AppHost.startServer();
        AppHost.logIn(appId, "stub-token-" + mobile, mobile);
        home = AppHost.startHome();
        AppHost.tapText(home.findViewById(R.id.gjj_pager).getRootView(), "贷款");
        WebView page = (WebView) home.findViewById(R.id.loan_web_view);
        // getUrl can be null before the first load, hence the null check ahead of endsWith.
        AppHost.waitUntil("the stand-in's loan page", () -> page.getUrl() != null && page.getUrl().endsWith("/loan/page.html"));
        return callForTheProduct();
    }

    private Activity callForTheProduct() throws Exception {
        // Robolectric's shadow returns the object registered under the name FundAndroid, the one
        // the page's script calls.
        Object bridge = shadowOf((WebView) home.findViewById(R.id.loan_web_view)).getJavascriptInterface("FundAndroid");
        Method call = bridge.getClass().getMethod("callAndroidWithEnvent", String.class, String.class, String.class,
                String.class, String.class);
        // Reflection needs setAccessible when the bridge's class is not public, even if the method
        // is.
        call.setAccessible(true);
        call.invoke(bridge, "loan_apply", "1", "P001", "公积金信用贷", "0");
        AppHost.idle();
        return AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(home), LoanIntroActivity.class));
    }

    private Activity openApply(String appId, String mobile) throws Exception {
        Activity intro = openProduct(appId, mobile);
        AppHost.tap(intro.findViewById(R.id.tv_confirm));
        // The intro finishes when it starts the form, so waiting for that means the next intent is
        // in place.
        AppHost.waitUntil("the next screen", intro::isFinishing);
        return AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(intro), LoanApplyActivity.class));
    }

    private static FormInputView form(Activity screen, int id) {
        return (FormInputView) screen.findViewById(id);
    }

    @Test
    public void applyForTheProductThenResume() throws Exception {
        Activity apply = openApply("stub-app-7000", "13700137000");
        // half of 64000 in the fund account
        AppHost.waitUntil("the limits", () -> "32000".equals(form(apply, R.id.form_loan_amount).getContent()));
        assertEquals("李娜", form(apply, R.id.form_loan_person_name).getContent());
        AppHost.type(form(apply, R.id.form_loan_amount).getFormEditText(), "10000");
        AppHost.tap(apply.findViewById(R.id.form_loan_deadline));
        AppHost.pick("12");
        // 12 payments of 882.88 total 10594.56, which is 594.56 above the 10000 borrowed.
        assertEquals("882.88", form(apply, R.id.form_monthly_payment).getContent());
        AppHost.tap(apply.findViewById(R.id.tv_next_step));
        AppHost.waitUntil("the application", apply::isFinishing);
        String applyId = AppHost.assertOpens(AppHost.nextStarted(apply), LoanAuthActivity.class)
                .getStringExtra("LOAN_APPLY_ID");
        assertNotNull(applyId);

        // the product again: the unfinished application resumes at its step
        Activity intro = callForTheProduct();
        AppHost.tap(intro.findViewById(R.id.tv_confirm));
        AlertDialog resume = waitForDialog("您有一个未完成的贷款申请，是否继续完善资料？");
        AppHost.tap(resume.getButton(DialogInterface.BUTTON_POSITIVE));
        // Choosing to resume leads to the same next step with the id from the first application.
        assertEquals(applyId, AppHost.assertOpens(AppHost.nextStarted(intro), LoanAuthActivity.class)
                .getStringExtra("LOAN_APPLY_ID"));
    }

    private static AlertDialog waitForDialog(String message) {
        // Waits, then looks the dialog up again by its message, since the condition lambda cannot
        // hand the dialog back.
        AppHost.waitUntil(message, () -> AppHost.dialogShowing(message) != null);
        return (AlertDialog) AppHost.dialogShowing(message);
    }

    @Test
    public void theAmountAndTermRules() throws Exception {
        Activity apply = openApply("stub-app-7000", "13700137000");
        AppHost.waitUntil("the limits", () -> "32000".equals(form(apply, R.id.form_loan_amount).getContent()));
        // Each pair is an amount and the toast it must produce: 10050 is not a multiple of 100,
        // 900 and 32100 fall outside a limit whose top is 32000, and 10000 passes the amount
        // checks, so the missing term is reported next.
        String[][] amounts = {{"10050", "贷款金额必须是100的倍数"}, {"900", "请输入贷款额度内的金额"},
                {"32100", "请输入贷款额度内的金额"}, {"10000", "请选择贷款期限"}};
        for (String[] amount : amounts) {
            AppHost.type(form(apply, R.id.form_loan_amount).getFormEditText(), amount[0]);
            AppHost.tap(apply.findViewById(R.id.tv_next_step));
            // The amount is the assertion message, which names the case that failed.
            assertEquals(amount[0], amount[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anOutdatedAccountIsUpdatedFirst() throws Exception {
        // the fund centre has newer data than the account the user bound
        Activity apply = openApply("stub-app-8000", "13800138000");
        AlertDialog update = waitForDialog("您的公积金数据不是最新的，请先更新账户");
        AppHost.tap(update.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent details = AppHost.assertOpens(AppHost.nextStarted(apply), GjjQueryActivity.class);
        // Comparing with true fails both when the extra is false and when it is missing, since a
        // missing extra reads as the default false.
        assertEquals(true, details.getBooleanExtra("PARAM_AUTO_UPDATE_ACCOUNT", false));
    }

    @Test
    public void withoutAFundAccountOneIsAdded() throws Exception {
        Activity apply = openApply("stub-app-6000", "13600136000");
        AlertDialog add = waitForDialog("您还没有绑定公积金账户，请先添加");
        AppHost.tap(add.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(AppHost.assertOpens(AppHost.nextStarted(apply), AddAccountActivity.class));
    }
}
