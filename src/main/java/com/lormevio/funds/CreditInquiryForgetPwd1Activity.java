/*
 * First step of a credit-account password reset. The user enters a login name, real name, ID card
 * number and captcha, and the submit button turns clickable and green only while all four are
 * non-blank, re-checked after each edit. The captcha image loads from a URL built from the stored
 * appId and accessToken, and reloads on tap and after each failed submit. Submit checks the ID
 * number, posts the four fields, and on code 1 opens step two with the returned mobile number and
 * closes; otherwise the error tip shows the server's text or a generic message.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.facebook.drawee.view.SimpleDraweeView;

public class CreditInquiryForgetPwd1Activity extends BaseActivity implements View.OnClickListener{

    private TextView nameInput, realNameInput;
    private TextView idCardInput;
    private TextView captchaInput;
    private SimpleDraweeView captchaImage;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_inquiry_forget_pwd1);

        initSwipeBack();
    }

    private void initSwipeBack(){
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_forget_pwd));

        nameInput = (TextView) findViewById(R.id.credit_forget_name);
        realNameInput = (TextView) findViewById(R.id.credit_forget_idname);
        idCardInput = (TextView) findViewById(R.id.credit_forget_idcard);
        captchaInput = (TextView) findViewById(R.id.credit_forget_yzm);
        captchaImage = (SimpleDraweeView) findViewById(R.id.credit_forget_yzm_img);
        captchaImage.setOnClickListener(this);
        submitButton = (TextView) findViewById(R.id.credit_account_forget);
        submitButton.setOnClickListener(this);
        // Starts disabled; only updateSubmitState turns it back on.
        submitButton.setClickable(false);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
            }
        });

        realNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
            }
        });

        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps only digits and x/X, upper-casing x, and inserts a space whenever the
                // built text reaches 6, 11 or 16 characters. "123456789012345678" becomes "123456
                // 7890 1234 5678". The space check runs before the character filter, so a rejected
                // character at a boundary still adds one.
                StringBuilder idCard = new StringBuilder();
                for(char c : editable.toString().toCharArray()){
                    int length = idCard.length();
                    if(length == 6 || length == 11 || length == 16){
                        idCard.append(' ');
                    }
                    if((c >= '0' && c <= '9') || c == 'x' || c == 'X'){
                        if(c == 'x'){
                            idCard.append('X');
                        } else {
                            idCard.append(c);
                        }

                    }
                }


                // Drops a space left at the end, so six digits give "123456", not "123456 ".
                if(idCard.length() > 0 && idCard.charAt(idCard.length() - 1) == ' '){
                    idCard.deleteCharAt(idCard.length() - 1);
                }

                // Replacing the text fires this watcher again; the second pass builds the same
                // string and skips replace, so the loop stops.
                if(!editable.toString().equals(idCard.toString())){
                    editable.replace(0, editable.length(), idCard);
                }

                updateSubmitState();
            }
        });

        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
            }
        });

        refreshCaptcha();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.credit_forget_yzm_img:
                refreshCaptcha();
                break;
            case R.id.credit_account_forget:
                submitForm();
                break;
        }
    }

    private void refreshCaptcha(){
        if(captchaImage != null){

            String appId = AppUtils.getUserString(getApplicationContext(), "appId");

            String accessToken = AppUtils.getUserString(getApplicationContext(), "accessToken");

            String urlStr = ApiConfig.getInstance(this).getCaptchaUrl();

            // 转义 accessToken 中的 +
            String encodeAccessToken = accessToken.replaceAll("\\+", "%2b");
            StringBuilder additional = new StringBuilder();
            // A random value makes each captcha URL different, so a reload fetches a new image
            // rather than showing the last one.
            additional.append("&").append("rn").append("=").append(Math.random());
            captchaImage.setImageURI(Uri.parse(urlStr + "?appId=" + appId + "&accessToken=" + encodeAccessToken + "&itype=3" + additional.toString()));

        }
    }

    private void submitForm(){
        String loginName = nameInput.getText().toString().trim();
        String realName = realNameInput.getText().toString().trim();
        // Spaces added by the formatter are removed before checking and sending the number.
        String idCard = idCardInput.getText().toString().replace(" ", "");

        // An invalid number shows the error and focuses the field; nothing is sent.
        if(!AppUtils.isIdCardNumber(idCard)){
            showError(getString(R.string.gjj_input_idcard_format_error));
            idCardInput.requestFocus();
        } else {
            String captcha = captchaInput.getText().toString().trim();
            // Clears any earlier error before the request starts.
            showError("");
            showProgress();

            FormEncodingBuilder params = new FormEncodingBuilder();
            params.add("loginName", loginName);
            params.add("realName", realName);
            params.add("idCard", idCard);
            params.add("yzm", captcha);

            HttpClientUtils.post(this, ApiConfig.getInstance(this).getForgetPwdUrl(), params, new ResultCallback() {
                @Override
                public void onResult(RequestMsg msg) {
                    hideProgress();

                    if(msg.getCode() == 1){
                        showError("");
                        // Step two receives the mobile number the server returned.
                        String mobileNo = msg.getResult().optString("mobileNo");
                        Intent intent = CreditInquiryForgetPwd2Activity.newIntent(CreditInquiryForgetPwd1Activity.this, mobileNo);
                        startActivity(intent);
                        finish();

                    }else{

                        if (TextUtils.isEmpty(msg.getDesc())) {
                            showError(getString(R.string.gjj_friendly_error_toast));
                        } else {
                            showError(msg.getDesc());
                        }
                        // Loads a new captcha after each failure so the user enters a fresh code.
                        refreshCaptcha();
                    }


                }
            });
        }
    }

    /**
     * Empty or null text hides the tip; any other text shows it.
     */
    private void showError(String err) {
        TextView errorTip = (TextView) findViewById(R.id.credit_error_tip);
        if (TextUtils.isEmpty(err)) {
            errorTip.setText("");
            errorTip.setVisibility(View.GONE);
        } else {
            errorTip.setText(err);
            errorTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新提交按钮的点击状态和样式
     */
    private void updateSubmitState() {
        // Each field is trimmed first, so whitespace alone counts as empty; disabling only stops
        // clicks, and the style swap shows the state.
        if (!TextUtils.isEmpty(nameInput.getText().toString().trim()) &&
                !TextUtils.isEmpty(realNameInput.getText().toString().trim()) &&
                !TextUtils.isEmpty(idCardInput.getText().toString().trim()) &&
                !TextUtils.isEmpty(captchaInput.getText().toString().trim())) {

            submitButton.setClickable(true);
            submitButton.setTextColor(ContextCompat.getColor(
                    CreditInquiryForgetPwd1Activity.this, R.color.gjj_white));
            submitButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        } else {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            submitButton.setTextColor(ContextCompat.getColor(
                    CreditInquiryForgetPwd1Activity.this, R.color.gjj_login_sendcode_disabled_color));
        }
    }
}
