/*
 * Runs the "more" settings screen. It shows the installed version against a cached server version,
 * and offers an about page, app-store rating, a manual update check and logout, plus a debug entry
 * when LormevioFund.debugEnabled is set. Logout clears login data, then announces it through a
 * local broadcast, a bus LogoutEvent and a package-scoped broadcast before finishing. The update
 * check is throttled to one per 3 seconds after the last reply and is skipped while
 * DownloadManager reports a running download.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.busevents.LogoutEvent;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.UpgradInfo;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.infra.DownloadManager;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.dialog.UpgradeDialog;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.StringUtils;

import org.json.JSONObject;

public class UserMoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Time of the last update-check reply. It starts at 0, so the first tap is never throttled. It
     * is set in the callback rather than on the tap, so taps while a request is in flight are not
     * blocked by it.
     */
    private long lastCheckTime;
    private TextView versionText;
    private TextView serverVersionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_more);

        setupToolbar();
        initViews();
        showVersionInfo();
        setupDeveloperEntry();

        // Taps on these four views are routed to onClick below.
        setClickListenersById(new int[]{R.id.usercenter_version_layout, R.id.tv_score, R.id.tv_about_us, R.id.tv_loginout});
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_user_center_more));
    }

    private void initViews() {
        if (AppUtils.isLoggedIn(this))
            findViewById(R.id.tv_loginout).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.tv_loginout).setVisibility(View.GONE);
        versionText = (TextView) findViewById(R.id.gjj_user_center_version);
        serverVersionText = (TextView) findViewById(R.id.gjj_version_server);
    }

    private void showVersionInfo() {
        String currentVersion = AppUtils.getAppInfo(this).getVersionName();
        versionText.setText(getString(R.string.current_version, currentVersion));
        // Compares the version cached under UPGRADE_VERSION with the installed one. Only a newer
        // server version shows the new-version label; otherwise the "already latest" text is
        // shown.
        String serverVersion = AppUtils.getUserString(this, "UPGRADE_VERSION");
        if (AppUtils.isNewerVersion(currentVersion, serverVersion))
            serverVersionText.setText(getString(R.string.new_version, serverVersion));
        else serverVersionText.setText("已是最新版本");
    }

    private void setupDeveloperEntry() {
        // The debug entry is hidden unless the flag is set. It opens DebugActivity and finishes
        // this screen.
        if (LormevioFund.debugEnabled) {
            TextView developer = (TextView) findViewById(R.id.gjj_developer);
            developer.setVisibility(View.VISIBLE);
            developer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserMoreActivity.this, com.lormevio.funds.DebugActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_about_us: //关于我们
                intent = new Intent();
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_score: // 给个好评
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.lormevio.fundhuaian"));
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("未安装应用市场!");
                }
                break;
            case R.id.usercenter_version_layout:
                checkForUpdate();
                break;
            case R.id.tv_loginout:
                // Logout runs in order: server logout, clearing the saved phone and cached mobile
                // key, the three announcements, then finish.
                HttpClientUtils.logout(this);
                //同时清除登录的手机号
                LoginConfirmActivity.clearSavedPhone(this);
                AppUtils.saveUserString(this, "LOCAL_USER_MOBILENO_KEY", "");
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MSG_LOGOUT_SUCCESS"));
                //发送登出事件
                BusProvider.getInstance().post(new LogoutEvent());

                intent = new Intent("com.lormevio.push.ACCOUT_EXIT");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                finish();
                break;
        }
    }

    private void checkForUpdate() {
        long current = System.currentTimeMillis();
        // A tap within 3000 ms of the last reply is ignored silently.
        if (current - lastCheckTime < 3000) return;
        //先查看下载状态，如果有后台下载，就不检查。
        DownloadManager manager = DownloadManager.getInstance(this);
        if (manager.isRunning()) {
            showToast("app正在后台更新...");
            return;
        }
        showProgress();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("skin", "" + LormevioFund.getZero());
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getUpgradeUrl(), params, new ResultCallback() {

            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                lastCheckTime = System.currentTimeMillis();
                // A missing result, a missing "results" object, a blank app version and a server
                // version that is not newer all end in the same hint toast. Only a newer version
                // opens UpgradeDialog with the parsed info.
                boolean isLatest = true;
                JSONObject root = msg.getResult();
                if (null == root) {
                    showToastRes(R.string.gjj_user_center_upgrade_hint);
                    return;
                }
                root = root.optJSONObject("results");
                if (root == null) {
                    showToastRes(R.string.gjj_user_center_upgrade_hint);
                    return;
                }
                UpgradInfo price = new UpgradInfo();
                price.fromJson(root.optJSONObject("app"));
                if (StringUtils.isBlank(price.getmAppVersion())) {
                    showToastRes(R.string.gjj_user_center_upgrade_hint);
                    return;
                }
                String serverVersion = price.getmAppVersion().trim();
                String nativeVersion = AppUtils.getAppInfo(UserMoreActivity.this).getVersionName();
                if (AppUtils.isNewerVersion(nativeVersion, serverVersion)) {
                    isLatest = false;
                    (new UpgradeDialog(UserMoreActivity.this, price)).show();
                }
                if (isLatest) {
                    showToastRes(R.string.gjj_user_center_upgrade_hint);
                }
            }
        });
    }

}
