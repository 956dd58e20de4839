/*
 * Static helpers used across the app: reading this package's label, icon and version, comparing
 * dotted version strings, building install, settings, dial, web-page and notification objects,
 * checking network and process state, validating input, and formatting dates and amounts.
 * Preference helpers share one lazily created UserInfo SharedPreferences handle in sSP and sEdit,
 * which initUserPrefs fills on first use, so each reader or writer calls it before touching them.
 * The channel source flows from getSourceMsg, which parses the market channel JSON and lets a
 * stored non-1000 SOURCE override it, into getSource, which caches it in the same preferences and
 * feeds getUserInfoMap and sendPushInit.
 */
package com.lormevio.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lormevio.codec.Md5Util;
import com.lormevio.fundhuaian.R;
import com.lormevio.funds.WebActivity;
import com.lormevio.nets.JsonObject;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Read-only snapshot of the package's label, icon, install path and version. Only code in
     * AppUtils can create it, and a failed lookup yields the no-argument form with empty strings,
     * a null icon and version code 0.
     */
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

    /**
     * Queries PackageManager for this package with no extra flags. A null context or a
     * NameNotFoundException returns the empty AppInfo instead of throwing, so callers such as
     * getFileProviderAuthority test for a blank package name rather than for null.
     */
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

    /**
     * Returns true only when newVersion is strictly greater. The shorter string is padded with
     * zero segments, so old "1.2" and new "1.2.0" are equal and give false, while old "1.2.9" and
     * new "1.10" compare 2 with 10 at the second segment and give true. Blank input gives false.
     */
    public static boolean isNewerVersion(String oldVersion, String newVersion) {
        if (StringUtils.isBlank(oldVersion) || StringUtils.isBlank(newVersion)) {
            return false;
        }

        // 逐段比较，各段位数不同也不会比错
        String[] oldParts = oldVersion.trim().split("\\.");
        String[] newParts = newVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(oldParts.length, newParts.length); i++) {
            int oldVersionCode = i < oldParts.length ? NumberUtils.parseInt(oldParts[i]) : 0;
            int newVersionCode = i < newParts.length ? NumberUtils.parseInt(newParts[i]) : 0;
            // A segment value of -1 from NumberUtils.parseInt ends the comparison with false on
            // either side, so such a version is never reported as newer.
            if (oldVersionCode == -1 || newVersionCode == -1) {
                return false;
            }
            if (newVersionCode != oldVersionCode) {
                return newVersionCode > oldVersionCode;
            }
        }
        return false;
    }

    /**
     * Returns null unless apkFile names an existing regular file. Below API 23 the package-archive
     * MIME type is set directly. From API 23 on, the type is looked up through MimeTypeMap from
     * the extension that FileUtils.getExtension returns, so an extension with no mapping leaves
     * the type null. FLAG_ACTIVITY_NEW_TASK lets installApk start it from a non-activity context.
     */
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

    /**
     * Does nothing when createInstallIntent rejects the file, so context is used only when there
     * is an intent to start.
     */
    public static void installApk(Context context, File apkFile) {
        Intent intent = createInstallIntent(apkFile);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Opens the system details screen for this app by passing a package: URI built from the
     * context's own package name. A null context is ignored.
     */
    public static void openAppSettings(Context context) {
        if (context != null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    /**
     * Matches this process's pid against the entries ActivityManager reports and returns that
     * entry's process name. Returns the empty string for a null context or when no entry matches.
     */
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

    /**
     * Builds the authority as the package name plus ".fileprovider", so package a.b gives
     * a.b.fileprovider. When getAppInfo yields a blank name, the fixed authority is used instead.
     */
    public static String getFileProviderAuthority(Context context) {
        AppUtils.AppInfo appInfo = getAppInfo(context);
        String packageName = appInfo.getPackageName();
        return StringUtils.isBlank(packageName) ? "com.fund.app.fileprovider" : packageName + ".fileprovider";
    }
    /**
     * Shared handle to the UserInfo preferences. It is null until initUserPrefs first runs and is
     * reused by every preference helper after that.
     */
    private static SharedPreferences sSP;
    /**
     * Single editor reused for all writes. Each writer puts its value and then calls commit, which
     * writes synchronously, so the value is stored before the method returns.
     */
    private static Editor sEdit;


    //<editor-fold desc="  应用信息  ">

    /**
     * 版本号
     */
    public static String getVersionName(Context ctx) {
        // Returns the installed versionName, or the empty string when the package lookup throws
        // NameNotFoundException.
        String versionName = "";
        if (TextUtils.isEmpty(versionName)) {
            try {
                PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                versionName = pinfo.versionName;
            } catch (NameNotFoundException ignored) {
                // do nothing
            }

        }
        return versionName;
    }

    /**
     * 应用名称
     */
    public static String getAppLabel(Context ctx) {
        // Loads the application label through PackageManager and falls back to the empty string if
        // the lookup fails.
        String appName = "";

        if (TextUtils.isEmpty(appName)) {
            try {
                ApplicationInfo appinfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
                appName = appinfo.loadLabel(ctx.getPackageManager()).toString();
            } catch (NameNotFoundException ignored) {
                // do nothing
            }
        }

        return appName;
    }

    //</editor-fold>

    //<editor-fold desc=" 网络相关 ">

    public static boolean isNetworkAvailable(Context context) {
        // Returns true only when an active network exists and reports itself available. A null
        // context, a missing ConnectivityManager, no active network, or any exception while
        // querying gives false; the exception is logged.
        ConnectivityManager manager;
        boolean bCanWork = false;

        try {
            if (context != null) {
                manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                if (manager != null) {
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    if (info != null && info.isAvailable()) {
                        return true;
                    }
                    bCanWork = false;
                }
            }
        } catch (Exception e) {
            Log.v("Utility", e.toString());
            bCanWork = false;
        }

        return bCanWork;
    }

    /**
     * MD5加密算法
     *
     * @param s       明文字符串
     * @param isUpper 是否大写
     * @return 返回MD5加密后的密文
     */
    public static String digest(String s, boolean isUpper) {
        // Hashes the bytes of s in the platform default charset with Md5Util.md5Hex and
        // upper-cases the hex on request. A null s throws NullPointerException.
        return isUpper ? Md5Util.md5Hex(s.getBytes()).toUpperCase() : Md5Util.md5Hex(s.getBytes());
    }

    //</editor-fold>

    //<editor-fold desc="  Context相关  ">

    public static boolean showKeyboard(Context context, View view) {
        // Both keyboard helpers return false without touching the view when context is null.
        // Otherwise they pass on whatever InputUtils reports.
        return context != null && InputUtils.showKeyboard(view);
    }

    public static boolean hideKeyboard(Context context, View view) {
        return context != null && InputUtils.hideKeyboard(view);
    }

    //</editor-fold>

    //<editor-fold desc=" 渠道 ">

    public static String getSource(Context context) {
        // Reads the cached SOURCE. When it is empty or equals 1000, the value from getSourceMsg is
        // stored, committed and returned, so later calls read it directly. For example, an empty
        // store and a parsed channel source of 25 both store and return "25", and a failed parse
        // stores "10001".
        initUserPrefs(context);

        String ret = sSP.getString("SOURCE", "");
        if (TextUtils.isEmpty(ret)
                || "1000".equals(ret)) {
            SourceMsg sourceMsg = getSourceMsg(context);
            ret = String.valueOf(sourceMsg.source);
            sEdit.putString("SOURCE", ret);
            sEdit.commit();
        }
        Log.v("Utility", "GET source:" + ret);
        return ret;
    }
    //</editor-fold>

    //<editor-fold desc=" 用户 SP相关 ">

    public static HashMap<String, String> getUserInfoMap(Context context) {
        // Collects the saved profile values into a map under the keys its consumer expects. A
        // default avatar is substituted when none is saved, and every "https" in the avatar is
        // replaced by "http". Building the map calls getSource and getSourceMsg, so it can write
        // SOURCE to preferences. The appName entry is the app_name string with a fixed version
        // suffix appended.
        HashMap<String, String> params = new HashMap<>();

        String avatar = getUserString(context, "LOCAL_USER_INFO_PHOTO_KEY", "");
        if (TextUtils.isEmpty(avatar)) {
            avatar = "http://down.app.example/app/android/jz/image/ic_touxiang.png";
        }
        String phoneNo = getUserString(context, "LOCAL_USER_MOBILENO_KEY");
        String nickname = AppUtils.getUserString(context, "LOCAL_USER_NICKNAME", "");
        params.put("name", getUserString(context, "LOCAL_USER_INFO_ACTNAME_KEY", ""));
        params.put("source", getSource(context));
        params.put("avatar", avatar.replace("https", "http"));
        params.put("tel", phoneNo);
        params.put("昵称", nickname);
        params.put("channel", getSourceMsg(context).getUmengChannel());
        params.put("appName", context.getString(R.string.app_name) + " 2.2.0");

        return params;
    }

    /**
     * Creates sSP and sEdit on the first call and keeps them for the life of the process. context
     * must be non-null on that first call; later calls ignore the context passed in.
     */
    private static void initUserPrefs(Context context) {
        if (sSP == null) {
            sSP = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            sEdit = sSP.edit();
        }
    }

    public static void saveUserString(Context context, String key, String value) {
        initUserPrefs(context);
        sEdit.putString(key, value);
        sEdit.commit();
    }

    /**
     * Stores the server time offset as a long under SERVER_TIME_DELTA and commits it at once.
     */
    public static void saveServerTimeDelta(Context context, long delta) {
        initUserPrefs(context);
        sEdit.putLong("SERVER_TIME_DELTA", delta).commit();
    }

    /**
     * A missing key reads as the empty string, so callers test the result with TextUtils.isEmpty.
     */
    public static String getUserString(Context context, String key) {
        initUserPrefs(context);
        return sSP.getString(key, "");
    }

    /**
     * Same lookup, but the caller chooses the value returned for a missing key.
     */
    public static String getUserString(Context context, String key, String defVal) {
        initUserPrefs(context);
        return sSP.getString(key, defVal);
    }

    //</editor-fold>

    //<editor-fold desc=" 正则匹配 ">
    public static boolean isMobileNumber(String number) {
        return InputUtils.isMobileNumber(number);
    }

    /**
     * Each of these validators rejects null or empty input before running its RegexPatterns
     * matcher, and matches() requires the pattern to cover the whole string.
     */
    public static boolean isEmailAddress(String address) {
        return !TextUtils.isEmpty(address)
                && RegexPatterns.email.matcher(address).matches();
    }

    public static boolean isValidPassword(String password) {
        return !TextUtils.isEmpty(password)
                && RegexPatterns.password.matcher(password).matches();
    }

    public static boolean isIdCardNumber(String idCardNumber) {
        return !TextUtils.isEmpty(idCardNumber)
                && RegexPatterns.idCard.matcher(idCardNumber).matches();
    }

    public static int getDisplayWidth(String src) {
        int ret = 0;
        for (int i = 0; i < src.length(); ++i) {
            if (src.substring(i, i + 1).matches("[\u4e00-\u9fa5]")) {     // startsWith("[\u4e00-\u9fa5]")不会有效，因为是单字查找的
                ret = ret + 2;
            } else {
                ret = ret + 1;
            }
        }
        return ret;
    }
    //</editor-fold>

    //<editor-fold desc=" sp share " >
    public static boolean isLoggedIn(Context context) {
        // Treats the user as logged in only when both appId and accessToken are stored and
        // non-empty. Reads go through the application context, so any Context works, and a null
        // context returns false.
        boolean result = false;

        if (context != null) {
            String appId = getUserString(context.getApplicationContext(), "appId");
            String accessToken = getUserString(context.getApplicationContext(), "accessToken");

            result = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(accessToken);
        }

        return result;
    }

    //</editor-fold>

    //<editor-fold desc=" 界面相关 ">

    /**
     * dp换算为px
     */
    public static int dpToPx(Context ctx, float dp) {
        // Multiplies by the display density and adds 0.5 before truncating, so positive values
        // round to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + .5f);
    }

    //</editor-fold>

    //<editor-fold desc=" ApiConfig " >
    public static String withBaseUrl(String url) {
        // Absolute http or https URLs pass through unchanged. Anything else, including the empty
        // string, is appended to ApiConfig.BASE_URL, so "" returns the bare base URL, while null
        // returns the empty string.
        if (url == null) {
            return "";     // DON'T TO SET NULL
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return ApiConfig.BASE_URL + url;
    }

    /**
     * Differs from withBaseUrl in two ways: an empty string also returns empty instead of the
     * base, and relative paths are joined to ApiConfig.ALT_BASE_URL.
     */
    public static String withBaseUrlOrEmpty(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";     // DON'T TO SET NULL
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return ApiConfig.ALT_BASE_URL + url;
    }

    /**
     * 公用的网页跳转
     *
     * @param context 上下文
     * @param title   标题
     * @param url     跳转链接
     */
    public static void openWebPage(Context context, String title, String url) {
        // 打开网页
        Intent intent = new Intent(context, WebActivity.class);
        // The URL and title travel as the WEBPAGE_URL and WEBPAGE_TITLE extras. No
        // FLAG_ACTIVITY_NEW_TASK is added, so context is expected to be an Activity.
        intent.putExtra("WEBPAGE_URL", url);
        intent.putExtra("WEBPAGE_TITLE", title);
        context.startActivity(intent);
    }


    /**
     * Adds the tel: scheme only when it is missing, checked case-insensitively, so "TEL:12345" is
     * kept as is and "12345" becomes "tel:12345". ACTION_DIAL only opens the dialer with the
     * number filled in. When no app resolves the intent, a toast is shown instead of letting
     * startActivity throw.
     */
    public static void dialPhone(Context context, String phoneNumber) {
        if (context == null || StringUtils.isBlank(phoneNumber)) {
            return;
        }
        String uriString = phoneNumber.toLowerCase().startsWith("tel:") ? phoneNumber : "tel:" + phoneNumber;

        Intent varIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uriString));

        varIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    //设置启动标志， FLAG_ACTIVITY_NEW_TASK

        if (varIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(varIntent);
        } else {
            Toast.makeText(context, "抱歉，未找到打电话的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses dateString with the first pattern and re-formats it with the second, both in the
     * default locale. For example, patterns yyyyMMdd and yyyy-MM-dd turn an eight-digit date into
     * the dashed form. Returns null when either pattern is empty or parsing throws ParseException.
     */
    public static String formatDate(String originDatePattern, String convertPattern, String dateString) {
        String convertData = null;

        if (!TextUtils.isEmpty(convertPattern) && !TextUtils.isEmpty(originDatePattern)) {
            SimpleDateFormat originDataFormat = new SimpleDateFormat(originDatePattern);
            SimpleDateFormat convertDataFormat = new SimpleDateFormat(convertPattern);

            try {
                Date dest = originDataFormat.parse(dateString);
                convertData = convertDataFormat.format(dest);
                if (convertData != null) {
                    Log.v("Utility", convertData);
                }
            } catch (ParseException e) {
                Log.e("Utility", e.toString());
            }
        }

        return convertData;
    }

    /**
     * Returns the stored PARAMS_USER_CITYCODE, falling back to 021 when nothing is stored;
     * getCityName below applies the same fallback rule to the city name.
     */
    public static String getCityCode(Context context) {
        initUserPrefs(context);
        String ret = getUserString(context, "PARAMS_USER_CITYCODE");

        if (TextUtils.isEmpty(ret)) {
            // Default Citycode : SH
            ret = "021";
        }
        return ret;
    }


    public static String getCityName(Context context) {
        initUserPrefs(context);
        String cityName = getUserString(context, "PARAMS_USER_CITY");
        if (TextUtils.isEmpty(cityName)) {
            cityName = "上海市";
        }

        return cityName;
    }

    /**
     * Strips existing grouping commas, parses the text as a double and formats it with thousands
     * separators. With n == 0, two decimals are always shown, so "1234.5" becomes "1,234.50". Any
     * other n keeps at most two decimals and drops trailing zeros, giving "1,234.5". Unparseable
     * or null input is returned unchanged, because the exception is caught.
     */
    public static String formatMoney(String dateString, int n) {
        String ret;
        try {
            String plainString = dateString.replace(",", "");
            DecimalFormat varFormatter;
            if (n == 0) {
                varFormatter = new DecimalFormat("###,##0.00");
            } else {
                varFormatter = new DecimalFormat("###,###.##");
            }

            ret = varFormatter.format(Double.parseDouble(plainString));
        } catch (Exception e) {
            ret = dateString;
        }

        return ret;
    }


    /**
     * Uses the logo as both the small and the large icon and expands to the full content through
     * BigTextStyle. It applies every default sound, vibration and light setting, fires intent when
     * tapped and then cancels itself.
     */
    public static Notification buildNotification(Context context, PendingIntent intent, String title, String content) {

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        NotificationCompat.BigTextStyle bigBuilder = new NotificationCompat.BigTextStyle();
        bigBuilder.bigText(content).setBigContentTitle(title);

        return new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(bitmap)
                .setAutoCancel(true)
                .setStyle(bigBuilder)
                .build();
    }


    /**
     * Writes the parsed value into outVal[0] and returns true only on success. A null or empty
     * array, an empty string or non-numeric text returns false and leaves outVal untouched. The
     * do-while(false) lets each check break out to the single return.
     */
    public static boolean parseIntSafely(String valStr, int[] outVal) {
        boolean valid = false;
        do {
            if (outVal == null || outVal.length < 1) {
                break;
            }

            if (TextUtils.isEmpty(valStr)) {
                break;
            }
            try {
                outVal[0] = Integer.parseInt(valStr);
                valid = true;
            } catch (NumberFormatException e) {
                valid = false;
            }
        } while (false);

        return valid;
    }

    //</editor-fold>

    public static boolean isValidBirthDate(String idstr) {
        // Accepts either 15 digits, or 17 digits followed by a digit or X. It then reads the birth
        // date from characters 7 to 12 as YYMMDD for 15-digit input, or from characters 7 to 14 as
        // YYYYMMDD otherwise. Only the month and day ranges are checked.
        int year, month, day;
        boolean valid = false;
        if (idstr.matches("[0-9]{15}|[0-9]{17}[0-9X]")) {
            valid = true;
        }
        do {
            if (!valid) {
                break;
            }

            if (idstr.length() == 15) {
                year = Integer.parseInt(idstr.substring(6, 8));     // 两位数的，19xx
                month = Integer.parseInt(idstr.substring(8, 10));
                day = Integer.parseInt(idstr.substring(10, 12));
            } else {
                year = Integer.parseInt(idstr.substring(6, 10));
                month = Integer.parseInt(idstr.substring(10, 12));
                day = Integer.parseInt(idstr.substring(12, 14));
            }

            // A month outside 1 to 12 falls to default and fails. February allows day 29 only when
            // year % 4 == 0, so 20010229 fails and 20040229 passes.
            switch (month) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    valid = day >= 1 && day <= 31;
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    valid = day >= 1 && day <= 30;
                    break;
                case 2:
                    valid = (day >= 1) && (year % 4 == 0 ? day <= 29 : day <= 28);
                    break;
                default:
                    valid = false;
            }
        } while (false);

        return valid;
    }

    /**
     * Channel descriptor that JsonUtils.fromJson fills from the market channel JSON. Its fields
     * are package-private so that getSourceMsg can overwrite source in place. restored is read
     * only by toString.
     */
    @JsonObject
    public static class SourceMsg {

        int source = -1;

        private boolean restored = false;
        String umengChannel;
        String umengAppKey;

        public SourceMsg(int source, String umengChannel, String umengAppKey) {
            this.source = source;
            this.umengChannel = umengChannel;
            this.umengAppKey = umengAppKey;
        }

        public int getSource() {
            return source;
        }

        public String getUmengChannel() {
            return umengChannel;
        }

        public String getUmengAppKey() {
            return umengAppKey;
        }

        @Override
        public String toString() {
            return "SourceMsg{" +
                    "source=" + source +
                    ", umengChannel='" + umengChannel + '\'' +
                    ", umengAppKey='" + umengAppKey + '\'' +
                    ", restored=" + restored +
                    '}';
        }
    }

    /**
     * Parses the market channel string into a SourceMsg. If a non-empty stored SOURCE other than
     * 1000 exists, it replaces the parsed source. Any failure along the way is caught, including a
     * null parse result, malformed JSON or a non-numeric stored SOURCE. In that case the result is
     * source 10001 with channel 官网 and no app key.
     */
    public static SourceMsg getSourceMsg(Context context) {

        SourceMsg sourceMsg;
        try {
            String market = MarketChannel.getMarket(context);

            SourceMsg sourceMsgNew = JsonUtils.fromJson(market, SourceMsg.class);
            Log.v("----->", "read Channel source=" + sourceMsgNew.source + "; channel=" + sourceMsgNew.umengChannel);
            sourceMsg = sourceMsgNew;

            {
                // 已保存过非1000的source时，以保存的值为准
                initUserPrefs(context);
                String ret = sSP.getString("SOURCE", null);
                if (!TextUtils.isEmpty(ret)
                        && !"1000".equals(ret)) {
                    sourceMsg.source = Integer.valueOf(ret);
                }
            }

        } catch (Exception e) {
            Log.e("----->", "getUmengSourceMsg failed!", e);
            sourceMsg = new SourceMsg(10001, "官网", null);
        }

        return sourceMsg;
    }

    /**
     * Sends the phone, nickname, source, city, position, app version and device details as a JSON
     * string in the PARAMS_SENDSTR extra of the ACTION_MSG_INITIAL broadcast. The phone comes from
     * LOCAL_USER_MOBILENO_KEY first, then LOCAL_USER_INFO_MOBILENO_KEY, and nothing is sent when
     * both are empty. getSource may write SOURCE as a side effect.
     */
    public static void sendPushInit(Context context, String position) {
        try {
            String mobilePhone = AppUtils.getUserString(context, "LOCAL_USER_MOBILENO_KEY");
            if (TextUtils.isEmpty(mobilePhone)) {
                mobilePhone = AppUtils.getUserString(context, "LOCAL_USER_INFO_MOBILENO_KEY", "");
            }
            if (TextUtils.isEmpty(mobilePhone)) {
                Log.d("Utility", "用户未空时，不初始化消息服务，目前消息服务必须依赖登录!");
                return;
            }
            String nickName = AppUtils.getUserString(context, "LOCAL_USER_NICKNAME", "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", mobilePhone);
            jsonObject.put("nickname", nickName);
            jsonObject.put("appSource", AppUtils.getSource(context));
            jsonObject.put("locCity", AppUtils.getCityName(context));
            jsonObject.put("gjjPosition", position);

            String versionName;
            try {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Utility", e.toString());
                versionName = "";
            }
            jsonObject.put("appVersion", versionName);
            jsonObject.put("appOs", Build.VERSION.RELEASE);
            jsonObject.put("appBrand", Build.BRAND);
            jsonObject.put("appModel", Build.MODEL);
            Intent loginInt = new Intent("com.lormevio.push.ACTION_MSG_INITIAL");
            //set package，仅本应用接收
            loginInt.setPackage(context.getPackageName());
            loginInt.putExtra("PARAMS_SENDSTR", jsonObject.toString());
            context.sendBroadcast(loginInt);
        } catch (JSONException e) {
            Log.e("Utility", e.toString());
        }
    }


    /**
     * Identifies the main process as the one whose name equals the package name. Returns true only
     * if that process is listed with IMPORTANCE_FOREGROUND, and false when the system returns no
     * list. context must be non-null.
     */
    public static boolean isMainProcessInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        String mainProcessName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : procInfos) {
                if (info.processName.equals(mainProcessName) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

}
