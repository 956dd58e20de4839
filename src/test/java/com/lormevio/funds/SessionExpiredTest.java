/*
 * Stores a login whose token the test server rejects, starts home, and waits until the app clears
 * accessToken. The test then checks that appId is cleared as well and that the expiry toast was
 * shown. It also checks that the login box appeared and that the home card fell back to its
 * unbound texts.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A session the server no longer knows is answered with 9001: the app logs the user out and offers the login box. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiredTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void code9001LogsTheUserOut() throws Exception {
        server = AppHost.startServer();
        // Stored before home starts, so home's first requests already carry the expired token.
        AppHost.logIn("stub-app-8000", "stub-token-expired", "13800138000");
        FundHomeActivity home = AppHost.startHome();
        AppHost.waitUntil("the logout", () -> AppUtils.getUserString(home, "accessToken").isEmpty());

        assertEquals("", AppUtils.getUserString(home, "appId"));
        assertTrue(ShadowToast.showedToast("登录已过期，请重新登录"));
        AppHost.assertLoginBoxShownAndClose();
        View card = home.findViewById(R.id.gjj_top_content);
        assertEquals(Arrays.asList("还没有绑定账户", "添加账户", "绑定后随时查看余额和缴存明细"), AppHost.texts(card));
    }
}
