package com.lormevio.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * 应用后台替身的代缴（安心缴）接口：城市、按城市规则给出可缴项目与基数范围、计算金额与服务费、下单、支付页、
 * 缴存记录与订单详情。城市与规则在 seed.json 的 paymentCities（每个城市的 af 公积金、si 社保比例与基数范围、
 * 服务期限 periods），订单存在 paymentOrders。支付页由替身提供：付款或放弃后改订单状态，再转到应用给的成功或失败地址。
 */
final class PaymentRoutes {

    static final String PAY_PAGE = "/payment/pay.html";
    static final String PAY_ACTION = "/payment/pay.go";

    private final StandInServer server;
    private final JsonObject data;
    private final Supplier<LocalDate> today;

    PaymentRoutes(StandInServer server, JsonObject data, Supplier<LocalDate> today) {
        this.server = server;
        this.data = data;
        this.today = today;
    }

    /**
     * 按路径分发，不是代缴的接口为 null
     */
    JsonObject route(String path, Map<String, String> params) {
        if (path.equals("/payment/cities.go")) {
            JsonArray provinces = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("paymentCities")) {
                JsonObject province = new JsonObject();
                province.add("provinceName", element.getAsJsonObject().get("provinceName"));
                JsonArray cities = new JsonArray();
                for (JsonElement city : element.getAsJsonObject().getAsJsonArray("city")) {
                    JsonObject item = new JsonObject();
                    item.add("cityId", city.getAsJsonObject().get("cityId"));
                    item.add("cityName", city.getAsJsonObject().get("cityName"));
                    cities.add(item);
                }
                province.add("city", cities);
                provinces.add(province);
            }
            JsonObject reply = StandInServer.reply(1, "成功", new JsonObject());
            reply.add("results", provinces);
            return reply;
        }
        if (!path.startsWith("/payment/")) {
            return null;
        }
        JsonObject user = server.sessionUser(params);
        if (user == null) {
            return server.notLoggedIn(params);
        }
        switch (path) {
            case "/payment/basicInfo.go":
                return basicInfo(params.get("tocity"));
            case "/payment/amount.go":
                return amount(params);
            case "/payment/submit.go":
                return submit(user, params);
            case "/payment/records.go":
                return records(user, params);
            case "/payment/detail.go":
                JsonObject order = order(user, params.get("recordId"));
                return order == null ? StandInServer.reply(-1, "订单不存在", new JsonObject())
                        : StandInServer.reply(1, "成功", payable(order.deepCopy()));
            default:
                return null;
        }
    }

    /**
     * 支付页：订单号与应用给的成功、失败地址；付款或放弃都回到本服务器改订单状态
     */
    byte[] payPage(Map<String, String> params) {
        JsonObject order = orderByDocNo(params.get("docNo"));
        String back = "docNo=" + encode(params.get("docNo")) + "&succ=" + encode(params.get("succ")) + "&fail="
                + encode(params.get("fail"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>订单支付</title></head><body>"
                + (order == null ? "<p>订单不存在</p>" : "<p>订单号 " + order.get("DOCNO").getAsString() + "</p><p>应付 "
                + total(order) + " 元</p><a href=\"" + PAY_ACTION + "?result=succ&" + back + "\">确认支付</a> <a href=\""
                + PAY_ACTION + "?result=fail&" + back + "\">放弃支付</a>") + "</body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 支付页上的付款或放弃：改订单状态，返回应转到的地址（应用给的成功或失败地址）
     */
    String pay(Map<String, String> params) {
        JsonObject order = orderByDocNo(params.get("docNo"));
        boolean paid = "succ".equals(params.get("result"));
        if (order != null) {
            order.addProperty("CURRENTSTATUSNAME", paid ? "支付成功" : "支付失败");
        }
        return params.getOrDefault(paid ? "succ" : "fail", "");
    }

    /**
     * 缴存城市的可缴项目、基数范围、可起缴月份（本月与下月）与服务期限
     */
    private JsonObject basicInfo(String cityId) {
        JsonObject rule = rule(cityId);
        if (rule == null) {
            return StandInServer.reply(-1, "该城市暂未开通代缴", new JsonObject());
        }
        JsonObject results = new JsonObject();
        JsonObject userInfo = new JsonObject();
        String thisMonth = today.get().format(DateTimeFormatter.ofPattern("yyyy-MM"));
        String nextMonth = today.get().plusMonths(1).format(DateTimeFormatter.ofPattern("yyyy-MM"));
        for (String part : new String[]{"af", "si"}) {
            JsonObject kind = rule.getAsJsonObject(part);
            String upper = part.toUpperCase();
            results.addProperty("is" + upper + "Available", kind == null ? 0 : 1);
            if (kind != null) {
                results.add(part + "MinNumber", kind.get("min"));
                results.add(part + "MaxNumber", kind.get("max"));
                JsonArray months = new JsonArray();
                months.add(thisMonth);
                months.add(nextMonth);
                results.add(part + "AllowStartMonth", months);
                userInfo.add("af".equals(part) ? "paymentPeriodList" : "ssPaymentPeriodList", kind.get("periods").deepCopy());
            }
        }
        results.add("userInfo", userInfo);
        return StandInServer.reply(1, "成功", results);
    }

    private JsonObject amount(Map<String, String> params) {
        JsonObject rule = rule(params.get("tocity"));
        if (rule == null) {
            return StandInServer.reply(-1, "该城市暂未开通代缴", new JsonObject());
        }
        try {
            double[] amountAndFee = compute(rule, params);
            JsonObject results = new JsonObject();
            results.addProperty("amount", String.format("%.2f", amountAndFee[0]));
            results.addProperty("fee", String.format("%.2f", amountAndFee[1]));
            return StandInServer.reply(1, "成功", results);
        } catch (IllegalArgumentException e) {
            return StandInServer.reply(-1, e.getMessage(), new JsonObject());
        }
    }

    /**
     * 金额 = 基数 × 该项比例（社保按户籍城镇 1、农村 2 取比例）× 月数；服务费 = 所选服务期限的费用，两项分别算后相加
     */
    private static double[] compute(JsonObject rule, Map<String, String> params) {
        double amount = 0;
        double fee = 0;
        for (String part : new String[]{"af", "si"}) {
            String upper = "af".equals(part) ? "Af" : "Si";
            if (!"1".equals(params.get("isPay" + upper))) {
                continue;
            }
            JsonObject kind = rule.getAsJsonObject(part);
            if (kind == null) {
                throw new IllegalArgumentException("该城市暂不支持" + ("af".equals(part) ? "公积金" : "社保") + "代缴");
            }
            double base = Double.parseDouble(params.getOrDefault(part + "BaseNumber", "0"));
            if (base < kind.get("min").getAsDouble() || base > kind.get("max").getAsDouble()) {
                throw new IllegalArgumentException("缴存基数应在" + kind.get("min").getAsInt() + "-"
                        + kind.get("max").getAsInt() + "之间");
            }
            int months = Integer.parseInt(params.getOrDefault(part + "ExcuteMonths", "0"));
            JsonObject period = null;
            for (JsonElement element : kind.getAsJsonArray("periods")) {
                if (element.getAsJsonObject().get("duration").getAsInt() == months) {
                    period = element.getAsJsonObject();
                }
            }
            if (period == null) {
                throw new IllegalArgumentException("没有该服务期限");
            }
            String rate = "si".equals(part) && "2".equals(params.get("regResidenceProperty")) ? "ruralRate" : "rate";
            amount += base * kind.get(rate).getAsDouble() * months;
            fee += period.get("serviceFee").getAsDouble();
        }
        if (amount <= 0) {
            throw new IllegalArgumentException("请选择代缴项目");
        }
        return new double[]{amount, fee};
    }

    /**
     * 下单：按规则重算金额与服务费，须与提交的一致；订单待支付，回复支付页地址与订单号
     */
    private JsonObject submit(JsonObject user, Map<String, String> params) {
        JsonObject rule = rule(params.get("tocity"));
        double[] amountAndFee;
        try {
            amountAndFee = compute(rule == null ? new JsonObject() : rule, params);
        } catch (IllegalArgumentException | NullPointerException e) {
            return StandInServer.reply(-1, "订单信息有误", new JsonObject());
        }
        if (!String.format("%.2f", amountAndFee[0]).equals(params.get("amount"))
                || !String.format("%.2f", amountAndFee[1]).equals(params.get("fee"))) {
            return StandInServer.reply(-1, "金额已变化，请重新计算", new JsonObject());
        }
        JsonArray orders = data.getAsJsonArray("paymentOrders");
        JsonObject order = new JsonObject();
        String recordId = String.valueOf(100 + orders.size() + 1);
        order.addProperty("RECORDID", recordId);
        order.addProperty("DOCNO", "QQXB" + today.get().format(DateTimeFormatter.BASIC_ISO_DATE) + recordId);
        order.add("MOBILE", user.get("mobile"));
        order.addProperty("ADDDATE", today.get().toString());
        for (String[] field : new String[][]{{"PERSONALNAME", "personalName"}, {"PERSONALIDCARDNO", "personalIdCardNo"},
                {"PERSONALMOBILE", "personalMobile"}, {"PERSONALCOMPANY", "personalCompany"},
                {"REGRESIDENCECITYNAME", "regResidenceCityName"}, {"REGRESIDENCEPROPERTY", "regResidenceProperty"},
                {"TOCITYNAME", "tocityName"}, {"ISPAYSI", "isPaySi"}, {"SIBASENUMBER", "siBaseNumber"},
                {"SISTARTMONTY", "siStartMonty"}, {"SIEXCUTEMONTHS", "siExcuteMonths"}, {"ISPAYAF", "isPayAf"},
                {"AFBASENUMBER", "afBaseNumber"}, {"AFSTARTMONTY", "afStartMonty"}, {"AFEXCUTEMONTHS", "afExcuteMonths"},
                {"AMOUNT", "amount"}, {"FEE", "fee"}}) {
            order.addProperty(field[0], params.getOrDefault(field[1], ""));
        }
        order.addProperty("CURRENTSTATUSNAME", "待支付");
        orders.add(order);
        JsonObject results = new JsonObject();
        results.addProperty("payPageUrl", server.baseUrl() + PAY_PAGE);
        results.add("docNo", order.get("DOCNO"));
        results.addProperty("notify", server.baseUrl() + "/payment/notify.go");
        results.addProperty("recordId", recordId);
        return StandInServer.reply(1, "下单成功", results);
    }

    /**
     * 该用户的缴存记录，新的在前，按 pn/ps 分页
     */
    private JsonObject records(JsonObject user, Map<String, String> params) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("paymentOrders")) {
            if (element.getAsJsonObject().get("MOBILE").equals(user.get("mobile"))) {
                own.add(0, element.getAsJsonObject());
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject order : StandInServer.page(own, params)) {
            JsonObject row = new JsonObject();
            for (String field : new String[]{"RECORDID", "AMOUNT", "ADDDATE", "CURRENTSTATUSNAME"}) {
                row.add(field, order.get(field));
            }
            row.addProperty("ISPAYSI", order.get("ISPAYSI").getAsInt());
            row.addProperty("ISPAYAF", order.get("ISPAYAF").getAsInt());
            page.add(row);
        }
        JsonObject results = new JsonObject();
        results.add("data", page);
        results.add("page", StandInServer.pageInfo(own.size(), params));
        return StandInServer.reply(1, "成功", results);
    }

    /**
     * 订单带上本服务器的支付页与通知地址
     */
    private JsonObject payable(JsonObject order) {
        order.addProperty("PAYPAGEURL", server.baseUrl() + PAY_PAGE);
        order.addProperty("NOTIFY", server.baseUrl() + "/payment/notify.go");
        return order;
    }

    private JsonObject rule(String cityId) {
        for (JsonElement province : data.getAsJsonArray("paymentCities")) {
            for (JsonElement city : province.getAsJsonObject().getAsJsonArray("city")) {
                if (city.getAsJsonObject().get("cityId").getAsString().equals(cityId)) {
                    return city.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject order(JsonObject user, String recordId) {
        for (JsonElement element : data.getAsJsonArray("paymentOrders")) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("RECORDID").getAsString().equals(recordId) && order.get("MOBILE").equals(user.get("mobile"))) {
                return order;
            }
        }
        return null;
    }

    private JsonObject orderByDocNo(String docNo) {
        for (JsonElement element : data.getAsJsonArray("paymentOrders")) {
            if (element.getAsJsonObject().get("DOCNO").getAsString().equals(docNo)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String total(JsonObject order) {
        return String.format("%.2f", order.get("AMOUNT").getAsDouble() + order.get("FEE").getAsDouble());
    }

    private static String encode(String value) {
        return java.net.URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
