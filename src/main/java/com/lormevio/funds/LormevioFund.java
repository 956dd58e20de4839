/*
 * Sets up app-wide services once per process when the Application is created: image loading, the
 * HTTP client, cached start defaults, a storage root, a default user photo, statistics and push,
 * in that order. It also exposes fixed home-page settings and a shared image loader whose tag
 * cancellation does nothing.
 */
package com.lormevio.funds;

import android.app.Application;
import android.content.Context;

import com.belnorex.yystat.StatBootstrap;
import com.belnorex.yystat.model.BaseData;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lormevio.nets.AppStartManager;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.push.LormevioPushManager;
import com.lormevio.storage.StoragePath;
import com.lormevio.util.AppUtils;

import java.io.File;

/**
 * 应用入口：启动时初始化图片库、网络、默认首页配置、存储路径、统计与推送
 */
public class LormevioFund extends Application {
    public static final boolean debugEnabled = BuildConfig.DEBUG;

    private static final ImageLoader imageLoader = new ImageLoader();

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        HttpClientUtils.init(this);
        AppStartManager.cacheDefaults(this);
        // getExternalCacheDir returns null when external storage is not available, so the internal
        // cache directory is the fallback and cacheDir is never null here.
        File cacheDir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        StoragePath.setPath(cacheDir.getAbsolutePath());
        UserInfoActivity.loadDefaultPhoto(this);

        AppUtils.SourceMsg sourceMsg = AppUtils.getSourceMsg(this);
        // Statistics are keyed by the package name and tagged with the app label, version, source
        // and the channel read from sourceMsg.
        StatBootstrap.init(this, new BaseData.Builder()
                .appKey(getPackageName())
                .appName(AppUtils.getAppLabel(this))
                .appVersion(AppUtils.getVersionName(this))
                .appSource(AppUtils.getSource(this))
                .appChannel(sourceMsg.getUmengChannel())
                .build(this));

        LormevioPushManager pushManager = LormevioPushManager.getInstance(this);
        pushManager.setLongTailMode(BuildConfig.DEBUG_ENABLED);
        pushManager.setXiaomiCredentials("YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        pushManager.start();
    }

    /**
     * 首页皮肤（布局样式）0..3
     */
    public static int getZero() {
        return 0;
    }

    /**
     * 贷款页签始终开放：true 显示“贷款”，false 显示“百科”
     */
    public static boolean isAlwaysEnabled() {
        return true;
    }

    /**
     * The context argument is ignored; every caller gets the same static instance.
     */
    public static ImageLoader getImageLoader(Context context) {
        return imageLoader;
    }

    /**
     * 图片由 Fresco 加载，控件移除时请求自动取消，这里无需再按标记取消
     */
    public static class ImageLoader {
        public void cancelTag(Object tag) {
        }
    }
}
