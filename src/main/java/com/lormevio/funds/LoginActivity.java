/*
 * Full-screen login that takes a phone number and requests an SMS code for it. The submit button
 * becomes clickable only while the text is a valid mobile number. The request carries the phone,
 * the key, a timestamp and a digest of those three in a fixed order. On code 1 it opens
 * LoginConfirmActivity with the phone and finishes; other codes show the server's message and stay
 * on this screen.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;

/*
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    /**
     * Enabled and disabled by the text watcher below through setClickable and its styling.
     */
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Despite its name, initSwipeBack also binds the phone field and the submit button.
        initSwipeBack();
    }

    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.gjj_login_title));
        setSupportActionBar(toolbar);

        phoneEdit = (EditText) findViewById(R.id.login_phone);
        submitButton = (TextView) findViewById(R.id.gjj_login_submit);
        submitButton.setOnClickListener(this);
        //监听输入改变
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rechecked after every edit. Until the first edit, the button keeps whatever
                // state the layout gives it.
                if (AppUtils.isMobileNumber(s.toString())) {
                    submitButton.setClickable(true);
                    submitButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                    submitButton.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.gjj_white));
                } else {
                    submitButton.setClickable(false);
                    submitButton.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.gjj_login_submit_disabled_color));
                    submitButton.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
                }
            }
        });
        phoneEdit.requestFocus();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_login_submit:
                submitPhone();
                break;
        }
    }

    private void submitPhone() {
        // Stops without a request or a spinner when checkNetwork reports no connection.
        if (!checkNetwork())
            return;
        //检验手机号码 是否合法
        String phoneNumber = phoneEdit.getText().toString().trim();
        // The watcher tests the raw text while this tests the trimmed text, so surrounding spaces
        // do not block submission here.
        if (!(AppUtils.isMobileNumber(phoneNumber))) {
            showToast(getString(R.string.gjj_login_phone_error));
            return;
        }
        String url = ApiConfig.getInstance(this).getSendSmsCodeUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("mobileNo", phoneNumber);
        params.add("key", "YOUR_SIGN_KEY");
        // The same timestamp value is both signed and sent, so the server can rebuild the
        // identical string. A second currentTimeMillis call would break the match.
        long timeStamp = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        // Builds mobileNo=<phone>&timestamp=<ms>&key=<key> in this fixed order. For example, phone
        // 13800000000 at timestamp 1000 gives mobileNo=13800000000&timestamp=1000&key= followed by
        // the key.
        builder.append("mobileNo").append("=").append(phoneNumber).append("&");
        builder.append("timestamp").append("=").append(timeStamp).append("&");
        builder.append("key").append("=").append("YOUR_SIGN_KEY");
        String sign = AppUtils.digest(builder.toString(), true);
        params.add("signMsg", sign);
        params.add("timestamp", String.valueOf(timeStamp));
        showProgress();
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                // Any code other than 1 leaves the user here with the server's desc, or the
                // generic error text as the fallback.
                if (msg.getCode() != 1) {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    return;
                }

                Intent intent = new Intent(LoginActivity.this, LoginConfirmActivity.class);
                // The confirm screen gets the trimmed phone under PARAM_PHONE_KEY. Finishing this
                // activity means back does not return to phone entry.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("PARAM_PHONE_KEY", phoneEdit.getText().toString().trim());
                startActivity(intent);
                finish();

            }
        });
    }

}
