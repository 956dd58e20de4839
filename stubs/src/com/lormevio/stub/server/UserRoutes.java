package com.lormevio.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 应用后台替身的用户接口：按手机号选登录方式、短信与图片验证码、短信登录、密码登录、设置与找回密码、用户信息、头像、昵称、
 * 检查更新，以及找回公积金查询密码和查公积金账号。
 * 用户存在 seed.json 的 users（密码只存摘要 pwdHash，captcha 为 true 的用户登录前先要图片验证码）。
 */
final class UserRoutes {

    // 客户端给密码做摘要时加在后面的串（LoginWithPwdFragment），设置密码时传明文，这里按同样方式做摘要后存
    private static final String PASSWORD_SALT = "http://www.funds-login.example/";
    static final String AVATAR_PATH = "/user/avatar/";

    private final StandInServer server;
    private final JsonObject data;
    private final Codes codes;
    // 找回密码时短信验证通过、可以重设密码的手机号
    private final Set<String> resetAllowed = new HashSet<>();
    // 上传的头像：路径 → 图片
    private final Map<String, byte[]> avatars = new HashMap<>();

    UserRoutes(StandInServer server, JsonObject data, Codes codes) {
        this.server = server;
        this.data = data;
        this.codes = codes;
    }

    /**
     * 按路径分发，不是用户的接口为 null
     */
    JsonObject route(String path, Map<String, String> params, Map<String, byte[]> files) {
        String mobile = params.getOrDefault("mobileNo", "");
        switch (path) {
            case "/user/checkPhone.go":
                return checkPhone(mobile);
            case "/user/sendYzm.go":
                codes.sendSms(mobile, "1".equals(params.get("yzmType")) ? "找回密码" : "登录");
                return StandInServer.reply(1, "1".equals(params.get("yzmChannelType")) ? "语音验证码已发出，请注意接听"
                        : "验证码已发送", new JsonObject());
            case "/user/sendSmsCode.go":
                return sendAfterCaptcha(mobile, params);
            case "/user/login.go":
                return params.containsKey("mobileNo") ? keepPushIds(smsLogin(mobile, params.get("yzm")), mobile, params)
                        : null;
            case "/user/pwdLogin.go":
                return keepPushIds(passwordLogin(mobile, params.get("pwd")), mobile, params);
            case "/user/sendSms.go":
                return params.containsKey("itype") ? null : forgotPasswordCode(mobile);
            case "/user/forgetPwdVerify.go":
                if (!codes.checkSms(mobile, params.get("yzm"))) {
                    return StandInServer.reply(-1, "验证码错误", new JsonObject());
                }
                resetAllowed.add(mobile);
                return StandInServer.reply(1, "验证成功", new JsonObject());
            case "/user/forgetPwd.go":
                return params.containsKey("newPwd") ? resetPassword(mobile, params.get("newPwd")) : null;
            case "/user/pin.go":
                return retrievePin(mobile);
            case "/user/retrieve.go":
                return retrieveQueryPassword(params);
            case "/user/queryAccount.go":
                return queryAccount(params.get("cardNo"));
            case "/app/upgrade.go":
                JsonObject results = new JsonObject();
                results.add("app", server.appInfo(params));
                return StandInServer.reply(1, "成功", results);
            default:
                break;
        }
        if (!path.equals("/user/setPwd.go") && !path.equals("/user/userInfo.go")
                && !path.equals("/user/uploadAvatar.go") && !path.equals("/user/updateNickname.go")) {
            return null;
        }
        JsonObject user = server.sessionUser(params);
        if (user == null) {
            return server.notLoggedIn(params);
        }
        switch (path) {
            case "/user/setPwd.go":
                user.addProperty("pwdHash", md5(params.getOrDefault("newPwd", "") + PASSWORD_SALT));
                return StandInServer.reply(1, "密码设置成功", new JsonObject());
            case "/user/userInfo.go":
                return StandInServer.reply(1, "成功", userInfo(user));
            case "/user/uploadAvatar.go":
                return uploadAvatar(user, files.get("icon"));
            default:
                return updateNickname(user, params.getOrDefault("ugccnickid", ""));
        }
    }

    /**
     * 登录成功时记下设备的推送通道 id（个推 cgetuiid、小米 cxmid、华为 chwid），推送按它找到用户的设备
     */
    private JsonObject keepPushIds(JsonObject reply, String mobile, Map<String, String> params) {
        if (reply.get("code").getAsInt() == 1) {
            for (String channel : new String[]{"cgetuiid", "cxmid", "chwid"}) {
                server.userByMobile(mobile).addProperty(channel, params.getOrDefault(channel, ""));
            }
        }
        return reply;
    }

    /**
     * 上传过的头像，没有为 null
     */
    byte[] avatar(String path) {
        return avatars.get(path);
    }

    /**
     * 按存储的用户选登录框：新号码短信登录后设密码（4），要图片验证码的用户有密码为 1、没有为 3，有密码为 2，否则短信登录（0）
     */
    private JsonObject checkPhone(String mobile) {
        JsonObject user = server.userByMobile(mobile);
        int code;
        if (user == null) {
            code = 4;
        } else if (user.has("captcha") && user.get("captcha").getAsBoolean()) {
            code = user.has("pwdHash") ? 1 : 3;
        } else {
            code = user.has("pwdHash") ? 2 : 0;
        }
        return StandInServer.reply(code, "成功", new JsonObject());
    }

    /**
     * 先核对图片验证码（有时）再发短信
     */
    private JsonObject sendAfterCaptcha(String mobile, Map<String, String> params) {
        if (params.containsKey("imgYzm") && !codes.checkCaptcha("mobile:" + mobile, params.get("imgYzm"))) {
            return StandInServer.reply(-1, "图片验证码错误", new JsonObject());
        }
        codes.sendSms(mobile, "1".equals(params.get("yzmType")) ? "找回密码" : "登录");
        return StandInServer.reply(1, "验证码已发送", new JsonObject());
    }

    /**
     * 短信登录：新号码建一个用户，每次登录发一个新的 accessToken
     */
    private JsonObject smsLogin(String mobile, String code) {
        if (!codes.checkSms(mobile, code)) {
            return StandInServer.reply(-1, "验证码错误", new JsonObject());
        }
        JsonObject user = server.userByMobile(mobile);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("mobile", mobile);
            user.addProperty("appId", "stub-app-" + mobile.substring(mobile.length() - 4));
            user.addProperty("icon", "");
            user.addProperty("ugcCnickId", "公积金用户" + mobile.substring(mobile.length() - 4));
            user.add("accounts", new com.google.gson.JsonArray());
            data.getAsJsonArray("users").add(user);
        }
        return loggedIn(user);
    }

    private JsonObject passwordLogin(String mobile, String pwd) {
        JsonObject user = server.userByMobile(mobile);
        if (user == null || !user.has("pwdHash") || !user.get("pwdHash").getAsString().equals(pwd)) {
            return StandInServer.reply(-1, "手机号或密码错误", new JsonObject());
        }
        return loggedIn(user);
    }

    private static JsonObject loggedIn(JsonObject user) {
        user.addProperty("accessToken", UUID.randomUUID().toString());
        JsonObject results = new JsonObject();
        results.add("appId", user.get("appId"));
        results.add("accessToken", user.get("accessToken"));
        return StandInServer.reply(1, "登录成功", results);
    }

    /**
     * 找回密码先发短信：未注册为 1011，要图片验证码的用户先看图（0）
     */
    private JsonObject forgotPasswordCode(String mobile) {
        JsonObject user = server.userByMobile(mobile);
        if (user == null) {
            return StandInServer.reply(1011, "该手机号尚未注册", new JsonObject());
        }
        if (user.has("captcha") && user.get("captcha").getAsBoolean()) {
            return StandInServer.reply(0, "请输入图片验证码", new JsonObject());
        }
        codes.sendSms(mobile, "找回密码");
        return StandInServer.reply(1, "验证码已发送", new JsonObject());
    }

    private JsonObject resetPassword(String mobile, String newPwd) {
        JsonObject user = server.userByMobile(mobile);
        if (user == null || !resetAllowed.remove(mobile)) {
            return StandInServer.reply(-1, "请先完成短信验证", new JsonObject());
        }
        user.addProperty("pwdHash", md5(newPwd + PASSWORD_SALT));
        return StandInServer.reply(1, "密码重置成功", new JsonObject());
    }

    private static JsonObject userInfo(JsonObject user) {
        JsonObject results = new JsonObject();
        results.add("CICON", user.get("icon"));
        results.add("CMOBILENO", user.get("mobile"));
        results.addProperty("CREALNAME", user.has("realName") ? user.get("realName").getAsString() : "");
        results.add("UGCCNICKID", user.get("ugcCnickId"));
        return results;
    }

    /**
     * 存下头像，以后按返回的路径提供，并作为用户的 icon
     */
    private JsonObject uploadAvatar(JsonObject user, byte[] image) {
        if (image == null || image.length == 0) {
            return StandInServer.reply(-1, "请选择图片", new JsonObject());
        }
        String path = AVATAR_PATH + user.get("appId").getAsString() + "-" + (avatars.size() + 1) + ".jpg";
        avatars.put(path, image);
        user.addProperty("icon", path);
        return StandInServer.reply(1, "头像上传成功", new JsonObject());
    }

    private JsonObject updateNickname(JsonObject user, String nickname) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject other = element.getAsJsonObject();
            if (other != user && other.get("ugcCnickId").getAsString().equals(nickname)) {
                return StandInServer.reply(-2230, "该昵称已被使用", new JsonObject());
            }
        }
        user.addProperty("ugcCnickId", nickname);
        return StandInServer.reply(1, "修改成功", new JsonObject());
    }

    /**
     * 找回公积金查询密码的短信：只发给在中心预留过的手机号
     */
    private JsonObject retrievePin(String mobile) {
        for (JsonElement element : data.getAsJsonArray("centreAccounts")) {
            if (element.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                codes.sendSms(mobile, "找回查询密码");
                return StandInServer.reply(1, "验证码已发送", new JsonObject());
            }
        }
        return StandInServer.reply(-1, "该手机号未在公积金中心预留", new JsonObject());
    }

    /**
     * 账号、身份证号、预留手机号对得上且短信验证码正确时，中心生成新的查询密码并短信发给用户
     */
    private JsonObject retrieveQueryPassword(Map<String, String> params) {
        String mobile = params.getOrDefault("mobileNo", "");
        if (!codes.checkSms(mobile, params.get("checkCode"))) {
            return StandInServer.reply(-1, "验证码错误", new JsonObject());
        }
        JsonObject centre = centreAccount("idcard", params.get("cardNo"));
        if (centre == null || !centre.get("mobile").getAsString().equals(mobile)
                || !centre.getAsJsonObject("account").get("caccount").getAsString().equals(params.get("accountNo"))) {
            return StandInServer.reply(-1, "账号、身份证号与预留手机号不符", new JsonObject());
        }
        String password = codes.sendSms(mobile, "新的公积金查询密码");
        for (JsonElement login : centre.getAsJsonArray("logins")) {
            login.getAsJsonObject().addProperty("password", password);
        }
        return StandInServer.reply(1, "新密码已发送", new JsonObject());
    }

    private JsonObject queryAccount(String cardNo) {
        JsonObject centre = centreAccount("idcard", cardNo);
        if (centre == null) {
            return StandInServer.reply(-1, "未查到该身份证号的公积金账号", new JsonObject());
        }
        JsonObject results = new JsonObject();
        results.add("accountNo", centre.getAsJsonObject("account").get("caccount"));
        return StandInServer.reply(1, "成功", results);
    }

    /**
     * 某项登录凭据（如 idcard）为该值的中心账户
     */
    private JsonObject centreAccount(String field, String value) {
        for (JsonElement element : data.getAsJsonArray("centreAccounts")) {
            for (JsonElement login : element.getAsJsonObject().getAsJsonArray("logins")) {
                JsonElement own = login.getAsJsonObject().get(field);
                if (own != null && own.getAsString().equals(value)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
