/*
 * Holder for a push message's date, text, title, type and target. The class only carries these
 * values; it contains no logic for acting on type or target.
 */
package com.lormevio.data;

/**
 * 推送消息：type 0 打开网页，其他打开 target 所指页面
 */
public class PushMessageData {
    private String pushdate;
    private String content;
    private int type;
    private String title;
    private String target;

    public String getPushdate() {
        return pushdate;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTarget() {
        return target;
    }
}
