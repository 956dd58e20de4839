/*
 * Downloads an upgrade APK in the background. onHandleIntent accepts an ACTION_DOWNLOAD_FILE
 * intent carrying a serialized UpgradInfo, checks it with UpgradeManager.isUpgradeValid, and
 * enqueues a DownloadManager request that writes fund_update.apk into the external cache
 * directory. The service registers itself as the download listener and records progress in
 * AppPrefs: APK_DOWNLOAD_SUCCESS is set false at enqueue and at start and true at finish, and the
 * version is stored when the download starts.
 */
package com.lormevio.service;

import android.app.IntentService;
import android.content.Intent;

import com.lormevio.data.UpgradInfo;
import com.lormevio.infra.DownloadManager;
import com.lormevio.logger.Logger;
import com.lormevio.infra.UpgradeManager;
import com.lormevio.util.AppPrefs;
import com.lormevio.util.NetworkUtils;

public class AppUpdateService extends IntentService implements DownloadManager.DownloadListener{
    public AppUpdateService() {
        super("AppUpdateService");
    }

    public static String downloadDir;
    private UpgradInfo upgradeInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // downloadDir is static and is left unchanged when there is no external cache directory.
        if(null!=getExternalCacheDir())downloadDir = getExternalCacheDir().getAbsolutePath();
    }
    //处理下载的请求
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent!=null&&"ACTION_DOWNLOAD_FILE".equals(intent.getAction())){
            upgradeInfo= (UpgradInfo) (intent.getSerializableExtra("APP_DOWNLOAD_UPDATE"));
            if(UpgradeManager.isUpgradeValid(upgradeInfo)){
                startDownload(upgradeInfo.getmUpgradeUrl());
            }
        }
    }

    private void startDownload(String upgradeUrl) {
        DownloadManager manager=DownloadManager.getInstance(this);
        manager.setListener(this);
        DownloadManager.DownloadRequest request=new DownloadManager.DownloadRequest(upgradeUrl,downloadDir,"fund_update.apk");
        // Mobile data is allowed when the upgrade type is 1 or when Wi-Fi is not connected; for
        // example, type 0 while on Wi-Fi passes false.
        request.setAllowMobile(upgradeInfo.getmType()==1||(!NetworkUtils.isWifiConnected(this)))
                .setBufferSize(1024);
        manager.enqueue(request);
        AppPrefs.putBoolean(this, "APK_DOWNLOAD_SUCCESS",false);
    }

    @Override
    public void onDownloadStart() {
        Logger.printFormat("新版本正在下载中");
        AppPrefs.putBoolean(this, "APK_DOWNLOAD_SUCCESS",false);
        // An empty string is stored as the version if upgradeInfo was never set.
        AppPrefs.putString(this, "APK_DOWNLOAD_VERSION",upgradeInfo!=null?upgradeInfo.getmAppVersion():"");
    }

    @Override
    public void onDownloadFinish() {
        AppPrefs.putBoolean(this, "APK_DOWNLOAD_SUCCESS",true);
    }

    @Override
    public void onDownloadError() {
        //不需要
    }
}
