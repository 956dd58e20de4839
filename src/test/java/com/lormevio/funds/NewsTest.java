package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The home news list shows the city's news from the server; an item opens its page, pulling up opens all news. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newsOfTheCityShowAndOpen() throws Exception {
        server = AppHost.startServer();
        FundHomeActivity home = AppHost.startHome();
        final ViewGroup news = (ViewGroup) home.findViewById(R.id.gjj_location_list);
        // The list fills only after the server answers, so its size is read once it has any
        // children.
        AppHost.waitUntil("the news", () -> news.getChildCount() > 0);
        // The count and the first row's title and date are what the server holds for this city.
        assertEquals(15, news.getChildCount());
        View first = news.getChildAt(0);
        assertEquals(Arrays.asList("上海调整住房公积金缴存基数上下限", "2017-03-28"), AppHost.texts(first));

        AppHost.tap(first.findViewById(R.id.notice_list_content));
        Intent page = AppHost.assertOpens(AppHost.nextStarted(home), WebActivity.class);
        assertEquals("http://cms.example/news/021/0017.html", page.getStringExtra("WEBPAGE_URL"));
        assertEquals("资讯", page.getStringExtra("WEBPAGE_TITLE"));

        // the user drags the home page up to its end ("上拉查看更多") and on: the full news list opens
        View scroll = home.findViewById(R.id.gjj_content_scrollview);
        // One drag may not reach the end. Dragging stops as soon as an activity starts, and after
        // 20 drags the check below fails instead of looping on.
        for (int i = 0; i < 20 && shadowOf(home).peekNextStartedActivity() == null; i++) {
            // Going from 90% to 10% of the height is an upward drag.
            AppHost.drag(scroll, scroll.getWidth() / 2f, scroll.getHeight() * 0.9f, scroll.getWidth() / 2f, scroll.getHeight() * 0.1f);
        }
        Intent more = AppHost.assertOpens(AppHost.nextStarted(home), PolicyNewsActivity.class);
        assertEquals("0", more.getStringExtra("PARAM_ARTICLE_TYPE"));
    }
}
