package com.lormevio.funds;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Usage statistics (yystat): events and page visits are kept, and uploaded to the stat host when the user leaves. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The values of the field in the batch's list, in order. */
    private static List<String> values(JsonObject batch, String list, String field) {
        List<String> values = new ArrayList<>();
        // A batch that lacks the list gives an empty list rather than an error.
        for (JsonElement item : batch.has(list) ? batch.getAsJsonArray(list) : new JsonArray()) {
            values.add(item.getAsJsonObject().get(field).getAsString());
        }
        return values;
    }

    /** The user leaves the app and the system runs the stat service: the last batch is uploaded. */
    private void leave() throws Exception {
        AppHost.leaveApp();
        AppHost.runStartedServices();
    }

    @Test
    public void entriesAndScreensAreUploadedInOrderWhenTheUserLeavesAndAFailedUploadLater() throws Exception {
        server = AppHost.startServer();
        FundHomeActivity home = AppHost.startHome();
        View grid = home.findViewById(R.id.gjj_entry_list);
        // The entries come from the server, so a tap before they arrive would find nothing to tap.
        AppHost.waitUntil("the server's entries", () -> AppHost.texts(grid).contains("个税计算器"));
        // The calculator is finished so that the next tap lands on the home screen again.
        AppHost.tapOpens(home, grid, "个税计算器", PersonTaxCalculatorActivity.class).finish();
        AppHost.tapOpens(home, grid, "全部服务", ServiceCenterActivity.class);
        // the stat host is out of reach when the user leaves: the batch stays on the device
        server.stop();
        leave();

        // A fresh server holds no stats, so what it receives is the kept batch plus the new one.
        server = AppHost.startServer();
        AppHost.startHome();
        leave();
        JsonArray stats = server.stats();
        // The first batch is the one that failed to upload, and the second comes from this run.
        assertEquals(2, stats.size());
        JsonObject batch = stats.get(0).getAsJsonObject();
        assertEquals(home.getPackageName(), batch.get("appKey").getAsString());
        assertEquals(Arrays.asList("Home_entrance_个税计算器", "Home_entrance_全部服务"),
                values(batch, "events", "eventId"));
        assertEquals(Arrays.asList(IntroActivity.class.getCanonicalName(), FundHomeActivity.class.getCanonicalName(),
                PersonTaxCalculatorActivity.class.getCanonicalName(), ServiceCenterActivity.class.getCanonicalName()),
                values(batch, "histories", "page"));
        // The second batch holds only the second start's pages, so the failed batch was not merged
        // into it.
        assertEquals(Arrays.asList(IntroActivity.class.getCanonicalName(), FundHomeActivity.class.getCanonicalName()),
                values(stats.get(1).getAsJsonObject(), "histories", "page"));
    }
}
