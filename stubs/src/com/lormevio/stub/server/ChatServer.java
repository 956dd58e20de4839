package com.lormevio.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 应用后台替身的在线客服：WebSocket 文本帧里的 JSON（CyPushService 的协议）。type 4 是用户接入（带 phone、nickname），
 * 第一次接入时开一个会话并由客服问候（type 5，带会话 id），再次接入（重连）只绑定会话（type 6）；type 7 是用户进入了
 * 聊天页；type 8 是用户发的消息，存下并打印出来给客服看。客服的回复（{@link #reply}）存下并发给该用户的连接。
 */
final class ChatServer extends WebSocketServer {

    /** 客服 */
    private static final String SERVICER_ID = "desk-1";
    private static final String SERVICER_NAME = "客服小周";

    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<String, WebSocket> connections = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();

    ChatServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** 启动并等到端口已绑定 */
    ChatServer open() {
        start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    String url() {
        return "ws://127.0.0.1:" + getPort() + "/chat";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        connections.values().remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("[chat] " + ex);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String user = message.has("appUserId") ? message.get("appUserId").getAsString() : "";
        switch (message.has("type") ? message.get("type").getAsInt() : 0) {
            case 4:
                connections.put(user, conn);
                JsonObject session = sessions.get(user);
                if (session == null) {
                    session = new JsonObject();
                    session.addProperty("appSessionId", "app-session-" + (sessions.size() + 1));
                    session.addProperty("sessionId", "session-" + (sessions.size() + 1));
                    session.addProperty("userSessionId", "user-session-" + user);
                    session.addProperty("servicerId", SERVICER_ID);
                    session.addProperty("servicername", SERVICER_NAME);
                    sessions.put(user, session);
                    String name = message.has("nickname") && !message.get("nickname").getAsString().isEmpty()
                            ? message.get("nickname").getAsString() : user;
                    send(conn, session, 5, "您好，" + name + "，我是" + SERVICER_NAME + "，请问有什么可以帮您？");
                } else {
                    send(conn, session, 6, "");
                }
                break;
            case 8:
                String content = message.get("content").getAsString();
                received.computeIfAbsent(user, key -> new ArrayList<>()).add(content);
                System.out.println("[chat] " + user + ": " + content);
                break;
            default:
                break;
        }
    }

    private static void send(WebSocket conn, JsonObject session, int type, String content) {
        JsonObject message = session.deepCopy();
        message.addProperty("type", type);
        message.addProperty("source", 2);
        message.addProperty("nickname", SERVICER_NAME);
        message.addProperty("content", content);
        conn.send(message.toString());
    }

    /**
     * 客服回复该用户；用户不在线时为 false
     */
    synchronized boolean reply(String user, String content) {
        WebSocket conn = connections.get(user);
        if (conn == null || !conn.isOpen()) {
            return false;
        }
        send(conn, sessions.get(user), 8, content);
        return true;
    }

    /**
     * 该用户发来的消息，按顺序
     */
    synchronized List<String> received(String user) {
        return new ArrayList<>(received.getOrDefault(user, new ArrayList<>()));
    }

    /**
     * 断开该用户的连接（如服务端重启）
     */
    synchronized void drop(String user) {
        WebSocket conn = connections.remove(user);
        if (conn != null) {
            conn.close();
        }
    }
}
