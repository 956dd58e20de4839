/*
 * Feeds page enter and exit events straight into YYStatService as history intents, forces an
 * upload with a check intent, and reads the batch the test server received. page turns a second
 * offset into milliseconds from 1,000,000, so second 30 becomes 1030000. PAGE's exit at 10 and
 * re-entry at 20 are 10 s apart, so they fold into one visit from 1000000 to 1030000. The re-entry
 * at 70 comes 40 s after the exit at 30 and starts a second visit. OTHER is a separate page and
 * its own visit, giving three.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belnorex.yystat.YYStatService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stat library's page rules: a page left and entered again within half a minute stays one visit. */
@RunWith(RobolectricTestRunner.class)
public class StatsPageRulesTest {

    private static final String PAGE = "com.lormevio.funds.ServiceCenterActivity";
    private static final String OTHER = "com.lormevio.funds.WebActivity";

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** A page visit as the library's activity tracker reports it, at the given second. */
    private static void page(String name, boolean enter, int second) {
        // startService only queues the intent under Robolectric. The queued intents run when
        // runStartedServices is called.
        AppHost.app().startService(new Intent(AppHost.app(), YYStatService.class).setAction("history")
                .putExtra("pageName", name).putExtra("pIsEnter", enter).putExtra("pTime", 1_000_000L + second * 1000L));
    }

    @Test
    public void reEnteringWithinHalfAMinuteIsOneVisitAndLaterIsAnother() throws Exception {
        server = AppHost.startServer();
        AppHost.runStartedServices();
        page(PAGE, true, 0);
        page(PAGE, false, 10);
        page(PAGE, true, 20);
        page(PAGE, false, 30);
        page(PAGE, true, 70);
        page(PAGE, false, 80);
        page(OTHER, true, 81);
        page(OTHER, false, 90);
        // forceSend asks the check to upload now rather than wait.
        AppHost.app().startService(new Intent(AppHost.app(), YYStatService.class).setAction("check")
                .putExtra("forceSend", true));
        AppHost.runStartedServices();

        // The first batch's histories list holds the merged visits in order.
        JsonArray pages = server.stats().get(0).getAsJsonObject().getAsJsonArray("histories");
        assertEquals(3, pages.size());
        String[][] expected = {{PAGE, "1000000", "1030000"}, {PAGE, "1070000", "1080000"}, {OTHER, "1081000", "1090000"}};
        for (int i = 0; i < expected.length; i++) {
            JsonObject visit = pages.get(i).getAsJsonObject();
            assertEquals(expected[i][0], visit.get("page").getAsString());
            assertEquals(expected[i][1], visit.get("enterTime").getAsString());
            assertEquals(expected[i][2], visit.get("exitTime").getAsString());
        }
    }
}
