package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Logged in, the home card shows one page per account balance of the user; tapping it opens the account. */
@RunWith(RobolectricTestRunner.class)
public class BalanceCardTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theUsersBalancesShowAndTheCardOpensTheAccount() throws Exception {
        server = AppHost.startServer();
        AppHost.logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        FundHomeActivity home = AppHost.startHome();
        final ViewPager card = (ViewPager) home.findViewById(R.id.gjj_top_content);
        // texts(card) covers every page of the pager, while pageShown narrows the check to the
        // page now visible.
        AppHost.waitUntil("the Shanghai balance", () -> AppHost.texts(card).contains("23456.78"));
        List<String> shown = AppHost.texts(AppHost.pageShown(card));
        assertTrue(shown.toString(), shown.contains("上海市公积金余额(元)"));
        assertTrue(shown.toString(), shown.contains("张伟  更新于2017-03-01"));
        // Two pages for two balances: one page per account.
        assertEquals(2, card.getAdapter().getCount());

        // The swipe moves the card to its other page, which must show the Hangzhou title and
        // amount.
        AppHost.swipe(card, true);
        shown = AppHost.texts(AppHost.pageShown(card));
        assertTrue(shown.toString(), shown.contains("杭州市公积金余额(元)"));
        assertTrue(shown.toString(), shown.contains("8765.43"));

        AppHost.tap(AppHost.pageShown(card));
        AppHost.assertOpens(AppHost.nextStarted(home), GjjQueryActivity.class);
    }
}
