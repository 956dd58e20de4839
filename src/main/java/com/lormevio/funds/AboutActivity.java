/*
 * Shows the about screen. It sets up the toolbar as the action bar, then fills the version label
 * with the app name, a " V" separator and the version name read through AppUtils.getAppInfo.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.util.AppUtils;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("关于我们");
        setSupportActionBar(toolbar);

        TextView versionView = (TextView) findViewById(R.id.about_version);
        versionView.setText(getString(R.string.app_name) + " V" + AppUtils.getAppInfo(this).getVersionName());
    }
}
