/*
 * Covers the logged-in user's own forum pages: the replies and posts tabs under the user centre,
 * both empty for an account with nothing written, and the message screen opened from the home
 * toolbar. openMyPosts starts the server, logs in and opens the posts screen. tabList reads the
 * list of whichever tab the pager shows, so it is called again after each tab switch. badge reads
 * the toolbar's unread count before reading, after reading, and after one more unread is added on
 * the server.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lormevio.fundhuaian.R;
import com.lormevio.push.data.PushRecord;
import com.lormevio.push.db.PushDbControl;
import com.lormevio.stub.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The user's own forum: my replies and my posts from the user centre, and my messages from the home toolbar. */
@RunWith(RobolectricTestRunner.class)
public class ForumMineTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** From the start, logged in: home → 我的 → 我的帖子. */
    private Activity openMyPosts(String appId, String mobile) throws Exception {
        server = AppHost.startServer();
        // The token is built from the mobile number, the same pattern every logIn call in these
        // tests follows.
        AppHost.logIn(appId, "stub-token-" + mobile, mobile);
        FundHomeActivity home = AppHost.startHome();
        // 我的 is looked up from the root view because the tab bar lies outside the pager.
        AppHost.tapText(home.findViewById(R.id.gjj_pager).getRootView(), "我的");
        return AppHost.tapOpens(home, home.findViewById(R.id.usercenter_scrollview_layout), "我的帖子",
                ForumMinePostActivity.class);
    }

    private static View tabList(Activity screen) {
        return AppHost.pageShown((ViewPager) screen.findViewById(R.id.pager)).findViewById(R.id.list);
    }

    @Test
    public void myRepliesThenMyPosts() throws Exception {
        Activity mine = openMyPosts("stub-app-8000", "13800138000");
        View replies = tabList(mine);
        AppHost.waitUntil("my replies", () -> AppHost.texts(replies).contains("我上个月刚办过，带身份证和租房合同就可以了。"));
        assertTrue(AppHost.texts(replies).contains("原文：上海提取公积金付房租，需要准备哪些材料？有办过的朋友分享一下经验吗？"));

        AppHost.tapText(mine.findViewById(R.id.post_tab_switch), "我的帖子");
        View posts = tabList(mine);
        AppHost.waitUntil("my posts", () -> AppHost.texts(posts).contains("公积金贷款审批一般要多长时间？材料上周交的，还没有消息。"));
        AppHost.tapOpens(mine, posts, "公积金贷款审批一般要多长时间？材料上周交的，还没有消息。", ForumDetailActivity.class);
    }

    @Test
    public void nothingWrittenYet() throws Exception {
        Activity mine = openMyPosts("stub-app-5000", "13500135000");
        ListView replies = (ListView) tabList(mine);
        // Waiting on the footer's no-more text shows the load has finished, even though no row
        // will ever appear.
        AppHost.waitUntil("my replies", () -> AppHost.texts(replies).contains("没有更多了"));
        AppHost.tapText(mine.findViewById(R.id.post_tab_switch), "我的帖子");
        ListView posts = (ListView) tabList(mine);
        AppHost.waitUntil("my posts", () -> AppHost.texts(posts).contains("没有更多了"));
        assertEquals(0, replies.getAdapter().getCount() - replies.getFooterViewsCount());
        assertEquals(0, posts.getAdapter().getCount() - posts.getFooterViewsCount());
    }

    /** The unread badge on the home toolbar's 消息, after coming back to the home tab. */
    private static String badge(FundHomeActivity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.gjj_pager);
        // Swiping away and back returns to the home tab, and the 1500 ms settle gives the count
        // time to update before it is read.
        AppHost.swipe(pager, true);
        AppHost.swipe(pager, false);
        AppHost.settle(1500);
        ViewGroup message = (ViewGroup) home.findViewById(R.id.main_toolbar_message).getParent();
        // Joins every text under the icon's parent, so the label alone means no unread count and a
        // second item is the count.
        return String.join(",", AppHost.texts(message));
    }

    @Test
    public void myMessagesShowPushesAndCommentsOnMyPostsAndAreThenRead() throws Exception {
        server = AppHost.startServer();
        AppHost.logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        PushRecord push = new PushRecord();
        // The record is stored in the local database before the home screen starts, so the notice
        // tab can show it.
        push.fromJson(new JSONObject("{\"pushid\":7,\"title\":\"缴存基数调整\",\"desc\":\"7月起上海缴存基数调整\",\"type\":0,"
                + "\"target\":\"http://127.0.0.1/notice.html\"}"));
        PushDbControl.getInstance(AppHost.app()).insertRecord(push);
        FundHomeActivity home = AppHost.startHome();
        // two comments by others on 张伟's posts are unread
        assertEquals("消息,2", badge(home));
        // just now 王芳 answers 张伟's comment on an older article: the newest comes first
        String now = "不用单位证明，带上租房合同就行。";
        // A plain GET to the comment endpoint as a third account, answering comment C5001 on
        // article 1001; the content is URL-encoded as UTF-8.
        HttpURLConnection reply = (HttpURLConnection) new URL(server.baseUrl() + "/forum/comment.go?appId=stub-app-6000"
                + "&accessToken=stub-token-13600136000&articleId=1001&originalCommentId=C5001&commentContent="
                + URLEncoder.encode(now, "UTF-8")).openConnection();
        assertEquals(200, reply.getResponseCode());

        AppHost.tap(home.findViewById(R.id.main_toolbar_message));
        Activity messages = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(home), MyMessageActivity.class));
        View pushes = tabList(messages);
        AppHost.waitUntil("the stored push", () -> AppHost.texts(pushes).contains("7月起上海缴存基数调整"));
        View tabs = (View) messages.findViewById(R.id.tab_switch).getParent();
        // The trailing 2 is the reply tab's own unread count, still shown before that tab is
        // opened.
        assertEquals("通知消息,论坛回复,2", String.join(",", AppHost.texts(tabs)));

        AppHost.tapText(messages.findViewById(R.id.tab_switch), "论坛回复");
        View comments = tabList(messages);
        AppHost.waitUntil("the comments on my posts",
                () -> AppHost.texts(comments).contains("一般两到三周，耐心等等吧，我当时用了半个月。"));
        // a reply to 张伟's comment counts too, and the newest is the first row
        assertTrue(AppHost.texts(((ListView) comments).getChildAt(0)).contains(now));
        assertEquals("通知消息,论坛回复", String.join(",", AppHost.texts(tabs)));

        // read now: only a newer comment is counted
        messages.finish();
        // Idles so the message screen's finish completes before the home badge is read.
        AppHost.idle();
        assertEquals("消息", badge(home));
        // One new unread after reading gives a badge of 1, not 3, so the earlier comments stay
        // read.
        server.addUnreadMessage("13800138000");
        assertEquals("消息,1", badge(home));
    }
}
