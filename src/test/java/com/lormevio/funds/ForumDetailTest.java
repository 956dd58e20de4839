package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** An article from the forum tab: its comments, commenting and replying, and the rules a comment must keep. */
@RunWith(RobolectricTestRunner.class)
public class ForumDetailTest {

    /**
     * A seeded article by another user. openArticle finds it in the forum list by this exact text.
     */
    private static final String ARTICLE = "上海提取公积金付房租，需要准备哪些材料？有办过的朋友分享一下经验吗？";

    private StandInServer server;
    /**
     * Set by openArticle. send and the checks read the comment box and list from it.
     */
    private Activity detail;

    @After
    public void stopServer() {
        server.stop();
    }

    /** From the start: home → the forum tab → the seeded article of another user, with its comments shown. */
    private View openArticle() throws Exception {
        // The server is started here, so tests must not start one before calling this.
        server = AppHost.startServer();
        FundHomeActivity home = AppHost.startHome();
        View forum = ForumListTest.openForum(home);
        detail = AppHost.tapOpens(home, forum.findViewById(R.id.list), ARTICLE, ForumDetailActivity.class);
        View comments = detail.findViewById(R.id.list);
        // A comment by another user shows that the comments have loaded.
        AppHost.waitUntil("the comments", () -> AppHost.texts(comments).contains("王芳"));
        return comments;
    }

    private void send(String comment) {
        EditText edit = (EditText) detail.findViewById(R.id.forum_detail_commit_edit);
        // Cleared first, so text left from a refused send is not added to.
        edit.setText("");
        AppHost.type(edit, comment);
        // Reset so the wait below sees only the toast of this send, never an earlier one.
        ShadowToast.reset();
        AppHost.tap(detail.findViewById(R.id.forum_detail_commit_btn));
        AppHost.waitUntil("the answer to the comment", () -> ShadowToast.getLatestToast() != null);
    }

    /** The texts at the end of the comments, where the newest ones are. */
    private static List<String> lastComments(View comments) {
        ListView list = (ListView) comments;
        // Scroll to the last row so the newest rows are built as views before their texts are
        // read.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.idle();
        return AppHost.texts(list);
    }

    @Test
    public void aCommentAndAReplyAreStoredAndShown() throws Exception {
        AppHost.logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        View comments = openArticle();
        send("请问提取需要本人到柜台办理吗？");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        AppHost.waitUntil("the new comment", () -> lastComments(comments).contains("请问提取需要本人到柜台办理吗？"));

        // a tap on 王芳's comment replies to it
        AppHost.tapText(comments, "回复公积金用户8000：谢谢分享，请问还需要单位开证明吗？");
        // The hint names whom the next send replies to.
        assertEquals("回复 @王芳", ((EditText) detail.findViewById(R.id.forum_detail_commit_edit)).getHint().toString());
        send("不需要，带身份证和合同就行。");
        AppHost.waitUntil("the reply", () -> lastComments(comments).contains("回复王芳：不需要，带身份证和合同就行。"));
    }

    @Test
    public void shortCommentsRepeatsAndBlankLinesFollowTheRules() throws Exception {
        AppHost.logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        View comments = openArticle();
        // Three characters, under the minimum length, so nothing is sent.
        send("太短了");
        assertEquals("评论内容太短了", ShadowToast.getTextOfLatestToast());

        // runs of blank lines are folded to one
        send("第一段：租房合同要备案\n\n\n\n第二段：发票也要带上");
        // Four newlines in a row come back as two, which is one blank line.
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        AppHost.waitUntil("the folded comment",
                () -> lastComments(comments).contains("第一段：租房合同要备案\n\n第二段：发票也要带上"));

        // the same text to the same article again within 10 s is refused; to a comment it is another target
        send("第一段：租房合同要备案\n\n\n\n第二段：发票也要带上");
        // The same text to the same target within 10 s is refused.
        assertEquals("操作过快，请稍等一下再试", ShadowToast.getTextOfLatestToast());
        // the refused text is still in the box: replying instead asks first
        AppHost.tapText(comments, "回复公积金用户8000：谢谢分享，请问还需要单位开证明吗？");
        // Changing the target with text still in the box must be confirmed before the reply target
        // is taken.
        AppHost.pick("确定要取消");
        send("第一段：租房合同要备案\n\n\n\n第二段：发票也要带上");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentingNeedsALogin() throws Exception {
        // With an empty appId and token, the user counts as logged out. This test never calls
        // logIn.
        AppUtils.saveUserString(AppHost.app(), "appId", "");
        AppUtils.saveUserString(AppHost.app(), "accessToken", "");
        openArticle();
        send("请问提取需要本人到柜台办理吗？");
        assertEquals("请先登录后再操作", ShadowToast.getTextOfLatestToast());
        AppHost.assertLoginBoxShownAndClose();
        // The refused comment must not reach the list.
        assertFalse(AppHost.texts(detail.findViewById(R.id.list)).contains("请问提取需要本人到柜台办理吗？"));
    }
}
