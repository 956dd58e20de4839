/*
 * Drives a cold start the way the system would. The launcher intent comes from the package
 * manager, its target class is loaded by name and built through Robolectric, and then the main
 * looper is drained. The first launch walks the intro gallery to its last page, taps begin, and
 * follows the started intent into home. There, each of the four tabs must select its pager page
 * and have its fragment added with a view. A second launch of the same launcher intent must go
 * straight to home, so the first run leaves behind state that the second depends on.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lormevio.fundhuaian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as Android starts it: the Application, then the manifest's launcher, the guide, then home. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Builds whichever activity the intent names, so the test follows real intents instead of
     * hard-coded classes.
     */
    private static Activity launch(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named component is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, so its views and fragments
        // exist on return.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling runs the work the activity posted to the main thread, such as redirects, before
        // the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        // Confirms that the manifest's Application class, LormevioFund, was created before
        // anything is launched.
        assertTrue(app instanceof LormevioFund);
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void guideLeadsToHomeWhoseFourTabsShowAndIsSkippedNextTime() throws Exception {
        Activity intro = launch(launcherIntent());
        assertTrue(intro instanceof IntroActivity);
        ViewPager gallery = (ViewPager) intro.findViewById(R.id.gallery);
        // Jumps to the last page. The idle lets the page change settle before the begin button is
        // clicked.
        gallery.setCurrentItem(gallery.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        intro.findViewById(R.id.intro_begin).performClick();

        // getNextStartedActivity removes the intent from the shadow's queue, so it is read once
        // and then launched by hand.
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(FundHomeActivity.class.getName(), next.getComponent().getClassName());
        // The intro must finish itself, or it would stay on the back stack behind home.
        assertTrue(intro.isFinishing());

        FundHomeActivity home = (FundHomeActivity) launch(next);
        ViewPager pager = (ViewPager) home.findViewById(R.id.gjj_pager);
        int[] tabs = {R.id.gjj_home_layout, R.id.gjj_loan_layout, R.id.gjj_payment_layout, R.id.gjj_mine_layout};
        Class<?>[] pages = {FundMainFragment.class, LoanWebFragment.class, ForumFragment.class, UserCenterFragment.class};
        // Walks the tabs from index 3 down to 0, so every click after the first comes from a
        // different page and ends on the home tab.
        for (int i = tabs.length - 1; i >= 0; i--) {
            home.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            Fragment shown = null;
            // The fragment manager may hold fragments for several pages, so the whole list is
            // scanned for an instance of the expected class.
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (pages[i].isInstance(f)) {
                    shown = f;
                }
            }
            assertNotNull(pages[i].getSimpleName(), shown);
            // Being added with a non-null view shows that the page was actually created, not just
            // constructed.
            assertTrue(pages[i].getSimpleName(), shown.isAdded() && shown.getView() != null);
        }

        // the next start skips the guide
        intro = launch(launcherIntent());
        // No fragment in intro_parent means the guide was not shown this time.
        assertNull(((IntroActivity) intro).getSupportFragmentManager().findFragmentById(R.id.intro_parent));
        next = shadowOf(intro).getNextStartedActivity();
        assertEquals(FundHomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
