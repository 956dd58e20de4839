/*
 * Logs in, starts the home screen and waits until the entry grid holds the server's entries and
 * the top card shows the balance. It then taps each entry in turn through open. open taps an entry
 * by its title, checks that the next started intent targets the expected screen, launches that
 * screen and checks it did not finish at once. It returns the intent so the test can read the
 * extras the home screen put on it.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logged in, each entry of the home grid opens its screen (the fund entry the account, as the user has one). */
@RunWith(RobolectricTestRunner.class)
public class EntryGridTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        server = AppHost.startServer();
        AppHost.logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        FundHomeActivity home = AppHost.startHome();
        final ViewGroup grid = (ViewGroup) home.findViewById(R.id.gjj_entry_list);
        final View card = home.findViewById(R.id.gjj_top_content);
        // Both texts appear only after the server answers, so tapping earlier could miss the tax
        // calculator entry or read an old card.
        AppHost.waitUntil("the server's entries and the user's balance",
                () -> AppHost.texts(grid).contains("个税计算器") && AppHost.texts(card).contains("23456.78"));

        Intent fund = open(home, grid, "查公积金", GjjQueryActivity.class);
        assertEquals(0, fund.getIntExtra("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", -1));
        // no social-security account yet: the entry adds one
        Intent social = open(home, grid, "查社保", AddAccountActivity.class);
        assertEquals(1, social.getIntExtra("PARAM_DEFAULT_BUSINESS_TYPE", -1));
        open(home, grid, "查征信", CreditInquiryLogin1Activity.class);
        open(home, grid, "缴存指南", PaymentGuideActivity.class);
        open(home, grid, "贷款指南", LoanGuideActivity.class);
        open(home, grid, "提取指南", ExtractGuideActivity.class);
        open(home, grid, "个税计算器", PersonTaxCalculatorActivity.class);
        open(home, grid, "全部服务", ServiceCenterActivity.class);
    }

    static Intent open(FundHomeActivity home, ViewGroup grid, String title, Class<? extends Activity> screen)
            throws Exception {
        AppHost.tap(AppHost.childWithText(grid, title));
        Intent started = AppHost.assertOpens(AppHost.nextStarted(home), screen);
        Activity opened = AppHost.launch(started);
        // Catches a screen that starts and then finishes itself during launch, which a check on
        // the intent alone would pass.
        assertFalse(title + " closed at once", opened.isFinishing());
        return started;
    }
}
