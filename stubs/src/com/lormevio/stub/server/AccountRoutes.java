package com.lormevio.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 应用后台替身的公积金、社保账户接口：公积金中心列表、各中心的登录配置、绑定账户（含验证码与短信验证的多步登录）、
 * 账户列表、设默认、删除、明细、从中心更新、维护提醒。
 * 各中心的账户与登录凭据在 seed.json 的 centreAccounts，登录配置在 loginConfigs；用户绑定的账户存进该用户的 accounts，
 * 绑定用的凭据存进 bindings，更新时用它们重新登录中心。
 */
final class AccountRoutes {

    // 需要会话的账户接口
    private static final Set<String> SESSION_PATHS = new HashSet<>(Arrays.asList("/gjj/smsCode.go",
            "/gjj/accountList.go", "/gjj/setDefaultAccount.go", "/gjj/deleteAccount.go", "/gjj/accountDetail.go",
            "/gjj/notifyService.go", "/gjj/maintainRemind.go"));

    private final StandInServer server;
    private final JsonObject data;
    private final Codes codes;
    // 会话（appId）→ 等待短信验证的登录
    private final Map<String, JsonObject> pendingSteps = new HashMap<>();

    AccountRoutes(StandInServer server, JsonObject data, Codes codes) {
        this.server = server;
        this.data = data;
        this.codes = codes;
    }

    /**
     * 按路径分发，不是账户的接口为 null
     */
    JsonObject route(String path, Map<String, String> params) {
        switch (path) {
            case "/gjj/supportOrgs.go":
                return StandInServer.reply(1, "成功", supportOrgs(params));
            case "/gjj/loginConfig.go":
                return loginConfig(params);
            default:
                break;
        }
        if (!SESSION_PATHS.contains(path) && !(path.equals("/user/login.go") && params.containsKey("businessType"))) {
            return null;
        }
        JsonObject user = server.sessionUser(params);
        if (user == null) {
            return server.notLoggedIn(params);
        }
        switch (path) {
            case "/user/login.go":
                return params.containsKey("clogintype") ? bind(user, params) : update(user, params);
            case "/gjj/smsCode.go":
                return stepSms(params);
            case "/gjj/accountList.go":
                return accountList(user);
            case "/gjj/setDefaultAccount.go":
                return setDefault(user, params);
            case "/gjj/deleteAccount.go":
                return delete(user, params);
            case "/gjj/accountDetail.go":
                return StandInServer.reply(1, "成功", detail(user, params));
            case "/gjj/notifyService.go":
            case "/gjj/maintainRemind.go":
                return remind(user, params);
            default:
                return null;
        }
    }

    /**
     * 图片验证码：画给请求所带的会话
     */
    byte[] captchaImage(Map<String, String> params) {
        return codes.captcha(params.getOrDefault("appId", ""));
    }

    /**
     * 公积金中心：当前城市（addressCode）的为附近，全部按首字母分组
     */
    private JsonObject supportOrgs(Map<String, String> params) {
        JsonArray nearby = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("orgs")) {
            if (element.getAsJsonObject().get("ccitycode").getAsString().equals(params.get("addressCode"))) {
                nearby.add(element.deepCopy());
            }
        }
        JsonObject results = new JsonObject();
        results.add("nearbyOrgList", nearby);
        results.add("list", StandInServer.sections(data.getAsJsonArray("orgs"), "sectionorgs"));
        return results;
    }

    /**
     * 中心（addressCode）某业务（businessType）的登录配置，没有开通为 -3000
     */
    private JsonObject loginConfig(Map<String, String> params) {
        JsonObject config = config(params.get("addressCode"), params.get("businessType"));
        if (config == null) {
            return StandInServer.reply(-3000, "该地区暂未开通查询服务", new JsonObject());
        }
        JsonObject results = config.deepCopy();
        results.addProperty("addressCode", params.get("addressCode"));
        return StandInServer.reply(1, "成功", results);
    }

    /**
     * 绑定账户：按所选登录方式（clogintype）提交的各项与中心的凭据比对；中心要求时先校验图片验证码，
     * 需短信验证的账户先回 -4 与下一步的输入项，提交短信验证码后完成
     */
    private JsonObject bind(JsonObject user, Map<String, String> params) {
        String appId = params.get("appId");
        String city = params.get("city");
        String type = params.get("businessType");
        JsonObject config = config(city, type);
        if (config == null) {
            return StandInServer.reply(-3000, "该地区暂未开通查询服务", new JsonObject());
        }
        if (config.has("maintainflag")) {
            return StandInServer.reply(-1, config.get("maintainhint").getAsString(), new JsonObject());
        }
        JsonObject pending = pendingSteps.get(appId);
        if (pending != null && params.containsKey("smscode")) {
            JsonObject centre = pending.getAsJsonObject("centre");
            if (!codes.checkSms(centre.get("mobile").getAsString(), params.get("smscode"))) {
                return StandInServer.reply(-1, "短信验证码错误", new JsonObject());
            }
            pendingSteps.remove(appId);
            return bound(user, centre, pending.get("clogintype").getAsString(), pending.getAsJsonObject("fields"));
        }
        JsonObject fields = new JsonObject();
        for (JsonElement element : loginInputs(config, params.get("clogintype"))) {
            String name = element.getAsJsonObject().get("paramsubmit").getAsString();
            if ("yzm".equals(name)) {
                if (!codes.checkCaptcha(appId, params.get("yzm"))) {
                    return StandInServer.reply(-1, "验证码错误", new JsonObject());
                }
            } else {
                fields.addProperty(name, params.getOrDefault(name, ""));
            }
        }
        JsonObject centre = centreAccount(city, type, params.get("clogintype"), fields);
        if (centre == null) {
            return StandInServer.reply(-1, "账号或密码错误", new JsonObject());
        }
        if (centre.has("step")) {
            JsonObject step = new JsonObject();
            step.add("centre", centre);
            step.addProperty("clogintype", params.get("clogintype"));
            step.add("fields", fields);
            pendingSteps.put(appId, step);
            JsonObject results = centre.getAsJsonObject("step").deepCopy();
            results.addProperty("addressCode", city);
            results.addProperty("businessType", Integer.parseInt(type));
            return StandInServer.reply(-4, "请完成短信验证", results);
        }
        return bound(user, centre, params.get("clogintype"), fields);
    }

    /**
     * 多步登录的短信：发到等待验证的中心账户预留的手机号
     */
    private JsonObject stepSms(Map<String, String> params) {
        JsonObject pending = pendingSteps.get(params.get("appId"));
        if (pending == null) {
            return StandInServer.reply(-1, "请先验证账号密码", new JsonObject());
        }
        String mobile = pending.getAsJsonObject("centre").get("mobile").getAsString();
        codes.sendSms(mobile, "公积金登录");
        return StandInServer.reply(1, "验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7),
                new JsonObject());
    }

    /**
     * 绑定成功：中心的账户数据存为该用户此业务的默认账户，凭据存下供更新时使用
     */
    private JsonObject bound(JsonObject user, JsonObject centre, String clogintype, JsonObject fields) {
        JsonObject account = centre.getAsJsonObject("account").deepCopy();
        int type = account.get("businessType").getAsInt();
        String caccount = account.get("caccount").getAsString();
        JsonObject old = findAccount(user, caccount, type);
        if (old != null) {
            user.getAsJsonArray("accounts").remove(old);
        }
        user.getAsJsonArray("accounts").add(account);
        makeDefault(user, account);

        JsonObject binding = binding(user, caccount, type);
        if (binding != null) {
            data.getAsJsonArray("bindings").remove(binding);
        }
        binding = new JsonObject();
        binding.add("mobile", user.get("mobile"));
        binding.add("addressCode", account.get("caddressCode"));
        binding.addProperty("businessType", type);
        binding.addProperty("caccount", caccount);
        binding.addProperty("clogintype", clogintype);
        binding.add("fields", fields);
        data.getAsJsonArray("bindings").add(binding);

        JsonObject results = new JsonObject();
        results.addProperty("caccount", caccount);
        results.addProperty("cbalance", String.format("%.2f", total(account)));
        results.add("cpay", account.get("cpay"));
        results.add("crealname", account.get("crealName"));
        results.add("cstate", account.get("cstate"));
        return StandInServer.reply(1, "绑定成功", results);
    }

    /**
     * 从中心更新默认账户：用绑定时存下的凭据重新登录中心，中心要求时先要图片验证码（-2222），
     * 凭据已失效为 -1111
     */
    private JsonObject update(JsonObject user, Map<String, String> params) {
        int type = Integer.parseInt(params.get("businessType"));
        JsonObject account = defaultAccount(user, type);
        if (account == null) {
            return StandInServer.reply(-1, "未找到可更新的账户", new JsonObject());
        }
        String addressCode = account.get("caddressCode").getAsString();
        JsonObject where = new JsonObject();
        where.addProperty("addressCode", addressCode);
        where.addProperty("businessType", type);
        JsonObject config = config(addressCode, String.valueOf(type));
        if (config != null && config.has("maintainflag")) {
            return StandInServer.reply(-1, config.get("maintainhint").getAsString(), where);
        }
        if (config != null && config.get("needYzm").getAsBoolean()
                && !codes.checkCaptcha(params.get("appId"), params.get("yzm"))) {
            return StandInServer.reply(-2222, params.containsKey("yzm") ? "验证码错误，请重新输入" : "请输入验证码", where);
        }
        JsonObject binding = binding(user, account.get("caccount").getAsString(), type);
        JsonObject centre = binding == null ? null : centreAccount(addressCode, String.valueOf(type),
                binding.get("clogintype").getAsString(), binding.getAsJsonObject("fields"));
        if (centre == null) {
            return StandInServer.reply(-1111, "您的密码已修改，请重新绑定!", where);
        }
        JsonObject fresh = centre.getAsJsonObject("account").deepCopy();
        fresh.add("isdefault", account.get("isdefault"));
        fresh.addProperty("balanceChanged", String.format("%.2f", total(fresh) - total(account)));
        JsonArray accounts = user.getAsJsonArray("accounts");
        accounts.set(indexOf(accounts, account), fresh);

        JsonObject results = new JsonObject();
        results.addProperty("cbalance", String.format("%.2f", total(fresh)));
        results.add("icon", user.get("icon"));
        results.addProperty("businessType", type);
        results.addProperty("updateddays", ChronoUnit.DAYS.between(
                LocalDate.parse(fresh.get("updatedate").getAsString()), LocalDate.now()));
        return StandInServer.reply(1, "更新成功", results);
    }

    /**
     * 账户列表：列表在回复的顶层（list），不在 results 里
     */
    private JsonObject accountList(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement element : user.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("businessType", account.get("businessType"));
            row.add("isdefault", account.get("isdefault"));
            row.add("caccount", account.get("caccount"));
            row.add("crealname", account.get("crealName"));
            row.add("caddresscode", account.get("caddressCode"));
            row.add("caddressname", account.get("caddressName"));
            row.add("cworkunitname", account.get("cworkunitname"));
            row.add("cstate", account.get("cstate"));
            row.addProperty("cbalance", String.format("%.2f", total(account)));
            row.add("cpay", account.get("cpay"));
            row.add("updatedate", account.get("updatedate"));
            list.add(row);
        }
        JsonObject reply = StandInServer.reply(1, "成功", new JsonObject());
        reply.add("list", list);
        return reply;
    }

    private JsonObject setDefault(JsonObject user, Map<String, String> params) {
        JsonObject account = findAccount(user, params.get("caccount"), Integer.parseInt(params.get("businessType")));
        if (account == null) {
            return StandInServer.reply(-1, "账户不存在", new JsonObject());
        }
        makeDefault(user, account);
        return StandInServer.reply(1, "设置成功", new JsonObject());
    }

    /**
     * 删除账户及其凭据；删掉的是默认账户时，同业务剩下的第一个成为默认
     */
    private JsonObject delete(JsonObject user, Map<String, String> params) {
        int type = Integer.parseInt(params.get("businessType"));
        JsonObject account = findAccount(user, params.get("caccount"), type);
        if (account == null) {
            return StandInServer.reply(-1, "账户不存在", new JsonObject());
        }
        user.getAsJsonArray("accounts").remove(account);
        JsonObject binding = binding(user, account.get("caccount").getAsString(), type);
        if (binding != null) {
            data.getAsJsonArray("bindings").remove(binding);
        }
        if (account.get("isdefault").getAsInt() == 1 && defaultAccount(user, type) != null) {
            makeDefault(user, defaultAccount(user, type));
        }
        return StandInServer.reply(1, "删除成功", new JsonObject());
    }

    /**
     * 某业务默认账户的明细：余额、缴存、每个余额一页，按年分组的记录
     */
    private JsonObject detail(JsonObject user, Map<String, String> params) {
        int type = Integer.parseInt(params.get("businessType"));
        JsonObject account = defaultAccount(user, type);
        JsonObject results = new JsonObject();
        results.addProperty("businessType", type);
        JsonArray list = new JsonArray();
        results.add("list", list);
        if (account == null) {
            return results;
        }
        JsonObject config = config(account.get("caddressCode").getAsString(), String.valueOf(type));
        results.addProperty("needYzm", config != null && config.get("needYzm").getAsBoolean());
        results.add("addressCode", account.get("caddressCode"));
        results.add("addressName", account.get("caddressName"));
        if (config != null && config.has("maintainflag")) {
            results.add("maintainflag", config.get("maintainflag"));
            results.add("maintainhint", config.get("maintainhint"));
        }
        for (JsonElement element : account.getAsJsonArray("balList")) {
            JsonObject balance = element.getAsJsonObject();
            JsonObject page = new JsonObject();
            page.add("title", balance.get("title"));
            page.add("head", balance.get("head"));
            page.add("crealname", account.get("crealName"));
            page.add("cstate", account.get("cstate"));
            page.add("caccount", account.get("caccount"));
            page.add("cworkunitname", account.get("cworkunitname"));
            page.add("cbalance", balance.get("cbalance"));
            page.add("cpay", account.get("cpay"));
            page.add("balUpdateDate", account.get("updatedate"));
            if (list.size() == 0 && account.has("balanceChanged")) {
                page.add("balanceChanged", account.get("balanceChanged"));
            }
            page.add("records", balance.get("records"));
            list.add(page);
        }
        return results;
    }

    /**
     * 中心维护时的恢复提醒：handle 为 add 或 delete，回复此后是否已设置（"1"/"0"）
     */
    private JsonObject remind(JsonObject user, Map<String, String> params) {
        JsonObject reminder = new JsonObject();
        reminder.add("mobile", user.get("mobile"));
        reminder.addProperty("addressCode", params.get("addressCode"));
        reminder.addProperty("businessType", params.get("businesstype"));
        JsonArray reminders = data.getAsJsonArray("reminders");
        reminders.remove(reminder);
        if ("add".equals(params.get("handle"))) {
            reminders.add(reminder);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty("desc", "add".equals(params.get("handle")) ? "提醒设置成功" : "提醒已取消");
        reply.addProperty("results", reminders.contains(reminder) ? "1" : "0");
        return reply;
    }

    // ---- 存储的状态 ----

    private JsonObject config(String addressCode, String businessType) {
        return data.getAsJsonObject("loginConfigs").getAsJsonObject(addressCode + "-" + businessType);
    }

    private static JsonArray loginInputs(JsonObject config, String clogintype) {
        for (JsonElement element : config.getAsJsonArray("config")) {
            if (element.getAsJsonObject().get("lparam").getAsString().equals(clogintype)) {
                return element.getAsJsonObject().getAsJsonArray("input");
            }
        }
        return new JsonArray();
    }

    /**
     * 中心里凭据（登录方式与各项）对得上的账户
     */
    private JsonObject centreAccount(String addressCode, String businessType, String clogintype, JsonObject fields) {
        for (JsonElement element : data.getAsJsonArray("centreAccounts")) {
            JsonObject centre = element.getAsJsonObject();
            if (!centre.get("addressCode").getAsString().equals(addressCode)
                    || !centre.get("businessType").getAsString().equals(businessType)) {
                continue;
            }
            for (JsonElement login : centre.getAsJsonArray("logins")) {
                JsonObject credentials = login.getAsJsonObject().deepCopy();
                if (credentials.remove("clogintype").getAsString().equals(clogintype) && credentials.equals(fields)) {
                    return centre;
                }
            }
        }
        return null;
    }

    private JsonObject binding(JsonObject user, String caccount, int type) {
        for (JsonElement element : data.getAsJsonArray("bindings")) {
            JsonObject binding = element.getAsJsonObject();
            if (binding.get("mobile").equals(user.get("mobile")) && binding.get("caccount").getAsString().equals(caccount)
                    && binding.get("businessType").getAsInt() == type) {
                return binding;
            }
        }
        return null;
    }

    private static JsonObject findAccount(JsonObject user, String caccount, int type) {
        for (JsonElement element : user.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("caccount").getAsString().equals(caccount) && account.get("businessType").getAsInt() == type) {
                return account;
            }
        }
        return null;
    }

    /**
     * 该业务的默认账户，没有标默认的取第一个
     */
    private static JsonObject defaultAccount(JsonObject user, int type) {
        JsonObject first = null;
        for (JsonElement element : user.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("businessType").getAsInt() == type) {
                if (account.get("isdefault").getAsInt() == 1) {
                    return account;
                }
                first = first == null ? account : first;
            }
        }
        return first;
    }

    private static void makeDefault(JsonObject user, JsonObject account) {
        for (JsonElement element : user.getAsJsonArray("accounts")) {
            JsonObject other = element.getAsJsonObject();
            if (other.get("businessType").equals(account.get("businessType"))) {
                other.addProperty("isdefault", other == account ? 1 : 0);
            }
        }
    }

    static double total(JsonObject account) {
        double total = 0;
        for (JsonElement balance : account.getAsJsonArray("balList")) {
            total += balance.getAsJsonObject().get("cbalance").getAsDouble();
        }
        return total;
    }

    private static int indexOf(JsonArray array, JsonElement element) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == element) {
                return i;
            }
        }
        return -1;
    }
}
