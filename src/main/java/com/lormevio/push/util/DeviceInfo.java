/*
 * Reads device identifiers, preferring the phone's IMEI and falling back to ANDROID_ID.
 */
package com.lormevio.push.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备标识
 */
public class DeviceInfo {

    /**
     * 手机 IMEI，没有权限或取不到时为空串
     */
    public static String getImei(Context context) {
        // Without the phone-state permission getDeviceId throws SecurityException, which is mapped
        // to the empty string just like a null result.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 设备号：IMEI，取不到时用 ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        String id = getImei(context);
        // ANDROID_ID is used only when the IMEI is null or empty; the result is "" rather than
        // null if both are missing.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}
