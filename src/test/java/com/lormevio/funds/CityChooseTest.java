/*
 * Opens the city chooser the way the loan tab's web page does: by calling the FundAndroid
 * JavaScript interface registered on its WebView. The located city comes from the
 * baidu.location.city system property. One test taps a city in the list and hands the chooser's
 * result back to home. The other searches through SearchCityActivity, which reports back by
 * starting home with a new intent. Both then check the city code stored through AppUtils and the
 * name shown on home.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

/** Choosing the city (the loan tab's page asks for it): hot cities, the A-Z list, the located city, and search. */
@RunWith(RobolectricTestRunner.class)
public class CityChooseTest {

    /**
     * Kept alongside home so stopServer can stop the server whichever step fails.
     */
    private StandInServer server;
    private FundHomeActivity home;

    @After
    public void stopServer() {
        // The property is JVM-wide, so it is cleared before the next test can read it.
        System.clearProperty("baidu.location.city");
        server.stop();
    }

    /** The loan tab's page calls the app's JS bridge to pick a city, as the page would. */
    private Activity openChooser() throws Exception {
        server = AppHost.startServer();
        // Set before home starts, so the locating done at start sees 北京市.
        System.setProperty("baidu.location.city", "北京市");
        home = AppHost.startHome();
        AppHost.tapText(home.findViewById(R.id.gjj_pager).getRootView(), "贷款");
        WebView page = (WebView) home.findViewById(R.id.loan_web_view);
        // The interface object is fetched from the WebView's shadow, not through a page, so no
        // JavaScript runs.
        Object bridge = shadowOf(page).getJavascriptInterface("FundAndroid");
        // getMethod finds only public methods. setAccessible lets invoke work even when the
        // declaring class is not public.
        Method pickCity = bridge.getClass().getMethod("jsCallPickCity");
        pickCity.setAccessible(true);
        pickCity.invoke(bridge);
        // Idling runs whatever the bridge call posted, so the chooser intent is queued before it
        // is read.
        AppHost.idle();
        Activity chooser = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(home), CityChooseActivity.class));
        // 杭州市 in the list means the server's city list has arrived.
        AppHost.waitUntil("the cities", () -> AppHost.texts(chooser.findViewById(R.id.list)).contains("杭州市"));
        return chooser;
    }

    @Test
    public void aCityFromTheList() throws Exception {
        Activity chooser = openChooser();
        // The chooser shows the located city from the system property in city_name.
        assertEquals("北京市", AccountBindTest.text(chooser, R.id.city_name));
        assertTrue(AppHost.texts(chooser.findViewById(R.id.list)).containsAll(
                Arrays.asList("上海市", "北京市", "深圳市", "B", "H", "S")));
        // Hangzhou is not a hot city: it is in the list only
        AppHost.tapText(chooser.findViewById(R.id.list), "杭州市");
        // Picking a city finishes the chooser. returnResult then hands its result to home, as the
        // system would.
        assertTrue(chooser.isFinishing());
        AppHost.returnResult(home, chooser);
        // 0571 is the code the test expects home to store for 杭州市.
        assertEquals("0571", AppUtils.getCityCode(home));
        assertTrue(AppHost.texts(home.findViewById(R.id.gjj_pager)).contains("杭州市"));
    }

    @Test
    public void searchAndPick() throws Exception {
        Activity chooser = openChooser();
        AppHost.tap(chooser.findViewById(R.id.tv_search_city));
        Activity search = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(chooser), SearchCityActivity.class));
        EditText input = (EditText) search.findViewById(R.id.et_search_city);
        ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        AppHost.type(input, "州");
        // Among the loaded cities, only 杭州市 contains 州.
        assertEquals(Collections.singletonList("杭州市"), AppHost.texts(results));
        // typed characters are matched as they are, not as a pattern
        AppHost.type(input, "(");
        // As a regular expression, ( would be an unbalanced group. A literal match finds nothing,
        // so the list is empty and the empty view is shown.
        assertEquals(Collections.emptyList(), AppHost.texts(results));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_city_empty).getVisibility());
        AppHost.type(input, "深");
        AppHost.tapText(results, "深圳市");
        // The search sends its pick by starting FundHomeActivity. deliverNewIntent passes that
        // intent to the existing home instance.
        AppHost.deliverNewIntent(home, AppHost.assertOpens(AppHost.nextStarted(search), FundHomeActivity.class));
        assertEquals("0755", AppUtils.getCityCode(home));
        assertTrue(AppHost.texts(home.findViewById(R.id.gjj_pager)).contains("深圳市"));
    }
}
