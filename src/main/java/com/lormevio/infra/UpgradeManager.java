/*
 * Decides how to act on server upgrade info. Info counts only if its content, download address and
 * version are all non-blank. Forced upgrades always show the dialog and save today's date. Normal
 * upgrades prompt at most once per day: on mobile data or once an APK is ready they prompt, and on
 * Wi-Fi they download quietly. Downloads go through DownloadManager to StoragePath, and a
 * preference flag records whether the APK is ready.
 */
package com.lormevio.infra;

import android.content.Context;

import com.lormevio.data.UpgradInfo;
import com.lormevio.fundhuaian.R;
import com.lormevio.storage.StoragePath;
import com.lormevio.ui.dialog.UpgradeDialog;
import com.lormevio.util.AppPrefs;
import com.lormevio.util.AppUtils;
import com.lormevio.util.DateFormatUtils;
import com.lormevio.util.FileUtils;
import com.lormevio.util.NetworkUtils;
import com.lormevio.util.StringUtils;

import java.io.File;
import java.util.Date;

/**
 * 升级逻辑类.
 */
public class UpgradeManager {

  /**
   * 判断升级参数是否有效.
   *
   * @param info 升级信息.
   * @return true表示有效.
   */
  public static boolean isUpgradeValid(UpgradInfo info) {
    return null != info && !StringUtils.isBlank(info.getmContent())
        && !StringUtils.isBlank(info.getmUpgradeUrl())
        && !StringUtils.isBlank(info.getmAppVersion());
  }

  /**
   * 下载升级包APK.
   * 使用自定义的下载管理器来完成下载.
   *
   * @param context 上下文信息.
   */
  public static void downloadUpgradeApk(Context context, UpgradInfo info) {
    if (isUpgradeValid(info)) {
      DownloadManager manager = DownloadManager.getInstance(context);
      DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(
          info.getmUpgradeUrl(), StoragePath.getPath(), "fund_update.apk");
      // Type 1 always allows mobile data. Other types allow it only when Wi-Fi is not connected at
      // enqueue time.
      request.setAllowMobile(
          info.getmType() == 1 ? true : !NetworkUtils.isWifiConnected(context))
          .setBufferSize(1024);
      manager.enqueue(request);
      // Cleared at enqueue, so isApkReady stays false until the flag is set true again.
      AppPrefs.putBoolean(context, "APK_DOWNLOAD_SUCCESS", false);
    }
  }

  /**
   * Apk已经准备好.
   * @return true 表示已经准备好.
   */
  public static boolean isApkReady(Context context) {
    // All three must hold: the success flag, the file at StoragePath/fund_update.apk, and a stored
    // UPGRADE_VERSION that AppUtils says is newer than the installed version.
    return AppPrefs.getBoolean(context, "APK_DOWNLOAD_SUCCESS")
        && FileUtils.fileExists(StoragePath.getPath() + File.separator + "fund_update.apk")
        && AppUtils.isNewerVersion(AppUtils.getAppInfo(context).getVersionName(),
        AppUtils.getUserString(context, "UPGRADE_VERSION"));
  }

  /**
   * 检查升级，同一天内普通升级只提示一次.
   *
   * @param context 上下文信息.
   */
  public static void normalUpgrade(Context context, UpgradInfo info) {

    if (isUpgradeValid(info) && null != context) {
      boolean check = true;
      String str = AppUtils.getUserString(context, "CHECK_UPDATE_TIME");
      if (!StringUtils.isBlank(str)) {
        String now = DateFormatUtils.format(new Date(), "yyyy-MM-dd");
        // Both dates are day-precision "yyyy-MM-dd", so the same date gives a 0 ms gap and
        // suppresses the prompt. The saved value must parse with that pattern.
        long gap = DateFormatUtils.getTimeDifference("yyyy-MM-dd", str, now);
        if (gap / (1000L * 3600L * 24L) < 1) { //同一天  非强制升级时就不用再弹对话框了
          check = false;
        }
      }

      // 对话框
      UpgradeDialog dialog = new UpgradeDialog(context, info);
      // Forced upgrades skip the once-a-day check.
      if (info.getmType() == 1) { // 强制升级弹出对话框
        dialog.show();
        AppUtils.saveUserString(context, "CHECK_UPDATE_TIME",
            DateFormatUtils.formatNow(context.getString(R.string.time_fortmat_nyr)));
      } else if (check) { // 普通升级不一定弹出对话框
        if (!NetworkUtils.isWifiConnected(context)
            || isApkReady(context)) { // 不是WiFi网络或apk已经下载成功，提示升级
          dialog.show();
          AppUtils.saveUserString(context, "CHECK_UPDATE_TIME",
              DateFormatUtils.formatNow(context.getString(R.string.time_fortmat_nyr)));
        } else { // 网络是WiFi，在后台下载apk，就不提示了
          // No date is saved on this path, so the next call checks again and prompts once the APK
          // is ready.
          downloadUpgradeApk(context, info);
        }
      }
    }
  }

  /**
   * 强制升级.
   * <p/>
   * <pre>
   *  1. 会强制弹出升级提示框.
   *  2. 只进行当前版本低于服务版本.
   *
   * </pre>
   * @param context 上下文信息.
   */
  public static void forceUpgrade(Context context, UpgradInfo info) {
    // Goes ahead only for type 1 when the server version is newer than the installed one, then
    // reuses normalUpgrade's forced branch.
    if (isUpgradeValid(info) && info.getmType() == 1 &&
        AppUtils.isNewerVersion(AppUtils.getAppInfo(context).getVersionName(),
            info.getmAppVersion())) {
      normalUpgrade(context, info);
    }
  }
}
