/*
 * Chooses which push services to register at startup, based on configuration and device vendor
 * checks, and receives callbacks from a Huawei HMS client. Callers get the single instance from
 * getInstance, set the Xiaomi credentials and the long-tail flag, then call start, which runs
 * openPushChannels. The application context is shared through a static soft reference, and every
 * channel opener reads it. The HMS callbacks request a token once connected and record whether a
 * connection failure can be resolved by the user.
 */
package com.lormevio.push;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.push.util.PushChannelChecker;
import com.lormevio.push.service.GetuiIntentService;
import com.lormevio.push.service.GetuiPushService;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.SoftReference;
import java.util.List;

public class LormevioPushManager implements HuaweiApiAvailability.OnUpdateListener,
        HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    /**
     * Other classes copy this flag into their own static final DEBUG fields when they load, so a
     * later setEnabled call does not change logging in classes already loaded.
     */
    public static boolean enabled = true;
    /**
     * Holds the application context rather than the caller's context; if it has been cleared,
     * isMainProcess returns false and openPushChannels does nothing.
     */
    private static SoftReference<Context> appContext;
    private static LormevioPushManager instance;
    private static String pushAppId = null;
    private static String pushAppKey = null;
    /**
     * When true, both Xiaomi and Getui are registered whatever the device vendor.
     */
    private static boolean longTailMode = false;
    private HuaweiApiClient huaweiClient;
    /**
     * Becomes true once a connection failure is reported as user-resolvable, and stays true until
     * onUpdateFailed clears it.
     */
    private boolean huaweiErrorResolvable = false;

    public LormevioPushManager(Context context) {
        appContext = new SoftReference<Context>(context.getApplicationContext());
    }

    public static LormevioPushManager getInstance(Context context) {
        // Lazy creation under the class lock, so the context from the first call is the one kept
        // and contexts passed later are ignored.
        synchronized (LormevioPushManager.class) {
            if (instance == null) {
                instance = new LormevioPushManager(context);
            }
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        LormevioPushManager.enabled = enabled;
    }

    /**
     * Both values must be non-empty before start runs, otherwise openXiaomiPush logs an error and
     * skips registration.
     */
    public void setXiaomiCredentials(String pushAppId, String pushAppKey) {
        LormevioPushManager.pushAppId = pushAppId;
        LormevioPushManager.pushAppKey = pushAppKey;
    }

    public void setLongTailMode(boolean enabled) {
        longTailMode = enabled;
    }

    public void start() {
        openPushChannels();
    }

    /**
     * The main process is the one whose name equals the package name, so this matches an entry on
     * both the current pid and that name.
     */
    private boolean isMainProcess() {
        boolean isMainProcess = false;
        if (appContext.get() != null) {
            ActivityManager am = ((ActivityManager) appContext.get().getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String packageName = appContext.get().getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && packageName.equals(info.processName)) {
                    isMainProcess = true;
                    break;
                }
            }
        }
        return isMainProcess;
    }

    /**
     * Checks run in this order and the first match wins. For example, on a MIUI device with
     * long-tail mode off only Xiaomi is opened, on a Huawei device only Getui, and on any other
     * device both are opened.
     */
    private void openPushChannels() {
        if (appContext.get() != null) {
            if (longTailMode) {
                Log.d("LormevioPushManager", "long tail pkg, open xiaomi!");
                openXiaomiPush();
                openGetuiPush();
            } else if (PushChannelChecker.isMiui(appContext.get())) {
                Log.i("LormevioPushManager", "open xiaomi push.");
                openXiaomiPush();
            } else if (PushChannelChecker.isHuawei(appContext.get())) {
                Log.i("LormevioPushManager", "open huawei push.");
                openGetuiPush();
            } else {
                Log.i("LormevioPushManager", "open GetTui & Xiaomi push.");
                openGetuiPush();
                openXiaomiPush();
            }
        }
    }

    private void openXiaomiPush() {
        if (!TextUtils.isEmpty(pushAppId) && !TextUtils.isEmpty(pushAppKey)) {
            // Registration is limited to the main process, so other processes of the same app do
            // not register Xiaomi push again.
            if(isMainProcess()) {
                Log.i("LormevioPushManager", "register xiaomi push");
                Log.e("LormevioPushManager", "openXiaomiPush: open xiaomi push");
                MiPushClient.registerPush(appContext.get(), pushAppId, pushAppKey);
            } else {
                Log.i("LormevioPushManager", "no need register xiaomi push");
            }
        } else {
            Log.e("LormevioPushManager", "xiaomi push is not start.cause of app id or key null.");
        }
    }

    /**
     * Reads the context without a null check and relies on openPushChannels having checked it. The
     * service is initialized before the intent service is registered with the same manager.
     */
    private void openGetuiPush() {
        Log.e("LormevioPushManager", "openGetTui: " + appContext.get().toString());
        Log.e("LormevioPushManager", "open getui push.");
        PushManager.getInstance().initialize(appContext.get(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(appContext.get(), GetuiIntentService.class);
    }

    /**
     * HMS connection callbacks
     */
    @Override
    public void onConnected() {
        Log.i("LormevioPushManager", "onConnected");
        // A token is requested only after HMS reports the connection.
        requestHuaweiToken();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("LormevioPushManager", "onConnectionSuspended, cause: " + cause + ", IsConnected: " + huaweiClient.isConnected());
    }

    /**
     * HMS APK update callback
     *
     * @param result update result
     */
    @Override
    public void onUpdateFailed(ConnectionResult result) {
        Log.i("LormevioPushManager", "onUpdateFailed, ErrorCode: " + result.getErrorCode());
        // Clearing the flag lets the next connection failure be checked for resolvability again.
        huaweiErrorResolvable = false;
    }

    /**
     * HMS connection failed callback
     *
     * @param result connection result
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("LormevioPushManager", "onConnectionFailed, ErrorCode: " + result.getErrorCode());
        // The error code is checked only while no resolvable failure has been recorded yet.
        if (!huaweiErrorResolvable) {
            final int errorCode = result.getErrorCode();
            if (HuaweiApiAvailability.getInstance().isUserResolvableError(errorCode)) {
                huaweiErrorResolvable = true;
            }
        }
    }

    private void requestHuaweiToken() {
        // Returns early without a token request when the client is not connected.
        if (!huaweiClient.isConnected()) {
            Log.d("LormevioPushManager", "g HMS is disconnect.");
            return;
        }
        // await blocks until the token request completes, so it runs on a new thread rather than
        // the callback thread. The returned result is not read here.
        new Thread() {
            @Override
            public void run() {
                HuaweiPush.HuaweiPushApi.getToken(huaweiClient).await();
            }
        }.start();
    }

}
