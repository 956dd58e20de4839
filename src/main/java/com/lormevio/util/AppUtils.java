package com.lormevio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.List;

public class AppUtils {

    public static class AppInfo {

        private String label;
        private Drawable icon;
        private String packageName;
        private String sourceDir;

        private String versionName;
        private int versionCode;

        private AppInfo() {
            this.label = "";
            this.icon = null;
            this.packageName = "";
            this.sourceDir = "";
            this.versionName = "";
            this.versionCode = 0;
        }

        private AppInfo(String label, Drawable icon, String packageName, String sourceDir, String versionName, int versionCode) {
            this.label = label;
            this.icon = icon;
            this.packageName = packageName;
            this.sourceDir = sourceDir;
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }
    }

    public static AppInfo getAppInfo(Context context) {
        if (context == null) {
            return new AppInfo();
        }

        String label;
        Drawable icon;
        String packageName;
        String sourceDir;
        String versionName;
        int versionCode;

        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            label = applicationInfo.loadLabel(packageManager).toString();
            icon = applicationInfo.loadIcon(packageManager);
            packageName = packageInfo.packageName;
            sourceDir = applicationInfo.sourceDir;
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return new AppInfo();
        }

        return new AppInfo(label, icon, packageName, sourceDir, versionName, versionCode);
    }

    public static boolean isNewerVersion(String oldVersion, String newVersion) {
        if (StringUtils.isBlank(oldVersion) || StringUtils.isBlank(newVersion)) {
            return false;
        }

        int oldVersionCode = NumberUtils.parseInt(oldVersion.trim().replaceAll("\\.", ""));
        int newVersionCode = NumberUtils.parseInt(newVersion.trim().replaceAll("\\.", ""));
        if (oldVersionCode == -1 || newVersionCode == -1) {
            return false;
        }

        return newVersionCode > oldVersionCode;
    }

    public static Intent createInstallIntent(File apkFile) {
        if (apkFile == null || !apkFile.exists() || !apkFile.isFile()) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            type = "application/vnd.android.package-archive";
        } else {
            MimeTypeMap singleton = MimeTypeMap.getSingleton();
            type = singleton.getMimeTypeFromExtension(FileUtils.getExtension(apkFile));
        }
        intent.setDataAndType(Uri.fromFile(apkFile), type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    public static void installApk(Context context, File apkFile) {
        Intent intent = createInstallIntent(apkFile);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void openAppSettings(Context context) {
        if (context != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    public static String getProcessName(Context context) {
        if (context == null) {
            return "";
        }

        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
                am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return "";
    }

    public static String getFileProviderAuthority(Context context) {
        AppUtils.AppInfo appInfo = getAppInfo(context);
        String packageName = appInfo.getPackageName();
        return StringUtils.isBlank(packageName) ? "com.fund.app.fileprovider" : packageName + ".fileprovider";
    }
}
