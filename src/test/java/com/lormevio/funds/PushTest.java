/*
 * Drives the app's push handling end to end under Robolectric. Each test starts the test server
 * and the home screen. It then feeds push JSON in either through the Getui SDK's transmit call or
 * as broadcasts on the Xiaomi and Huawei receive actions. Results are checked in the rows of the
 * pushrecord table and in the notifications held by the NotificationManager shadow. Each shown
 * notification's content intent is replayed to see which screen it opens. The last test instead
 * follows the channel ids gathered at start into the login the server records. stopServer stops
 * server after each test, so every test assigns it first.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.igexin.sdk.PushManager;
import com.lormevio.fundhuaian.R;
import com.lormevio.push.PushWebActivity;
import com.lormevio.push.db.DbControl;
import com.lormevio.push.util.PushChannelChecker;
import com.lormevio.stub.server.StandInServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** Vendor push: registration at the start, messages from Getui, Xiaomi and Huawei, their notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The shadow of this manager holds what the app posted, keyed by notification id, which the
     * tests read through getNotification and size.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Opens LormeVioPush.db at version 3 through DbControl's helper and counts every row of
     * pushrecord. Tests compare this count before and after sending, so rows already present do
     * not matter.
     */
    private static int storedPushes() {
        // try-with-resources closes the cursor once the count has been read.
        try (Cursor cursor = DbControl.DbOpenHelper.getInstance(AppHost.app(), "LormeVioPush.db", 3, null)
                .getReadableDatabase().query("pushrecord", null, null, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Builds the message JSON by plain concatenation with no escaping, so a title or target must
     * not contain a quote. desc is the title plus a fixed suffix. For example, push(101, "A", 0,
     * "u") gives {"pushid":101,"title":"A","desc":"A，详情请查看","type":0,"target":"u"}.
     */
    private static String push(int pushid, String title, int type, String target) {
        return "{\"pushid\":" + pushid + ",\"title\":\"" + title + "\",\"desc\":\"" + title + "，详情请查看\",\"type\":"
                + type + ",\"target\":\"" + target + "\"}";
    }

    /** Getui's cloud hands the message to the app's intent service, which the system runs. */
    private static void getui(String message) throws Exception {
        // The message goes in as UTF-8 bytes under a fixed task id. Started services are then run
        // so the app's handling executes in the test, and settle(500) follows before the caller
        // reads any count or notification.
        PushManager.getInstance().transmit(AppHost.app(), "task-1", message.getBytes(StandardCharsets.UTF_8));
        AppHost.runStartedServices();
        AppHost.settle(500);
    }

    /** The login box on the screen that has the field. */
    private static View box(int field) {
        // Waits for a shown dialog whose content has the field. It then returns the decor view of
        // the first such dialog, so findViewById on the result reaches that dialog's inputs.
        // Passing the phone field or the password field picks the step's box.
        AppHost.waitUntil("the login box", () -> AppHost.shownDialogs().stream()
                .anyMatch(dialog -> dialog.findViewById(field) != null));
        return AppHost.shownDialogs().stream().filter(dialog -> dialog.findViewById(field) != null)
                .findFirst().get().getWindow().getDecorView();
    }

    @Test
    public void aGetuiMessageIsStoredOnceAndItsNotificationOpensThePage() throws Exception {
        server = AppHost.startServer();
        AppHost.startHome();
        AppHost.runStartedServices();
        String page = server.baseUrl() + "/notice/1.html";
        // Captured before sending because the table may already hold rows from the app's start.
        int before = storedPushes();
        getui(push(101, "缴存基数调整", 0, page));
        // Same pushid 101 again with another title. The count must rise by one and notification
        // 101 must keep the first title, so a repeated id is neither stored nor shown a second
        // time.
        getui(push(101, "缴存基数调整（重发）", 0, page));
        assertEquals(before + 1, storedPushes());
        // The notification id is the message's pushid, which is how each test finds a message's
        // notification.
        Notification shown = shadowOf(notifications()).getNotification(101);
        assertEquals("缴存基数调整", shadowOf(shown).getContentTitle().toString());

        // a newer web push: each notification still opens its own page
        String newer = server.baseUrl() + "/notice/2.html";
        getui(push(105, "贷款新政", 0, newer));
        // Each pair is a notification id and the page it must open. Its saved intent must start
        // PushWebActivity, and launching that intent must load the page, so the later 105 does not
        // send 101 to the newer page.
        for (Object[] each : new Object[][]{{101, page}, {105, newer}}) {
            Notification notification = shadowOf(notifications()).getNotification((Integer) each[0]);
            Activity web = AppHost.launch(AppHost.assertOpens(shadowOf(notification.contentIntent)
                    .getSavedIntent(), PushWebActivity.class));
            assertEquals(each[1], shadowOf((WebView) web.findViewById(R.id.alipay_web_view)).getLastLoadedUrl());
        }

        // the user follows a link on the page, leaves and comes back: the page followed stays
        Activity web = AppHost.launch(shadowOf(shadowOf(notifications()).getNotification(101).contentIntent).getSavedIntent());
        // The page opened from 101 is left for the newer URL inside the same WebView. Pause then
        // resume play the user leaving and returning, and the last loaded URL must still be the
        // followed page rather than 101's page loaded again.
        WebView view = (WebView) web.findViewById(R.id.alipay_web_view);
        view.loadUrl(newer);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(web);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(web);
        assertEquals(newer, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void xiaomiAndHuaweiMessagesOpenTheScreenTheirTargetNames() throws Exception {
        server = AppHost.startServer();
        AppHost.startHome();
        int before = storedPushes();
        // The Xiaomi broadcast carries the JSON as a string in content with type message, and the
        // Huawei one carries it as UTF-8 bytes in msg_data. Both are limited to the app's package.
        // Each target is an intent URI naming the activity the notification must open.
        AppHost.app().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(AppHost.app()
                .getPackageName()).putExtra("type", "message").putExtra("content", push(102, "我的消息", 2,
                "intent:#Intent;component=pkg/com.lormevio.funds.MyMessageActivity;end")));
        AppHost.app().sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(AppHost.app()
                .getPackageName()).putExtra("msg_data", push(103, "论坛", 5,
                "intent:#Intent;component=pkg/com.lormevio.funds.ForumMinePostActivity;end")
                .getBytes(StandardCharsets.UTF_8)));
        // Both messages are stored before their notifications are read.
        AppHost.waitUntil("both pushes", () -> storedPushes() == before + 2);
        AppHost.assertOpens(shadowOf(shadowOf(notifications()).getNotification(102).contentIntent).getSavedIntent(),
                MyMessageActivity.class);
        AppHost.assertOpens(shadowOf(shadowOf(notifications()).getNotification(103).contentIntent).getSavedIntent(),
                ForumMinePostActivity.class);

        // no id: dropped; a target that is no intent: stored, with no notification
        AppHost.app().sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(AppHost.app()
                .getPackageName()).putExtra("msg_data", push(0, "无编号", 0, "").getBytes(StandardCharsets.UTF_8)));
        // pushid 0 is dropped without a row. The target here has no intent: scheme, so that
        // message is stored but posts nothing. Together they add one row, so the wait expects
        // before + 3 while only 102 and 103 are shown.
        AppHost.app().sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(AppHost.app()
                .getPackageName()).putExtra("msg_data", push(104, "坏目标", 3, "#Intent;junk;end")
                .getBytes(StandardCharsets.UTF_8)));
        AppHost.waitUntil("the third push", () -> storedPushes() == before + 3);
        assertNull(shadowOf(notifications()).getNotification(104));
        assertEquals(2, shadowOf(notifications()).size());
    }

    @Test
    public void theChannelIdsOfTheStartAreSentWithTheNextLogin() throws Exception {
        server = AppHost.startServer();
        FundHomeActivity home = AppHost.startHome();
        AppHost.runStartedServices();
        AppHost.idle();
        // Once the start's services have run, the Getui and Xiaomi keys must already be non-empty.
        // The Huawei token only arrives with the REGISTRATION broadcast below.
        String getui = PushChannelChecker.getGetuiKey(home);
        String xiaomi = PushChannelChecker.getXiaomiKey(home);
        assertFalse(getui.isEmpty());
        assertFalse(xiaomi.isEmpty());
        // a Huawei token arrives when HMS hands one out
        home.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").setPackage(home.getPackageName())
                .putExtra("device_token", "hw-token-1"));
        AppHost.idle();

        // Logs in from the user centre. For 13800138000 the phone box leads to the password box,
        // which box(R.id.login_pwd) waits for.
        AppHost.tapText(home.findViewById(R.id.gjj_pager).getRootView(), "我的");
        AppHost.tap(home.findViewById(R.id.usercenter_head_layout));
        View box = box(R.id.login_phone);
        AppHost.type((EditText) box.findViewById(R.id.login_phone), "13800138000");
        AppHost.tap(box.findViewById(R.id.login_submit));
        View passwordBox = box(R.id.login_pwd);
        AppHost.type((EditText) passwordBox.findViewById(R.id.login_pwd), "abc123");
        AppHost.tap(passwordBox.findViewById(R.id.login_submit));
        // The server records the ids sent with the login, by phone and field name. Waiting on the
        // Getui id ensures the login has arrived before the Xiaomi and Huawei ids are compared.
        AppHost.waitUntil("the login", () -> getui.equals(server.pushId("13800138000", "cgetuiid")));
        assertEquals(xiaomi, server.pushId("13800138000", "cxmid"));
        assertEquals("hw-token-1", server.pushId("13800138000", "chwid"));
    }
}
