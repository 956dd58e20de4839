/*
 * Groups static helpers for the push layer: manufacturer checks, a network check, notification
 * display for a PushRecord, and string storage in one shared-preferences file that also holds the
 * per-channel keys. The preferences are opened lazily by whichever accessor runs first and are
 * cached in static fields. After that, every read and write goes through the same instance,
 * whatever context is passed. showNotification turns a record into a PendingIntent, passes it to
 * buildNotification and posts the result under the record's push id.
 */
package com.lormevio.push.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.PushWebActivity;
import com.lormevio.push.res.AppResources;
import com.lormevio.push.data.PushRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Properties;

public class PushChannelChecker {

    /**
     * Equal to LormevioPushManager.enabled; it gates the device logging and some exception logging
     * here.
     */
    private static final boolean DEBUG = LormevioPushManager.enabled & true;


    /**
     * Shared across all calls and null until initPrefs runs, which every preference method does
     * first.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;


    /**
     * Returns true when the manufacturer matches the name below ignoring case. Failing that, it
     * returns true when the system build.prop defines any of the three ro.miui properties. Any
     * exception, including a missing or unreadable file, yields false, and the stream is closed in
     * finally on every path.
     */
    public static synchronized boolean isMiui(Context context) {
        FileInputStream fis = null;
        try {
            if (DEBUG) {
                Log.i("Utility", "MANUFACTURER:" + Build.MANUFACTURER);
                Log.i("Utility", "BRAND:" + Build.BRAND);
                Log.i("Utility", "DEVICE:" + Build.DEVICE);
            }
            // Lower-casing both sides makes this case-insensitive; a match skips the file read
            // below.
            if (Build.MANUFACTURER.toLowerCase().equals("Xiaomi".toLowerCase())) {
                if (DEBUG) {
                    Log.i("Utility", "is xiaomi phone.");
                }
                return true;
            }

            Properties prop = new Properties();
            File file = new File(Environment.getRootDirectory(), "build.prop");
            fis = new FileInputStream(file);
            prop.load(fis);
            if (prop.getProperty("ro.miui.ui.version.code", null) != null || prop.getProperty("ro.miui.ui.version.name", null) != null || prop.getProperty("ro.miui.internal.storage", null) != null) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            Log.i("Utility", e.toString());
            return false;
        } catch (Exception e) {
            Log.e("Utility", e.toString());
            return false;
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }


    /**
     * Returns true only when a context is given and the active network exists and reports itself
     * available. A null context, a missing service or any exception yields false.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        try
        {
            if (context != null) {
                ConnectivityManager cManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cManager != null) {
                    NetworkInfo netInfo = cManager.getActiveNetworkInfo();
                    if ((netInfo != null) && (netInfo.isAvailable())) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            if (DEBUG) {
                Log.v("Utility", e.toString());
            }
        }return false;
    }


    /**
     * Decides from the manufacturer string alone, ignoring case; unlike isMiui it reads no files.
     */
    public static synchronized boolean isHuawei(Context context) {
        if (DEBUG) {
            Log.i("Utility", "MANUFACTURER:" + Build.MANUFACTURER);
            Log.i("Utility", "BRAND:" + Build.BRAND);
            Log.i("Utility", "DEVICE:" + Build.DEVICE);
        }

        if (Build.MANUFACTURER.toLowerCase().equals("huawei".toLowerCase())) {
            if (DEBUG) {
                Log.i("Utility", "is huawei phone.");
            }
            return true;
        }
        return false;
    }


    /**
     * Builds an auto-cancelling notification with the app logo as both small and large icon, and a
     * big-text style so a long description can expand.
     */
    public static Notification buildNotification(Context context, PendingIntent intent,String title, String desc) {

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(desc).setBigContentTitle(title);
        Bitmap bip = BitmapFactory.decodeResource(context.getResources(),AppResources.logo);
        // A defaults value of -1 turns on every default: sound, vibration and lights.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(desc).setContentIntent(intent).setDefaults(
                -1).setSmallIcon(AppResources.logo).setLargeIcon(bip).setAutoCancel(true).setStyle(bigTextStyle);

        return builder.build();
    }


    /**
     * Does nothing for a null record. Type 0 hands the title and target to
     * PushWebActivity.newIntent; any other type parses the target as an intent URI. A malformed
     * URI is logged and no notification is posted.
     */
    public static void showNotification(Context context, PushRecord pr) {
        try {
            if (pr != null) {
                PendingIntent pi = null;
                if (pr.getType() == 0) {
                    Intent i = PushWebActivity.newIntent(context, pr.getTitle(), pr.getTarget());
                    Log.e("Utility", "webIntent: type == 0");
                    // The push id serves as the request code here and as the notification id
                    // below. A repeated id therefore replaces the earlier notification, and
                    // FLAG_UPDATE_CURRENT refreshes the earlier intent's extras.
                    pi = PendingIntent.getActivity(context, pr.getPushid(), i, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    // Every occurrence of the text pkg in the target is replaced by this app's
                    // package name before parsing.
                    Intent target = Intent.parseUri(pr.getTarget().trim().replace("pkg", context.getPackageName()), 0);
                    // These steps confine the intent: the selector is dropped, a component from
                    // another package is cleared, the package is set to this app's, and the read
                    // and write URI grant flags are removed. The notification can then open only
                    // this app's activities and passes no URI permissions.
                    target.setSelector(null);
                    if (target.getComponent() != null && !context.getPackageName().equals(target.getComponent().getPackageName())) {
                        target.setComponent(null);
                    }
                    target.setPackage(context.getPackageName());
                    target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    pi = PendingIntent.getActivity(context, pr.getPushid(), target, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                Notification notification = buildNotification(context, pi, pr.getTitle(), pr.getDesc());
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.notify(pr.getPushid(), notification);
            }
        } catch (URISyntaxException e) {
            Log.e("Utility", e.toString());
        }
    }

    /**
     * Returns an empty string when the key is absent.
     */
    public static String getPref(Context context, String key) {
        initPrefs(context);
        return prefs.getString(key, "");
    }


    public static String getPrefWithDefault(Context context, String key, String defaultValue) {
        initPrefs(context);
        return prefs.getString(key, defaultValue);
    }

    /**
     * Opens the LormevioPush file in private mode (0) only once; the first caller's context is the
     * one used.
     */
    private static void initPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("LormevioPush", 0);
            prefsEditor = prefs.edit();
        }
    }

    /**
     * commit writes synchronously, and its boolean result is ignored.
     */
    public static void savePref(Context context, String key, String value)
            {
        initPrefs(context);
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }


    /**
     * The three channel key pairs store under the fixed names xiaomi_key, getui_key and
     * huawei_key. Each getter returns an empty string until its key has been saved.
     */
    public static void setXiaomiKey(Context context, String key) {
        savePref(context, "xiaomi_key", key);
    }


    public static String getXiaomiKey(Context context)
            {
        return getPref(context, "xiaomi_key");
    }


    public static void setGetuiKey(Context context, String key) {
        savePref(context, "getui_key", key);
    }


    public static String getGetuiKey(Context context)
            {
        return getPref(context, "getui_key");
    }


    public static void setHuaweiKey(Context context, String key) {
        savePref(context, "huawei_key", key);
    }


    public static String getHuaweiKey(Context context)
            {
        return getPref(context, "huawei_key");
    }
}
