package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The fund account's details (home → 查公积金): balance, deposit, yearly history, and an update from the centre. */
@RunWith(RobolectricTestRunner.class)
public class GjjQueryTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void detailsThenAnUpdateWithTheCaptcha() throws Exception {
        server = AppHost.startServer();
        Activity details = AppHost.startLoggedInFromEntry("查公积金", GjjQueryActivity.class);
        // The other fields are read only after the balance has loaded.
        AppHost.waitUntil("the balance", () -> "23456.78".equals(AccountBindTest.text(details, R.id.tv_balance)));
        assertEquals("公积金明细", ((Toolbar) details.findViewById(R.id.toolbar)).getTitle());
        assertEquals("月缴存 1500.00元", AccountBindTest.text(details, R.id.tv_deposite_monthly));
        assertEquals("3月1日更新", AccountBindTest.text(details, R.id.tv_money_update_date));
        View pager = details.findViewById(R.id.pager);
        // The pager opens on the current year's records.
        assertTrue(AppHost.texts(pager).containsAll(Arrays.asList("2017", "03月01日", "汇缴", "1500.00元", "02月01日")));

        // the centre asks for a captcha before an update; a wrong one is asked again
        AppHost.tap(details.findViewById(R.id.gjj_detail_refresh));
        // With null, any captcha counts as new.
        String first = captchaShown(null);
        // A code sure to differ from the real one, so the update is refused.
        type(first.equals("0000") ? "1111" : "0000");
        // The refusal brings a new image, and this time the server's code is typed.
        type(captchaShown(first));
        // 23456.78 + 1500.00 = 24956.78, one more monthly deposit.
        AppHost.waitUntil("the updated balance", () -> "24956.78".equals(AccountBindTest.text(details, R.id.tv_balance)));
        assertEquals("4月1日更新", AccountBindTest.text(details, R.id.tv_money_update_date));
        AppHost.waitUntil("the change", () -> "+ 1500.00".equals(AccountBindTest.text(details, R.id.tv_money_update)));
        // last year's records came with the update; a date in another form shows as it is
        AppHost.tapText(pager, "2016");
        assertTrue(AppHost.texts(pager).containsAll(Arrays.asList("2016", "2016-12-31", "年度结息", "312.45元")));
    }

    /** The captcha dialog is on the screen with a new image loaded: the code the user reads. */
    private String captchaShown(String before) {
        // The dialog must be showing and the server must have issued a code different from before,
        // so the code returned belongs to the image now shown.
        AppHost.waitUntil("a new captcha", () -> AppHost.dialogShowing("请输入验证码") != null
                && server.lastCaptcha("stub-app-8000") != null && !server.lastCaptcha("stub-app-8000").equals(before));
        return server.lastCaptcha("stub-app-8000");
    }

    private void type(String code) {
        Dialog dialog = AppHost.dialogShowing("请输入验证码");
        assertNotNull(dialog);
        AppHost.type((EditText) dialog.findViewById(R.id.input_edittxt), code);
        AppHost.tap(dialog.findViewById(R.id.gjj_login_submit));
    }
}
