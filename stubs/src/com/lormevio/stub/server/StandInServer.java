/*
 * Serves each request under the server's lock, so requests and the synchronized test hooks never
 * touch the shared JSON state at the same time; the chat hooks are not synchronized and go
 * straight to the chat server. handle() checks paths in a fixed order: the APK download and the
 * loan page come first, before any form parsing, then the pay page, the pay redirect, and the
 * image routes. Every other path goes to route(). There, known paths are answered directly, and
 * any other path is tried on each route group in turn until one returns non-null; if none does,
 * the reply is a 404, and a RuntimeException gives a 500. The credit, payment and forum groups
 * read the clock field on each call through their suppliers, so passTime() shifts their time from
 * then on.
 */
package com.lormevio.stub.server;

import com.belnorex.yystat.nativecipher.NativeCipher;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 应用后台的替身（stand-in for the app's backend, which cannot be had）：JDK 自带的 HttpServer，只绑定 127.0.0.1，
 * 状态在内存中，启动时从 classpath 的 /seed.json（stubs/data/seed.json）载入。
 * 请求是表单 POST（头里写着 Content-Encoding: gzip，但正文并未压缩），回复 {code, desc, results}，code 1 = 成功。
 * 每个回复都由请求参数和当前状态算出；Date 头由 JDK 的 HttpServer 自动加上。
 */
public class StandInServer {

    private static final String APK_PATH = "/app/download/fund_update.apk";

    private final HttpServer server;
    // 内存中的全部状态（城市、资讯、用户与会话、账户、消息、最新版本……）
    private final JsonObject data;
    private final Codes codes = new Codes();
    private Clock clock = Clock.systemDefaultZone();
    private final CalcRoutes calc;
    private final AccountRoutes accounts;
    private final UserRoutes users;
    private final LoanRoutes loans;
    private final CreditRoutes credit;
    private final PaymentRoutes payments;
    private final ForumRoutes forum;
    private final ChatServer chat = new ChatServer().open();

    private StandInServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        this.calc = new CalcRoutes(data);
        this.accounts = new AccountRoutes(this, data, codes);
        this.users = new UserRoutes(this, data, codes);
        this.loans = new LoanRoutes(this, data, codes);
        this.credit = new CreditRoutes(data, codes, () -> clock.millis());
        this.payments = new PaymentRoutes(this, data, () -> LocalDate.now(clock));
        this.forum = new ForumRoutes(this, data, () -> clock.millis());
    }

    /**
     * 在 127.0.0.1:port 上启动（port 为 0 时取一个空闲端口）
     */
    public static StandInServer start(int port) {
        try {
            JsonObject data;
            try (InputStreamReader in = new InputStreamReader(
                    StandInServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(in).getAsJsonObject();
            }
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StandInServer server = new StandInServer(http, data);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(server.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        try {
            chat.stop(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- 测试用：修改存储的状态 ----

    /**
     * 该用户最近一次登录时设备报上的推送通道 id（cgetuiid、cxmid、chwid），没有为 null
     */
    public synchronized String pushId(String userMobile, String channel) {
        JsonObject user = userByMobile(userMobile);
        return user != null && user.has(channel) ? user.get(channel).getAsString() : null;
    }

    /**
     * 收到的统计记录，每批一项，按上报顺序
     */
    public synchronized JsonArray stats() {
        return data.has("stats") ? data.getAsJsonArray("stats").deepCopy() : new JsonArray();
    }

    /**
     * 在线客服回复该用户；用户不在线时为 false
     */
    public boolean chatReply(String userMobile, String content) {
        return chat.reply(userMobile, content);
    }

    /**
     * 在线客服收到的该用户的消息，按顺序
     */
    public List<String> chatReceived(String userMobile) {
        return chat.received(userMobile);
    }

    /**
     * 在线客服断开该用户的连接
     */
    public void dropChat(String userMobile) {
        chat.drop(userMobile);
    }

    /**
     * 别人评论该手机号的用户的帖子：一条未读消息
     */
    public synchronized void addUnreadMessage(String userMobile) {
        JsonObject user = userByMobile(userMobile);
        if (user != null) {
            forum.commentOn(user);
        }
    }

    /**
     * 设置服务器上的最新版本（type 1 为强制升级）
     */
    public synchronized void setRelease(String version, String content, int type) {
        JsonObject release = data.getAsJsonObject("release");
        release.addProperty("version", version);
        release.addProperty("content", content);
        release.addProperty("type", type);
    }

    /**
     * 最后一次发到该手机号的短信验证码（服务器输出里也有），没有为 null
     */
    public synchronized String lastSmsCode(String mobile) {
        return codes.lastSms(mobile);
    }

    /**
     * 最后一次画给该会话（appId，或其征信用途 credit:appId:itype 等）的图片验证码（服务器输出里也有），没有为 null
     */
    public synchronized String lastCaptcha(String owner) {
        return codes.lastCaptcha(owner);
    }

    /**
     * 服务器上的时间向前走（如用户过了十分钟才作答）
     */
    public synchronized void passTime(Duration time) {
        clock = Clock.offset(clock, time);
    }

    /**
     * 该用户在别处登录：原来的会话（accessToken）作废
     */
    public synchronized void endSession(String appId) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("appId").getAsString().equals(appId)) {
                user.addProperty("accessToken", "ended-" + System.nanoTime());
            }
        }
    }

    /**
     * 去掉一项存储的数据（如 loanRates），即服务器上没有它
     */
    public synchronized void remove(String key) {
        data.remove(key);
    }

    // ---- 请求处理 ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (APK_PATH.equals(path)) {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            send(exchange, 200, apk());
            return;
        }
        if (LoanRoutes.LOAN_PAGE.equals(path)) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            send(exchange, 200, loans.loanPage());
            return;
        }
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> params = form(exchange, files);
        if (PaymentRoutes.PAY_PAGE.equals(path)) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            send(exchange, 200, payments.payPage(params));
            return;
        }
        if (PaymentRoutes.PAY_ACTION.equals(path)) {
            exchange.getResponseHeaders().set("Location", payments.pay(params));
            send(exchange, 302, new byte[0]);
            return;
        }
        byte[] image = null;
        if (path.equals("/captcha.go") && params.containsKey("itype")) {
            image = credit.captcha(params);
        } else if (path.equals("/gjj/yzmImage.go") || path.equals("/captcha.go")) {
            image = accounts.captchaImage(params);
        } else if (path.equals("/user/imgYzm.go")) {
            image = codes.captcha("mobile:" + params.getOrDefault("mobileNo", ""));
        } else if (path.startsWith(UserRoutes.AVATAR_PATH)) {
            image = users.avatar(path);
        }
        if (image != null) {
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".jpg") ? "image/jpeg" : "image/png");
            send(exchange, 200, image);
            return;
        }
        JsonObject reply;
        int status = 200;
        try {
            reply = route(path, params, files);
        } catch (RuntimeException e) {
            status = 500;
            reply = reply(500, "服务器错误：" + e, new JsonObject());
        }
        if (reply == null) {
            status = 404;
            reply = reply(404, "接口不存在：" + path, new JsonObject());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 按路径分发，未知路径为 null
     */
    private JsonObject route(String path, Map<String, String> params, Map<String, byte[]> files) {
        switch (path) {
            case "/app/appStart.go":
                return reply(1, "成功", appStart(params));
            case "/gjj/supportCity.go":
                return reply(1, "成功", supportCity());
            case "/gjj/defaultUser.go":
                return defaultUser(params);
            case "/user/unreadCount.go":
                return unreadCount(params);
            case "/gjj/news.go":
                return reply(1, "成功", news(params));
            case "/gjj/serviceCenter.go":
                return reply(1, "成功", serviceCenter());
            case "/nirvana/uploadFile.go":
                return stats(files);
            default:
                JsonObject reply = loans.route(path, params, files);
                reply = reply != null ? reply : payments.route(path, params);
                reply = reply != null ? reply : calc.route(path, params);
                reply = reply != null ? reply : accounts.route(path, params);
                reply = reply != null ? reply : users.route(path, params, files);
                reply = reply != null ? reply : credit.route(path, params);
                return reply != null ? reply : forum.route(path, params);
        }
    }

    /**
     * S1 启动配置：升级信息、首页入口与 banner、活动、客服 QQ 群、贷款 tab
     */
    private JsonObject appStart(Map<String, String> params) {
        JsonObject app = appInfo(params);

        JsonObject stored = data.getAsJsonObject("config");
        JsonObject config = new JsonObject();
        config.addProperty("chatUrl", chat.url());
        config.add("msgControl", stored.get("msgControl"));
        config.add("mqgid", stored.get("mqgid"));
        config.add("entryVersion", stored.get("entryVersion"));
        config.addProperty("entryList", stored.get("entryList").toString());
        config.add("bannerVersion", stored.get("bannerVersion"));
        config.addProperty("bannerList", stored.get("bannerList").toString());

        JsonObject storedActivity = data.getAsJsonObject("activityConfig");
        JsonObject activityConfig = new JsonObject();
        activityConfig.add("advertisingVersion", storedActivity.get("advertisingVersion"));
        activityConfig.add("advertisingDisplay", storedActivity.get("advertisingDisplay"));
        activityConfig.addProperty("advertisingList", storedActivity.get("advertisingList").toString());

        JsonObject results = new JsonObject();
        results.add("app", app);
        results.add("config", config);
        results.add("activityConfig", activityConfig);
        results.add("qqlist", data.get("qqlist").deepCopy());
        // 贷款 tab 只在客户端的 tabVersion 比存储的旧时下发
        JsonObject tabConfig = data.getAsJsonObject("tabConfig");
        if (Integer.parseInt(params.getOrDefault("tabVersion", "0")) < tabConfig.get("tabVersion").getAsInt()) {
            JsonObject tab = tabConfig.deepCopy();
            tab.addProperty("pageUrl", baseUrl() + LoanRoutes.LOAN_PAGE);
            results.add("tabConfig", tab);
        }
        return results;
    }

    /**
     * 升级信息：存储的版本比请求的 releaseVersion 新时给出说明与下载地址
     */
    JsonObject appInfo(Map<String, String> params) {
        String requestVersion = params.getOrDefault("releaseVersion", "");
        JsonObject release = data.getAsJsonObject("release");
        JsonObject app = new JsonObject();
        if (isNewerVersion(requestVersion, release.get("version").getAsString())) {
            app.addProperty("appVersion", release.get("version").getAsString());
            app.addProperty("content", release.get("content").getAsString());
            app.addProperty("type", release.get("type").getAsInt());
            app.addProperty("upgradeUrl", baseUrl() + APK_PATH);
        } else {
            app.addProperty("appVersion", requestVersion);
            app.addProperty("content", "");
            app.addProperty("type", 0);
            app.addProperty("upgradeUrl", "");
        }
        return app;
    }

    /**
     * S2 支持的城市：全部（list），热门（hotcity），按首字母分组（allcitys）
     */
    private JsonObject supportCity() {
        JsonArray hot = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("cities")) {
            if (element.getAsJsonObject().get("hot").getAsBoolean()) {
                hot.add(element.deepCopy());
            }
        }
        JsonObject results = new JsonObject();
        results.add("list", data.get("cities").deepCopy());
        results.add("hotcity", hot);
        results.add("allcitys", sections(data.getAsJsonArray("cities"), "sectioncitys"));
        return results;
    }

    /**
     * 按首字母（csortletter）分组：[{sectiontitle, key: [...]}]
     */
    static JsonArray sections(JsonArray items, String key) {
        Map<String, JsonArray> sections = new TreeMap<>();
        for (JsonElement element : items) {
            sections.computeIfAbsent(element.getAsJsonObject().get("csortletter").getAsString(), k -> new JsonArray())
                    .add(element.deepCopy());
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> section : sections.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("sectiontitle", section.getKey());
            group.add(key, section.getValue());
            list.add(group);
        }
        return list;
    }

    /**
     * S3/S5 会话用户的信息与账户余额
     */
    private JsonObject defaultUser(Map<String, String> params) {
        JsonObject user = sessionUser(params);
        if (user == null) {
            return notLoggedIn(params);
        }
        JsonObject userInfo = new JsonObject();
        userInfo.add("icon", user.get("icon"));
        userInfo.add("cmobileNo", user.get("mobile"));
        userInfo.add("ugcCnickId", user.get("ugcCnickId"));

        JsonArray accountList = new JsonArray();
        for (JsonElement element : user.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject().deepCopy();
            double total = 0;
            for (JsonElement balance : account.getAsJsonArray("balList")) {
                total += balance.getAsJsonObject().get("cbalance").getAsDouble();
            }
            account.addProperty("cbalance", String.format("%.2f", total));
            account.add("type", account.get("businessType"));
            account.addProperty("updateddays", ChronoUnit.DAYS.between(
                    LocalDate.parse(account.get("updatedate").getAsString()), LocalDate.now()));
            accountList.add(account);
        }
        JsonObject results = new JsonObject();
        results.add("userInfo", userInfo);
        results.add("accountList", accountList);
        return reply(1, "成功", results);
    }

    /**
     * S4 会话用户未读的论坛消息数（未登录为 0）
     */
    private JsonObject unreadCount(Map<String, String> params) {
        JsonObject user = sessionUser(params);
        if (user == null && params.containsKey("accessToken")) {
            return expired();
        }
        JsonObject results = new JsonObject();
        results.addProperty("unreadCnt", user == null ? 0 : forum.unread(user));
        return reply(1, "成功", results);
    }

    /**
     * 统计上报（yystat）：每个文件是加密的一批记录（基础信息、事件、页面），按文件名（时间）顺序解密后存下
     */
    private JsonObject stats(Map<String, byte[]> files) {
        JsonArray stored = data.has("stats") ? data.getAsJsonArray("stats") : new JsonArray();
        data.add("stats", stored);
        for (String name : new TreeMap<>(files).keySet()) {
            stored.add(JsonParser.parseString(new String(NativeCipher.xor(files.get(name)), StandardCharsets.UTF_8)));
        }
        JsonObject results = new JsonObject();
        results.addProperty("count", files.size());
        return reply(1, "成功", results);
    }

    /**
     * S6 当前城市（addressCode）的政策资讯，按 pn/ps 分页
     */
    private JsonObject news(Map<String, String> params) {
        JsonArray stored = data.getAsJsonObject("news").getAsJsonArray(params.getOrDefault("addressCode", ""));
        List<JsonElement> all = stored == null ? new ArrayList<>() : stored.asList();
        JsonArray page = new JsonArray();
        for (JsonElement item : page(all, params)) {
            page.add(item.deepCopy());
        }
        JsonObject results = new JsonObject();
        results.add("data", page);
        results.add("page", pageInfo(all.size(), params));
        return results;
    }

    /**
     * 按 pn/ps（默认 1/15）取一页
     */
    static <T> List<T> page(List<T> all, Map<String, String> params) {
        int pn = Integer.parseInt(params.getOrDefault("pn", "1"));
        int ps = Integer.parseInt(params.getOrDefault("ps", "15"));
        int from = Math.min((pn - 1) * ps, all.size());
        return all.subList(from, Math.max(from, Math.min(pn * ps, all.size())));
    }

    /**
     * 翻页信息：pn 当前页、tp 总页数、tr 总条数
     */
    static JsonObject pageInfo(int total, Map<String, String> params) {
        int ps = Integer.parseInt(params.getOrDefault("ps", "15"));
        JsonObject page = new JsonObject();
        page.addProperty("pn", Integer.parseInt(params.getOrDefault("pn", "1")));
        page.addProperty("tp", (total + ps - 1) / ps);
        page.addProperty("tr", total);
        return page;
    }

    /**
     * 全部服务：存储的分组与入口
     */
    private JsonObject serviceCenter() {
        JsonObject results = new JsonObject();
        results.add("entrys", data.get("serviceCenter").deepCopy());
        return results;
    }

    // ---- 工具 ----

    /**
     * 按 appId + accessToken 找到会话所属的用户，找不到为 null
     */
    JsonObject sessionUser(Map<String, String> params) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("appId").getAsString().equals(params.get("appId"))
                    && user.get("accessToken").getAsString().equals(params.get("accessToken"))) {
                return user;
            }
        }
        return null;
    }

    /**
     * 该手机号的用户，没有为 null
     */
    JsonObject userByMobile(String mobile) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * 没有会话为未登录（9009），带了会话但对不上为登录过期
     */
    JsonObject notLoggedIn(Map<String, String> params) {
        return params.containsKey("accessToken") ? expired() : reply(9009, "用户未登录", new JsonObject());
    }

    /**
     * 带了会话但对不上：登录过期，9001 让客户端退出登录
     */
    private static JsonObject expired() {
        return reply(9001, "登录已过期，请重新登录", new JsonObject());
    }

    /**
     * 与客户端 AppUtils.isNewerVersion 相同：逐段按整数比较，缺的段算 0
     */
    private static boolean isNewerVersion(String oldVersion, String newVersion) {
        String[] oldParts = oldVersion.trim().split("\\.");
        String[] newParts = newVersion.trim().split("\\.");
        try {
            for (int i = 0; i < Math.max(oldParts.length, newParts.length); i++) {
                int oldPart = i < oldParts.length ? Integer.parseInt(oldParts[i]) : 0;
                int newPart = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
                if (newPart != oldPart) {
                    return newPart > oldPart;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    static JsonObject reply(int code, String desc, JsonObject results) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("desc", desc);
        reply.add("results", results);
        return reply;
    }

    /**
     * 解析表单正文（未压缩，urlencoded 或 multipart）与网址中的参数（有的调用方在其中多写了一个 ?），同名参数取第一个；
     * multipart 中的文件放进 files
     */
    private static Map<String, String> form(HttpExchange exchange, Map<String, byte[]> files) throws IOException {
        Map<String, String> params = new HashMap<>();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = "";
        if (type != null && type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
        } else {
            text = new String(body, StandardCharsets.UTF_8);
        }
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (text + "&" + (query == null ? "" : query)).split("[&?]")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.putIfAbsent(name, value);
            }
        }
        return params;
    }

    /**
     * multipart/form-data：各部分以 --boundary 分隔，头与内容之间一个空行；有 filename 的部分是文件
     */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + Pattern.quote(boundary))) {
            int blank = part.indexOf("\r\n\r\n");
            if (blank < 0) {
                continue;
            }
            String headers = part.substring(0, blank);
            byte[] content = part.substring(blank + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                files.putIfAbsent(name.group(1), content);
            } else {
                params.putIfAbsent(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * 升级包：一个小 zip，内含当前存储的版本说明
     */
    private byte[] apk() throws IOException {
        JsonObject release = data.getAsJsonObject("release");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("release.txt"));
            zip.write((release.get("version").getAsString() + "\n" + release.get("content").getAsString())
                    .getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
