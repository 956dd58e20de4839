/*
 * Runtime permission requests built as a chain: with(activity), then rationale, requestCode and
 * permissions, then request(). request() reports at once when everything is already granted, shows
 * the rationale dialog first when the system says one is due and text was supplied, and otherwise
 * asks the system. The system's answer must be passed back through handleResult from the
 * activity's onRequestPermissionsResult. All results go to the activity, which must implement
 * PermissionCallback or the cast fails.
 */
package com.lormevio.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请。结果交给 Activity（实现 PermissionCallback）：全部授予回调 onPermissionsGranted，否则 onPermissionsDenied
 */
public class PermissionRequest {

    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private final Activity activity;
    private String rationale;
    private int requestCode;
    /**
     * Must be set before request(); a null array fails in the loop.
     */
    private String[] permissions;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest rationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        boolean showRationale = false;
        boolean allGranted = true;
        // Only missing permissions count. The rationale flag is set if any one of them needs an
        // explanation.
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
            }
        }
        // An empty permissions array counts as all granted and reports an empty list.
        if (allGranted) {
            ((PermissionCallback) activity).onPermissionsGranted(requestCode, Arrays.asList(permissions));
        } else if (showRationale && !TextUtils.isEmpty(rationale)) {
            // OK continues to the system request. Cancel reports every requested permission as
            // denied, not just the missing ones.
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((PermissionCallback) activity).onPermissionsDenied(requestCode, Arrays.asList(permissions));
                        }
                    })
                    .show();
        } else {
            // Also reached when a rationale is due but no text was set.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * 在 Activity.onRequestPermissionsResult 中调用
     */
    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // grantResults is read index by index alongside permissions, so both arrays must be
            // the same length.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Requires at least one grant and no denials. For example, [A, B] with [granted, denied]
        // reports a denial of [B]. An empty result, as when the request is interrupted, reports a
        // denial with an empty list.
        if (denied.isEmpty() && !granted.isEmpty()) {
            ((PermissionCallback) activity).onPermissionsGranted(requestCode, granted);
        } else {
            ((PermissionCallback) activity).onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * 权限被拒后提示到系统设置中打开
     */
    public static void showSettingsDialog(final Activity activity, String rationale, int positiveButton, int negativeButton,
                                          DialogInterface.OnClickListener negativeListener, List<String> perms) {
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings. Nothing reports back,
                        // so the caller has to check the permissions again once the activity
                        // resumes.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(negativeButton, negativeListener)
                .show();
    }
}
