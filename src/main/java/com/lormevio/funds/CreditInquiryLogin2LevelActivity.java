/*
 * Second step of the credit inquiry login. It shows the phone number passed in the launching
 * intent, asks the server to text a verification code to it, and submits the code the user types.
 * A successful send starts a 120-second countdown: a Timer thread posts message 10002 once a
 * second to countdownHandler, which runs on the main thread, decrements secondsLeft and updates
 * the send button's text and state. The login button is enabled only while the code field has
 * non-blank text. A successful check opens CreditInquiryLogin3Activity with the login name and
 * finishes this screen, while server errors appear in the inline error text view.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户征信业务第三层之前的登陆页面
 */
public class CreditInquiryLogin2LevelActivity extends BaseActivity {

    private TextView yzmInput;
    /**
     * Login name from the intent, forwarded unchanged to CreditInquiryLogin3Activity after a
     * successful check.
     */
    private String loginName;
    /**
     * Phone number from the intent; it is shown in phoneText and sent as mobileNo when requesting
     * a code.
     */
    private String loginPhone;
    private TextView phoneText;
    private TextView sendCodeButton;
    private TextView loginButton;
    /**
     * Null until the first successful send; it is replaced on every later send.
     */
    private Timer countdownTimer;
    /**
     * Seconds left before another code can be requested; when it reaches zero the send button is
     * re-enabled.
     */
    private int secondsLeft = 120;
    // 120秒倒计时计数器
    private Handler countdownHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that creates the activity, so
        // these updates run on the UI thread even though the ticks come from the Timer thread.
        // Starting from 120, the first tick shows "119秒", and the 120th tick reaches 0, cancels
        // the timer and restores the original send text.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10002:
                    secondsLeft--;
                    if (secondsLeft <= 0) {
                        // 计数结束
                        countdownTimer.cancel();
                        // Keeps the counter at exactly zero, which is the value updateSendButton
                        // reads as the end of the countdown.
                        secondsLeft = 0;
                        sendCodeButton.setText(getString(R.string.gjj_login_sendcode_text));
                    } else {
                        sendCodeButton.setText(secondsLeft+"秒");
                    }
                    updateSendButton();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is built because initSwipeBack writes loginPhone into
        // phoneText.
        readIntentExtras(getIntent());
        setContentView(R.layout.activity_credit_inquiry_forget_pwd2);
        initSwipeBack();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the same extras reading as onCreate for an intent delivered to the running
        // instance.
        readIntentExtras(intent);
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            loginPhone = intent.getStringExtra("PARAM_CREDIT_LOGIN_PHONE_NUM");
            loginName = intent.getStringExtra("PARAM_CURRENT_LOGIN_NAME");
        }
    }

    /*
    * 初始化界面
    * */
    private void initSwipeBack() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry));

        phoneText = (TextView) findViewById(R.id.credit_login_phone);
        phoneText.setText(this.loginPhone);

        sendCodeButton = (TextView) findViewById(R.id.credit_login_yzm_btn);
        sendCodeButton.setOnClickListener(this);
        yzmInput = (TextView) findViewById(R.id.credit_login_yzm);
        loginButton = (TextView) findViewById(R.id.credit_account_login);
        loginButton.setOnClickListener(this);
        // Stays disabled until updateLoginButton sees a non-blank code.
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
                // Runs after every edit, so clearing the field disables the button again.
                updateLoginButton();
            }
        });
    }

    /**
     * 界面点击响应事件
     */
    @Override
    public void onClick(View view) {
        // Both buttons register this activity as their listener, so clicks are dispatched by view
        // id.
        switch (view.getId()) {
            case R.id.credit_account_login:
                submitYzm();
                break;
            case R.id.credit_login_yzm_btn:
                // 发送验证码
                requestSmsCode();
                break;
        }
    }

    /**
     * 提交验证码
     */
    private void submitYzm() {
        // Surrounding whitespace is dropped before sending.
        String yzm = yzmInput.getText().toString().trim();

        // Clears any earlier error before the request, so only the outcome of this one is shown.
        showError("");
        showProgress();

        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("yzm", yzm);

        HttpClientUtils.post(this, ApiConfig.getInstance(this).getCreditYzmCheckUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                // A code of 1 means the server accepted the verification code; any other value is
                // handled as an error.
                if (msg.getCode() == 1) {
                    showError("");
                    // The new intent carries loginName, and this screen finishes so Back does not
                    // return to it.
                    Intent intent = CreditInquiryLogin3Activity.createIntent(CreditInquiryLogin2LevelActivity.this, CreditInquiryLogin2LevelActivity.this.loginName);
                    startActivity(intent);
                    finish();
                } else {
                    // Falls back to a generic message when the server sends no description.
                    if (TextUtils.isEmpty(msg.getDesc())) {
                        showError(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showError(msg.getDesc());
                    }
                }
            }
        });
    }

    /**
     * 在网络可用的情况下，请求发送短信验证码
     */
    private void requestSmsCode() {
        // Without a network the request is skipped and the countdown is not started.
        if (!checkNetwork()) {
            return;
        }
        // 发送验证码
        FormEncodingBuilder params = new FormEncodingBuilder();
        // itype is sent as the fixed value "2", together with the phone number from the intent.
        params.add("itype", "2");
        params.add("mobileNo", this.loginPhone);

        showProgress();
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getCreditSendYzmUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                if (msg.getCode() == 1) {
                    showError("");
                    if (!TextUtils.isEmpty(msg.getDesc())) {
                        showToast(msg.getDesc());
                    } else {
                        showToast("验证码发送成功");
                    }
                    // The countdown starts only after the server confirms the send, so a failed
                    // send leaves the button usable.
                    startCountdown();
                } else {
                    if (TextUtils.isEmpty(msg.getDesc())) {
                        showError(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showError(msg.getDesc());
                    }
                }
            }
        });
    }

    /**
     * 启动计时器
     */
    private void startCountdown() {
        // Resetting the counter and cancelling any running timer prevents two timers from each
        // decrementing secondsLeft, which would count down twice per second.
        secondsLeft = 120;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        TimerTask timerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer's background thread; it touches no views and only hands the
                // tick to countdownHandler.
                PowerManager.WakeLock wakeLock = null;
                try {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // A partial wake lock keeps the CPU on while the message is sent; the finally
                    // block releases it even if sending throws.
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CreditInquiryLogin2LevelActivity");
                    wakeLock.acquire();

                    Message message = countdownHandler.obtainMessage(10002);
                    countdownHandler.sendMessage(message);
                } finally {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }
            }
        };
        countdownTimer = new Timer();
        // The first tick fires after a delay of 0, then every 1000 ms.
        countdownTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * 显示错误
     */
    private void showError(String msg) {
        TextView errorText = (TextView) findViewById(R.id.credit_error_tip);
        // TextUtils.isEmpty covers both null and "", so either one hides the view and frees its
        // space with GONE.
        if (TextUtils.isEmpty(msg)) {
            errorText.setText("");
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setText(msg);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据倒计时更新发送按钮状态
     */
    private void updateSendButton () {
        // Called on each tick: at zero the button is clickable with the blue style; otherwise it
        // is greyed out and not clickable.
        if (secondsLeft <= 0) {
            sendCodeButton.setClickable(true);
            sendCodeButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_blue_2));
            sendCodeButton.setBackgroundResource(R.drawable.gjj_rectangle_blue_border_selector);
        } else {
            sendCodeButton.setClickable(false);
            sendCodeButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            sendCodeButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        }
    }

    /**
     * 检查验证码是否已填写，是否可以进行登录
     */
    private void updateLoginButton() {
        // A code made only of spaces counts as empty.
        String yzm = yzmInput.getText().toString().trim();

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
