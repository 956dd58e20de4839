/*
 * Base for form screens: onCreate runs the BaseActivity setup, then initBeforeLayout, then
 * inflates the layout whose id the subclass returns from initSwipeBack. It then installs a styled
 * toolbar and calls initViews and initData, in that order. Back, the toolbar up arrow and every
 * other options item open an exit confirmation instead of closing directly, and swipe-to-close is
 * turned off.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.lormevio.fundhuaian.R;

public abstract class FormBaseActivity extends BaseActivity {

    /**
     * Separate from BaseActivity's private progress dialog, so showLoading/hideLoading and
     * showProgress/hideProgress control two different dialogs.
     */
    private Dialog progressDialog;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //子类在setContentView前的初始化
        initBeforeLayout();
        // The id returned by initSwipeBack is the layout inflated here, with no parent.
        contentView = LayoutInflater.from(this).inflate(initSwipeBack(), null);
        setContentView(contentView);
        // Must follow setContentView because it looks up R.id.toolbar in the inflated layout; if
        // that view is absent, no toolbar is set.
        setupToolbar();
        //初始化界面
        initViews();
        //数据填充
        initData();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only home, goes to the exit confirmation and is reported as
        // handled.
        confirmExit();
        return true;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundResource(R.color.gjj_white);
            toolbar.setTitleTextColor(getResources().getColor(R.color.gjj_account_username));
            toolbar.setNavigationIcon(R.drawable.arrow_left_blue);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getTitleRes());
            }
        }
    }

    //子类提供Toolbar的标题
    protected int getTitleRes() {
        return 0;
    }

    //子类提供页面布局id
    public abstract int initSwipeBack();

    //初始化本地变量，和初始化界面不相关的东西
    protected void initBeforeLayout() {

    }

    //初始化界面
    protected void initViews() {

    }

    //初始化界面中数据的展示
    protected void initData() {

    }

    //点返回按钮弹出退出确认框，而不是直接退出
    private void confirmExit() {
        // The negative button finishes the activity, the positive one only closes the dialog, and
        // touches outside do not dismiss it.
        AlertDialog quitDialog = new AlertDialog.Builder(this)
                .setMessage("是否确认退出贷款？")
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton("继续",null)
                .create();
        quitDialog.setCanceledOnTouchOutside(false);
        if (!quitDialog.isShowing()) {
            quitDialog.show();
        }
    }

    /**
     * 显示加载条
     *
     * @param isCancelable 是否可以点击取消
     */
    protected synchronized void showLoading(boolean isCancelable) {
        // isCancelable takes effect only on the first call, because the dialog is built once and
        // then reused.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.gjjProgressDialog);
            progressDialog.setCancelable(isCancelable);
            progressDialog.setContentView(R.layout.progress_dialog_content);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 隐藏加载条
     */
    protected synchronized void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }
}
