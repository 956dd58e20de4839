/*
 * Swipes the home pager forward from the first page to the fourth and back again. After each swipe
 * it checks that the pager's current item matches and that only that tab's label has the selected
 * color.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's four tabs also switch by swiping the pages; the tab bar follows. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsSwipeTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void swipingMovesThroughTheFourTabsAndBack() throws Exception {
        server = AppHost.startServer();
        FundHomeActivity home = AppHost.startHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.gjj_pager);
        int[] texts = {R.id.gjj_home_text, R.id.gjj_loan_text, R.id.gjj_payment_text, R.id.gjj_mine_text};

        // Three forward swipes reach items 1 to 3, then three back swipes return through 2 to 0,
        // so each item is reached by a swipe at least once.
        for (int tab = 1; tab <= 3; tab++) {
            AppHost.swipe(pager, true);
            assertSelected(home, texts, tab);
        }
        for (int tab = 2; tab >= 0; tab--) {
            AppHost.swipe(pager, false);
            assertSelected(home, texts, tab);
        }
    }

    private static void assertSelected(FundHomeActivity home, int[] texts, int tab) {
        assertEquals(tab, ((ViewPager) home.findViewById(R.id.gjj_pager)).getCurrentItem());
        int selected = ContextCompat.getColor(home, R.color.gjj_text_blue_3);
        for (int i = 0; i < texts.length; i++) {
            TextView text = (TextView) home.findViewById(texts[i]);
            // Compares two booleans, so a label wrongly highlighted fails as well as one wrongly
            // left plain; the message names the label's text.
            assertEquals(text.getText() + " highlighted", i == tab, text.getCurrentTextColor() == selected);
        }
    }
}
