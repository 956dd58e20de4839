/*
 * Wraps one server reply. The JSON constructor reads code and desc with opt lookups and keeps the
 * whole object as the result. The no-argument form leaves code at 0 and desc and result null for
 * callers to fill. resultStr and updateTime are set only through setters.
 */
package com.lormevio.data;

import org.json.JSONObject;

/**
 * 服务器返回：{code, desc, results}。getResult() 为整个返回的 JSON，请求失败时为 null
 */
public class RequestMsg {
    private int code;
    private String desc;
    private JSONObject result;
    private String resultStr;
    private String updateTime;

    public RequestMsg() {
    }

    public RequestMsg(JSONObject root) {
        // optInt gives 0 when code is missing or not a number, and optString gives an empty string
        // for a missing desc.
        this.code = root.optInt("code");
        this.desc = root.optString("desc");
        this.result = root;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public JSONObject getResult() {
        return result;
    }

    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
