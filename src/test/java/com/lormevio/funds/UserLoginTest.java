/*
 * Drives the login dialogs FundHomeActivity shows as support DialogFragments, found by tag. The
 * phone box, LoginBoxFragment, leads to a password, SMS code or captcha box depending on the
 * server's answer for the number, and later steps may show the set-password box. openLoginBox
 * starts server and home once per test but taps the centre's head on every call, so a box can be
 * reopened after one is closed. box waits until the tagged fragment's dialog is showing and
 * returns its decor view.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login boxes, opened from the user centre's head when logged out: the server picks the box for the phone. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    private StandInServer server;
    private FundHomeActivity home;

    @After
    public void stopServer() {
        server.stop();
    }

    private void openLoginBox() throws Exception {
        // home is null only on a test's first call, because JUnit makes a new instance for each
        // test.
        if (home == null) {
            server = AppHost.startServer();
            home = AppHost.startHome();
            AppHost.tapText(home.findViewById(R.id.gjj_pager).getRootView(), "我的");
        }
        AppHost.tap(home.findViewById(R.id.usercenter_head_layout));
    }

    /** The login dialog shown under the tag, once it is on the screen. */
    private View box(String tag) {
        AppHost.waitUntil(tag, () -> {
            DialogFragment box = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
            // A DialogFragment has no dialog until it is created, so the fragment, its dialog and
            // isShowing are all checked.
            return box != null && box.getDialog() != null && box.getDialog().isShowing();
        });
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow()
                .getDecorView();
    }

    private void enterPhone(String phone) throws Exception {
        openLoginBox();
        View box = box("LoginBoxFragment");
        AppHost.type((EditText) box.findViewById(R.id.login_phone), phone);
        AppHost.tap(box.findViewById(R.id.login_submit));
    }

    private void close(String tag) {
        // Closing returns to the head, so the next enterPhone reopens the phone box.
        AppHost.tap(box(tag).findViewById(R.id.dialog_close));
    }

    /** The user pastes the SMS code into the first of the six boxes. */
    private void pasteSmsCode(String code) {
        // The whole code goes into the first field at once, as a paste would. idle then lets the
        // app's text handling run before the caller waits.
        ViewGroup boxes = (ViewGroup) box("LoginYzmFragment").findViewById(R.id.phone_yzm_linear);
        ((EditText) boxes.getChildAt(0)).setText(code);
        AppHost.idle();
    }

    private String loggedInAs() {
        // Empty until a login stores the phone under this key.
        return AppUtils.getUserString(home, "LOCAL_USER_MOBILENO_KEY");
    }

    @Test
    public void theServerPicksTheBoxForThePhone() throws Exception {
        // a password, an SMS code, a captcha first (with or without a password), a new number
        String[][] routes = {{"13800138000", "LoginWithPwdFragment"}, {"13700137000", "LoginYzmFragment"},
                {"13600136000", "LoginImgyzmFragment"}, {"13500135000", "LoginImgyzmFragment"},
                {"13900000001", "LoginYzmFragment"}};
        // Each route is a phone and the tag its box must have. Closing each box lets the loop
        // enter the next phone from a fresh phone box.
        for (String[] route : routes) {
            enterPhone(route[0]);
            close(route[1]);
        }
    }

    @Test
    public void smsCodeLogin() throws Exception {
        enterPhone("13700137000");
        AppHost.waitUntil("the SMS", () -> server.lastSmsCode("13700137000") != null);
        String code = server.lastSmsCode("13700137000");
        // The wrong code is 000000, or 111111 when the sent code happens to be 000000, so it
        // always differs from the real one and the refusal is certain.
        pasteSmsCode(code.equals("000000") ? "111111" : "000000");
        AppHost.waitUntil("the server's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        pasteSmsCode(code);
        AppHost.waitUntil("the login", () -> "13700137000".equals(loggedInAs()));
        assertFalse(AppUtils.getUserString(home, "accessToken").isEmpty());
        // The nickname appears in the centre once the server's user data has loaded after login.
        AppHost.waitUntil("the user's nickname", () -> "李娜".equals(
                AccountBindTest.text(home, R.id.user_nickname)));
    }

    @Test
    public void passwordLoginAndAForgottenPassword() throws Exception {
        enterPhone("13800138000");
        View box = box("LoginWithPwdFragment");
        AppHost.type((EditText) box.findViewById(R.id.login_pwd), "abc999");
        AppHost.tap(box.findViewById(R.id.login_submit));
        AppHost.waitUntil("the server's refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // forgotten: an SMS code, then a new password, then the password box again
        AppHost.tap(box.findViewById(R.id.login_forgetpwd));
        // The forgot link sends an SMS to the same number. The code is pasted into
        // LoginYzmFragment's fields, the tag pasteSmsCode looks for.
        AppHost.waitUntil("the SMS", () -> server.lastSmsCode("13800138000") != null);
        pasteSmsCode(server.lastSmsCode("13800138000"));
        View setPassword = box("LoginSetpwdFragment");
        AppHost.type((EditText) setPassword.findViewById(R.id.login_pwd), "xyz789");
        AppHost.tap(setPassword.findViewById(R.id.login_submit));
        // After the new password is saved the password box shows again. The new password logs in
        // where the earlier wrong one was refused.
        box = box("LoginWithPwdFragment");
        AppHost.type((EditText) box.findViewById(R.id.login_pwd), "xyz789");
        AppHost.tap(box.findViewById(R.id.login_submit));
        AppHost.waitUntil("the login", () -> "13800138000".equals(loggedInAs()));
    }

    @Test
    public void captchaThenSmsThenANewPassword() throws Exception {
        enterPhone("13600136000");
        View box = box("LoginImgyzmFragment");
        AppHost.waitUntil("the captcha image", () -> server.lastCaptcha("mobile:13600136000") != null);
        ViewGroup boxes = (ViewGroup) box.findViewById(R.id.phone_yzm_linear);
        String captcha = server.lastCaptcha("mobile:13600136000");
        // The four captcha characters go one per field with idle after each, unlike the SMS code,
        // which is pasted whole. The completed captcha leads to the SMS the next wait expects.
        for (int i = 0; i < 4; i++) {
            ((EditText) boxes.getChildAt(i)).setText(captcha.substring(i, i + 1));
            AppHost.idle();
        }
        AppHost.waitUntil("the SMS", () -> server.lastSmsCode("13600136000") != null);
        pasteSmsCode(server.lastSmsCode("13600136000"));
        AppHost.waitUntil("the login", () -> "13600136000".equals(loggedInAs()));

        // asked to set a password: only letters and digits, 6 to 16
        View setPassword = box("LoginSetpwdFragment");
        // abc has 3 characters and is refused by the 6 to 16 rule with a toast. abc12345 has 8
        // letters and digits and is accepted.
        AppHost.type((EditText) setPassword.findViewById(R.id.login_pwd), "abc");
        AppHost.tap(setPassword.findViewById(R.id.login_submit));
        assertEquals("密码为6-16位字母或数字", ShadowToast.getTextOfLatestToast());
        AppHost.type((EditText) setPassword.findViewById(R.id.login_pwd), "abc12345");
        AppHost.tap(setPassword.findViewById(R.id.login_submit));
        AppHost.waitUntil("the password set", () -> "密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
