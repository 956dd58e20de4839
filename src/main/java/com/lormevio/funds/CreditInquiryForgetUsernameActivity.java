/*
 * Recovers a username from a real name, an ID number and an image captcha. On every edit the ID
 * field is rebuilt into space-separated groups of digits and X, and the submit button is enabled
 * only when all three fields hold text. Submitting strips the spaces, checks the number with
 * AppUtils.isValidBirthDate and posts the values; success shows the server's message in a dialog
 * that leads to CreditInquiryLogin1Activity, while failure shows the error and loads a new
 * captcha. The captcha URL is built from the stored appId and accessToken and is reloaded when the
 * image is tapped.
 */
package com.lormevio.funds;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

/**
 * 征信查询-忘记用户名
 */
public class CreditInquiryForgetUsernameActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameInput;
    private TextView idCardInput;
    private TextView yzmInput;
    /**
     * Captcha image; tapping it fetches a new one through loadCaptcha.
     */
    private SimpleDraweeView captchaImage;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_inquiry_forget_username);
        initSwipeBack();
    }

    @SuppressWarnings("deprecation")
    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_forget_username));

        nameInput = (TextView) findViewById(R.id.credit_forget_idname);
        idCardInput = (TextView) findViewById(R.id.credit_forget_idcard);

        yzmInput = (TextView) findViewById(R.id.credit_forget_yzm);
        captchaImage = (SimpleDraweeView) findViewById(R.id.credit_forget_yzm_img);
        captchaImage.setOnClickListener(this);

        submitButton = (TextView) findViewById(R.id.credit_account_forget);
        submitButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must follow it to keep submit
        // disabled until updateSubmitButton sees every field filled.
        submitButton.setClickable(false);

        nameInput.addTextChangedListener(new TextWatcher() {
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
        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keep only digits and X, grouped with spaces after positions 6, 10 and 14
                StringBuilder sb = new StringBuilder();
                for (char c : s.toString().toCharArray()) {
                    // A space is added whenever the built text reaches length 6, 11 or 16, before
                    // the current char is tested, which gives groups of 6-4-4-4:
                    // "123456789012345678" becomes "123456 7890 1234 5678".
                    if (sb.length() == 6 || sb.length() == 11 || sb.length() == 16) {
                        sb.append(' ');
                    }
                    // Existing spaces and any other characters are dropped here, so the grouping
                    // is rebuilt from scratch on every edit; a lowercase x is stored as X.
                    if ((c >= '0' && c <= '9') || (c == 'x' || c == 'X')) {
                        if (c == 'x') {
                            sb.append('X');
                        } else {
                            sb.append(c);
                        }
                    }
                }
                // A separator added just before a char that was then dropped would be left at the
                // end, so it is removed.
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
                    sb.deleteCharAt(sb.length() - 1);
                }
                // Replacing the Editable runs this watcher again; on that second pass the text is
                // already formatted, so the equality check stops further replacement.
                if (!s.toString().equals(sb.toString())) {
                    s.replace(0, s.length(), sb);
                }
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

        // The first captcha is fetched as soon as the views are bound.
        loadCaptcha();
    }

    private void loadCaptcha() {
        if (captchaImage != null) {
            String appId = AppUtils.getUserString(getApplicationContext(), "appId");
            String accessToken = AppUtils.getUserString(getApplicationContext(), "accessToken");
            String url = ApiConfig.getInstance(this).getCaptchaUrl();
            // A literal '+' in a query string is read as a space, so plus signs in the token are
            // percent-encoded before being added to the URL.
            String escapedToken = accessToken.replaceAll("\\+", "%2b");
            // The random rn value makes each URL distinct, so the image view fetches a new captcha
            // instead of reusing a cached one.
            url += "?appId=" + appId + "&accessToken=" + escapedToken + "&itype=4" + "&rn=" + Math.random();
            captchaImage.setImageURI(Uri.parse(url));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credit_forget_yzm_img:
                loadCaptcha();
                break;

            case R.id.credit_account_forget:
                submitIdentity();
                break;
        }
    }

    private void submitIdentity() {
        String name = nameInput.getText().toString().trim();
        // The grouping spaces are removed so the bare number is validated and sent; if the check
        // fails, the error is shown, the field gets focus and nothing is posted.
        String idCard = idCardInput.getText().toString().replace(" ", "");
        if (!AppUtils.isValidBirthDate(idCard)) {
            showError(getString(R.string.gjj_input_idcard_format_error));
            idCardInput.requestFocus();
            return;
        }
        String yzm = yzmInput.getText().toString().trim();
        showError("");
        showProgress();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("realName", name);
        params.add("idCard", idCard);
        params.add("yzm", yzm);
        // The name and code are only trimmed here; updateSubmitButton already required both to be
        // non-empty before submit could be tapped.
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getForgetUsernameUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg result) {
                hideProgress();
                // On success the server description is shown in a non-cancelable dialog; only its
                // confirm button opens CreditInquiryLogin1Activity and finishes this screen.
                if (result.getCode() == 1) {
                    showError("");
                    AlertDialog alertDialog = new AlertDialog.Builder(CreditInquiryForgetUsernameActivity.this)
                            .setMessage(result.getDesc())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(CreditInquiryForgetUsernameActivity.this, CreditInquiryLogin1Activity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setCancelable(false)
                            .show();
                } else {
                    if (TextUtils.isEmpty(result.getDesc())) {
                        showError(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showError(result.getDesc());
                    }
                    // A new captcha is loaded after every failed submit, so the user retries with
                    // a fresh image.
                    loadCaptcha();
                }
            }
        });
    }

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

    private void updateSubmitButton() {
        String name = nameInput.getText().toString().trim();
        // The ID field is tested with its grouping spaces in place; the formatter only adds a
        // space in front of kept characters, so spaces alone never make the field count as filled.
        String id = idCardInput.getText().toString().trim();
        String yzm = yzmInput.getText().toString().trim();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(yzm)) {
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
