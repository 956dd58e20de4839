/*
 * Dialog that takes a phone number and asks the server which login box should follow. The last
 * submitted phone is saved locally and prefilled, and a phone passed to show replaces it. The
 * server's result code maps to a LoginBoxType through fromIndex. ERROR shows the server's desc;
 * any other type opens that box through LoginDialogs with the phone and the box type given to
 * show. The dialog always dismisses itself before handling the response.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.GjjSubmitButton;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.LoginDialogs;

/**
 * 输入手机号码登录
 */
public class LoginBoxFragment extends BaseLoginFragment implements View.OnClickListener {


    private EditText phoneEdit;
    private GjjSubmitButton submitButton;

    /**
     * Static, so it is shared by every instance. Each show call overwrites it, and submit passes
     * the latest value on to the next box.
     */
    private static LoginDialogs.LoginBoxType callback;

    /**
     * Phone from the PARAM_PHONE argument, when one was given.
     */
    private String phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.dialogEnter);
        View view = inflater.inflate(R.layout.login_box, null);

        phoneEdit = (EditText) view.findViewById(R.id.login_phone);
        submitButton = (GjjSubmitButton) view.findViewById(R.id.login_submit);
        submitButton.bindEditText(phoneEdit,true);
        submitButton.setOnClickListener(this);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);

        // The saved phone is applied first, and a non-empty argument phone then overrides it. The
        // cursor is placed at the end in both cases.
        String localPhone = AppUtils.getUserString(getContext(), "LOCAL_LOGIN_BOX_PHONE_KEY");
        if (!TextUtils.isEmpty(localPhone)) {
            phoneEdit.setText(localPhone);
            phoneEdit.setSelection(localPhone.length());
        }
        if (getArguments() != null) {
            phone = getArguments().getString("PARAM_PHONE");
            if (!TextUtils.isEmpty(phone)) {
                phoneEdit.setText(phone);
                phoneEdit.setSelection(phone.length());
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the field's message queue so that the keyboard request runs after the view is
        // attached, not during onResume itself.
        phoneEdit.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.showKeyboard(getContext(), phoneEdit);
            }
        });
    }

    /**
     * Removes any dialog already tagged LoginBoxFragment in the same transaction that shows the
     * new one, so only one box is on screen.
     */
    public static void show(FragmentManager fm, String phone, LoginDialogs.LoginBoxType boxType) {
        callback = boxType;
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("LoginBoxFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        LoginBoxFragment dialogFragment = new LoginBoxFragment();

        Bundle bundle = new Bundle();
        bundle.putString("PARAM_PHONE", phone);
        dialogFragment.setArguments(bundle);

        dialogFragment.show(ft, "LoginBoxFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                getDialog().dismiss();
                break;
            case R.id.login_submit:
                submit();
                break;
        }
    }

    private void submit() {
        if (!checkNetwork())
            return;
        // Used untrimmed, so surrounding spaces reach the validity check.
        final String phoneNumber = phoneEdit.getText().toString();
        if (!(AppUtils.isMobileNumber(phoneNumber))) {
            showToast(getString(R.string.gjj_login_phone_error));
            return;
        }

        // Saved before the request, so even a failed check prefills this number next time.
        AppUtils.saveUserString(getContext(), "LOCAL_LOGIN_BOX_PHONE_KEY", phoneNumber);

        String url = ApiConfig.getInstance(getContext()).getCheckPhoneUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("mobileNo", phoneNumber);

        // The request sends only mobileNo, without the signature fields used by LoginActivity.
        showLoading();
        HttpClientUtils.post(getContext(), url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideLoading();
                // Dismisses before any branch runs, so an ERROR toast shows after the box has
                // closed and any other type replaces it with the next box.
                dismiss();
                // For example, a code that fromIndex maps to ERROR only toasts, while any other
                // mapped type opens the matching box with the same phone.
                LoginDialogs.LoginBoxType type = LoginDialogs.LoginBoxType.fromIndex(msg.getCode());
                if (type == LoginDialogs.LoginBoxType.ERROR) {
                    showToast(msg.getDesc());
                } else {
                    LoginDialogs.show(getFragmentManager(), type, phoneNumber, callback, false);
                }
            }
        });
    }

}
