/*
 * Shows a dialog for logging in with a password for a phone number that is displayed but cannot be
 * edited. submitLogin builds a form with the hashed password, fixed merchant fields, a digest
 * signature over those fields, device details and push ids, then posts it. On code 1 it saves
 * appId, accessToken and the number, then notifies listeners by local broadcast and by an
 * event-bus post. It may then chain to the set-password box, depending on the static scene set by
 * showWithPwd. Back reopens the normal login box. Forget-password requests an SMS code and moves
 * to the SMS or image-code box tagged FORGET_PWD.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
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
import com.lormevio.util.LoginDialogs;
import com.lormevio.util.LoginDialogs.LoginBoxType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入密码登录 （忘记密码）
 */
public class LoginWithPwdFragment extends BaseLoginFragment implements View.OnClickListener {

    private EditText pwdInput;
    private TextView submitButton;
    private TextView phoneView;
    private String phone;

    /**
     * Shared by all instances and written by showWithPwd. submitLogin reads it after a successful
     * login to decide whether to chain to SET_PWD.
     */
    private static LoginBoxType loginScene;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().setWindowAnimations(R.style.dialogEnter); // 设置动画
        View root = inflater.inflate(R.layout.login_withpwd, null);
        phoneView = (TextView) root.findViewById(R.id.login_phone);
        submitButton = (TextView) root.findViewById(R.id.login_submit);
        submitButton.setOnClickListener(this);

        View closeButton = root.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener(this);
        View forgetButton = root.findViewById(R.id.login_forgetpwd);
        forgetButton.setOnClickListener(this);

        View backButton = root.findViewById(R.id.dialog_back);
        backButton.setOnClickListener(this);

        pwdInput = (EditText) root.findViewById(R.id.login_pwd);
        // Arguments are null-checked here. Without them phone stays null and phoneView stays
        // empty, so submitLogin stops at the mobile-number check.
        if(getArguments() != null) {
            phone = getArguments().getString("PARAM_PHONE");
            if (!TextUtils.isEmpty(phone)) {
                phoneView.setText(phone);
            }
        }
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (AppUtils.isValidPassword(s.toString())) {
                    submitButton.setClickable(true);
                    submitButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                    submitButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
                } else {
                    submitButton.setClickable(false);
                    submitButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_submit_disabled_color));
                    submitButton.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
                }
            }
        });
        // Disabling the field keeps the number fixed, so only the password can be edited in this
        // box.
        phoneView.setEnabled(false);

        pwdInput.requestFocus();
        // The 500 ms delay lets the dialog settle before the keyboard is requested for the focused
        // password field.
        phoneView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.showKeyboard(getContext(), pwdInput);
            }
        }, 500);

        return root;
    }

    public static void showWithPwd(FragmentManager fm, String phone, LoginBoxType scene) {
        loginScene = scene;
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("LoginBoxFragment");
        if (prev != null) {
            transaction.remove(prev);
        }
        LoginWithPwdFragment loginDialog = new LoginWithPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_PHONE", phone);
        loginDialog.setArguments(bundle);
        loginDialog.show(transaction, "LoginWithPwdFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                dismiss();
                break;
            case R.id.login_submit:
                submitLogin();
                break;
            case R.id.dialog_back:
                dismiss();
                // Back closes this box and reopens the normal login box prefilled with the same
                // phone, with a null scene.
                LoginDialogs.show(getFragmentManager(), LoginBoxType.NORMAL_LOGIN_BOX, phone, null, false);
                break;
            case R.id.login_forgetpwd:
                forgetPassword();
                break;
        }
    }

    private void submitLogin() {
        String pwd = pwdInput.getText().toString().trim();
        if (!AppUtils.isValidPassword(pwd)) {
            showToast(getString(R.string.gjj_pwd_errorhint));
            pwdInput.setError(getString(R.string.gjj_pwd_errorhint));
            return;
        }
        // The number is taken from the displayed text, which equals phone whenever arguments
        // supplied it.
        final String mobileNo = phoneView.getText().toString().trim();
        if (!AppUtils.isMobileNumber(mobileNo)) {
            showToast(getString(R.string.gjj_login_phone_error));
            phoneView.setError(getString(R.string.gjj_login_phone_error));
            return;
        }
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("mobileNo",mobileNo);
        // The form carries a digest of the trimmed password plus a fixed suffix, never the raw
        // password.
        params.add("pwd", AppUtils.digest(pwd.trim() + "http://www.funds-login.example/", false));
        params.add("merchantacctId","YOUR_MERCHANT_ACCT_ID");
        params.add("signType","1");
        // This is the same digest as the "pwd" form field, recomputed so the signed string matches
        // what is sent.
        String safePwd = AppUtils.digest(pwd.trim() + "http://www.funds-login.example/", false);
        // Field order is signType, merchantacctId, mobileNo, pwd. Any change to these values or
        // this order changes the digest, so it must stay in step with the form fields above.
        String signMsg = "signType=" + "1"
                + "&merchantacctId=" + "YOUR_MERCHANT_ACCT_ID"
                + "&mobileNo=" + mobileNo
                + "&pwd=" + safePwd;
        // The key is appended after the fields and the whole string is digested with the second
        // flag set to true. The result is sent as "signMsg".
        signMsg = AppUtils.digest(signMsg + "&key=" + "YOUR_SIGN_KEY", true);
        params.add("signMsg", signMsg);
        params.add("cdevicemodel", Build.MODEL);
        params.add("cdeviceos", Build.VERSION.RELEASE);
        params.add("cdevicebrand", Build.BRAND);
        params.add("cdeviceimei", DeviceInfo.getDeviceId(getContext()));
        // Width and height are joined with "*". For example, a 1080 by 1920 screen gives
        // "1080*1920".
        String deviceResolution = getResources().getDisplayMetrics().widthPixels
                + "*" + getResources().getDisplayMetrics().heightPixels;
        params.add("cdeviceresolution", deviceResolution);
        params.add("cgetuiid", PushChannelChecker.getGetuiKey(getContext()));
        params.add("cxmid", PushChannelChecker.getXiaomiKey(getContext()));
        params.add("chwid", PushChannelChecker.getHuaweiKey(getContext()));
        HttpClientUtils.post(getContext(), ApiConfig.getInstance(getContext()).getPwdLoginUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                try {
                    if (msg.getCode() == 1) {

                        // getJSONObject throws if "results" is missing. optString then yields ""
                        // for absent keys, so empty values would be saved.
                        JSONObject jsonObject = msg.getResult().getJSONObject("results");
                        String appId = jsonObject.optString("appId");
                        String accessToken = jsonObject.optString("accessToken");
                        AppUtils.saveUserString(getContext(), "appId", appId);
                        AppUtils.saveUserString(getContext(), "accessToken", accessToken);
                        // The number is saved under two keys, for code that reads either one.
                        AppUtils.saveUserString(getContext(), "LOCAL_USER_INFO_MOBILENO_KEY", mobileNo);
                        AppUtils.saveUserString(getContext(), "LOCAL_USER_MOBILENO_KEY", mobileNo);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("MSG_LOGIN_SUCCESS"));
                        dismiss();
                        showToast(getString(R.string.gjj_login_success));
                        BusProvider.getInstance().post(new LoginSuccessEvent());
                        AppUtils.sendPushInit(getContext(), "");
                        // After logging in from the SMS_HINT_PWD or IMGYZM_AND_HINT_PWD scenes,
                        // the set-password box follows. The current scene is passed on, which is
                        // not FORGET_PWD, so that box uses the set-password endpoint.
                        if(loginScene == LoginBoxType.SMS_HINT_PWD || loginScene == LoginBoxType.IMGYZM_AND_HINT_PWD){
                            LoginDialogs.show(getFragmentManager(), LoginBoxType.SET_PWD,phone,loginScene,false);
                        }
                    } else {
                        if (TextUtils.isEmpty(msg.getDesc())) {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        } else {
                            showToast(msg.getDesc());
                        }
                    }
                }catch (JSONException e){
                    android.util.Log.e("LoginBoxFragment",e.toString());
                }catch (Exception e){
                    android.util.Log.e("LoginBoxFragment",e.toString());
                }
            }
        });
    }


    private void forgetPassword() {
        // Uses the phone field from the arguments rather than the displayed text.
        String url = ApiConfig.getInstance(getContext()).getSendSmsUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("mobileNo",phone);
        params.add("yzmType","1");
        HttpClientUtils.post(getContext(), url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                if (msg.getCode() == 1) {
                    LoginDialogs.show(getFragmentManager(),LoginBoxType.NORMAL_SENDSMS,phone,LoginBoxType.FORGET_PWD,false);
                    dismiss();
                }else if(msg.getCode() == 0){//需要图片验证码
                    LoginDialogs.show(getFragmentManager(),LoginBoxType.IMG_YZM,phone,LoginBoxType.FORGET_PWD,false);
                    dismiss();
                }else if(msg.getCode() == 1011){
                    pwdInput.setError(msg.getDesc());
                    showToast(msg.getDesc());
                }else {
                    if(TextUtils.isEmpty(msg.getDesc())){
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    }else{
                        showToast(msg.getDesc());
                    }
                }
            }
        });
    }


}
