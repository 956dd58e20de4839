/*
 * Holds the app, user and device descriptors attached to every uploaded statistics payload. The
 * Builder collects caller-supplied values. build fills each empty field from the device, using
 * Build constants, display metrics, and YYUtil for device id, network type and last location, then
 * hands the values to the private constructor. fromJson restores an instance from stored JSON.
 * DCData.toJson writes these fields back out, so the key names here, in fromJson and in toJson
 * must stay in step.
 */
package com.belnorex.yystat.model;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.belnorex.yystat.YYUtil;

import java.io.Serializable;

import org.json.JSONObject;

public final class BaseData implements Serializable {
    public String         appVersion;

    public String          userId;
    public String         userName;

    // 开发者为自己的数据源创造的appKey
    public String          appKey;
    // app名字
    String                 appName;
    // app来源
    String                 appSource;
    // app安装包来源，不传则默认为appSource
    String                 appInstallPkgSource;
    // app渠道
    String                 appChannel;
    String                 deviceId;
    /**
     * deviceType is always 0: both constructors set it and, being final, nothing else can.
     */
    private final int      deviceType;
    String                 deviceOs;
    String                 deviceModel;
    // 手机型号，如：iPhone 4S
    String                 deviceBrand;
    // 手机品牌，如：SumSung
    String                 deviceRes;
    // 分辨率，800*600
    String                 appNetWork;
    // 联网方式，如：WIFI
    String                 appGps;
    //GPS坐标，如：131,36


    private BaseData() {
        // Used only by fromJson, which fills every other field afterwards.
        deviceType = 0;
    }

    private BaseData(Builder builder) {
        deviceType = 0;
        this.appKey = builder.appKey;
        this.appVersion = builder.appVersion;
        this.appName = builder.appName;

        this.appSource = builder.appSource;
        this.appInstallPkgSource = builder.appInstallPkgSource;
        this.appChannel = builder.appChannel;

        this.userId = builder.userId;
        this.userName = builder.userName;

        this.deviceId = builder.deviceId;
        this.deviceOs = builder.deviceOs;
        this.deviceModel = builder.deviceModel;
        this.deviceBrand = builder.deviceBrand;

        this.deviceRes = builder.deviceRes;
        this.appNetWork = builder.appNetWork;
        this.appGps = builder.appGps;
    }

    /**
     * Only app and user fields have setters; appInstallPkgSource and the device and network fields
     * start empty unless copied from an existing instance, so build derives them.
     */
    public static class Builder {
        private String appVersion;
        private String appKey;
        private String appName;


        private String appSource;
        private String appInstallPkgSource;
        private String appChannel;

        private String userId;
        private String userName;

        private String deviceId;
        private String deviceOs;
        private String deviceModel;
        private String deviceBrand;

        private String deviceRes;
        private String appNetWork;
        private String appGps;

        public Builder() {
        }

        /**
         * Copies every field of an existing instance so a caller can change a few and build again;
         * build then fills only fields that are still empty.
         */
        public Builder(BaseData data) {
            this.appKey = data.appKey;
            this.appVersion = data.appVersion;
            this.appName = data.appName;

            this.appSource = data.appSource;
            this.appInstallPkgSource = data.appInstallPkgSource;
            this.appChannel = data.appChannel;

            this.userId = data.userId;
            this.userName = data.userName;

            this.deviceId = data.deviceId;
            this.deviceOs = data.deviceOs;
            this.deviceModel = data.deviceModel;
            this.deviceBrand = data.deviceBrand;

            this.deviceRes = data.deviceRes;
            this.appNetWork = data.appNetWork;
            this.appGps = data.appGps;
        }


        public Builder appKey(String key) {
            this.appKey = key;
            return this;
        }

        public Builder appVersion(String v) {
            this.appVersion = v;
            return this;
        }

        public Builder appName(String name) {
            this.appName = name;
            return this;
        }


        public Builder appSource(String source) {
            this.appSource = source;
            return this;
        }

        public Builder appChannel(String channel) {
            this.appChannel = channel;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder userName(String name) {
            this.userName = name;
            return this;
        }

        public BaseData build(Context context) {
            if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appSource)) {
                TextUtils.isEmpty(appChannel);
            }
            // An empty or null version falls back to the literal 0.0.4, the same number carried by
            // the sdkVersion string in DCData.
            if (TextUtils.isEmpty(appVersion)) {
                appVersion = "0.0.4";
            }
            // Defaults the install-package source to appSource; if appSource is empty too, both
            // stay empty.
            if (TextUtils.isEmpty(appInstallPkgSource)) {
                appInstallPkgSource = appSource;
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = YYUtil.getDeviceId(context);
            }
            if (TextUtils.isEmpty(deviceOs)) {
                // deviceOs receives the device code name from Build.DEVICE, not an OS version.
                deviceOs = Build.DEVICE;
            }
            if (TextUtils.isEmpty(deviceModel)) {
                deviceModel = Build.MODEL;
            }
            if (TextUtils.isEmpty(deviceBrand)) {
                deviceBrand = Build.BRAND;
            }
            if (TextUtils.isEmpty(deviceRes)) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Height comes first: a display 1080 wide and 1920 high gives "1920 * 1080". The
                // values follow the current orientation.
                deviceRes = metrics.heightPixels + " * " + metrics.widthPixels;
            }
            if (TextUtils.isEmpty(appNetWork)) {
                appNetWork = YYUtil.getNetworkType(context);
            }
            if (TextUtils.isEmpty(appGps)) {
                Location location = YYUtil.getLastLocation(context);
                // Without a known location, appGps stays as it was.
                if (location != null) {
                    // Longitude comes first: longitude 116.4 and latitude 39.9 give "116.4,39.9".
                    appGps = location.getLongitude() + "," + location.getLatitude();
                }
            }
            // The constructor copies each builder field, so later builder changes do not affect
            // this instance.
            return new BaseData(this);
        }
    }

    @Override
    public final String toString() {
        return "BaseData{" + "appKey='" + appKey + '\'' + ", appVersion='" + appVersion + '\'' + ", appName='" + appName + '\'' + ", appSource='"
                + appSource + '\'' + ", appInstallPkgSource='" + appInstallPkgSource + '\'' + ", appChannel='" + appChannel + '\'' + ", userId='"
                + userId + '\'' + ", userName='" + userName + '\'' + ", deviceId='" + deviceId + '\'' + ", deviceType=" + deviceType
                + ", deviceOs='" + deviceOs + '\'' + ", deviceModel='" + deviceModel + '\'' + ", deviceBrand='" + deviceBrand + '\'' + ", deviceRes='"
                + deviceRes + '\'' + ", appNetWork='" + appNetWork + '\'' + ", appGps='" + appGps + '\'' + '}';
    }

    /**
     * optString returns an empty string for absent keys, so a restored instance never holds null
     * in these fields. toJson drops null values, so fields that were null come back as empty
     * strings. deviceType is not read and stays 0.
     */
    public static BaseData fromJson(JSONObject json) {
        BaseData data = new BaseData();
        data.appKey = json.optString("appKey");
        data.appVersion = json.optString("appVersion");
        data.appName = json.optString("appName");

        data.appSource = json.optString("appSource");
        data.appInstallPkgSource = json.optString("appInstallPkgSource");
        data.appChannel = json.optString("appChannel");

        data.userId = json.optString("userId");
        data.userName = json.optString("userName");

        data.deviceId = json.optString("deviceId");
        data.deviceOs = json.optString("deviceOs");
        data.deviceModel = json.optString("deviceModel");
        data.deviceBrand = json.optString("deviceBrand");

        data.deviceRes = json.optString("deviceRes");
        data.appNetWork = json.optString("appNetWork");
        data.appGps = json.optString("appGps");
        return data;
    }
}
