/*
 * Describes a home-screen entry: its kind, login requirement, title, image, target and platform
 * parameters. Only kind, title, target and the Android parameter have setters. That lets
 * AddAccountActivity build an entry by hand from an error-guide button and pass it to the entry
 * launcher.
 */
package com.lormevio.data;

/**
 * 首页入口项：type 0 网页，1 页面，2 电话；logincheck 1 需要登录
 */
public class GjjHomeEntryItemData {
    private int type;
    private int logincheck;
    private String title;
    private String img;
    private String target;
    /**
     * Android-specific parameter, set and read separately from param.
     */
    private String android_param;
    private String param;
    private String minSupportVersion;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLogincheck() {
        return logincheck;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getAndroid_param() {
        return android_param;
    }

    public void setAndroid_param(String android_param) {
        this.android_param = android_param;
    }
}
