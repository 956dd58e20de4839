/*
 * Exercises the forum tab against the local server: city filtering with the newest first, opening
 * an article with its comments, paging through a load-more footer, the stored first page when the
 * server is down, and an empty city. openForum is also used by other tests. Each test starts the
 * server itself, and the @After method stops whatever the server field holds. Articles added with
 * postAsAnotherUser are sent before the home screen starts, so the first load already includes
 * them.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The forum tab: the current city's articles from the stand-in, more pages, the stored first page, the send button. */
@RunWith(RobolectricTestRunner.class)
public class ForumListTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** From the start: home → the forum tab, whose list comes from the stand-in. */
    static View openForum(FundHomeActivity home) {
        // Tapping this layout switches the home pager to the page that holds the forum list.
        AppHost.tap(home.findViewById(R.id.gjj_payment_layout));
        View forum = AppHost.pageShown((ViewPager) home.findViewById(R.id.gjj_pager));
        // The wait is on the refresh indicator stopping rather than on a given text, so the same
        // helper serves a city with no articles.
        AppHost.waitUntil("the forum's articles", () -> !((RefreshLayout) forum.findViewById(R.id.refresh_layout))
                .isRefreshing());
        return forum;
    }

    @Test
    public void theCityArticlesAreListedAndOneOpens() throws Exception {
        server = AppHost.startServer();
        FundHomeActivity home = AppHost.startHome();
        View forum = openForum(home);
        View list = forum.findViewById(R.id.list);
        // Shanghai's two articles, the newest first; Hangzhou's is not among them
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.indexOf("公积金贷款审批一般要多长时间？材料上周交的，还没有消息。")
                < texts.indexOf("上海提取公积金付房租，需要准备哪些材料？有办过的朋友分享一下经验吗？"));
        assertTrue(AppHost.texts(list).contains("评论 2"));
        assertFalse(AppHost.texts(list).contains("杭州今年的公积金缴存比例有调整吗？单位说还没收到通知。"));

        Activity detail = AppHost.tapOpens(home, list, "上海提取公积金付房租，需要准备哪些材料？有办过的朋友分享一下经验吗？",
                ForumDetailActivity.class);
        View comments = detail.findViewById(R.id.list);
        AppHost.waitUntil("the article's comments", () -> AppHost.texts(comments).contains("李娜"));
        assertTrue(AppHost.texts(comments).contains("提取"));
        assertTrue(AppHost.texts(comments).contains("我上个月刚办过，带身份证和租房合同就可以了。"));
        assertTrue(AppHost.texts(comments).contains("回复公积金用户8000：谢谢分享，请问还需要单位开证明吗？"));
    }

    /** Another user writes an article in Shanghai, as the app's post screen sends it. */
    private void postAsAnotherUser(String content) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/forum/post.go").openConnection();
        connection.setDoOutput(true);
        // Tags and content are URL-encoded as UTF-8, including the comma between the two tags, and
        // the body is written as UTF-8 bytes to match.
        String form = "appId=stub-app-7000&accessToken=stub-token-13700137000&addressCode=021&tags="
                + URLEncoder.encode("上海市,买房", "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Asserting 200 makes a rejected post fail here, not later as a short row count.
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void morePagesLoadAndTheFirstPageIsShownAtTheNextStart() throws Exception {
        server = AppHost.startServer();
        for (int i = 1; i <= 16; i++) {
            postAsAnotherUser("第" + i + "次提问：二手房用公积金贷款，首付比例是多少？");
        }
        FundHomeActivity home = AppHost.startHome();
        View forum = openForum(home);
        ListView list = (ListView) forum.findViewById(R.id.list);
        // Scrolling to the last row lays out the footer, so tapText can find its load-more text.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.idle();
        assertEquals(15, list.getAdapter().getCount() - list.getFooterViewsCount());
        AppHost.tapText(list, "点击加载更多");
        // 16 new articles and the two seeded ones: 15 on the first page, 3 on the second
        AppHost.waitUntil("the last page", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 18);
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.idle();
        // After the last page, the footer shows its no-more text in place of the load-more one.
        assertTrue(AppHost.texts(list).contains("没有更多了"));

        // the next start, with the server out of reach: the first page stored at the last refresh is shown
        server.stop();
        FundHomeActivity again = AppHost.startHome();
        AppHost.tap(again.findViewById(R.id.gjj_payment_layout));
        ListView stored = (ListView) AppHost.pageShown((ViewPager) again.findViewById(R.id.gjj_pager))
                .findViewById(R.id.list);
        // A fixed 2000 ms wait replaces openForum's refresh wait here, giving the request to the
        // stopped server time to end before the rows are counted.
        AppHost.settle(2000);
        assertEquals(15, stored.getAdapter().getCount() - stored.getFooterViewsCount());
        // With the newest first, the stored 15 rows are posts 16 down to 2, so post 16 must be
        // among them.
        assertTrue(AppHost.texts(stored).contains("第16次提问：二手房用公积金贷款，首付比例是多少？"));
        // Restarted so the @After method has a running server to stop.
        server = AppHost.startServer();
    }

    @Test
    public void aCityWithoutArticlesHasAnEmptyForum() throws Exception {
        server = AppHost.startServer();
        // Saved before the home screen starts, so the forum's first request already uses city code
        // 010.
        AppUtils.saveUserString(AppHost.app(), "PARAMS_USER_CITYCODE", "010");
        AppUtils.saveUserString(AppHost.app(), "PARAMS_USER_CITY", "北京市");
        FundHomeActivity home = AppHost.startHome();
        ListView list = (ListView) openForum(home).findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertTrue(AppHost.texts(list).contains("没有更多了"));
    }
}
