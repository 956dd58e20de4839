/*
 * Static helpers that the stat code uses to read device and network facts and to transform stored
 * bytes. Each platform lookup first checks its runtime permission; when the permission is missing
 * or the lookup throws, it falls back to "unknown" or null. getDeviceId tries several sources in
 * turn and ends with a random UUID kept in the "YYStat" shared preferences, so repeated calls
 * return the same value.
 */
package com.belnorex.yystat;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.belnorex.yystat.nativecipher.NativeCipher;

import java.io.Closeable;
import java.util.List;
import java.util.UUID;

/**
 * 工具类，提供常用方法
 */

public final class YYUtil {

    private static final String TAG = "YYStat";

    /**
     * Accepts null and ignores any exception from close.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * encrypt and decrypt call the same NativeCipher.xor routine, so stored bytes are read back
     * with the routine that wrote them.
     */
    static byte[] encrypt(byte[] dat) {
        return NativeCipher.xor(dat);
    }

    static byte[] decrypt(byte[] dat) {
        return NativeCipher.xor(dat);
    }

    /**
     * 获得移动设备的网络状态,具体的信息参见下表
     * WIFI
     * 1xRTT,CDMA,IDEN,GPRS,EDGE 2G
     * EVDO_0,EVDO_A,UMTS,HSDPA,HSPA,HSUPA
     * EHRPD,EVDO_B,HSPAP 3G
     * LTE 4G
     * 具体的信息见TelephonyManager类
     *
     * @param context
     * @return
     */
    public static String getNetworkType(Context context) {
        // The result is "WIFI", "2G", "3G", "4G", the raw subtype name, or "unknown" when there is
        // no permission, no connected network, or an error.
        String netType = "unknown";
        // A result of 0 is PackageManager.PERMISSION_GRANTED.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE") == 0) {
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        netType = "WIFI";
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // The subtype name is stored first, so a subtype the switch does not map
                        // keeps that name.
                        netType = info.getSubtypeName();
                        switch (info.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                netType = "2G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                netType = "3G";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                netType = "4G";
                                break;
                            default:
                                // Unmapped subtypes are still called 3G when their name matches
                                // one of these three, compared without regard to case; for example
                                // "td-scdma" becomes "3G".
                                if (netType.equalsIgnoreCase("TD-SCDMA") ||
                                        netType.equalsIgnoreCase("WCDMA") ||
                                        netType.equalsIgnoreCase("CDMA2000")) {
                                    netType = "3G";
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getNetworkType failed!", e);
                // Any exception resets the result, even after a partial match.
                netType = "unknown";
            }
        }
        return netType;
    }

    /**
     * Prefers the GPS provider over the network provider, using only providers that are enabled.
     * Returns the cached last fix without asking for a new one, or null when the permission is
     * missing, neither provider is enabled, or no fix is cached.
     */
    public static Location getLastLocation(Context context) {
        Location location = null;
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            try {
                LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = mLocationManager.getProviders(true);
                String locationProvider;
                if (providers.contains(LocationManager.GPS_PROVIDER) || providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    if (providers.contains(LocationManager.GPS_PROVIDER)) {
                        locationProvider = LocationManager.GPS_PROVIDER;
                    } else {
                        locationProvider = LocationManager.NETWORK_PROVIDER;
                    }
                    location = mLocationManager.getLastKnownLocation(locationProvider);
                }
            } catch (Exception e) {
                Log.e(TAG, "getMacAddress failed!", e);
            }
        }
        return location;
    }

    /**
     * 获得设备ID
     *
     * @param context
     * @return <ul>
     * <li>如果是移动/电信设备，使用手机的IMEI标识</li>
     * <li>否则使用ANDROID_ID标识</li>
     * <li>如果是wifi设备，使用MAC地址标识</li>
     * <li>最后使用UUID标识</li>
     * </ul>
     */
    public static String getDeviceId(Context context) {
        // Tries the telephony device ID, then ANDROID_ID, then the Wi-Fi MAC address, and keeps
        // the first non-empty one.
        String devId = null;
        try {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == 0) {
                TelephonyManager m = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                devId = m.getDeviceId();
            }
            // TextUtils.isEmpty covers both null and "", so an empty answer also moves on to the
            // next source.
            if (TextUtils.isEmpty(devId)) {
                //生成设备id
                devId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (TextUtils.isEmpty(devId))
                devId = getMacAddress(context);
        } catch (Exception e) {
            Log.e(TAG, "getDeviceId failed!", e);
        }
        // Last resort: an ID stored earlier is reused, and a new UUID is created and committed
        // synchronously only when none is stored.
        if (TextUtils.isEmpty(devId)) {
            SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            devId = sp.getString("uniqId", null);
            if (devId == null) {
                devId = UUID.randomUUID().toString();
                sp.edit().putString("uniqId", devId).commit();
            }
        }
        return devId;
    }

    /**
     * Returns null when ACCESS_WIFI_STATE is not granted or the lookup throws.
     */
    private static String getMacAddress(Context context) {
        String wifiMac = null;
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_WIFI_STATE") == 0) {
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE); //获取wifi管理服务
                WifiInfo wifiInfo = wifiManager.getConnectionInfo(); //获取当前wifi连接信息
                wifiMac = wifiInfo.getMacAddress();
            } catch (Exception e) {
                Log.e(TAG, "getMacAddress failed!", e);
            }
        }
        return wifiMac;
    }
}
