/*
 * Second step of a password reset: it shows the phone number passed in through newIntent, lets the
 * user request an SMS code, and posts the new password, its repeat and the code to the reset URL.
 * Three text watchers keep the submit button disabled until every field holds text, and
 * submitPassword also checks that the two passwords match. After a successful send, a Timer ticks
 * once a second and posts to countdownHandler on the main thread, which counts down from 120 and
 * locks the send button until it reaches 0. A successful reset opens CreditInquiryLogin2Activity
 * with the returned question list and closes this screen.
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

import org.json.JSONArray;

/**
 * 征信查询-忘记密码
 */
public class CreditInquiryForgetPwd2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Phone number taken from the launching intent; it is shown read-only and sent as mobileNo
     * when an SMS code is requested.
     */
    private String phoneNum;
    private TextView phoneText;
    private TextView pwdInput, repwdInput;
    private TextView yzmInput;
    private TextView yzmButton;
    private TextView submitButton;

    /**
     * Seconds left before another SMS code may be requested; startCountdown resets it to 120 and
     * each handler tick lowers it by one.
     */
    private int countdownSeconds = 120;
    /**
     * The running background timer, kept so a new countdown can cancel the previous one and the
     * last tick can stop it.
     */
    private Timer countdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initSwipeBack runs, so phoneNum is already set when it is written into
        // phoneText.
        readIntent(getIntent());
        setContentView(R.layout.activity_credit_inquiry_forget_pwd2);
        initSwipeBack();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only phoneNum is updated, and the next SMS request reads it; the views set up in
        // onCreate are not rebuilt.
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            phoneNum = intent.getStringExtra("PARAM_FORGET_PWD_PHONE_NUM");
        }
    }

    /**
     * Uses the same extra key that readIntent reads; FLAG_ACTIVITY_NEW_TASK lets callers start it
     * from a non-activity context.
     */
    public static Intent newIntent(Context context, String phoneNum) {
        Intent intent = new Intent(context, CreditInquiryForgetPwd2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_FORGET_PWD_PHONE_NUM", phoneNum);
        return intent;
    }

    @SuppressWarnings("deprecation")
    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_forget_pwd));

        pwdInput = (TextView) findViewById(R.id.credit_forget_pwd);
        repwdInput = (TextView) findViewById(R.id.credit_forget_repwd);
        phoneText = (TextView) findViewById(R.id.credit_forget_phone);
        phoneText.setText(phoneNum);

        yzmButton = (TextView) findViewById(R.id.credit_forget_yzm_btn);
        yzmButton.setOnClickListener(this);
        yzmInput = (TextView) findViewById(R.id.credit_forget_yzm);

        submitButton = (TextView) findViewById(R.id.credit_account_forget);
        submitButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it to keep
        // submit disabled until updateSubmitButton sees all three fields filled.
        submitButton.setClickable(false);

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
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
                updateSubmitButton();
            }
        });
        yzmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credit_forget_yzm_btn:
                requestSmsCode();
                break;
            case R.id.credit_account_forget:
                submitPassword();
                break;
        }
    }

    private void submitPassword() {
        String pwd = pwdInput.getText().toString().trim();
        String repwd = repwdInput.getText().toString().trim();
        // Trimmed values are compared, so "abc " and "abc" count as matching; submit only becomes
        // clickable once both fields are non-empty.
        if (!pwd.equals(repwd)) {
            showError(getString(R.string.gjj_input_pwd_repeat_error));
            repwdInput.requestFocus();
            return;
        }

        String yzm = yzmInput.getText().toString().trim();
        // Clears any earlier message before the request starts.
        showError("");
        showProgress();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("password", pwd);
        params.add("repass", repwd);
        params.add("yzm", yzm);
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getResetPwdUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg result) {
                hideProgress();
                // Code 1 is the only success case; the question array is passed on as a JSON
                // string, or an empty string when absent, and finishing removes this screen from
                // the back stack.
                if (result.getCode() == 1) {
                    showError("");
                    JSONArray array = result.getResult().optJSONArray("question");
                    String questions = array != null ? array.toString() : "";
                    Intent intent = CreditInquiryLogin2Activity.newIntent(CreditInquiryForgetPwd2Activity.this, true, questions);
                    startActivity(intent);
                    finish();
                } else {
                    // Falls back to a generic message when the server gives no description.
                    if (TextUtils.isEmpty(result.getDesc())) {
                        showError(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showError(result.getDesc());
                    }
                }
            }
        });
    }

    private void requestSmsCode() {
        // Nothing happens when checkNetwork reports no connection; otherwise itype 2 and the
        // stored phone number form the request.
        if (checkNetwork()) {
            FormEncodingBuilder params = new FormEncodingBuilder();
            params.add("itype", "2");
            params.add("mobileNo", phoneNum);
            showProgress();
            HttpClientUtils.post(this, ApiConfig.getInstance(this).getSendSmsUrl(), params, new ResultCallback() {
                @Override
                public void onResult(RequestMsg result) {
                    hideProgress();
                        if (result.getCode() == 1) {
                            showError("");
                            if (!TextUtils.isEmpty(result.getDesc())) {
                                showToast(result.getDesc());
                            } else {
                                showToast("验证码发送成功");
                            }
                            // The countdown starts only after a successful send, so a failed
                            // request leaves the send button usable.
                            startCountdown();
                        } else {
                            if (TextUtils.isEmpty(result.getDesc())) {
                                showError(getString(R.string.gjj_friendly_error_toast));
                            } else {
                                showError(result.getDesc());
                            }
                        }
                }
            });
        }
    }

    private void startCountdown() {
        // Resets the counter and cancels any earlier timer, so a second successful send does not
        // leave two timers each taking a second off per tick.
        countdownSeconds = 120;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        TimerTask countdownTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread; it only posts a message, leaving view
                // changes to countdownHandler, and holds a partial wake lock just around that
                // post.
                PowerManager.WakeLock wakeLock = null;
                try {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CreditInquiryForgetPwd2Activity");
                    wakeLock.acquire();
                    Message msg = countdownHandler.obtainMessage(MSG_COUNTDOWN);
                    countdownHandler.sendMessage(msg);
                } finally {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }
            }
        };
        countdownTimer = new Timer();
        // A delay of 0 fires the first tick at once, so the button shows 119秒 straight away and
        // one less each second after.
        countdownTimer.schedule(countdownTimerTask, 0, 1000);
    }

    private static final int MSG_COUNTDOWN = 10002;
    /**
     * Built with the no-argument constructor while the activity is created, so it handles messages
     * on the main thread and may change views.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    // Example: on the 120th tick countdownSeconds goes from 1 to 0, so the timer
                    // is cancelled, the send-code label returns and updateCountdownButton
                    // re-enables the button.
                    countdownSeconds--;
                    if (countdownSeconds <= 0) {
                        countdownTimer.cancel();
                        countdownSeconds = 0;
                        yzmButton.setText(getString(R.string.gjj_login_sendcode_text));
                    } else {
                        yzmButton.setText(countdownSeconds + "秒");
                    }
                    updateCountdownButton();
                    break;
            }
        }
    };

    /**
     * An empty or null tip hides the error view, so showError("") is used to clear it.
     */
    private void showError(String tip) {
        TextView errorView = (TextView) findViewById(R.id.credit_error_tip);
        if (TextUtils.isEmpty(tip)) {
            errorView.setText("");
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setText(tip);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void updateCountdownButton() {
        // The send button is clickable only when no countdown is running; before the first tick it
        // keeps the state it has in the layout.
        if (countdownSeconds <= 0) {
            yzmButton.setClickable(true);
            yzmButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_blue_2));
            yzmButton.setBackgroundResource(R.drawable.gjj_rectangle_blue_border_selector);
        } else {
            yzmButton.setClickable(false);
            yzmButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            yzmButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        }
    }

    private void updateSubmitButton() {
        String pwd1 = pwdInput.getText().toString().trim();
        String pwd2 = repwdInput.getText().toString().trim();
        String yzm = yzmInput.getText().toString().trim();
        // All three trimmed fields must be non-empty; whether the passwords match is left to
        // submitPassword.
        if (!TextUtils.isEmpty(pwd1) && !TextUtils.isEmpty(pwd2) && !TextUtils.isEmpty(yzm)) {
            submitButton.setClickable(true);
            submitButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
            submitButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        } else {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            submitButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        }
    }
}
