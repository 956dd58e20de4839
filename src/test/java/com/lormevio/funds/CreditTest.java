package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The credit report (home → 查征信): register, log in in steps, the report; forgotten password and user name. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {

    /**
     * Assigned in openLogin or in the router test and stopped after each test.
     */
    private StandInServer server;

    /** The app keeps its preferences in statics, which the tests of one class share: each starts with no report. */
    @Before
    public void noReportYet() {
        // The key ends with the phone that logs in, so overwriting it keeps a report reached in
        // one test from being seen by the next.
        AppUtils.saveUserString(AppHost.app(), "CREDIT_INQUIRY_REPORT_IS_SUCCESS_13800138000", "");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity openLogin() throws Exception {
        server = AppHost.startServer();
        // The user is logged in to the app first, then the 查征信 entry must open the first credit
        // login screen.
        return AppHost.startLoggedInFromEntry("查征信", CreditInquiryLogin1Activity.class);
    }

    private static void type(Activity screen, int id, String text) {
        AppHost.type((android.widget.EditText) screen.findViewById(id), text);
    }

    /**
     * Reads the error tip that every credit screen shows in the same view id.
     */
    private static String error(Activity screen) {
        return AccountBindTest.text(screen, R.id.credit_error_tip);
    }

    /** The captcha the screen shows for the purpose (1 login, 2 register, 3 password, 4 user name). */
    private String captcha(String before, int itype) {
        // The key is the app id plus the purpose. The login captcha, for example, is keyed
        // credit:stub-app-8000:1.
        String owner = "credit:stub-app-8000:" + itype;
        // Passing null accepts any issued captcha. Passing the previous one waits until the server
        // has issued a different one.
        AppHost.waitUntil("the captcha", () -> server.lastCaptcha(owner) != null && !server.lastCaptcha(owner).equals(before));
        return server.lastCaptcha(owner);
    }

    private Activity next(Activity screen, Class<? extends Activity> expected) throws Exception {
        // peekNextStartedActivity does not consume the intent, so nextStarted can still take it
        // after the wait.
        AppHost.waitUntil(expected.getSimpleName(), () -> shadowOf(screen).peekNextStartedActivity() != null);
        return AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(screen), expected));
    }

    private Activity logIn(Activity login, String name, String password) throws Exception {
        type(login, R.id.credit_login_name, name);
        type(login, R.id.credit_login_pwd, password);
        // captcha(null, 1) takes whatever login captcha is current, which after a refusal is the
        // fresh one.
        type(login, R.id.credit_login_yzm, captcha(null, 1));
        AppHost.tap(login.findViewById(R.id.credit_account_login));
        // Both outcomes, questions and the SMS check, land on CreditInquiryLogin2Activity.
        return next(login, CreditInquiryLogin2Activity.class);
    }

    /** Picks the options (1-based) of the questions on the screen, in order. */
    private static void answer(Activity questions, int... options) {
        ViewGroup list = (ViewGroup) questions.findViewById(R.id.credit_login_questions_layout);
        // Waits until there are exactly as many questions as answers; answer(q, 2, 1, 1) needs
        // three.
        AppHost.waitUntil("the questions", () -> list.getChildCount() == options.length);
        for (int i = 0; i < options.length; i++) {
            ViewGroup group = (ViewGroup) list.getChildAt(i).findViewById(R.id.credit_question_radio_group);
            // Options are 1-based, so option 2 taps child index 1 of the question's radio group.
            AppHost.tap(group.getChildAt(options[i] - 1));
        }
    }

    @Test
    public void questionsThenTheReport() throws Exception {
        Activity login = openLogin();
        // a wrong password: the server's message, and a new captcha
        type(login, R.id.credit_login_name, "zhangwei01");
        type(login, R.id.credit_login_pwd, "abc00000");
        String first = captcha(null, 1);
        type(login, R.id.credit_login_yzm, first);
        AppHost.tap(login.findViewById(R.id.credit_account_login));
        AppHost.waitUntil("the refusal", () -> "用户名或密码错误".equals(error(login)));
        // The result is dropped. The call only waits for the refused captcha to be replaced, so
        // logIn reads the new one.
        captcha(first, 1);

        Activity questions = logIn(login, "zhangwei01", "abc12345");
        // 2, 1, 1 is the set of answers the server accepts. The next test shows 1, 1, 1 refused.
        answer(questions, 2, 1, 1);
        AppHost.tap(questions.findViewById(R.id.credit_account_login));
        Activity identity = next(questions, CreditInquiryLogin3Activity.class);
        // The identity code is sent to 13800138000, the phone tied to zhangwei01 in this flow.
        AppHost.waitUntil("the identity code", () -> server.lastSmsCode("13800138000") != null);
        type(identity, R.id.credit_login_yzm, server.lastSmsCode("13800138000"));
        AppHost.tap(identity.findViewById(R.id.credit_account_login));
        Activity report = next(identity, CreditInquiryReportActivity.class);
        AppHost.waitUntil("the report", () -> "张伟".equals(AccountBindTest.text(report, R.id.credit_report_name)));
        assertEquals("31010119800101123X", AccountBindTest.text(report, R.id.credit_report_idcard));

        // a section's details, each line as wide as the screen
        AppHost.tap(report.findViewById(R.id.loan_records_layout));
        Activity detail = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(report),
                CreditInquiryReportDetailActivity.class));
        TextView line = AppHost.viewWithText(detail.getWindow().getDecorView(),
                "2015年8月中国建设银行发放的1,200,000元（人民币）个人住房贷款，2045年8月到期，当前无逾期。");
        assertNotNull(line);
        // The line's width must equal its parent's width.
        assertEquals(((View) line.getParent()).getWidth(), line.getWidth());
    }

    @Test
    public void wrongOrLateAnswersAreRefused() throws Exception {
        Activity questions = logIn(openLogin(), "zhangwei01", "abc12345");
        // The first, wrong answers are refused. The correct ones are then picked on the same
        // screen.
        answer(questions, 1, 1, 1);
        AppHost.tap(questions.findViewById(R.id.credit_account_login));
        AppHost.waitUntil("the refusal", () -> "问题回答有误，请重新回答".equals(error(questions)));
        answer(questions, 2, 1, 1);
        // Moves the server's clock 11 minutes on, so the same correct answers now come back as
        // expired.
        server.passTime(Duration.ofMinutes(11));
        AppHost.tap(questions.findViewById(R.id.credit_account_login));
        AppHost.waitUntil("the expiry", () -> "问题已过期，请重新获取".equals(error(questions)));
    }

    @Test
    public void anSmsCodeInsteadOfQuestions() throws Exception {
        // lina2017 gets an SMS check, sent to 13700137000, instead of questions. The code field is
        // shown on the same second screen.
        Activity check = logIn(openLogin(), "lina2017", "xyz98765");
        AppHost.waitUntil("the SMS", () -> server.lastSmsCode("13700137000") != null);
        assertTrue(check.findViewById(R.id.credit_login_yzm_layout).isShown());
        type(check, R.id.credit_login_yzm, server.lastSmsCode("13700137000"));
        AppHost.tap(check.findViewById(R.id.credit_account_login));
        next(check, CreditInquiryLogin3Activity.class);
    }

    @Test
    public void registerANewCreditUser() throws Exception {
        Activity login = openLogin();
        AppHost.tapText(login.getWindow().getDecorView(), "注册新用户");
        Activity first = next(login, CreditInquiryRegister1Activity.class);
        type(first, R.id.credit_register_name, "王芳");
        type(first, R.id.credit_register_idcard, "3101041985");
        AppHost.tap(first.findViewById(R.id.credit_account_register));
        // Asserted right after the tap with no wait, so the 10-digit id card number is refused
        // before anything reaches the server.
        assertEquals("身份证号格式不正确", error(first));
        type(first, R.id.credit_register_idcard, "310104198502023457");
        // Captcha purpose 2 is registration; the full 18-character number is typed first.
        type(first, R.id.credit_register_yzm, captcha(null, 2));
        AppHost.tap(first.findViewById(R.id.credit_account_register));
        Activity second = next(first, CreditInquiryRegister2Activity.class);
        type(second, R.id.credit_register_name, "wangfang_88");
        type(second, R.id.credit_register_pwd, "abc12345");
        type(second, R.id.credit_register_repwd, "abc12346");
        type(second, R.id.credit_register_email, "wangfang@example.com");
        type(second, R.id.credit_register_phone, "13600136000");
        type(second, R.id.credit_register_yzm, "123456");
        AppHost.tap(second.findViewById(R.id.credit_account_register));
        // The mismatched repeat password is refused at once, again with no wait.
        assertEquals("两次输入的密码不一致", error(second));
        type(second, R.id.credit_register_repwd, "abc12345");
        // Only after the passwords match is an SMS code requested. It replaces the placeholder
        // typed earlier.
        AppHost.tap(second.findViewById(R.id.credit_register_yzm_btn));
        AppHost.waitUntil("the SMS", () -> server.lastSmsCode("13600136000") != null);
        type(second, R.id.credit_register_yzm, server.lastSmsCode("13600136000"));
        AppHost.tap(second.findViewById(R.id.credit_account_register));
        // A completed registration returns to the first login screen.
        Activity back = next(second, CreditInquiryLogin1Activity.class);
        // the new user logs in: an SMS check instead of questions
        Activity check = logIn(back, "wangfang_88", "abc12345");
        AppHost.waitUntil("the SMS check", () -> check.findViewById(R.id.credit_login_yzm_layout).isShown());
    }

    @Test
    public void aForgottenPasswordAndUserName() throws Exception {
        Activity login = openLogin();
        AppHost.tapText(login.getWindow().getDecorView(), "忘记登录名");
        Activity name = next(login, CreditInquiryForgetUsernameActivity.class);
        type(name, R.id.credit_forget_idname, "张伟");
        type(name, R.id.credit_forget_idcard, "31010119800101123X");
        type(name, R.id.credit_forget_yzm, captcha(null, 4));
        AppHost.tap(name.findViewById(R.id.credit_account_forget));
        // The recovered user name appears in a dialog, and the login screen is still there to
        // start the next flow.
        AppHost.waitUntil("the user name", () -> AppHost.dialogShowing("您的用户名是：zhangwei01") != null);

        AppHost.tapText(login.getWindow().getDecorView(), "忘记密码");
        Activity forget = next(login, CreditInquiryForgetPwd1Activity.class);
        type(forget, R.id.credit_forget_name, "zhangwei01");
        type(forget, R.id.credit_forget_idname, "张伟");
        type(forget, R.id.credit_forget_idcard, "31010119800101123X");
        // Captcha purpose 3 is the password reset.
        type(forget, R.id.credit_forget_yzm, captcha(null, 3));
        AppHost.tap(forget.findViewById(R.id.credit_account_forget));
        Activity reset = next(forget, CreditInquiryForgetPwd2Activity.class);
        // Only the 138 prefix of the shown phone is checked.
        assertTrue(AccountBindTest.text(reset, R.id.credit_forget_phone).contains("138"));
        type(reset, R.id.credit_forget_pwd, "new12345");
        type(reset, R.id.credit_forget_repwd, "new12345");
        AppHost.tap(reset.findViewById(R.id.credit_forget_yzm_btn));
        AppHost.waitUntil("the SMS", () -> server.lastSmsCode("13800138000") != null);
        type(reset, R.id.credit_forget_yzm, server.lastSmsCode("13800138000"));
        AppHost.tap(reset.findViewById(R.id.credit_account_forget));
        // After the reset, the security questions are asked and answered with the accepted 2, 1,
        // 1.
        Activity questions = next(reset, CreditInquiryLogin2Activity.class);
        answer(questions, 2, 1, 1);
        AppHost.tap(questions.findViewById(R.id.credit_account_login));
        AppHost.waitUntil("the new password", () -> AppHost.dialogShowing("密码已重设，请用新密码登录") != null);
        Dialog done = AppHost.dialogShowing("密码已重设，请用新密码登录");
        // Confirming the dialog returns to login, where the new password must reach the next step.
        AppHost.tap(((android.support.v7.app.AlertDialog) done).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Activity again = next(questions, CreditInquiryLogin1Activity.class);
        logIn(again, "zhangwei01", "new12345");
    }

    @Test
    public void allServicesOpensTheRouter() throws Exception {
        server = AppHost.startServer();
        AppHost.logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        // From the all-services list, 查征信 opens CreditInquiryActivity, whose two buttons start
        // registration and login.
        Activity router = AppHost.startFromAllServices("查征信", CreditInquiryActivity.class);
        AppHost.tap(router.findViewById(R.id.credit_account_register));
        AppHost.assertOpens(AppHost.nextStarted(router), CreditInquiryRegister1Activity.class);
        AppHost.tap(router.findViewById(R.id.credit_account_login));
        AppHost.assertOpens(AppHost.nextStarted(router), CreditInquiryLogin1Activity.class);
    }
}
