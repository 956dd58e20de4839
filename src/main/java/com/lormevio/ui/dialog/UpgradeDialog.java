/*
 * Shows a new release's version and notes. The positive button installs the package already in the
 * storage folder when UpgradeManager reports it ready; otherwise it starts AppUpdateService with a
 * download action that carries the release info. A type of 1 makes the dialog non-cancelable,
 * leaves out the negative button and turns dismiss into a no-op.
 */
package com.lormevio.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.lormevio.data.UpgradInfo;
import com.lormevio.infra.UpgradeManager;
import com.lormevio.service.AppUpdateService;
import com.lormevio.storage.StoragePath;
import com.lormevio.util.AppUtils;

import java.io.File;

/**
 * 升级提示框：显示新版本说明，“立即更新”安装已下载好的安装包，否则交给AppUpdateService下载；
 * 强制升级（mType == 1）时没有“以后再说”，也不能取消，点“立即更新”后也不关闭
 */
public class UpgradeDialog extends AlertDialog {

    private final boolean forced;

    public UpgradeDialog(final Context context, final UpgradInfo info) {
        super(context);
        forced = info.getmType() == 1;
        setTitle("发现新版本 " + info.getmAppVersion());
        setMessage(info.getmContent());
        setButton(BUTTON_POSITIVE, "立即更新", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (UpgradeManager.isApkReady(context)) {
                    AppUtils.installApk(context, new File(StoragePath.getPath(), "fund_update.apk"));
                } else {
                    Intent intent = new Intent(context, AppUpdateService.class);
                    intent.setAction("ACTION_DOWNLOAD_FILE");
                    intent.putExtra("APP_DOWNLOAD_UPDATE", info);
                    context.startService(intent);
                }
            }
        });
        if (info.getmType() == 1) {
            setCancelable(false);
        } else {
            setButton(BUTTON_NEGATIVE, "以后再说", (OnClickListener) null);
        }
    }

    @Override
    public void dismiss() {
        // AlertDialog calls dismiss after every button tap, so skipping it is what keeps a forced
        // prompt open after 立即更新. Any other dismiss call is ignored too.
        if (!forced) {
            super.dismiss();
        }
    }
}
