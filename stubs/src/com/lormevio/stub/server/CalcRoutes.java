package com.lormevio.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

/**
 * 应用后台替身的计算器接口：房贷利率、个税计算器的城市费率、公积金贷款额度测算。
 * 状态是 StandInServer 的同一份内存数据（seed.json 的 loanRates、taxCities、loanCalcRules，提交的测算存入 loanCalcs）。
 */
final class CalcRoutes {

    private final JsonObject data;

    CalcRoutes(JsonObject data) {
        this.data = data;
    }

    /**
     * 按路径分发，不是计算器的接口为 null
     */
    JsonObject route(String path, Map<String, String> params) {
        switch (path) {
            case "/loan/rate.go":
                JsonObject rates = data.getAsJsonObject("loanRates");
                return rates == null ? StandInServer.reply(-1, "暂无利率信息", new JsonObject())
                        : StandInServer.reply(1, "成功", rates.deepCopy());
            case "/calc/taxCities.go":
                JsonObject results = new JsonObject();
                results.add("cities", data.get("taxCities").deepCopy());
                return StandInServer.reply(1, "成功", results);
            case "/loan/calc.go":
                return loanCalc(params);
            default:
                return null;
        }
    }

    /**
     * 公积金贷款额度测算：按当前城市（addressCode）存储的规则，由提交的各项算出可贷额度（万元），
     * 本人未满足连续缴存等条件时为 "0"。额度 = min(缴存依据之和 × 倍数, 单身/家庭上限, 房款 × 首套/二套比例)
     */
    private JsonObject loanCalc(Map<String, String> params) {
        String city = params.getOrDefault("addressCode", "");
        JsonObject rules = data.getAsJsonObject("loanCalcRules");
        JsonObject rule = rules == null ? null : rules.getAsJsonObject(city);
        if (rule == null) {
            return StandInServer.reply(-1, "该城市暂无贷款测算规则", new JsonObject());
        }
        boolean married = "1".equals(params.get("hasmarried"));
        double amount = 0;
        if (meets(rule.getAsJsonArray("required"), params)) {
            amount = sum(rule.getAsJsonArray("basis"), params);
            if (married && meets(rule.getAsJsonArray("spouseRequired"), params)) {
                amount += sum(rule.getAsJsonArray("spouseBasis"), params);
            }
            amount *= rule.get("multiple").getAsDouble();
            amount = Math.min(amount, rule.get(married ? "capFamily" : "capSingle").getAsDouble());
            double ratio = rule.get("1".equals(params.get("houseType")) ? "secondHouseRatio" : "firstHouseRatio")
                    .getAsDouble();
            amount = Math.min(amount, number(params.get("fund")) * ratio);
        }
        String loanMoney = BigDecimal.valueOf(amount / 10000).setScale(2, RoundingMode.DOWN)
                .stripTrailingZeros().toPlainString();

        JsonObject stored = new JsonObject();
        for (Map.Entry<String, String> param : params.entrySet()) {
            stored.addProperty(param.getKey(), param.getValue());
        }
        stored.addProperty("loanMoney", loanMoney);
        data.getAsJsonArray("loanCalcs").add(stored);

        JsonObject results = new JsonObject();
        results.addProperty("loanMoney", loanMoney);
        return StandInServer.reply(1, "成功", results);
    }

    private static boolean meets(JsonArray keys, Map<String, String> params) {
        for (JsonElement key : keys) {
            if (params.containsKey(key.getAsString()) && !"1".equals(params.get(key.getAsString()))) {
                return false;
            }
        }
        return true;
    }

    private static double sum(JsonArray keys, Map<String, String> params) {
        double sum = 0;
        for (JsonElement key : keys) {
            sum += number(params.get(key.getAsString()));
        }
        return sum;
    }

    private static double number(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
