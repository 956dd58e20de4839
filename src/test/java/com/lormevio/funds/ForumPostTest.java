/*
 * Drives the forum's post editor from the tab's send button. It covers a full post with a tag from
 * the server and a tag created in a dialog, the content-length and tag-count checks, leaving with
 * unsaved text, and the login prompt when appId is empty. Each test waits for the server's tags
 * before touching the panel. A successful post finishes the editor, opens the new article, and the
 * forum tab's list then shows it.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Writing an article from the forum tab's send button: content, tags from the server and new ones, the new article. */
@RunWith(RobolectricTestRunner.class)
public class ForumPostTest {

    /**
     * Longer than the 15-character minimum and ending with a character written as a surrogate
     * pair, so such a character goes through posting and display.
     */
    private static final String CONTENT = "想问一下大家，公积金贷款能不能用来买二手房？\uD83D\uDE00";

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aNewArticleWithAServerTagAndANewTagOpensAndIsListed() throws Exception {
        server = AppHost.startServer();
        AppHost.logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        FundHomeActivity home = AppHost.startHome();
        View forum = ForumListTest.openForum(home);
        AppHost.tap(forum.findViewById(R.id.forum_send_btn));
        Activity edit = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(home), ForumEditPostActivity.class));
        View tags = edit.findViewById(R.id.view_tag_panel);
        AppHost.waitUntil("the server's tags", () -> AppHost.texts(tags).contains("贷款"));

        AppHost.type((EditText) edit.findViewById(R.id.et_post_input), CONTENT);
        AppHost.tapText(tags, "买房");
        AppHost.tapText(tags, "+新建");
        // The new-tag dialog is found by its 确定 button text, and its EditText is looked up from
        // the dialog's window.
        Dialog dialog = AppHost.dialogShowing("确定");
        AppHost.type(AppHost.find(EditText.class, dialog.getWindow().getDecorView()), "二手房");
        AppHost.tapText(dialog.getWindow().getDecorView(), "确定");
        // A created tag is added to the panel already checked.
        assertTrue(((CheckedTextView) AppHost.viewWithText(tags, "二手房")).isChecked());

        // Cleared so the toast read after posting is the post's own answer.
        ShadowToast.reset();
        AppHost.tap(edit.findViewById(R.id.iv_post));
        AppHost.waitUntil("the new article", () -> edit.isFinishing());
        assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
        // The detail screen is started by the editor, not by home, so it is read from the editor's
        // started intents.
        Activity detail = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(edit), ForumDetailActivity.class));
        View article = detail.findViewById(R.id.list);
        AppHost.waitUntil("the article", () -> AppHost.texts(article).contains(CONTENT));
        // 上海市 is never tapped in the panel, yet the article shows it alongside the two chosen
        // tags.
        assertTrue(AppHost.texts(article).containsAll(java.util.Arrays.asList("上海市", "二手房", "买房")));

        // the forum tab refreshes by itself: the new article is on top
        View list = forum.findViewById(R.id.list);
        // There is no tap on the list, so this checks that the tab reloads on its own after the
        // post.
        AppHost.waitUntil("the refreshed forum", () -> AppHost.texts(list).contains(CONTENT));
    }

    @Test
    public void contentAndTagsAreChecked() throws Exception {
        server = AppHost.startServer();
        AppHost.logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        FundHomeActivity home = AppHost.startHome();
        AppHost.tap(ForumListTest.openForum(home).findViewById(R.id.forum_send_btn));
        Activity edit = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(home), ForumEditPostActivity.class));
        View tags = edit.findViewById(R.id.view_tag_panel);
        AppHost.waitUntil("the server's tags", () -> AppHost.texts(tags).contains("贷款"));

        AppHost.type((EditText) edit.findViewById(R.id.et_post_input), "公积金能贷多少？");
        AppHost.tap(edit.findViewById(R.id.iv_post));
        // 8 characters is under the minimum, and the tag check is reached only once the content
        // passes, as the next message shows.
        assertEquals("内容最少需要15个字", ShadowToast.getTextOfLatestToast());
        // 17 characters with punctuation, enough to move on to the tag check.
        AppHost.type((EditText) edit.findViewById(R.id.et_post_input), "我月缴一千五，想知道最多能贷多少。");
        AppHost.tap(edit.findViewById(R.id.iv_post));
        assertEquals("请至少选择一个标签", ShadowToast.getTextOfLatestToast());

        // three tags at most, and no new one once three are checked
        for (String tag : new String[]{"提取", "贷款", "租房", "缴存"}) {
            AppHost.tapText(tags, tag);
        }
        assertEquals("最多只能选择3个标签", ShadowToast.getTextOfLatestToast());
        // The fourth tap is refused, so the fourth tag stays unchecked.
        assertFalse(((CheckedTextView) AppHost.viewWithText(tags, "缴存")).isChecked());
        AppHost.tapText(tags, "+新建");
        assertEquals("已选满3个标签，不能再新建", ShadowToast.getTextOfLatestToast());
        // leaving with text asks first
        edit.onBackPressed();
        AppHost.pick("确定");
        assertTrue(edit.isFinishing());
    }

    @Test
    public void writingNeedsALogin() throws Exception {
        server = AppHost.startServer();
        // Only appId is cleared, and that alone brings up the login prompt.
        AppUtils.saveUserString(AppHost.app(), "appId", "");
        FundHomeActivity home = AppHost.startHome();
        AppHost.tap(ForumListTest.openForum(home).findViewById(R.id.forum_send_btn));
        assertEquals("请先登录后再操作", ShadowToast.getTextOfLatestToast());
        AppHost.assertLoginBoxShownAndClose();
    }
}
