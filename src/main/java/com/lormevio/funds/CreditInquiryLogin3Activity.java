/*
 * Final credit inquiry login screen, where the user enters the texted verification code and
 * submits it to the credit login endpoint. The login button is enabled only while the code field
 * has non-blank text. A server code of 1 shows the server's message, opens
 * CreditInquiryReportActivity and finishes this screen, while any other code shows an error
 * inline. A redo link opens a dialog that, when confirmed, launches CreditInquiryLogin2Activity
 * with the stored login name and finishes this screen. The login name arrives as an intent extra
 * under the key that createIntent sets.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 征信填写登陆短信验证码页面
 */
public class CreditInquiryLogin3Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Login name from the intent, used only when restarting the code request from the redo dialog.
     */
    private String loginName;
    /**
     * Created on the first redo click and reused afterwards.
     */
    private AlertDialog redoDialog;

    private TextView yzmInput;
    private TextView loginButton;
    private TextView redoButton;
    /**
     * Static and tied to the main looper, so posted work runs on the UI thread and one handler is
     * shared by every instance of this activity.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are set up, so loginName is available.
        readIntentExtras(getIntent());
        setContentView(R.layout.activity_credit_inquiry_login3);
        initViews();
        String currentTime = new SimpleDateFormat(getString(R.string.time_fortmat)).format(new Date());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras(intent);
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            loginName = intent.getStringExtra("PARAM_CURRENT_LOGIN_NAME");
        }
    }


    /**
     * 生成启动本页面的 Intent
     */
    public static Intent createIntent(Context context, String loginName) {
        // The extra key matches the one read by readIntentExtras. FLAG_ACTIVITY_NEW_TASK lets the
        // intent be started from a non-activity context as well.
        Intent intent = new Intent(context, CreditInquiryLogin3Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_CURRENT_LOGIN_NAME", loginName);
        return intent;
    }

    /**
     * 初始化
     */
    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry));

        yzmInput = (TextView) findViewById(R.id.credit_login_yzm);
        redoButton = (TextView) findViewById(R.id.credit_get_yzm_redo);
        redoButton.setOnClickListener(this);

        loginButton = (TextView) findViewById(R.id.credit_account_login);
        loginButton.setOnClickListener(this);
        // Disabled until updateLoginButton finds a non-blank code.
        loginButton.setClickable(false);

        yzmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after each edit, so the button follows the field's current content.
                updateLoginButton();
            }
        });
    }

    /**
     * 提交登录
     */
    private void submitLogin() {
        // Trimmed the same way updateLoginButton checks it.
        String yzm = yzmInput.getText().toString().trim();

        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("yzm", yzm);

        showProgress();
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getCreditLoginUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                // 1 is the success code; anything else falls through to the error branch.
                if (msg.getCode() == 1) {
                    showError("");
                    // On success the server's description is shown as a toast.
                    showToast(msg.getDesc());
                    //跳到征信详情页面
                    Intent creditintent = new Intent(CreditInquiryLogin3Activity.this,CreditInquiryReportActivity.class);
                    startActivity(creditintent);
                    // Finished so that Back from the report does not return to code entry.
                    finish();
                } else {
                    // Shows a generic message when the server gives no description.
                    if (TextUtils.isEmpty(msg.getDesc())) {
                        showError(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showError(msg.getDesc());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.credit_account_login:
                submitLogin();
                break;
            case R.id.credit_get_yzm_redo:
                // Building the dialog once keeps a single instance; later clicks only reset its
                // text and show it again.
                if (redoDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setPositiveButton("重新获取", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The restart is posted to the main handler, so it runs after
                                    // the dialog's click handling returns.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = CreditInquiryLogin2Activity.newIntent(CreditInquiryLogin3Activity.this, loginName, true);
                                            CreditInquiryLogin3Activity.this.startActivity(intent);
                                            CreditInquiryLogin3Activity.this.finish();
                                        }
                                    });
                                }
                            });
                    builder.setNegativeButton("继续等待", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closes the dialog and leaves this screen and the entered code as
                            // they are.
                            redoDialog.cancel();
                        }
                    });
                    builder.setCancelable(true);
                    redoDialog = builder.create();
                }

                // The title is cleared and the tip message is set on every show.
                redoDialog.setTitle("");
                redoDialog.setMessage(getString(R.string.gjj_credit_redo_yzm_tip));
                redoDialog.show();
                break;
        }
    }

    /**
     * 显示错误
     */
    private void showError(String msg) {
        TextView errorText = (TextView) findViewById(R.id.credit_error_tip);
        // null or "" hides the error view; any other text is shown.
        if (TextUtils.isEmpty(msg)) {
            errorText.setText("");
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setText(msg);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查验证码是否已填写，是否可以进行登录
     */
    private void updateLoginButton() {
        String yzm = yzmInput.getText().toString().trim();

        // Input made only of whitespace counts as empty.
        if (TextUtils.isEmpty(yzm)) {
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            loginButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        } else {
            loginButton.setClickable(true);
            loginButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
            loginButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        }
    }
}
