/*
 * Sets the located city to Hangzhou through a system property and starts home. It then waits both
 * for the switch question and for the 15-item news list already on screen. Tapping the dialog's
 * positive button must store code 0571 and name 杭州市 through AppUtils, reload the news to
 * Hangzhou's four items, and leave the question dismissed.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Located in another supported city, the home asks to switch; on confirm the city is kept and its news load. */
@RunWith(RobolectricTestRunner.class)
public class CitySwitchTest {

    private StandInServer server;

    @After
    public void stopServer() {
        System.clearProperty("baidu.location.city");
        server.stop();
    }

    @Test
    public void confirmingTheLocatedCitySwitchesTheNews() throws Exception {
        server = AppHost.startServer();
        System.setProperty("baidu.location.city", "杭州市");
        FundHomeActivity home = AppHost.startHome();
        String question = "系统到定位您在杭州市，是否切换?";
        // dialogShowing returns null while no dialog with this text is up; the same call later
        // checks that it has closed.
        AppHost.waitUntil("the switch question", () -> AppHost.dialogShowing(question) != null);
        final ViewGroup news = (ViewGroup) home.findViewById(R.id.gjj_location_list);
        // Waiting for the first list before confirming proves the switch replaces news that had
        // already loaded.
        AppHost.waitUntil("Shanghai's news", () -> news.getChildCount() == 15);

        AppHost.tap(((AlertDialog) AppHost.dialogShowing(question)).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("0571", AppUtils.getCityCode(home));
        assertEquals("杭州市", AppUtils.getCityName(home));
        AppHost.waitUntil("Hangzhou's news", () -> news.getChildCount() == 4);
        // Each news row shows its title and then its date.
        assertEquals(Arrays.asList("杭州公积金缴存基数调整通知", "2017-03-28"), AppHost.texts(news.getChildAt(0)));
        assertNull(AppHost.dialogShowing(question));
    }
}
