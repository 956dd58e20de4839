package com.lormevio.funds;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** With the server unreachable, home says so in the app's friendly words and its built-in entries still work. */
@RunWith(RobolectricTestRunner.class)
public class OfflineHomeTest {

    @Test
    public void failedRequestsShowTheFriendlyMessage() throws Exception {
        // The server is stopped at once, so every request the home page makes fails. Nothing is
        // left running, so no @After is needed.
        StandInServer server = AppHost.startServer();
        server.stop();
        FundHomeActivity home = AppHost.startHome();
        // The failure comes back asynchronously, so the toast is waited for.
        AppHost.waitUntil("the friendly message", () -> ShadowToast.showedToast("服务器开小差了，请稍后重试"));

        // the built-in entry list of skin 0; those that need no login open their screens
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.gjj_entry_list);
        assertEquals(Arrays.asList("查公积金", "查社保", "查征信", "缴存指南", "贷款指南", "提取指南", "房贷计算器", "全部服务"),
                AppHost.texts(grid));
        // The first three entries are left untapped here.
        EntryGridTest.open(home, grid, "缴存指南", PaymentGuideActivity.class);
        EntryGridTest.open(home, grid, "贷款指南", LoanGuideActivity.class);
        EntryGridTest.open(home, grid, "提取指南", ExtractGuideActivity.class);
        EntryGridTest.open(home, grid, "房贷计算器", LoanCalculatorActivity.class);
        EntryGridTest.open(home, grid, "全部服务", ServiceCenterActivity.class);
    }
}
