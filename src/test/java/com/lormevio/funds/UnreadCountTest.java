package com.lormevio.funds;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.lormevio.busevents.IndexEvent;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.stub.server.StandInServer;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Coming back to the home tab, a logged-in user's unread messages are counted by the server and the count is
 * posted to the app's screens (IndexEvent, which the message screen shows as its badge).
 */
@RunWith(RobolectricTestRunner.class)
public class UnreadCountTest {

    private StandInServer server;
    private final List<Integer> counts = new ArrayList<>();

    @Subscribe
    public void onCount(IndexEvent event) {
        counts.add(event.value);
    }

    @After
    public void stopServer() {
        BusProvider.getInstance().unregister(this);
        server.stop();
    }

    @Test
    public void theStoredUnreadMessagesAreCounted() throws Exception {
        server = AppHost.startServer();
        AppHost.logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        server.addUnreadMessage("13800138000");
        FundHomeActivity home = AppHost.startHome();
        BusProvider.getInstance().register(this);

        ViewPager pager = (ViewPager) home.findViewById(R.id.gjj_pager);
        AppHost.swipe(pager, true);
        AppHost.swipe(pager, false);
        AppHost.waitUntil("the unread count", () -> !counts.isEmpty());
        // two unread messages in the seed and the one just stored
        assertEquals(3, (int) counts.get(0));
    }
}
