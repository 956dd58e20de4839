/*
 * Credit inquiry registration form that collects a real name, an ID card number and an image
 * captcha. The ID card watcher normalises input as it is typed, grouping characters with spaces,
 * and every field's watcher re-runs updateRegisterButton, so registration is enabled only when all
 * three fields are non-blank. Submitting removes the spaces, checks the number with
 * AppUtils.isValidBirthDate, then posts the three values to the register endpoint. Success opens
 * CreditInquiryRegister2Activity and finishes this screen; failure shows the error and loads a new
 * captcha, and tapping the captcha image also reloads it.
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

public class CreditInquiryRegister1Activity extends BaseActivity implements View.OnClickListener {

    private TextView nameInput;
    private TextView idCardInput;
    private TextView yzmInput;
    /**
     * Fresco image view whose URI is rebuilt by loadCaptcha.
     */
    private SimpleDraweeView yzmImage;
    private TextView registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_inquiry_register1);
        initSwipeBack();
    }

    private void initSwipeBack() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry));

        nameInput = (TextView) findViewById(R.id.credit_register_name);
        idCardInput = (TextView) findViewById(R.id.credit_register_idcard);
        yzmInput = (TextView) findViewById(R.id.credit_register_yzm);
        yzmImage = (SimpleDraweeView) findViewById(R.id.credit_register_yzm_img);
        yzmImage.setOnClickListener(this);

        registerButton = (TextView) findViewById(R.id.credit_account_register);
        registerButton.setOnClickListener(this);
        // Disabled until all three fields are non-blank.
        registerButton.setClickable(false);

        nameInput.addTextChangedListener(new RegisterTextWatcher());
        idCardInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the text from scratch. It keeps digits and x/X, with lower-case x
                // turned into X, and inserts a space whenever the built length reaches 6, 11 or
                // 16. Typing 123456789012345678 gives "123456 7890 1234 5678". Existing spaces are
                // dropped and then reinserted at the same places, so the result is stable.
                StringBuilder sourceText = new StringBuilder();

                char[] array = s.toString().toCharArray();
                for (char a : array) {
                    int len = sourceText.length();
                    // Lengths 6, 11 and 16 mark the ends of the 6-, 4- and 4-character groups,
                    // counting earlier spaces. After a space the length is 7, 12 or 17, so two
                    // spaces are never adjacent.
                    if (len == 6 || len == 11 || len == 16) {
                        sourceText.append(' ');
                    }
                    if ((a >= '0' && a <= '9') || a == 'x' || a == 'X') {
                        if (a=='x') {
                            sourceText.append('X');
                        } else {
                            sourceText.append(a);
                        }
                    }
                }
                // A space is added before the next character is checked, so "123456a" builds
                // "123456 "; the dangling space is removed here.
                if (sourceText.length() > 0) {
                    if (sourceText.charAt(sourceText.length() - 1)==' ') {
                        sourceText.deleteCharAt(sourceText.length() - 1);
                    }
                }

                String newString = sourceText.toString();
                // Replacing the Editable calls afterTextChanged again; the second pass yields the
                // same string, so this equality check ends the recursion.
                if (!s.toString().equals(newString)) {
                    s.replace(0, s.length(), sourceText);
                }
                updateRegisterButton();
            }
        });
        yzmInput.addTextChangedListener(new RegisterTextWatcher());
        // 加载验证码图片
        loadCaptcha();
    }

    private void loadCaptcha() {
        if (yzmImage != null) {
            // appId and accessToken are read from user values stored through AppUtils and sent as
            // query parameters.
            String appId = AppUtils.getUserString(getApplicationContext(), "appId");
            String accessToken = AppUtils.getUserString(getApplicationContext(), "accessToken");
            String captchaUrl = ApiConfig.getInstance(this).getCaptchaUrl();
            // '+' is written as %2b so it is not decoded as a space in the query string.
            String accessTokencode = accessToken.replaceAll("\\+", "%2b");

            // A random rn value makes every URL distinct, so each call fetches a fresh image
            // rather than one cached for an earlier identical URI.
            String rnstr = "&rn=" + Math.random();
            yzmImage.setImageURI(Uri.parse(captchaUrl + "?appId=" + appId + "&accessToken=" + accessTokencode + "&itype=2" + rnstr));
        }
    }

    private void submitRegister() {
        String name = nameInput.getText().toString().trim();
        // Spaces added by the formatting watcher are removed before validation and sending.
        String idcard = idCardInput.getText().toString().replace(" ", "");
        boolean isValid = AppUtils.isValidBirthDate(idcard);
        // On rejection nothing is sent; the error is shown and focus moves to the ID field.
        if (!isValid) {
            showError(getString(R.string.gjj_input_idcard_format_error));
            idCardInput.requestFocus();
            return;
        }

        String yzm = yzmInput.getText().toString().trim();

        showError("");
        showProgress();

        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("realName", name);
        params.add("idCard", idcard);
        params.add("yzm", yzm);

        HttpClientUtils.post(this, ApiConfig.getInstance(this).getCreditRegisterUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                // 1 is the success code.
                if (msg.getCode() == 1) {
                    showError("");

                    Intent intent = new Intent(CreditInquiryRegister1Activity.this, CreditInquiryRegister2Activity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // On any failure the error is shown and a new captcha image is requested.
                    if (TextUtils.isEmpty(msg.getDesc())) {
                        showError(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showError(msg.getDesc());
                    }
                    // 重新加载验证码
                    loadCaptcha();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.credit_account_register:
                submitRegister();
                break;
            // Tapping the image requests a new captcha.
            case R.id.credit_register_yzm_img:
                loadCaptcha();
                break;
        }
    }


    /**
     * 显示错误
     */
    private void showError(String msg) {
        TextView errorText = (TextView) findViewById(R.id.credit_error_tip);
        // Empty or null hides the error text; anything else shows it.
        if (TextUtils.isEmpty(msg)) {
            errorText.setText("");
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setText(msg);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查各项必填 Edit，是否可以进行注册
     */
    private void updateRegisterButton() {
        String name = nameInput.getText().toString().trim();
        // The ID field may contain formatting spaces, but any non-empty text left by the watcher
        // has at least one digit or X, so trimming cannot make it blank.
        String idCard = idCardInput.getText().toString().trim();
        String yzm = yzmInput.getText().toString().trim();

        // Any blank field disables the button with the grey style; when all three are filled it is
        // enabled with the green style.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard) || TextUtils.isEmpty(yzm)) {
            registerButton.setClickable(false);
            registerButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            registerButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        } else {
            registerButton.setClickable(true);
            registerButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
            registerButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        }
    }

    /**
     * Shared by the name and captcha fields; it only re-checks the register button after each
     * edit.
     */
    private class RegisterTextWatcher implements TextWatcher {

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
    }
}
