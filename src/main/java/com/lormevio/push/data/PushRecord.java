/*
 * Holds one push message decoded from JSON by fromJson, with getters and a toString for logging.
 */
package com.lormevio.push.data;

import org.json.JSONObject;

/**
 * 厂商推送的一条消息：type 0 打开网页 target，其他按 intent 打开 target
 */
public class PushRecord {
    private int pushid;
    private String title;
    private String desc;
    private int type;
    private String target;

    public int getPushid() {
        return pushid;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    /**
     * optInt and optString default missing keys to 0 and to the empty string; a null json leaves
     * every field unchanged.
     */
    public void fromJson(JSONObject json) {
        if (json != null) {
            pushid = json.optInt("pushid");
            title = json.optString("title");
            desc = json.optString("desc");
            type = json.optInt("type");
            target = json.optString("target");
        }
    }

    @Override
    public String toString() {
        return "PushRecord{" +
                "pushid=" + pushid +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", type=" + type +
                ", target='" + target + '\'' +
                '}';
    }
}
