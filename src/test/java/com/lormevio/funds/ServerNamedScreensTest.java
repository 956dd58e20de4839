/*
 * Opens each screen by its label through AppHost.startFromAllServices and drives it against the
 * test server, reading SMS codes from the server by phone number. fullScreenLogin goes from the
 * phone screen to the code screen to home. The retrieval test first looks up the account number in
 * a child screen, then fills the form and sends a code. The last test checks the code button's
 * state after the server refuses a send.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Screens the server names in 全部服务: the full-screen login and the fund query password's retrieval. */
@RunWith(RobolectricTestRunner.class)
public class ServerNamedScreensTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Form rows are included layouts sharing one inner input id. The row id picks the include, and
     * et_item_input picks the field inside it.
     */
    private static EditText input(Activity screen, int row) {
        return (EditText) screen.findViewById(row).findViewById(R.id.et_item_input);
    }

    @Test
    public void fullScreenLogin() throws Exception {
        server = AppHost.startServer();
        Activity login = AppHost.startFromAllServices("手机号登录", LoginActivity.class);
        AppHost.type((EditText) login.findViewById(R.id.login_phone), "13700137000");
        AppHost.tap(login.findViewById(R.id.gjj_login_submit));
        // The login screen finishes once the code is sent. The next activity it started must be
        // LoginConfirmActivity, which is launched here by hand because Robolectric only records
        // started intents.
        AppHost.waitUntil("the code sent", login::isFinishing);
        Activity confirm = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(login), LoginConfirmActivity.class));
        AppHost.type((EditText) confirm.findViewById(R.id.login_securitycode), server.lastSmsCode("13700137000"));
        AppHost.tap(confirm.findViewById(R.id.login_confirm));
        // The login counts as done once accessToken in the user's stored values is non-empty.
        AppHost.waitUntil("the login", () -> !AppUtils.getUserString(confirm, "accessToken").isEmpty());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        AppHost.assertOpens(AppHost.nextStarted(confirm), FundHomeActivity.class);
    }

    @Test
    public void retrieveTheFundQueryPassword() throws Exception {
        server = AppHost.startServer();
        Activity retrieve = AppHost.startFromAllServices("找回查询密码", RetrievePwdActivity.class);
        // the account number first, looked up by the ID number
        AppHost.tap(retrieve.findViewById(R.id.include_account).findViewById(R.id.btn_item_input));
        // The account row's button opens the lookup screen. The ID number entered there yields the
        // account number shown in the result, which the test then types into the form itself.
        Activity lookup = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(retrieve), QueryCountActivity.class));
        AppHost.type(input(lookup, R.id.include_certificate), "310101198001011234");
        AppHost.tap(lookup.findViewById(R.id.query_count_submit));
        AppHost.waitUntil("the account", () -> "账号：0201234567".equals(
                AccountBindTest.text(lookup, R.id.query_count_result)));

        AppHost.type(input(retrieve, R.id.include_account), "0201234567");
        AppHost.type(input(retrieve, R.id.include_certificate), "310101198001011234");
        AppHost.type(input(retrieve, R.id.include_phone), "13800138000");
        // The code button is the include_pin row's button. After a successful send its text must
        // end with the countdown suffix.
        TextView getPin = (TextView) retrieve.findViewById(R.id.include_pin).findViewById(R.id.btn_item_input);
        AppHost.tap(getPin);
        AppHost.waitUntil("the SMS", () -> server.lastSmsCode("13800138000") != null);
        assertTrue(getPin.getText().toString().endsWith("秒后重发"));
        String code = server.lastSmsCode("13800138000");
        AppHost.type(input(retrieve, R.id.include_pin), code);
        AppHost.tap(retrieve.findViewById(R.id.tv_confirm));
        AppHost.waitUntil("the new password sent", retrieve::isFinishing);
        assertEquals("密码已通过短信发送到您的手机", ShadowToast.getTextOfLatestToast());
        // Confirming makes the server send another SMS with the new password, so the last SMS for
        // the number is no longer the code.
        assertTrue(!code.equals(server.lastSmsCode("13800138000")));
    }

    @Test
    public void aFailedSendFreesTheButton() throws Exception {
        server = AppHost.startServer();
        Activity retrieve = AppHost.startFromAllServices("找回查询密码", RetrievePwdActivity.class);
        // The server answers a send to 13900000001 with a failure, and only the phone row is
        // filled before the tap.
        AppHost.type(input(retrieve, R.id.include_phone), "13900000001");
        TextView getPin = (TextView) retrieve.findViewById(R.id.include_pin).findViewById(R.id.btn_item_input);
        AppHost.tap(getPin);
        AppHost.waitUntil("the server's refusal", () -> "获取验证码失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the button must be enabled again and show its first label, not a
        // countdown.
        assertTrue(getPin.isEnabled());
        assertEquals("获取", getPin.getText().toString());
    }
}
