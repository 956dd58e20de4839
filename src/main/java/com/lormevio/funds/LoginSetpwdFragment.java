/*
 * Shows a dialog where the user sets a new password for the phone number passed in its arguments.
 * The static showSetpwd records the login scene, replaces any fragment tagged "LoginBoxFragment"
 * and shows a new instance. onCreateView reads the phone and adds a watcher that enables the
 * submit button only while AppUtils.isValidPassword accepts the text. submitPassword checks the
 * password again and posts it. The endpoint depends on the scene stored by showSetpwd: the
 * forget-password route also sends the phone and then reopens the password login box.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.LoginDialogs;
import com.lormevio.util.LoginDialogs.LoginBoxType;

/**
 * 设置密码
 */
public class LoginSetpwdFragment extends BaseLoginFragment implements View.OnClickListener {
    private EditText pwdInput;
    private TextView submitButton;
    private String phone;

    /**
     * Static, so every instance shares it. It is set by showSetpwd and only read when the user
     * submits, so the value used is from the most recent showSetpwd call.
     */
    private static LoginBoxType loginScene;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.dialogEnter); // 设置动画
        View root = inflater.inflate(R.layout.login_setpwd, null);
        pwdInput = (EditText) root.findViewById(R.id.login_pwd);
        submitButton = (TextView) root.findViewById(R.id.login_submit);
        submitButton.setOnClickListener(this);
        // Precondition: the arguments bundle must exist, as showSetpwd guarantees. A null phone is
        // not checked here and is later sent as "mobileNo" on the forget-password route.
        phone = getArguments().getString("PARAM_PHONE");

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The untrimmed text is checked here, while submitPassword trims first. So text
                // with padding spaces can enable the button yet be checked differently on submit.
                // The button keeps its layout state until the first edit.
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

        View closeButton = root.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting to the button's queue delays the keyboard request until the view is attached and
        // laid out after resume.
        submitButton.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.showKeyboard(getContext(), pwdInput);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                dismiss();
                break;
            case R.id.login_submit:
                submitPassword();
                break;
        }
    }

    private void submitPassword() {
        String pwd = pwdInput.getText().toString().trim();
        // This guard repeats the watcher check on the trimmed value, and shows the hint both as a
        // toast and as an inline error.
        if (!AppUtils.isValidPassword(pwd)) {
            showToast(getString(R.string.gjj_pwd_errorhint));
            pwdInput.setError(getString(R.string.gjj_pwd_errorhint));
            return;
        }
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("newPwd",pwd);
        String url;
        // FORGET_PWD resets the password for the stored phone. Every other scene, including null,
        // uses the set-password endpoint with only "newPwd".
        if(loginScene == LoginBoxType.FORGET_PWD){
            url = ApiConfig.getInstance(getContext()).getForgetPwdUrl();
            params.add("mobileNo",phone);
            HttpClientUtils.post(getContext(), url, params, new ResultCallback() {
                @Override
                public void onResult(RequestMsg msg) {
                    if (msg.getCode() == 1) {
                        showToast(getString(R.string.gjj_pwd_success));
                        dismiss();
                        // After a reset, the password login box is shown for the same phone and
                        // the scene is passed along, so the user can log in with the new password.
                        LoginDialogs.show(getFragmentManager(),LoginBoxType.PASSWORD,phone,loginScene,false);
                    } else {
                        if(TextUtils.isEmpty(msg.getDesc())){
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        }else{
                            showToast(msg.getDesc());
                        }
                    }
                }
            });
        }else{
            url = ApiConfig.getInstance(getContext()).getSetPwdUrl();
            HttpClientUtils.post(getContext(), url, params, new ResultCallback() {
                @Override
                public void onResult(RequestMsg msg) {
                    if (msg.getCode() == 1) {
                        showToast(getString(R.string.gjj_pwd_success));
                        dismiss();
                    } else if(msg.getCode() == -1000){
                        dismiss();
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

    public static void showSetpwd(FragmentManager fm, LoginBoxType loginType, String phone) {
        loginScene = loginType;
        FragmentTransaction transaction = fm.beginTransaction();
        // Removing the old box in the same transaction that shows this dialog makes the swap a
        // single step.
        Fragment prev = fm.findFragmentByTag("LoginBoxFragment");
        if (prev != null) {
            transaction.remove(prev);
        }
        LoginSetpwdFragment loginDialog = new LoginSetpwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_PHONE", phone);
        loginDialog.setArguments(bundle);
        loginDialog.show(transaction, "LoginSetpwdFragment");
    }
}
