/*
 * Checks, logged out and with a server started, that the home balance card shows the add-account
 * invitation. Tapping the card, or any of three grid entries, must show a login toast and the
 * login box, which each check then closes.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Not logged in, the balance card invites to add an account, and it and the login-only entries open the login box. */
@RunWith(RobolectricTestRunner.class)
public class LoginRequiredTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theCardAndTheLoginOnlyEntriesAskToLogIn() throws Exception {
        server = AppHost.startServer();
        FundHomeActivity home = AppHost.startHome();
        ViewPager card = (ViewPager) home.findViewById(R.id.gjj_top_content);
        // The card's texts must be exactly these three, in this order.
        assertEquals(Arrays.asList("还没有绑定账户", "添加账户", "绑定后随时查看余额和缴存明细"), AppHost.texts(card));

        // Clearing earlier toasts makes showedToast see only the ones from the tap below.
        ShadowToast.reset();
        AppHost.tap(AppHost.pageShown(card));
        assertTrue(ShadowToast.showedToast("您还没有登录，请先登录"));
        AppHost.assertLoginBoxShownAndClose();

        ViewGroup grid = (ViewGroup) home.findViewById(R.id.gjj_entry_list);
        // Each of these entries needs a login; the grid's other entries are not tapped.
        for (String title : new String[]{"查公积金", "查社保", "查征信"}) {
            ShadowToast.reset();
            AppHost.tap(AppHost.childWithText(grid, title));
            assertTrue(title, ShadowToast.showedToast("请先登录后再操作"));
            AppHost.assertLoginBoxShownAndClose();
        }
    }
}
