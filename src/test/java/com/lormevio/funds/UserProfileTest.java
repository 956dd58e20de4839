/*
 * Drives the profile screen against a StandInServer. openProfile logs in, opens the 我的 tab and
 * then the head row, and waits until UserInfoActivity shows the mobile number from the server.
 * Each test starts from that screen: an album pick that must upload and come back as a small
 * square avatar, the same pick after the server has ended the session, which must log the user
 * out, and the nickname editor's refusals and its acceptance. The server and home fields are set
 * in openProfile and are shared with the tests and the @After hook.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;
import com.lormevio.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** The profile (home → 我的 → the head): a new avatar from the album, and the nickname. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private StandInServer server;
    /**
     * Kept so that tests can read user preferences through it and check the nickname the home
     * screen shows after an edit.
     */
    private FundHomeActivity home;

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity openProfile() throws Exception {
        server = AppHost.startServer();
        AppHost.logIn("stub-app-8000", "stub-token-13800138000", "13800138000");
        home = AppHost.startHome();
        AppHost.tapText(home.findViewById(R.id.gjj_pager).getRootView(), "我的");
        AppHost.tap(home.findViewById(R.id.usercenter_head_layout));
        Activity profile = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(home), UserInfoActivity.class));
        // Waiting on the mobile number makes sure the server's user reply has landed before a test
        // acts on the screen.
        AppHost.waitUntil("the user from the server",
                () -> "13800138000".equals(AccountBindTest.text(profile, R.id.usercenter_mobilenumber)));
        return profile;
    }

    /** The user picks a large photo in the device's album; the album hands it back. */
    private void pickFromAlbum(Activity profile) throws Exception {
        // Installed first so that the album pick started from the photo dialog has an activity to
        // go to.
        AppHost.installGallery();
        AppHost.tap(profile.findViewById(R.id.usercenter_changeheadphoto));
        AppHost.tapText(AppHost.dialogShowing("从相册选择").getWindow().getDecorView(), "从相册选择");
        AppHost.pickPhoto(profile);
    }

    @Test
    public void aNewAvatarFromTheAlbum() throws Exception {
        Activity profile = openProfile();
        pickFromAlbum(profile);
        AppHost.waitUntil("the upload", () -> "头像上传成功!".equals(ShadowToast.getTextOfLatestToast()));
        // the user centre shows the avatar the server now serves: cropped square, small
        AppHost.waitUntil("the new avatar", () -> AppUtils.getUserString(home, "LOCAL_USER_INFO_PHOTO_KEY")
                .contains("/user/avatar/"));
        String icon = AppUtils.getUserString(home, "LOCAL_USER_INFO_PHOTO_KEY");
        // The saved photo may be a path on the server rather than a full URL, so a value that does
        // not start with http gets the server's base URL in front.
        try (InputStream served = new URL(icon.startsWith("http") ? icon : server.baseUrl() + icon).openStream()) {
            byte[] image = served.readAllBytes();
            // The served file must be at most 200 KiB (204800 bytes) and must decode to a square
            // bitmap.
            assertTrue(image.length <= 200 * 1024);
            Bitmap avatar = BitmapFactory.decodeByteArray(image, 0, image.length);
            assertEquals(avatar.getWidth(), avatar.getHeight());
        }
    }

    @Test
    public void anExpiredSessionDuringTheUploadLogsOut() throws Exception {
        Activity profile = openProfile();
        // The session ends before the pick, so the upload's reply is what meets the expired
        // session.
        server.endSession("stub-app-8000");
        pickFromAlbum(profile);
        // The logout shows here as an empty accessToken in user preferences, and the toast tells
        // the user why.
        AppHost.waitUntil("the logout", () -> AppUtils.getUserString(profile, "accessToken").isEmpty());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nicknameRules() throws Exception {
        Activity profile = openProfile();
        AppHost.tap(profile.findViewById(R.id.usercenter_nickname_layout));
        Activity nickname = AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(profile),
                UserNicknameActivity.class));
        EditText input = (EditText) nickname.findViewById(R.id.nickname);
        // Each pair is an input and the toast it must bring: one with a space and punctuation, one
        // too short at two Latin characters, and one the server reports as taken.
        String[][] refused = {{"a b!", "昵称格式不正确!"}, {"ab", "请至少输入2个汉字或4个字符!"}, {"李娜", "该昵称已被使用"}};
        for (String[] attempt : refused) {
            AppHost.type(input, attempt[0]);
            AppHost.tap(nickname.findViewById(R.id.confirm));
            AppHost.waitUntil(attempt[1], () -> attempt[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        AppHost.type(input, "小明同学");
        AppHost.tap(nickname.findViewById(R.id.confirm));
        // The nickname screen finishes only when a name is accepted, and then both the profile and
        // the home screen must show the new name.
        AppHost.waitUntil("the new nickname", nickname::isFinishing);
        assertEquals("小明同学", AccountBindTest.text(profile, R.id.usercenter_nickname));
        assertEquals("小明同学", AccountBindTest.text(home, R.id.user_nickname));
    }
}
