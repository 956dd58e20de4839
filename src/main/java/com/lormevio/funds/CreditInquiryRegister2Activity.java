/*
 * Runs a credit-inquiry account registration screen with six text fields, a send-code button and a
 * register button. Every edit re-checks whether all six fields are non-empty and enables or
 * disables the register button. Send-code validates the phone number and posts it; on success it
 * starts a 60-second countdown in which a Timer thread posts a message every second to a
 * main-thread Handler that updates the button label. Register validates the fields in a fixed
 * order, posts the form, and on success stores a flag and the credentials and opens the login
 * screen. The countdown state, countdownSeconds and countdownTimer, is shared between
 * startCountdown and the Handler.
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
import com.lormevio.util.AppUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class CreditInquiryRegister2Activity extends BaseActivity implements View.OnClickListener {
    private TextView nameInput, pwdInput, repwdInput, emailInput, phoneInput, codeInput, sendCodeButton, registerButton;
    private Timer countdownTimer;
    /**
     * Seconds left before another code can be requested. startCountdown resets it to 60 and the
     * Handler decrements it; at 0 or below the send-code button is clickable.
     */
    private int  countdownSeconds = 60;//倒计时

    /**
     * Requires 6 to 16 characters, all from the class as written: letters, digits, '_', '-' and
     * '/'.
     */
    public static final Pattern USERNAME_PATTERN = Pattern.compile("^[A-Z/a-z0-9_-]{6,16}$");
    /**
     * Requires 6 to 20 letters or digits; the two lookaheads reject all-digit and all-letter
     * strings, so "abc123" passes while "123456" and "abcdef" fail.
     */
    public static final Pattern PASSWORD_PATTERN = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
    public static final Pattern EMAIL_PATTERN = Pattern.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-])+");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_inquiry_register2);

        initSwipeBack();
    }
    /**
     * Sets up the toolbar title, binds the views, and attaches the click listeners and text
     * watchers.
     */
    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry));

        nameInput = (TextView) findViewById(R.id.credit_register_name);
        pwdInput = (TextView) findViewById(R.id.credit_register_pwd);
        repwdInput = (TextView) findViewById(R.id.credit_register_repwd);
        emailInput = (TextView) findViewById(R.id.credit_register_email);
        phoneInput = (TextView) findViewById(R.id.credit_register_phone);
        codeInput = (TextView) findViewById(R.id.credit_register_yzm);
        sendCodeButton = (TextView) findViewById(R.id.credit_register_yzm_btn);
        sendCodeButton.setOnClickListener(this);
        registerButton = (TextView) findViewById(R.id.credit_account_register);
        registerButton.setOnClickListener(this);
        // Must come after setOnClickListener, because setting a click listener makes an Android
        // view clickable again. The button stays inert until updateRegisterButton sees all six
        // fields filled.
        registerButton.setClickable(false);

        // Each of the six watchers below uses only afterTextChanged, to re-evaluate the register
        // button after every edit. The other two callbacks are empty because the TextWatcher
        // interface requires them.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });

        repwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id to the two actions; any other id is ignored.
        switch (v.getId()) {
            case R.id.credit_register_yzm_btn:
                requestSmsCode();
                break;
            case R.id.credit_account_register:
                attemptRegister();
                break;
        }
    }

    /**
     * Checks username, password, confirmation, password equality, email and phone in that order.
     * The first failure shows its message, focuses that field and returns before any request is
     * sent. For example, "user01" / "abc123" / "abc124" passes both format checks but fails the
     * equality check, and focus moves to the confirmation field.
     */
    private void attemptRegister() {
        String accountName = nameInput.getText().toString().trim();

        if (!USERNAME_PATTERN.matcher(accountName).matches()) {
            showError(getString(R.string.gjj_credit_username_format_error));
            nameInput.requestFocus();
            return;
        }

        String accountPwd = pwdInput.getText().toString().trim();
        if (!PASSWORD_PATTERN.matcher(accountPwd).matches()) {
            showError(getString(R.string.gjj_credit_userpwd_format_error));
            pwdInput.requestFocus();
            return;
        }

        String repwd = repwdInput.getText().toString().trim();
        if (!PASSWORD_PATTERN.matcher(repwd).matches()) {
            showError(getString(R.string.gjj_credit_userpwd_format_error));
            repwdInput.requestFocus();
            return;
        }

        if (!accountPwd.equals(repwd)) {
            showError(getString(R.string.gjj_input_pwd_repeat_error));
            repwdInput.requestFocus();
            return;
        }

        String email = emailInput.getText().toString().trim();
        if(!AppUtils.isEmailAddress(email)){
            showError(getString(R.string.gjj_input_email_format_error));
            emailInput.requestFocus();
            return;
        }

        String phoneNum = phoneInput.getText().toString().trim();
        if(!AppUtils.isMobileNumber(phoneNum)){
            showError(getString(R.string.gjj_input_phone_format_error));
            phoneInput.requestFocus();
            return;
        }

        // The code itself gets no format check; the only condition on it is that it is non-empty,
        // which updateRegisterButton requires before registering can be clicked.
        String smsCode = codeInput.getText().toString().trim();

        // Clears any message left from an earlier failed check before the request goes out.
        showError("");
        showProgress();

        // These keys are the form field names posted to the registration URL. The confirmation is
        // sent as well, although it already equals the password at this point.
        FormEncodingBuilder args = new FormEncodingBuilder();
        args.add("loginName", accountName);
        args.add("password", accountPwd);
        args.add("repass", repwd);
        args.add("email", email);
        args.add("mobileNo", phoneNum);
        args.add("yzm", smsCode);

        HttpClientUtils.post(CreditInquiryRegister2Activity.this, ApiConfig.getInstance(CreditInquiryRegister2Activity.this).getCreditRegisterUrl(), args, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                // A code of 1 means success. Any other code shows the server's description, or a
                // generic message if the description is empty, and leaves the user on this screen
                // to retry.
                if (msg.getCode() != 1) {
                    if (TextUtils.isEmpty(msg.getDesc())) {
                        showError(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showError(msg.getDesc());                    }
                } else {
                    showError("");
                    // On success the code saves a string flag and hands the name and password to
                    // the login screen's storage. The extra below tells the login screen to
                    // initialise its inputs.
                    AppUtils.saveUserString(CreditInquiryRegister2Activity.this, "CREDIT_INQUIRY_LOGIN_IS_SUCCESS", "true");
                    showToast(msg.getDesc());
                    CreditInquiryLogin1Activity.saveCredentials(CreditInquiryRegister2Activity.this, accountName, accountPwd);

                    Intent intent = new Intent(CreditInquiryRegister2Activity.this, CreditInquiryLogin1Activity.class);
                    // The new-task flag, together with finish(), leaves the login screen in front
                    // with this form removed, so Back does not return to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 注册成功，跳转到登录页面
                    intent.putExtra("PARAM_IS_INIT_USER_INPUT", true);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * An empty phone number gets its own prompt before the format check, so the two cases show
     * different messages. The request is only sent when checkNetwork() returns true, and the type
     * parameter is always "1".
     */
    private void requestSmsCode() {
        String phoneNum = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            showError("请输入手机号");
            phoneInput.requestFocus();
            return;
        }

        if(!AppUtils.isMobileNumber(phoneNum)){
            showError(getString(R.string.gjj_input_phone_format_error));
            phoneInput.requestFocus();
            return;
        }
        showError("");

        if(checkNetwork()){
            FormEncodingBuilder args = new FormEncodingBuilder();
            args.add("itype", "1");
            args.add("mobileNo", phoneNum);
            showProgress();
            HttpClientUtils.post(CreditInquiryRegister2Activity.this, ApiConfig.getInstance(CreditInquiryRegister2Activity.this).getCreditSendCodeUrl(), args, new ResultCallback() {
                @Override
                public void onResult(RequestMsg msg) {
                    hideProgress();
                    if (msg.getCode() != 1) {
                        if (TextUtils.isEmpty(msg.getDesc())) {
                            showError(getString(R.string.gjj_friendly_error_toast));
                        } else {
                            showError(msg.getDesc());                    }
                    } else {
                        showError("");
                        if (!TextUtils.isEmpty(msg.getDesc())) {
                            showToast(msg.getDesc());
                        } else {
                            showToast("验证码发送成功");
                        }
                        // The countdown starts only after a successful send, so a failed send
                        // leaves the button usable for an immediate retry.
                        startCountdown();
                    }
                }
            });
        }
    }

    /**
     * Resets the counter to 60 and cancels any running timer first; otherwise two timers would
     * each decrement the same counter and it would fall two seconds per second. Scheduling with
     * delay 0 and period 1000 makes the first tick immediate, so the label shows 59 at once and
     * reaches 0 after 60 ticks.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so it touches no views and only posts
                // message 10002. A partial wake lock is held just around that post and is released
                // in finally even if sending throws.
                PowerManager.WakeLock mWakelock = null;

                try {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CreditInquiryRegister2Activity");
                    mWakelock.acquire();
                    Message msg = countdownHandler.obtainMessage(10002);
                    countdownHandler.sendMessage(msg);
                } finally {
                    if (mWakelock != null) {
                        mWakelock.release();
                    }
                }
            }
        };
        countdownTimer = new Timer();
        countdownTimer.schedule(task, 0, 1000);
    }

    /**
     * Created during field initialisation, so it is bound to the Looper of the thread that
     * constructs the activity, the main thread. That is what lets handleMessage change the button
     * from timer ticks.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10002: {
                    // Trace: tick 1 gives 59 and the label "59秒"; tick 60 gives 0, which cancels
                    // the timer, restores the send-code text and re-enables the button. Clamping
                    // to 0 keeps updateSendCodeButton's check consistent.
                    countdownSeconds--;
                    if (countdownSeconds <= 0) {
                        countdownTimer.cancel();
                        countdownSeconds = 0;
                        sendCodeButton.setText(getString(R.string.gjj_login_sendcode_text));
                    } else {
                        sendCodeButton.setText(countdownSeconds + "秒");
                    }
                    // Called on every tick, so the button stays disabled and grey throughout the
                    // countdown and switches back only on the tick that reaches zero.
                    updateSendCodeButton();
                    break;
                }
            }
        }
    };

    /**
     * Clickability follows countdownSeconds alone: at 0 or below the button gets its blue enabled
     * style, otherwise the disabled drawable and colour.
     */
    private void updateSendCodeButton() {
        if (countdownSeconds <= 0) {
            sendCodeButton.setClickable(true);
            sendCodeButton.setTextColor(ContextCompat.getColor(CreditInquiryRegister2Activity.this, R.color.gjj_text_blue_2));
            sendCodeButton.setBackgroundResource(R.drawable.gjj_rectangle_blue_border_selector);
        } else {
            sendCodeButton.setClickable(false);
            sendCodeButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            sendCodeButton.setTextColor(ContextCompat.getColor(CreditInquiryRegister2Activity.this, R.color.gjj_login_sendcode_disabled_color));
        }
    }

    /**
     * Looks up the tip view on each call. An empty or null message clears the text and hides the
     * view, which is how callers dismiss a previous error.
     */
    private void showError(String message) {
        TextView errorTip = (TextView) findViewById(R.id.credit_error_tip);
        if (TextUtils.isEmpty(message)) {
            errorTip.setText("");
            errorTip.setVisibility(View.GONE);
        } else {
            errorTip.setText(message);
            errorTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only checks that each trimmed field is non-empty, so whitespace-only input counts as empty.
     * Format rules are left to attemptRegister; the button is enabled, with white text and green
     * background, only when all six fields hold text.
     */
    private void updateRegisterButton() {
        if (TextUtils.isEmpty(nameInput.getText().toString().trim()) ||
                TextUtils.isEmpty(pwdInput.getText().toString().trim()) ||
                TextUtils.isEmpty(repwdInput.getText().toString().trim()) ||

                TextUtils.isEmpty(emailInput.getText().toString().trim()) ||
                TextUtils.isEmpty(phoneInput.getText().toString().trim()) ||
                TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            registerButton.setClickable(false);
            registerButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            registerButton.setTextColor(ContextCompat.getColor(CreditInquiryRegister2Activity.this, R.color.gjj_login_sendcode_disabled_color));
        } else {
            registerButton.setClickable(true);
            registerButton.setTextColor(ContextCompat.getColor(CreditInquiryRegister2Activity.this, R.color.gjj_white));
            registerButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        }
    }
}
