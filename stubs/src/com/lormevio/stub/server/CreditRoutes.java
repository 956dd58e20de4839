package com.lormevio.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

/**
 * 应用后台替身的征信接口：注册、登录（用户名密码与图片验证码）、身份验证（问题或短信）、身份验证码登录、报告、
 * 找回密码与用户名。征信用户与报告在 seed.json 的 creditUsers、creditReports；登录后的请求不带用户名，
 * 进行中的状态按应用的会话（appId）存：待注册的身份、已登录的征信用户、待重设的密码。
 * 图片验证码按 (appId, itype) 画：1 登录，2 注册，3 找回密码，4 找回用户名；身份问题十分钟内有效。
 */
final class CreditRoutes {

    // 身份问题的有效时间
    private static final long QUESTIONS_VALID_MILLIS = 10 * 60 * 1000;

    private final JsonObject data;
    private final Codes codes;
    private final LongSupplier clock;
    // appId → 该会话的征信状态
    private final Map<String, JsonObject> sessions = new HashMap<>();

    CreditRoutes(JsonObject data, Codes codes, LongSupplier clock) {
        this.data = data;
        this.codes = codes;
        this.clock = clock;
    }

    /**
     * 按路径分发，不是征信的接口为 null
     */
    JsonObject route(String path, Map<String, String> params) {
        JsonObject session = sessions.computeIfAbsent(params.getOrDefault("appId", ""), k -> new JsonObject());
        switch (path) {
            case "/credit/register.go":
                return params.containsKey("loginName") ? register(session, params) : identity(session, params);
            case "/credit/sendCode.go":
                codes.sendSms(params.getOrDefault("mobileNo", ""), "征信注册");
                return StandInServer.reply(1, "验证码发送成功", new JsonObject());
            case "/user/sendSms.go":
                if (!params.containsKey("itype")) {
                    return null;
                }
                codes.sendSms(params.getOrDefault("mobileNo", ""), "征信找回密码");
                return StandInServer.reply(1, "验证码发送成功", new JsonObject());
            case "/user/login.go":
                return params.containsKey("loginName") ? login(session, params) : null;
            case "/credit/loginRoute.go":
                return user(session) == null ? notLoggedIn()
                        : StandInServer.reply(session.has("verified") ? 2 : 1, "成功", new JsonObject());
            case "/credit/questions.go":
                return questions(session);
            case "/credit/verifyCode.go":
                return verifySms(session, params.get("yzm"));
            case "/credit/submitAnswers.go":
                return answers(session, params);
            case "/credit/login.go":
                return identityCodeLogin(session, params.get("yzm"));
            case "/credit/report.go":
                return report(session);
            case "/user/forgetPwd.go":
                return params.containsKey("loginName") ? forgotPassword(session, params) : null;
            case "/credit/resetPwd.go":
                return resetPassword(session, params);
            case "/credit/forgetUsername.go":
                return forgotUsername(params);
            default:
                return null;
        }
    }

    /**
     * 征信的图片验证码：按会话与用途（itype）画
     */
    byte[] captcha(Map<String, String> params) {
        return codes.captcha(captchaOwner(params, params.getOrDefault("itype", "")));
    }

    private static String captchaOwner(Map<String, String> params, String itype) {
        return "credit:" + params.getOrDefault("appId", "") + ":" + itype;
    }

    /**
     * 注册第一步：姓名与身份证号，核对图片验证码后记下，待第二步建用户
     */
    private JsonObject identity(JsonObject session, Map<String, String> params) {
        if (!codes.checkCaptcha(captchaOwner(params, "2"), params.get("yzm"))) {
            return StandInServer.reply(-1, "验证码错误", new JsonObject());
        }
        if (userBy("idCard", params.get("idCard")) != null) {
            return StandInServer.reply(-1, "该身份证号已注册", new JsonObject());
        }
        session.addProperty("realName", params.get("realName"));
        session.addProperty("idCard", params.get("idCard"));
        return StandInServer.reply(1, "身份信息验证通过", new JsonObject());
    }

    private JsonObject register(JsonObject session, Map<String, String> params) {
        if (!session.has("idCard")) {
            return StandInServer.reply(-1, "请先填写身份信息", new JsonObject());
        }
        if (!codes.checkSms(params.getOrDefault("mobileNo", ""), params.get("yzm"))) {
            return StandInServer.reply(-1, "短信验证码错误", new JsonObject());
        }
        if (userBy("loginName", params.get("loginName")) != null) {
            return StandInServer.reply(-1, "该用户名已被使用", new JsonObject());
        }
        JsonObject user = new JsonObject();
        user.addProperty("loginName", params.get("loginName"));
        user.addProperty("password", params.get("password"));
        user.add("realName", session.remove("realName"));
        user.add("idCard", session.remove("idCard"));
        user.addProperty("email", params.get("email"));
        user.addProperty("mobileNo", params.get("mobileNo"));
        user.addProperty("verify", "sms");
        data.getAsJsonArray("creditUsers").add(user);
        return StandInServer.reply(1, "注册成功，请登录", new JsonObject());
    }

    private JsonObject login(JsonObject session, Map<String, String> params) {
        if (!codes.checkCaptcha(captchaOwner(params, "1"), params.get("yzm"))) {
            return StandInServer.reply(-1, "验证码错误", new JsonObject());
        }
        JsonObject user = userBy("loginName", params.get("loginName"));
        if (user == null || !user.get("password").getAsString().equals(params.get("password"))) {
            return StandInServer.reply(-1, "用户名或密码错误", new JsonObject());
        }
        session.add("loginName", user.get("loginName"));
        session.remove("verified");
        return StandInServer.reply(1, "登录成功", new JsonObject());
    }

    /**
     * 身份验证：按用户选的方式给出问题（1）或发短信验证码（3）
     */
    private JsonObject questions(JsonObject session) {
        JsonObject user = user(session);
        if (user == null) {
            return notLoggedIn();
        }
        if ("sms".equals(user.get("verify").getAsString())) {
            codes.sendSms(user.get("mobileNo").getAsString(), "征信身份验证");
            return StandInServer.reply(3, "验证码已发送", new JsonObject());
        }
        session.addProperty("questionsAt", clock.getAsLong());
        JsonObject reply = StandInServer.reply(1, "成功", new JsonObject());
        reply.add("question", questionsOf(user));
        return reply;
    }

    /**
     * 问题不带答案
     */
    private static JsonArray questionsOf(JsonObject user) {
        JsonArray questions = new JsonArray();
        for (JsonElement element : user.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject().deepCopy();
            question.remove("answer");
            questions.add(question);
        }
        return questions;
    }

    private JsonObject verifySms(JsonObject session, String code) {
        JsonObject user = user(session);
        if (user == null) {
            return notLoggedIn();
        }
        if (!codes.checkSms(user.get("mobileNo").getAsString(), code)) {
            return StandInServer.reply(-1, "验证码错误", new JsonObject());
        }
        return sendIdentityCode(session, user);
    }

    /**
     * 回答身份问题：选项编号按问题顺序以 o 相连；登录时（itype 1）答对后发身份验证码，找回密码时（itype 2）答对后密码生效
     */
    private JsonObject answers(JsonObject session, Map<String, String> params) {
        boolean reset = "2".equals(params.get("itype"));
        JsonObject user = reset ? userBy("loginName", session.has("resetUser")
                ? session.get("resetUser").getAsString() : "") : user(session);
        if (user == null) {
            return notLoggedIn();
        }
        StringBuilder expected = new StringBuilder();
        for (JsonElement question : user.getAsJsonArray("questions")) {
            expected.append(expected.length() == 0 ? "" : "o").append(question.getAsJsonObject().get("answer").getAsString());
        }
        if (!session.has("questionsAt") || clock.getAsLong() - session.get("questionsAt").getAsLong() > QUESTIONS_VALID_MILLIS) {
            return StandInServer.reply(-1, "问题已过期，请重新获取", new JsonObject());
        }
        if (!expected.toString().equals(params.get("options"))) {
            return StandInServer.reply(-1, "问题回答有误，请重新回答", new JsonObject());
        }
        if (reset) {
            user.add("password", session.remove("newPassword"));
            session.remove("resetUser");
            return StandInServer.reply(1, "密码已重设，请用新密码登录", new JsonObject());
        }
        return sendIdentityCode(session, user);
    }

    /**
     * 验证通过：身份验证码以短信发到预留手机
     */
    private JsonObject sendIdentityCode(JsonObject session, JsonObject user) {
        session.addProperty("identityCode", codes.sendSms(user.get("mobileNo").getAsString(), "征信身份验证码"));
        return StandInServer.reply(1, "身份验证码已发送至您的手机", new JsonObject());
    }

    private JsonObject identityCodeLogin(JsonObject session, String code) {
        if (user(session) == null) {
            return notLoggedIn();
        }
        if (!session.has("identityCode") || !session.get("identityCode").getAsString().equals(code)) {
            return StandInServer.reply(-1, "身份验证码错误", new JsonObject());
        }
        session.addProperty("verified", true);
        return StandInServer.reply(1, "登录成功，正在获取报告", new JsonObject());
    }

    /**
     * 已登录并验证过的征信用户的报告
     */
    private JsonObject report(JsonObject session) {
        JsonObject user = user(session);
        if (user == null || !session.has("verified")) {
            return notLoggedIn();
        }
        JsonArray reports = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("creditReports")) {
            if (element.getAsJsonObject().get("loginName").equals(user.get("loginName"))) {
                reports.add(element.deepCopy());
            }
        }
        JsonObject reply = StandInServer.reply(1, "成功", new JsonObject());
        reply.add("report", reports);
        return reply;
    }

    /**
     * 找回密码第一步：用户名、姓名、身份证号对得上时，给出预留手机号
     */
    private JsonObject forgotPassword(JsonObject session, Map<String, String> params) {
        if (!codes.checkCaptcha(captchaOwner(params, "3"), params.get("yzm"))) {
            return StandInServer.reply(-1, "验证码错误", new JsonObject());
        }
        JsonObject user = userBy("loginName", params.get("loginName"));
        if (user == null || !user.get("realName").getAsString().equals(params.get("realName"))
                || !user.get("idCard").getAsString().equalsIgnoreCase(params.get("idCard"))) {
            return StandInServer.reply(-1, "用户信息不匹配", new JsonObject());
        }
        session.add("resetUser", user.get("loginName"));
        JsonObject reply = StandInServer.reply(1, "成功", new JsonObject());
        reply.add("mobileNo", user.get("mobileNo"));
        return reply;
    }

    /**
     * 找回密码第二步：短信验证码对时记下新密码，给出身份问题，答对后生效
     */
    private JsonObject resetPassword(JsonObject session, Map<String, String> params) {
        JsonObject user = session.has("resetUser") ? userBy("loginName", session.get("resetUser").getAsString()) : null;
        if (user == null) {
            return StandInServer.reply(-1, "请先验证身份信息", new JsonObject());
        }
        if (!codes.checkSms(user.get("mobileNo").getAsString(), params.get("yzm"))) {
            return StandInServer.reply(-1, "短信验证码错误", new JsonObject());
        }
        session.addProperty("newPassword", params.get("password"));
        session.addProperty("questionsAt", clock.getAsLong());
        JsonObject reply = StandInServer.reply(1, "请回答身份问题", new JsonObject());
        reply.add("question", questionsOf(user));
        return reply;
    }

    private JsonObject forgotUsername(Map<String, String> params) {
        if (!codes.checkCaptcha(captchaOwner(params, "4"), params.get("yzm"))) {
            return StandInServer.reply(-1, "验证码错误", new JsonObject());
        }
        JsonObject user = userBy("idCard", params.get("idCard"));
        if (user == null || !user.get("realName").getAsString().equals(params.get("realName"))) {
            return StandInServer.reply(-1, "未找到该身份信息注册的用户", new JsonObject());
        }
        return StandInServer.reply(1, "您的用户名是：" + user.get("loginName").getAsString(), new JsonObject());
    }

    private static JsonObject notLoggedIn() {
        return StandInServer.reply(-1, "请先登录征信账户", new JsonObject());
    }

    private JsonObject user(JsonObject session) {
        return session.has("loginName") ? userBy("loginName", session.get("loginName").getAsString()) : null;
    }

    private JsonObject userBy(String field, String value) {
        for (JsonElement element : data.getAsJsonArray("creditUsers")) {
            if (element.getAsJsonObject().get(field).getAsString().equalsIgnoreCase(value == null ? "" : value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
