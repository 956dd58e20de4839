/*
 * Keeps a WebSocket chat connection open for the app's online service, stores the messages it
 * receives and passes them to app components through broadcasts limited to this package. Control
 * enters through the permission-guarded broadcast receiver. An initial broadcast supplies the user
 * info JSON and triggers initialMsg, which connects if needed and sends the login frame. Send
 * broadcasts are merged with the session ids held in firstMsg and written to the socket. The
 * listener attached in connect updates the shared connectState and firstMsg, saves each non-type-6
 * message and a time row, and queues a retry one minute after a disconnect or failed connect. The
 * chat URL comes from the start intent and is kept in preferences so that later connects can read
 * it.
 */
package com.lormevio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.util.Logger;
import com.lormevio.push.util.PushChannelChecker;
import com.lormevio.push.data.MessageData;
import com.lormevio.push.db.MessageDbControl;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TCP连接服务
 */
public class CyPushService extends Service {
    private static final String TAG = "CyPushService";
    // 消息广播只收本应用（持有此签名权限）发来的
    public static final String MESSAGE_PERMISSION = "com.lormevio.fundhuaian.permission.PUSH_MESSAGE";
    /**
     * Debug logging follows LormevioPushManager.enabled; the "& true" leaves that value unchanged.
     */
    private static final boolean debug = LormevioPushManager.enabled & true;
    private Logger logger;
    /**
     * Bound to the looper of the thread that creates the service, which is the main thread for an
     * Android service, so the reconnects queued by scheduleReconnect run there.
     */
    private Handler handler = new Handler();
    // 公积金在线服务URL
    private String onlineServiceUrl;
    /**
     * Static, so it is shared by every instance in the process. connect returns early while it is
     * null, an account exit clears it, and sendConnectMsg adds the login keys to this same object.
     */
    private static JSONObject userInfo;
    /**
     * Preference key under which onStartCommand saves the chat URL and connect reads it back.
     */
    private final String chatUrlKey = "sp_key_chat_url";

    /**
     * INITIALED is set once the login frame has been sent, and only in that state does a send
     * broadcast reach the socket.
     */
    public enum ConnectionState {
        // 连接中
        CONNECTING,
        // 已连接
        CONNECTED,
        // 断开
        DISCONNECTED,
        // 连接错误
        CONNECT_ERROR,
        // 已初始化
        INITIALED,
        // 初始化发送错误
        INITIAL_FAILED,
    }

    /**
     * 启动推送服务
     *
     * @param cxt              上下文
     * @param onlineServiceUrl 公积金聊天地址
     */
    public static void start(Context cxt, String onlineServiceUrl) {
        Intent intent = new Intent(cxt, CyPushService.class);
        // onStartCommand reads the URL back under this same extra key.
        intent.putExtra("intent_key_online_service_url", onlineServiceUrl);
        cxt.startService(intent);
    }

    // 连接状态
    private static ConnectionState connectState;
    private MessageDbControl messageStore;
    /**
     * Session record holding the user id, nickname, position and city plus the session and
     * servicer ids taken from incoming frames; outgoing frames copy their ids from it.
     */
    private MessageData firstMsg;
    /**
     * A single thread runs the connect handshake, and connect waits on its Future.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    private String lastAppUserId;

    @Override
    public void onCreate() {
        super.onCreate();
        logger = new Logger(debug, TAG);
        logger.debug("CyPushService#onCreate");
        // No socket is opened here; the first connect happens only once user info arrives through
        // the initial broadcast.
        connectState = ConnectionState.CONNECTING;
        messageStore = MessageDbControl.getInstance(this);

        IntentFilter filter = new IntentFilter("com.lormevio.push.ACTION_MSG_SEND");
        filter.addAction("com.lormevio.push.ACTION_MSG_INITIAL");
        filter.addAction("com.lormevio.push.ACTION_MSG_RECEVIED");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.lormevio.push.ACTION_MSG_ONTALKPAGE");
        filter.addAction("com.lormevio.push.ACCOUT_EXIT");
        // Only senders holding MESSAGE_PERMISSION can reach the receiver, and onDestroy
        // unregisters it.
        registerReceiver(msgReceiver, filter, MESSAGE_PERMISSION, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.info("onStartCommand");
        // The system may restart the service with a null intent; the URL already in the field is
        // then kept.
        if (intent != null) {
            onlineServiceUrl = intent.getStringExtra("intent_key_online_service_url");
        }
        // An empty URL is not saved, so the URL stored earlier stays in effect.
        if (!TextUtils.isEmpty(onlineServiceUrl)) {
            PushChannelChecker.savePref(this, chatUrlKey, onlineServiceUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void connect() {
        try {
            logger.info("connect websocket!");
            // Without user info no login frame can be built, so no socket is opened.
            if (userInfo == null) {
                logger.info("用户信息为空，return!");
                return;
            }
            WebSocketFactory factory = new WebSocketFactory();
            // The built-in default is used both when nothing is stored and when an empty string is
            // stored.
            String chatUrl = PushChannelChecker.getPrefWithDefault(this, chatUrlKey, "ws://203.0.113.10:28088/gjjadmin/chatroom");
            if (TextUtils.isEmpty(chatUrl)) {
                chatUrl = "ws://203.0.113.10:28088/gjjadmin/chatroom";
            }
            logger.debug("online service url: " + chatUrl);
            // The second argument is a 5000 ms connection timeout.
            webSocket = factory.createSocket(chatUrl, 5000);
            webSocket.addListener(new WebSocketAdapter() {
                @Override
                public void onTextMessage(WebSocket websocket, String message) throws Exception {
                    super.onTextMessage(websocket, message);
                    logger.debug("receive a text message." + message);
                    try {
                        // This is only a shape check; text that passes but is not valid JSON
                        // throws JSONException below, which is logged.
                        if (!isJsonObject(message)) {
                            logger.debug("不是合法的json字符串");
                            return;
                        } else {
                            MessageData messageData = new MessageData();
                            messageData.setViewType(1);
                            JSONObject jsonObject = new JSONObject(message);
                            messageData.fromJson(jsonObject);
                            // Before any session exists, the message is credited to the "phone"
                            // value from the user info.
                            messageData.setAppUserId(firstMsg != null ? firstMsg.getAppUserId() : userInfo.optString("phone"));
                            messageData.setTimemillis(System.currentTimeMillis() / 1000);

                            // Type 6 frames only refresh the session's appSessionId and servicerId
                            // and are neither stored nor broadcast. optString returns "" for a
                            // missing key, so a frame without those keys blanks them.
                            if (messageData.getType() == 6) {
                                JSONObject data = new JSONObject(message);
                                if (firstMsg != null) {
                                    firstMsg.setAppSessionId(data.optString("appSessionId"));
                                    firstMsg.setServicerId(data.optString("servicerId"));
                                }
                            } else {
                                // 初始化会话信息
                                if (firstMsg == null && !TextUtils.isEmpty(messageData.getAppSessionId())) {
                                    firstMsg = messageData;
                                } else {
                                    // 更新会话信息
                                    if (!TextUtils.isEmpty(messageData.getAppSessionId())) {
                                        firstMsg.setAppSessionId(messageData.getAppSessionId());
                                    }
                                    if (!TextUtils.isEmpty(messageData.getUserSessionId())) {
                                        firstMsg.setUserSessionId(messageData.getUserSessionId());
                                    }
                                    if (!TextUtils.isEmpty(messageData.getSessionId())) {
                                        firstMsg.setSessionId(messageData.getSessionId());
                                    }
                                    if (!TextUtils.isEmpty(messageData.getServicerId())) {
                                        firstMsg.setServicerId(messageData.getServicerId());
                                    }
                                }
                                // 时间记录不存在时先保存并通知时间消息
                                MessageData timeMsg = new MessageData();
                                timeMsg.setViewType(0);
                                timeMsg.setTimemillis(System.currentTimeMillis() / 1000);
                                if (messageStore.hasTimelineRecord(timeMsg)) {
                                    logger.debug("time exists");
                                } else {
                                    logger.debug("time not exists");
                                    messageStore.insertRecord(timeMsg);
                                    // 发送消息接收通知
                                    Intent intent = new Intent("com.lormevio.push.ACTION_MSG_RECEVIED");
                                    intent.putExtra("PARAMS_SENDSTR", timeMsg);
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                }
                                // 保存数据库
                                messageStore.insertRecord(messageData);

                                // 发送消息接收通知
                                Intent intent = new Intent("com.lormevio.push.ACTION_MSG_RECEVIED");
                                intent.putExtra("PARAMS_SENDSTR", messageData);
                                intent.setPackage(getPackageName());
                                sendBroadcast(intent);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer)
                        throws Exception {
                    super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                    if (debug) {
                        Log.d(TAG, "onDisconnected");
                    }
                    // A close from either side lands here. The connectivity receiver can also
                    // reconnect early, because it acts only in DISCONNECTED.
                    connectState = ConnectionState.DISCONNECTED;
                    scheduleReconnect();
                }

                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                    super.onConnected(websocket, headers);
                    if (debug) {
                        Log.d(TAG, "onConnected");
                    }
                    // 连接成功
                    Intent intent = new Intent("com.lormevio.push.ACTION_MSG_CONNECTED");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    // On a reconnect where a session user is already known, initialMsg sends the
                    // login again without waiting for a new initial broadcast.
                    connectState = ConnectionState.CONNECTED;
                    if (firstMsg != null && !TextUtils.isEmpty(firstMsg.getAppUserId())) {
                        initialMsg();
                    }
                }

                @Override
                public void onSendError(WebSocket websocket, WebSocketException frame, WebSocketFrame sendError) throws Exception {
                    super.onSendError(websocket, frame, sendError);
                    if (debug) {
                        Log.i(TAG, "onSendError");
                    }
                    // 发送不成功
                    Intent intent = new Intent("com.lormevio.push.ACTION_MSG_SEND_FAILED");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }

                @Override
                public void onStateChanged(WebSocket websocket, WebSocketState state) throws Exception {
                    super.onStateChanged(websocket, state);
                    if (debug) {
                        Log.i(TAG, "onStateChanged");
                    }
                }
            });
            // The library pings the server every 60 seconds.
            webSocket.setPingInterval(60 * 1000L);
            // connect(executor) returns a Future; get() blocks the calling thread until the
            // handshake ends, and a failed handshake surfaces as ExecutionException.
            webSocket.connect(executor).get();
        } catch (IOException e) {
            // An IOException from createSocket is only logged; connectState stays as it was and no
            // retry is queued.
            Log.e(TAG, e.toString());
        } catch (ExecutionException e) {
            Log.e(TAG, e.toString());
            connectState = ConnectionState.CONNECT_ERROR;
            scheduleReconnect();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            connectState = ConnectionState.CONNECT_ERROR;
            scheduleReconnect();
        }
    }

    /**
     * 进入聊天页面时通知服务端
     */
    private void notifyTalkPage() {
        try {
            if (firstMsg != null) {
                JSONObject json = new JSONObject();
                json.put("nickname", firstMsg.getNickname());
                json.put("source", "1");
                json.put("type", "7");
                json.put("appUserId", firstMsg.getAppUserId());
                json.put("appSessionId", firstMsg.getAppSessionId());
                if (!TextUtils.isEmpty(firstMsg.getGjjPosition())) {
                    json.put("gjjPosition", firstMsg.getGjjPosition());
                }
                if (!TextUtils.isEmpty(firstMsg.getLocCity())) {
                    json.put("locCity", firstMsg.getLocCity());
                }
                String jsonStr = json.toString();
                // Position and city are included only when non-empty, matching the send path.
                webSocket.sendText(jsonStr);
                logger.debug("doOnTalkPage:" + jsonStr);
            } else {
                logger.debug("用户信息为null");
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Replaced on every connect, so every send goes to the most recent socket.
     */
    private WebSocket webSocket;

    /**
     * Each call posts its own runnable, so several failures in a row queue several connects a
     * minute apart.
     */
    private void scheduleReconnect() {
        if (debug) {
            Log.i(TAG, "reConnect");
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                connect();
            }
        }, 60 * 1000);
    }

    /**
     * Example: on the first initial broadcast the state is CONNECTING and firstMsg is null. The
     * first test fails before comparing users, so connect() opens the socket, and since the state
     * is not INITIALED, sendConnectMsg sends the login. A different phone arriving while INITIALED
     * or CONNECTED also reopens the socket before logging in.
     */
    private void initialMsg() {
        try {
            logger.debug("doMsgInitial");
            // 重新保存gjjPostion和locCity
            if (!TextUtils.isEmpty(userInfo.optString("gjjPosition")) && firstMsg != null) {
                firstMsg.setGjjPosition(userInfo.optString("gjjPosition"));
            }
            if (!TextUtils.isEmpty(userInfo.optString("locCity")) && firstMsg != null) {
                firstMsg.setLocCity(userInfo.optString("locCity"));
            }

            if (connectState == ConnectionState.INITIALED
                    && firstMsg.getAppUserId().equals(userInfo.optString("phone"))) {
                logger.info("同一个用户,已连接上,不重连.");
            } else {

                // In INITIALED or CONNECTED with the same user the existing socket is reused; the
                // empty branch skips the reconnect.
                if (ConnectionState.INITIALED == connectState || ConnectionState.CONNECTED == connectState) {
                    if (firstMsg.getAppUserId().equals(userInfo.optString("phone"))) {

                    } else {
                        connect();
                    }
                } else {
                    connect();
                }
            }

            // This covers CONNECTED as well as a fresh connect, so the login is sent whenever the
            // socket is not yet logged in.
            if (connectState != ConnectionState.INITIALED) {
                sendConnectMsg();
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            connectState = ConnectionState.CONNECT_ERROR;
        }
    }

    /**
     * The login frame is the user info JSON itself, with source 1, type 4 and appUserId set to the
     * phone added to the shared object.
     */
    private void sendConnectMsg() {
        if (debug) {
            logger.info("sendConnectMsg");
        }
        if (null != userInfo) {
            try {
                userInfo.put("source", 1);
                userInfo.put("type", 4);
                userInfo.put("appUserId", userInfo.optString("phone"));
                if (debug) {
                    logger.info(userInfo.toString());
                }

                // An empty phone returns before anything is sent, leaving connectState and
                // firstMsg unchanged.
                if (TextUtils.isEmpty(userInfo.optString("phone"))) {
                    logger.warn("user phone is null, return!");
                    return;
                }

                webSocket.sendText(userInfo.toString());

                Intent intent = new Intent("com.lormevio.push.ACTION_MSG_INITIAL_SUCCESS");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                // TODO 原则上这里应该等服务端返回成功字段之后再设置连接状态.
                connectState = ConnectionState.INITIALED;

                // The session record is replaced by a fresh one holding only nickname, phone and
                // position, so earlier session ids are dropped until the server sends new ones.
                MessageData data = new MessageData();
                data.setNickname(userInfo.optString("nickname"));
                data.setAppUserId(userInfo.optString("phone"));
                data.setGjjPosition(userInfo.optString("gjjPosition"));
                data.setType(4);
                firstMsg = data;
                lastAppUserId = data.getAppUserId();

            } catch (Exception e) {
                // On any failure listeners get the failed broadcast, and INITIAL_FAILED makes the
                // next send broadcast try initialMsg again.
                Log.e(TAG, e.toString());
                Intent intent = new Intent("com.lormevio.push.ACTION_MSG_INITIAL_FAILED");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                connectState = ConnectionState.INITIAL_FAILED;
            }
        } else {
            Log.e(TAG, "error user.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service only through broadcasts.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(msgReceiver);
    }

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context cxt, Intent intent) {
            logger.debug("on receive msg.  action: " + intent.getAction());
            if (intent.getAction().equals("com.lormevio.push.ACTION_MSG_SEND")) {
                String sendStr = intent.getStringExtra("PARAMS_SENDSTR");
                if (debug) {
                    Log.i(TAG, "BroadcastReceiver data:" + sendStr);
                }
                try {

                    // A socket that is connected but not logged in, or whose login failed, gets
                    // another login attempt before the message is sent.
                    if (connectState == ConnectionState.CONNECTED
                            || connectState == ConnectionState.INITIAL_FAILED) {
                        initialMsg();
                    }

                    // The message is not queued; the sender learns through the UNCONNECTED
                    // broadcast that it was dropped.
                    if (connectState != ConnectionState.INITIALED) {
                        if (debug) {
                            Log.d(TAG, "server not connected, return.");
                        }
                        Intent i = new Intent("com.lormevio.push.ACTION_MSG_UNCONNECTED");
                        i.setPackage(getPackageName());
                        sendBroadcast(i);
                    } else {
                        if (firstMsg == null) {
                            logger.debug("mFirstMsg == null.不发消息");
                        } else {
                            // The payload is the PARAMS_SENDSTR extra. org.json's put removes a
                            // key whose value is null, so session ids the record lacks are left
                            // out of the frame.
                            JSONObject data = new JSONObject(sendStr);
                            data.put("appSessionId", firstMsg.getAppSessionId());
                            data.put("userSessionId", firstMsg.getUserSessionId());
                            data.put("sessionId", firstMsg.getSessionId());
                            data.put("servicerId", firstMsg.getServicerId());

                            // 公积金身份更新
                            if (!TextUtils.isEmpty(firstMsg.getGjjPosition())) {
                                data.put("gjjPosition", firstMsg.getGjjPosition());
                            }
                            if (!TextUtils.isEmpty(firstMsg.getLocCity())) {
                                data.put("locCity", firstMsg.getLocCity());
                            }

                            String dataStr = data.toString();
                            logger.debug("send msg to server: " + dataStr);
                            webSocket.sendText(dataStr);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else if (intent.getAction().equals("com.lormevio.push.ACTION_MSG_INITIAL")) {
                String sendStr = intent.getStringExtra("PARAMS_SENDSTR");
                if (!isJsonObject(sendStr)) {
                    logger.debug("not json object.");
                } else {
                    try {
                        // Each initial broadcast replaces the static user info outright before the
                        // login runs.
                        userInfo = new JSONObject(sendStr);
                        // 获取用户信息成功,初始化
                        initialMsg();
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (PushChannelChecker.isNetworkAvailable(getApplicationContext())) {
                    // Only DISCONNECTED triggers this; CONNECT_ERROR is left to the retry already
                    // queued.
                    if (connectState == ConnectionState.DISCONNECTED) {
                        logger.debug("网络恢复,重新连接.");
                        connect();
                    }
                }
            } else if (intent.getAction().equals("com.lormevio.push.ACTION_MSG_ONTALKPAGE")) {
                notifyTalkPage();
            } else if (intent.getAction().equals("com.lormevio.push.ACCOUT_EXIT")) {
                logger.info("收到账户退出消息.");
                if (webSocket != null) {
                    try {
                        // Disconnecting fires onDisconnected, which queues a reconnect; that
                        // connect returns early because userInfo is cleared here, unless new user
                        // info arrives first.
                        webSocket.disconnect();
                        connectState = ConnectionState.DISCONNECTED;
                        userInfo = null;
                    } catch (Exception e) {
                        logger.info(e.toString());
                    }
                }
            }
        }
    };

    /**
     * Checks only the outer braces. For example, " {}" is rejected because startsWith runs on the
     * untrimmed text, while "{x}" passes here and fails later in the JSONObject constructor.
     */
    private boolean isJsonObject(String json) {
        return json != null && !json.trim().isEmpty() && json.startsWith("{") && json.endsWith("}");
    }
}
