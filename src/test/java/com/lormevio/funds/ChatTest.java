package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lormevio.fundhuaian.R;
import com.lormevio.stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The online service: 我的 → 在线客服 (反馈与帮助) → its 在线客服 menu, a chat with the service desk over the stand-in's WebSocket. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The same number builds the login token and keys chatReceived, chatReply and dropChat on the
     * server.
     */
    private static final String PHONE = "13800138000";

    private StandInServer server;
    /**
     * Kept so chatFromUserCentre can be entered again from home after the chat is finished.
     */
    private FundHomeActivity home;

    @After
    public void stopServer() {
        server.stop();
    }

    /** From the start, logged in: the chat service runs once the app-start reply names its address. */
    private Activity openChat() throws Exception {
        server = AppHost.startServer();
        AppHost.logIn("stub-app-8000", "stub-token-" + PHONE, PHONE);
        home = AppHost.startHome();
        // The settle comes before runStartedServices, so the chat service is started only after
        // the app-start reply has had time to arrive.
        AppHost.settle(1000);
        AppHost.runStartedServices();
        // The tab is found by its label text from the root view, not by view id.
        AppHost.tapText(home.findViewById(R.id.gjj_pager).getRootView(), "我的");
        Activity chat = chatFromUserCentre();
        AppHost.waitUntil("the desk's greeting", () -> shown(chat, "您好，公积金用户8000，我是客服小周，请问有什么可以帮您？"));
        return chat;
    }

    /** 我的 → 在线客服 (反馈与帮助) → its 在线客服 menu. */
    private Activity chatFromUserCentre() throws Exception {
        Activity help = AppHost.tapOpens(home, home.findViewById(R.id.usercenter_scrollview_layout), "在线客服",
                FeedbackHelpActivity.class);
        // Menu item id 1 is the entry that starts MessageTalkActivity, which the next line
        // asserts.
        shadowOf(help).clickMenuItem(1);
        return AppHost.launch(AppHost.assertOpens(AppHost.nextStarted(help), MessageTalkActivity.class));
    }

    private static boolean shown(Activity chat, String text) {
        // Matches whole item texts, so a message that is only partly shown does not count.
        return AppHost.texts(chat.findViewById(R.id.recylerview)).contains(text);
    }

    private static void send(Activity chat, String text) {
        AppHost.type((EditText) chat.findViewById(R.id.input), text);
        AppHost.tap(chat.findViewById(R.id.send));
    }

    @Test
    public void aMessageAndTheDesksReplyAreShownStoredAndThereOnReopening() throws Exception {
        Activity chat = openChat();
        send(chat, "请问提取公积金需要什么材料？");
        assertTrue(shown(chat, "请问提取公积金需要什么材料？"));
        // The message must reach the server as well as the screen; the check is keyed by the
        // phone.
        AppHost.waitUntil("the desk has it", () -> server.chatReceived(PHONE).contains("请问提取公积金需要什么材料？"));
        // The assert requires chatReply to report that it delivered the reply.
        assertTrue(server.chatReply(PHONE, "带上身份证和购房合同即可。"));
        AppHost.waitUntil("the reply", () -> shown(chat, "带上身份证和购房合同即可。"));

        // Finishing and idling closes the chat. The reopened screen then has to show both lines
        // again, the message and the reply.
        chat.finish();
        AppHost.idle();
        Activity again = chatFromUserCentre();
        // A fixed settle instead of a wait: the list is checked once, after half a second.
        AppHost.settle(500);
        assertTrue(AppHost.texts(again.findViewById(R.id.recylerview)).containsAll(Arrays.asList(
                "请问提取公积金需要什么材料？", "带上身份证和购房合同即可。")));
    }

    @Test
    public void aReplyWhileTheChatIsClosedNotifiesAndMarksTheHome() throws Exception {
        Activity chat = openChat();
        // The chat is closed before the reply, and onTop puts home in front, so the reply arrives
        // with no chat screen open.
        chat.finish();
        AppHost.onTop(home.getComponentName());
        AppHost.idle();
        assertTrue(server.chatReply(PHONE, "您的问题已转给业务科，请留意短信。"));
        // The red dot on home shows that the unread reply was noticed.
        AppHost.waitUntil("the red dot", () -> home.findViewById(R.id.msg_hint).getVisibility() == View.VISIBLE);
        Notification shown = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("客服消息", shadowOf(shown).getContentTitle().toString());
        assertEquals("您的问题已转给业务科，请留意短信。", shadowOf(shown).getContentText().toString());
        // The notification's content intent must lead back to the chat screen.
        AppHost.assertOpens(shadowOf(shown.contentIntent).getSavedIntent(), MessageTalkActivity.class);
    }

    @Test
    public void afterADisconnectSendingWaitsForTheReconnect() throws Exception {
        Activity chat = openChat();
        send(chat, "第一条消息");
        AppHost.waitUntil("the first message", () -> server.chatReceived(PHONE).contains("第一条消息"));
        // Cuts the server side of this phone's socket. The settle gives the app time to notice
        // before the next send.
        server.dropChat(PHONE);
        AppHost.settle(500);
        send(chat, "断线时的消息");
        // The send is refused locally with a toast instead of being queued.
        assertEquals("客服未连接，请稍后再试", ShadowToast.getTextOfLatestToast());

        // a minute later the service connects again and introduces the user again
        AppHost.settle(500);
        // idleFor runs the main-looper tasks due within 61 seconds, which covers a reconnect
        // scheduled a minute out. The settle after it lets the reconnect finish before the next
        // send.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppHost.settle(1000);
        send(chat, "重连后的消息");
        AppHost.waitUntil("the message after the reconnect", () -> server.chatReceived(PHONE).contains("重连后的消息"));
    }
}
