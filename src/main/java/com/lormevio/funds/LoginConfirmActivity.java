/*
 * Completes an SMS login. The phone number arrives in the launching intent and the user types the
 * texted code. submitLogin posts that code with device and push-channel details to the login URL.
 * On success it stores the returned appId and accessToken and the phone number, tells listeners
 * through a local broadcast and the event bus, opens the home screen and finishes. A Timer thread
 * ticks once a second and passes each tick to the main-thread handler, which counts down from 60
 * and keeps the resend button locked until zero; a successful resend restarts that countdown.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.push.util.DeviceInfo;
import com.lormevio.push.util.PushChannelChecker;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录确认页面
 * 输入短信验证码, 然后点击登录按钮进行登录操作
 */
public class LoginConfirmActivity extends BaseActivity implements View.OnClickListener
{
    private TextView confirmButton;
    private TextView resendButton;
    private EditText securityCodeInput;
    /**
     * Read from the "PARAM_PHONE_KEY" extra, which getStringExtra returns as null when missing.
     * Sent as mobileNo in both the login and the resend request, and stored after a successful
     * login.
     */
    private String phoneNumber; //手机号
    /**
     * Replaced on each startCountdown call, and cancelled there or by the handler once the count
     * reaches zero.
     */
    private Timer countdownTimer; //倒计时计时器
    /**
     * Reset to 60 by startCountdown and lowered by one per handler tick; at or below zero the
     * resend button is enabled again.
     */
    private int countdown = 60; //倒计时时间, 每秒倒数一次

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_confirm);
        // The phone must be read before any request can be sent. startCountdown's first tick fires
        // at once, so the resend button is locked as soon as the screen opens.
        readPhoneFromIntent(getIntent());
        initSwipeBack();
        startCountdown();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only the phone number is refreshed; the countdown and any typed code stay as they were,
        // so the next request sends the new number.
        readPhoneFromIntent(intent);
    }

    //初始化标题栏、输入框和按钮
    private void initSwipeBack()
    {
        // Besides the toolbar, this assigns the view fields used by every later step and routes
        // the confirm, resend and protocol clicks to onClick.
        Toolbar temp = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(temp);
        getSupportActionBar().setTitle(getString(R.string.gjj_login_title));

        securityCodeInput = (EditText)findViewById(R.id.login_securitycode);
        confirmButton = (TextView) findViewById(R.id.login_confirm);
        confirmButton.setOnClickListener(this);

        resendButton = (TextView) findViewById(R.id.resend_btn);
        resendButton.setOnClickListener(this);

        securityCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed input sets the confirm button's state. More than three characters,
                // e.g. "1234", makes it clickable and green; "123" or blank makes it grey and
                // unclickable. The value is the typed code, not a phone number.
                String phone = s.toString().trim();
                if(phone.length() > 3)
                {
                    confirmButton.setClickable(true);
                    confirmButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                    confirmButton.setTextColor(ContextCompat.getColor(LoginConfirmActivity.this,R.color.gjj_white));
                }
                else
                {
                    confirmButton.setClickable(false);
                    confirmButton.setTextColor(ContextCompat.getColor(LoginConfirmActivity.this,R.color.gjj_login_submit_disabled_color));
                    confirmButton.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
                }
            }
        });

        findViewById(R.id.login_protocol)
                .setOnClickListener(this);
    }

    //读取手机号码
    private void readPhoneFromIntent(Intent intent)
    {
        // A null intent leaves the previous phoneNumber unchanged.
        if(intent != null)
        {
            phoneNumber = intent.getStringExtra("PARAM_PHONE_KEY");
        }
    }

    @Override
    public void onClick(View v)
    {
        // Any other id falls through with no action.
        switch(v.getId())
        {
            //用户协议
            case R.id.login_protocol :
                Intent i = new Intent(LoginConfirmActivity.this, WebActivity.class);
                i.putExtra("WEBPAGE_TITLE", "用户协议");
                i.putExtra("WEBPAGE_URL", "http://cms.example/gongjijinwenzhang/2016/0117/673.html");
                startActivity(i);
            break;

            //登录
            case R.id.login_confirm:
                submitLogin();
            break;

            //重新发送验证码
            case R.id.resend_btn:
                requestSmsCode();
            break;
        }
    }

    //提交登录
    private void submitLogin()
    {
        // When checkNetwork returns false nothing is sent and no progress is shown.
        if(!checkNetwork()) //检查当前网络状态
        {
            return;
        }

        //输入框内容
        String pinValue = securityCodeInput.getText().toString().trim();
        // Empty after trimming means only spaces were typed. The prompt is shown both as a toast
        // and as a field error, and no request is made.
        if(TextUtils.isEmpty(pinValue))
        {
            showToastRes(R.string.please_input_pin);
            securityCodeInput.setError(getString(R.string.please_input_pin));
            return;
        }

        showProgress();
        // The form carries the code, phone, device model, OS release, brand, device id, screen
        // size, three push-channel ids and a package flag from the build config.
        FormEncodingBuilder requestParams = new FormEncodingBuilder();
        requestParams.add("yzm", pinValue); //验证码
        requestParams.add("mobileNo", phoneNumber); //手机号码
        requestParams.add("cdevicemodel", android.os.Build.MODEL); //设备型号
        requestParams.add("cdeviceos", android.os.Build.VERSION.RELEASE); //设备系统版本
        requestParams.add("cdevicebrand", android.os.Build.BRAND); //设备品牌
        requestParams.add("cdeviceimei", DeviceInfo.getImei(this)); //设备号

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Resolution is sent as width*height in pixels, e.g. a 1080 by 1920 screen gives
        // "1080*1920".
        requestParams.add("cdeviceresolution", dm.widthPixels + "*" + dm.heightPixels); //设备分辨率
        requestParams.add("cgetuiid", PushChannelChecker.getGetuiKey(this)); //个推 cid
        requestParams.add("cxmid", PushChannelChecker.getXiaomiKey(this)); //小米 registerId
        requestParams.add("chwid", PushChannelChecker.getHuaweiKey(this)); //华为 pushid
        // "1" when BuildConfig.DEBUG_ENABLED is true, otherwise "0".
        requestParams.add("islongpackage", BuildConfig.DEBUG_ENABLED ? "1" : "0"); //是否是长包

        showProgress();
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getLoginUrl(),
                requestParams, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {

                // Progress is hidden first so it goes away on every outcome, including a JSON
                // error.
                hideProgress();
                try
                {
                    // Code 1 is the only success. Any other code passes the server's desc and the
                    // friendly error string to showToastResFallback.
                    if (msg.getCode() == 1)
                    {
                        // A missing "results" object makes getJSONObject throw JSONException,
                        // which is only logged below; nothing is saved and the screen stays open.
                        JSONObject results = msg.getResult().getJSONObject("results");
                        // optString does not throw for an absent key, so a missing appId or
                        // accessToken is still written over the stored value.
                        String appId = results.optString("appId");
                        String accessToken = results.optString("accessToken");
                        //获取到的新的 appId 和 accessToken, 重新覆盖已经保存的
                        AppUtils.saveUserString(getApplicationContext(), "appId", appId);
                        AppUtils.saveUserString(getApplicationContext(), "accessToken", accessToken);
                        // The phone number is stored under two keys: this one, and
                        // "LOCAL_USER_MOBILENO_KEY" through savePhone, which getSavedPhone reads.
                        AppUtils.saveUserString(getApplicationContext(), "LOCAL_USER_INFO_MOBILENO_KEY", phoneNumber); //mobileNo
                        savePhone(LoginConfirmActivity.this, phoneNumber);

                        // The saves are issued before this broadcast and the bus event, so
                        // listeners react only after the new values were written.
                        LocalBroadcastManager.getInstance(LoginConfirmActivity.this).sendBroadcast(new Intent("MSG_LOGIN_SUCCESS"));
                        showToast(getString(R.string.gjj_login_success));

                        //登录成功后, 默认跳转到首页
                        Intent intent = new Intent(LoginConfirmActivity.this, FundHomeActivity.class);
                        // The home screen opens with FLAG_ACTIVITY_NEW_TASK, and finish() below
                        // removes this screen so back does not return to it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        BusProvider.getInstance().post(new LoginSuccessEvent());
                        AppUtils.sendPushInit(getApplicationContext(), "");
                        finish();
                    } else
                    {
                        showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }catch(JSONException e){
                    // Only logged; the user sees no message.
                    Log.e("LoginConfirmActivity", e.toString());
                }

            }
        });
    }

    //保存手机号码
    public static void savePhone(Context context, String phone)
    {
        // Static so other screens can read or change the remembered number without this activity.
        // getSavedPhone and clearSavedPhone use the same key.
        AppUtils.saveUserString(context, "LOCAL_USER_MOBILENO_KEY", phone);
    }

    //获取保存的手机号码
    public static String getSavedPhone(Context context)
    {
        // Returns "" both when nothing was saved and after clearSavedPhone.
        return AppUtils.getUserString(context, "LOCAL_USER_MOBILENO_KEY", "");
    }

    //清除保存的手机号码
    public static void clearSavedPhone(Context context)
    {
        // Clearing writes an empty string over the key rather than removing it.
        AppUtils.saveUserString(context, "LOCAL_USER_MOBILENO_KEY", "");
    }

    //重新请求验证码
    private void requestSmsCode()
    {
        if(!checkNetwork()) //网络不可用
        {
            return;
        }

        FormEncodingBuilder requestParams = new FormEncodingBuilder();
        requestParams.add("mobileNo", phoneNumber); //手机号码
        requestParams.add("key", "YOUR_SIGN_KEY");
        long timestamp = System.currentTimeMillis();
        // The signed text is mobileNo=<phone>&timestamp=<ms>&key=<key>, e.g.
        // "mobileNo=p&timestamp=1000&key=" followed by the key for phone p at 1000 ms. It goes
        // through AppUtils.digest with true and is sent as signMsg.
        StringBuilder sb = new StringBuilder();
        sb.append("mobileNo").append("=").append(phoneNumber).append("&");
        sb.append("timestamp").append("=").append(timestamp).append("&");
        sb.append("key").append("=").append("YOUR_SIGN_KEY");
        String signMsg = AppUtils.digest(sb.toString(), true);

        requestParams.add("signMsg", signMsg);
        // The one timestamp value feeds both the signature and this field, so the two always
        // match.
        requestParams.add("timestamp", String.valueOf(timestamp)); //时间戳

        showProgress();
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getSendSmsCodeUrl(), requestParams, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                // Only a success restarts the countdown, locking resend for another 60 ticks; on
                // failure the button stays clickable.
                if (msg.getCode() == 1) {
                    showToastResFallback(msg.getDesc(), R.string.send_pin_success);
                    startCountdown();
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * 开始倒计时, 默认倒计时60秒
     */
    private void startCountdown()
    {
        // Resetting here means each restart counts a full 60 ticks, even if an old timer was
        // mid-count.
        countdown = 60;
        // Cancelling the previous Timer stops it from running further scheduled ticks, so an old
        // and a new timer do not keep lowering countdown together.
        if(countdownTimer != null) //先取消之前的计时器
        {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, so it touches no views and only
                // posts a message to the handler.
                PowerManager.WakeLock wakeLock = null;
                try
                {
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    // A partial wake lock is held just while the message is posted, and finally
                    // releases it even if sending throws.
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LoginConfirmActivity");
                    wakeLock.acquire();
                    // The message code must match the case in handleMessage.
                    Message message = handler.obtainMessage(10002);
                    handler.sendMessage(message);
                }finally {
                    if(wakeLock != null) wakeLock.release();
                }

            }
        };
        countdownTimer = new Timer();
        // Delay 0 and period 1000 ms make the first tick immediate and later ones one per second,
        // so the label shows 59秒 at once and reaches 0 after about a minute.
        countdownTimer.schedule(timerTask, 0, 1000);
    }

    //倒计时消息处理
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 10002:
                    // From 60, the first tick gives 59 and shows "59秒". The sixtieth gives 0,
                    // cancels the timer and restores the send-code label.
                    countdown -= 1;
                    if(countdown <= 0)
                    {
                        countdownTimer.cancel();
                        // Clamped so the stored count is never below zero.
                        countdown = 0;
                        resendButton.setText(getString(R.string.gjj_login_sendcode_text));
                    }else
                    {
                        resendButton.setText(countdown + "秒");
                    }
                    // Runs on every tick, so the button stays locked for counts 1 to 59 and
                    // becomes clickable once the count is 0.
                    updateResendButton();
                break;
            }
        }

    };

    /**
     * 计时器显示
     */
    private void updateResendButton()
    {
        // setOnClickListener in initSwipeBack makes the view clickable, so this method is what
        // locks it during the count and frees it after.
        if(countdown <= 0)
        {
            resendButton.setClickable(true);
            resendButton.setTextColor(ContextCompat.getColor(LoginConfirmActivity.this,R.color.gjj_white));
            resendButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        }else
        {
            resendButton.setClickable(false);
            resendButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            resendButton.setTextColor(ContextCompat.getColor(LoginConfirmActivity.this,R.color.gjj_login_sendcode_disabled_color));
        }
    }
}
