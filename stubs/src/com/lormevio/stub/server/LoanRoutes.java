package com.lormevio.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用后台替身的贷款接口：贷款指南、产品（贷款页）、申请额度与利率、申请单的各步（实名、银行卡、详细资料、通话详单验证）、
 * 我的贷款、订单详情，以及银行、地区列表。
 * 产品、银行、地区、指南、运营商服务密码在 seed.json（loanProducts、banks、bankAreas、measures、carrierPasswords），
 * 申请单存在 loanApplications：步骤 step（0 实名，1 银行卡，2/3 详细资料，4 已提交）、订单状态 istate 与各步提交的资料。
 */
final class LoanRoutes {

    static final String LOAN_PAGE = "/loan/page.html";

    private final StandInServer server;
    private final JsonObject data;
    private final Codes codes;

    LoanRoutes(StandInServer server, JsonObject data, Codes codes) {
        this.server = server;
        this.data = data;
        this.codes = codes;
    }

    /**
     * 按路径分发，不是贷款的接口为 null
     */
    JsonObject route(String path, Map<String, String> params, Map<String, byte[]> files) {
        switch (path) {
            case "/gjj/measures.go":
                JsonObject measures = new JsonObject();
                measures.add("data", data.getAsJsonObject("measures").get(params.getOrDefault("measuresType", "")));
                return StandInServer.reply(1, "成功", measures);
            case "/loan/banks.go":
                JsonObject banks = new JsonObject();
                banks.add("banks", data.get("banks").deepCopy());
                return StandInServer.reply(1, "成功", banks);
            case "/loan/bankAreas.go":
                JsonObject areas = new JsonObject();
                areas.add("areas", data.get("bankAreas").deepCopy());
                return StandInServer.reply(1, "成功", areas);
            case "/loan/rate.go":
                return params.containsKey("loanProductId") ? monthRates(params.get("loanProductId")) : null;
            default:
                break;
        }
        if (!path.startsWith("/loan/") || path.equals("/loan/calc.go")) {
            return null;
        }
        JsonObject user = server.sessionUser(params);
        if (user == null) {
            return server.notLoggedIn(params);
        }
        if (path.equals("/loan/incompleteOrder.go")) {
            return incompleteOrder(user);
        } else if (path.equals("/loan/applyInfo.go")) {
            return applyInfo(user, params.get("cloanproid"));
        } else if (path.equals("/loan/apply.go")) {
            return apply(user, params);
        } else if (path.equals("/loan/orderList.go")) {
            return orderList(user);
        }
        JsonObject application = application(user, params.get("applyId"));
        if (application == null) {
            return StandInServer.reply(-1, "申请不存在", new JsonObject());
        }
        switch (path) {
            case "/loan/realName.go":
            case "/loan/orderState.go":
                JsonObject results = new JsonObject();
                results.add("crealName", application.get("crealName"));
                results.addProperty("istate", application.get("step").getAsString());
                return StandInServer.reply(1, "成功", results);
            case "/loan/uploadImage.go":
                if (!files.containsKey("file")) {
                    return StandInServer.reply(-1, "请选择图片", new JsonObject());
                }
                application.getAsJsonObject("images").addProperty(params.getOrDefault("itype", ""),
                        files.get("file").length);
                return StandInServer.reply(1, "上传成功", new JsonObject());
            case "/loan/submit.go":
            case "/loan/detailInfo.go":
                return submitStep(user, application, params);
            case "/loan/submitApplyId.go":
            case "/loan/applySubmit.go":
                application.addProperty("step", 4);
                application.addProperty("istate", 1);
                return StandInServer.reply(1, "提交成功，请等待审核", new JsonObject());
            case "/loan/callDetail.go":
                return callDetail(user, application);
            case "/loan/callSmsCode.go":
                if ("4".equals(params.get("itype"))) {
                    codes.sendSms(user.get("mobile").getAsString(), "通话详单");
                } else {
                    codes.captcha("call:" + application.get("applyId").getAsString());
                }
                return StandInServer.reply(1, "验证码已发送", new JsonObject());
            case "/loan/callSubmit.go":
                return callSubmit(user, application, params);
            case "/loan/callVerify.go":
                if (!application.getAsJsonObject("call").has("verified")) {
                    return StandInServer.reply(-1, "请先提交服务密码", new JsonObject());
                }
                return StandInServer.reply(1, "验证通过", new JsonObject());
            case "/loan/orderDetail.go":
                return StandInServer.reply(1, "成功", orderDetail(application));
            default:
                return null;
        }
    }

    /**
     * 贷款页：列出各产品，点“申请”时按页面的约定调用应用的 FundAndroid.callAndroidWithEnvent（btnPage 为 "1"）
     */
    byte[] loanPage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>贷款</title>"
                + "</head><body><h3>公积金贷款产品</h3><ul>");
        for (JsonElement element : data.getAsJsonArray("loanProducts")) {
            JsonObject product = element.getAsJsonObject();
            String id = product.get("cloanProId").getAsString();
            String name = product.get("cloanProName").getAsString();
            html.append("<li data-product=\"").append(id).append("\">").append(name).append(" 月利率")
                    .append(product.get("crate").getAsString())
                    .append(" <button onclick=\"FundAndroid.callAndroidWithEnvent('loan_apply','1','")
                    .append(id).append("','").append(name).append("','0')\">申请</button></li>");
        }
        return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private JsonObject monthRates(String productId) {
        JsonObject product = product(productId);
        if (product == null) {
            return StandInServer.reply(-1, "产品不存在", new JsonObject());
        }
        JsonObject results = new JsonObject();
        results.add("monthRate", product.get("monthRate").deepCopy());
        return StandInServer.reply(1, "成功", results);
    }

    /**
     * 最新一笔还没提交的申请
     */
    private JsonObject incompleteOrder(JsonObject user) {
        JsonObject latest = null;
        for (JsonObject application : applications(user)) {
            if (application.get("step").getAsInt() < 4) {
                latest = application;
            }
        }
        if (latest == null) {
            return StandInServer.reply(0, "没有未完成的申请", new JsonObject());
        }
        JsonObject results = new JsonObject();
        results.add("capplyId", latest.get("applyId"));
        results.addProperty("istate", latest.get("step").getAsString());
        results.addProperty("ccallCid", "");
        return StandInServer.reply(1, "成功", results);
    }

    /**
     * 申请额度：以默认公积金账户为准，没有为 -5006；账户数据旧于中心的为 -5004（先更新）；
     * 最高额度为余额的一半（按百元取整），不超过产品上限
     */
    private JsonObject applyInfo(JsonObject user, String productId) {
        JsonObject product = product(productId);
        if (product == null) {
            return StandInServer.reply(-1, "产品不存在", new JsonObject());
        }
        JsonObject account = fundAccount(user);
        if (account == null) {
            return StandInServer.reply(-5006, "您还没有绑定公积金账户，请先添加", new JsonObject());
        }
        if (outdated(account)) {
            return StandInServer.reply(-5004, "您的公积金数据不是最新的，请先更新账户", new JsonObject());
        }
        JsonObject results = new JsonObject();
        results.add("crealname", account.get("crealName"));
        results.add("caccount", account.get("caccount"));
        results.addProperty("loanMaxAmount", maxAmount(product, account));
        results.add("loanMinAmount", product.get("loanMinAmount"));
        results.add("addressCode", account.get("caddressCode"));
        results.add("caddressname", account.get("caddressName"));
        results.addProperty("cloanproid", productId);
        return StandInServer.reply(1, "成功", results);
    }

    /**
     * 新建申请：金额须为 100 的整数倍且在额度内，期数须是产品提供的
     */
    private JsonObject apply(JsonObject user, Map<String, String> params) {
        JsonObject product = product(params.get("cloanproid"));
        JsonObject account = fundAccount(user);
        if (product == null || account == null) {
            return StandInServer.reply(-1, "申请信息不完整", new JsonObject());
        }
        int money = Integer.parseInt(params.getOrDefault("imoney", "0"));
        if (money % 100 != 0 || money < product.get("loanMinAmount").getAsInt() || money > maxAmount(product, account)) {
            return StandInServer.reply(-1, "借款金额不在可借额度内", new JsonObject());
        }
        JsonObject application = new JsonObject();
        application.addProperty("applyId", "A" + (data.getAsJsonArray("loanApplications").size() + 1001));
        application.add("mobile", user.get("mobile"));
        application.add("cloanproid", product.get("cloanProId"));
        application.add("cloanProName", product.get("cloanProName"));
        application.add("caccount", account.get("caccount"));
        application.add("crealName", account.get("crealName"));
        application.addProperty("imoney", String.valueOf(money));
        application.addProperty("iperiod", Integer.parseInt(params.getOrDefault("iperiod", "0")));
        application.addProperty("iperiodmoney", params.getOrDefault("iperiodmoney", ""));
        application.addProperty("step", 0);
        application.addProperty("istate", 0);
        application.add("images", new JsonObject());
        application.add("call", new JsonObject());
        data.getAsJsonArray("loanApplications").add(application);
        JsonObject results = new JsonObject();
        results.add("applyId", application.get("applyId"));
        return StandInServer.reply(1, "申请已创建", results);
    }

    /**
     * 申请的一步：itype 1 实名（三张照片都已上传），5 银行卡发短信（已绑过的卡为 0），2 银行卡，3 详细资料
     */
    private JsonObject submitStep(JsonObject user, JsonObject application, Map<String, String> params) {
        String type = params.getOrDefault("itype", "");
        switch (type) {
            case "1":
                if (application.getAsJsonObject("images").size() < 3) {
                    return StandInServer.reply(-1, "请上传身份证正反面和手持身份证照片", new JsonObject());
                }
                application.addProperty("crealName", params.get("crealName"));
                application.addProperty("cidCard", params.get("cidCard"));
                return advance(application, 1);
            case "5":
                if (boundCard(user, params.get("cbankCard")) != null) {
                    return StandInServer.reply(0, "该卡已绑定", new JsonObject());
                }
                codes.sendSms(params.getOrDefault("ccardMobile", ""), "银行卡验证");
                return StandInServer.reply(1, "验证码已发送至银行预留手机", new JsonObject());
            case "2":
                if (boundCard(user, params.get("cbankCard")) == null) {
                    if (!codes.checkSms(params.getOrDefault("ccardMobile", ""), params.get("ccardYzm"))) {
                        return StandInServer.reply(-1, "验证码错误", new JsonObject());
                    }
                    JsonObject card = new JsonObject();
                    card.add("mobile", user.get("mobile"));
                    for (String field : new String[]{"cbankCode", "cbankName", "cprovince", "ccityName", "ccardMobile",
                            "cbankCard"}) {
                        card.addProperty(field, params.get(field));
                    }
                    data.getAsJsonArray("bankCards").add(card);
                }
                application.addProperty("cbankCard", params.get("cbankCard"));
                return advance(application, 2);
            case "3":
                JsonObject details = new JsonObject();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    details.addProperty(param.getKey(), param.getValue());
                }
                application.add("details", details);
                return advance(application, 3);
            default:
                return StandInServer.reply(-1, "未知的提交类型", new JsonObject());
        }
    }

    private static JsonObject advance(JsonObject application, int step) {
        application.addProperty("step", Math.max(step, application.get("step").getAsInt()));
        return StandInServer.reply(1, "提交成功", new JsonObject());
    }

    /**
     * 通话详单：直接的 JSON（不在 results 里），code 0 为成功；需要短信和图片验证码
     */
    private JsonObject callDetail(JsonObject user, JsonObject application) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("desc", "成功");
        reply.add("mobileNo", user.get("mobile"));
        reply.addProperty("verifyCode", 1);
        reply.addProperty("picCode", 1);
        reply.add("cid", application.get("applyId"));
        reply.add("cuid", user.get("appId"));
        reply.add("cidCard", application.get("cidCard"));
        return reply;
    }

    /**
     * 提交运营商服务密码与验证码：都对才算验证过（code 0）
     */
    private JsonObject callSubmit(JsonObject user, JsonObject application, Map<String, String> params) {
        String mobile = user.get("mobile").getAsString();
        JsonElement password = data.getAsJsonObject("carrierPasswords").get(mobile);
        JsonObject reply = new JsonObject();
        if (password == null || !password.getAsString().equals(params.get("mobilePwd"))) {
            reply.addProperty("code", -1);
            reply.addProperty("desc", "服务密码错误");
        } else if (!codes.checkSms(mobile, params.get("verifyCode"))
                || !codes.checkCaptcha("call:" + application.get("applyId").getAsString(), params.get("picCode"))) {
            reply.addProperty("code", -1);
            reply.addProperty("desc", "验证码错误");
        } else {
            application.getAsJsonObject("call").addProperty("verified", true);
            reply.addProperty("code", 0);
            reply.addProperty("desc", "服务密码验证通过");
            reply.add("mobileNo", user.get("mobile"));
            reply.addProperty("verifyCode", 1);
            reply.addProperty("picCode", 1);
        }
        return reply;
    }

    private JsonObject orderList(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject application : applications(user)) {
            JsonObject order = new JsonObject();
            order.add("capplyid", application.get("applyId"));
            order.add("cloanProName", application.get("cloanProName"));
            order.add("imoney", application.get("imoney"));
            order.add("iperiod", application.get("iperiod"));
            order.add("iperiodmoney", application.get("iperiodmoney"));
            order.add("istate", application.get("istate"));
            order.addProperty("cuid", user.get("appId").getAsString());
            order.add("loanid", application.get("applyId"));
            order.add("loanorderid", application.get("applyId"));
            list.add(order);
        }
        JsonObject results = new JsonObject();
        results.add("list", list);
        return StandInServer.reply(1, "成功", results);
    }

    /**
     * 订单详情：放款成功（9）的订单按等额本息算出还款计划，到期的各期已还
     */
    private JsonObject orderDetail(JsonObject application) {
        JsonObject detail = new JsonObject();
        detail.add("istate", application.get("istate"));
        detail.add("iperiod", application.get("iperiod"));
        detail.add("imoney", application.get("imoney"));
        detail.add("iperiodmoney", application.get("iperiodmoney"));
        detail.add("cloanProName", application.get("cloanProName"));
        detail.addProperty("repayTypeDes", "等额本息");
        JsonObject product = product(application.get("cloanproid").getAsString());
        double monthRate = rate(product, application.get("iperiod").getAsInt());
        detail.addProperty("borrowerLoanRate", String.format("%.4f", monthRate * 100 / 30 * 100));
        if (application.get("istate").getAsInt() != 9) {
            return detail;
        }
        double principal = application.get("imoney").getAsDouble();
        int periods = application.get("iperiod").getAsInt();
        double payment = principal * monthRate * Math.pow(1 + monthRate, periods) / (Math.pow(1 + monthRate, periods) - 1);
        LocalDate lent = LocalDate.parse(application.get("lentDate").getAsString());
        double left = principal;
        double repaidPrincipal = 0;
        double repaidInterest = 0;
        String next = "";
        JsonArray plan = new JsonArray();
        for (int period = 1; period <= periods; period++) {
            LocalDate due = lent.plusMonths(period);
            double interest = left * monthRate;
            left -= payment - interest;
            JsonObject item = new JsonObject();
            item.addProperty("period", period);
            item.addProperty("planTotalPay", String.format("%.2f", payment));
            item.addProperty("planRepayDate", due.toString());
            if (!due.isAfter(LocalDate.now())) {
                item.addProperty("status", 2);
                item.addProperty("realTotalPay", String.format("%.2f", payment));
                item.addProperty("realRepayDate", due.toString());
                repaidPrincipal += payment - interest;
                repaidInterest += interest;
            } else {
                item.addProperty("status", 1);
                next = next.isEmpty() ? due.toString() : next;
            }
            plan.add(item);
        }
        detail.addProperty("totalPayInterest", String.format("%.2f", payment * periods - principal));
        detail.addProperty("repayDate", next);
        detail.addProperty("repayedPrincipal", String.format("%.2f", repaidPrincipal));
        detail.addProperty("repayedInterest", String.format("%.2f", repaidInterest));
        detail.add("repayPlanItems", plan);
        return detail;
    }

    // ---- 存储的状态 ----

    private JsonObject product(String productId) {
        for (JsonElement element : data.getAsJsonArray("loanProducts")) {
            if (element.getAsJsonObject().get("cloanProId").getAsString().equals(productId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static double rate(JsonObject product, int period) {
        for (JsonElement element : product.getAsJsonArray("monthRate")) {
            if (element.getAsJsonObject().get("period").getAsInt() == period) {
                return element.getAsJsonObject().get("rate").getAsDouble();
            }
        }
        return 0;
    }

    private static double maxAmount(JsonObject product, JsonObject account) {
        double byBalance = Math.floor(AccountRoutes.total(account) / 2 / 100) * 100;
        return Math.min(byBalance, product.get("loanMaxAmount").getAsDouble());
    }

    /**
     * 用户的默认公积金账户
     */
    private static JsonObject fundAccount(JsonObject user) {
        JsonObject first = null;
        for (JsonElement element : user.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("businessType").getAsInt() == 0) {
                if (account.get("isdefault").getAsInt() == 1) {
                    return account;
                }
                first = first == null ? account : first;
            }
        }
        return first;
    }

    /**
     * 用户存的账户数据比中心的旧
     */
    private boolean outdated(JsonObject account) {
        for (JsonElement element : data.getAsJsonArray("centreAccounts")) {
            JsonObject centre = element.getAsJsonObject().getAsJsonObject("account");
            if (centre.get("caccount").equals(account.get("caccount"))) {
                return LocalDate.parse(centre.get("updatedate").getAsString())
                        .isAfter(LocalDate.parse(account.get("updatedate").getAsString()));
            }
        }
        return false;
    }

    private JsonObject boundCard(JsonObject user, String cardNo) {
        for (JsonElement element : data.getAsJsonArray("bankCards")) {
            JsonObject card = element.getAsJsonObject();
            if (card.get("mobile").equals(user.get("mobile")) && card.get("cbankCard").getAsString().equals(cardNo)) {
                return card;
            }
        }
        return null;
    }

    private List<JsonObject> applications(JsonObject user) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("loanApplications")) {
            if (element.getAsJsonObject().get("mobile").equals(user.get("mobile"))) {
                own.add(element.getAsJsonObject());
            }
        }
        return own;
    }

    private JsonObject application(JsonObject user, String applyId) {
        for (JsonObject application : applications(user)) {
            if (application.get("applyId").getAsString().equals(applyId)) {
                return application;
            }
        }
        return null;
    }
}
