/*
 * Collects startup settings from up to three JSON sections: app upgrade fields, service config and
 * advertising config. Each section is loaded by its own method. Each loader ignores a null section
 * and leaves earlier values in place, so the loaders can run in any order and a missing section
 * keeps the defaults. Entry, banner and advertising lists are kept as raw JSON strings next to
 * integer versions.
 */
package com.lormevio.data;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 启动配置：app 升级信息，config 客服地址、首页入口与 banner，activityConfig 活动广告
 */
public class UpgradInfo implements Serializable {
    private String mAppVersion;
    private String mContent;
    //1 强制升级
    private int mType;
    private String mUpgradeUrl;

    /**
     * Public and without an accessor, unlike the other fields; fromConfigJson writes it directly.
     */
    public String mChatUrl;
    private int mMsgControl;
    private int mEntryVersion;
    private String mEntryList;
    private int mBannerVersion;
    private String mBannerList;

    private int mAdvertisingVersion;
    private String mAdvertisingList;
    private int mAdvertisingDisplay;

    /**
     * Missing keys become empty strings or 0, so an absent type reads as 0 rather than a forced
     * upgrade.
     */
    public void fromJson(JSONObject app) {
        if (app != null) {
            setmAppVersion(app.optString("appVersion"));
            setmContent(app.optString("content"));
            setmType(app.optInt("type"));
            setmUpgradeUrl(app.optString("upgradeUrl"));
        }
    }

    /**
     * A non-null config overwrites all six fields. Keys it lacks become empty strings or 0, so a
     * partial config clears the values it omits.
     */
    public void fromConfigJson(JSONObject config) {
        if (config != null) {
            mChatUrl = config.optString("chatUrl");
            mMsgControl = config.optInt("msgControl");
            mEntryVersion = config.optInt("entryVersion");
            mEntryList = config.optString("entryList");
            mBannerVersion = config.optInt("bannerVersion");
            mBannerList = config.optString("bannerList");
        }
    }

    /**
     * Same overwrite rule for the advertising section. Its list stays an unparsed string.
     */
    public void fromAdvertisingJson(JSONObject activityConfig) {
        if (activityConfig != null) {
            mAdvertisingVersion = activityConfig.optInt("advertisingVersion");
            mAdvertisingList = activityConfig.optString("advertisingList");
            mAdvertisingDisplay = activityConfig.optInt("advertisingDisplay");
        }
    }

    public String getmAppVersion() {
        return mAppVersion;
    }

    public void setmAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getmUpgradeUrl() {
        return mUpgradeUrl;
    }

    public void setmUpgradeUrl(String mUpgradeUrl) {
        this.mUpgradeUrl = mUpgradeUrl;
    }

    public int getmMsgControl() {
        return mMsgControl;
    }

    public int getmEntryVersion() {
        return mEntryVersion;
    }

    public String getmEntryList() {
        return mEntryList;
    }

    public int getmBannerVersion() {
        return mBannerVersion;
    }

    public String getmBannerList() {
        return mBannerList;
    }

    public int getmAdvertisingVersion() {
        return mAdvertisingVersion;
    }

    public String getmAdvertisingList() {
        return mAdvertisingList;
    }

    public int getmAdvertisingDisplay() {
        return mAdvertisingDisplay;
    }
}
