/*
 * Drives a password-retrieval form with four rows: account, certificate number, mobile number and
 * a six-digit SMS code. Each row is built from the same included layout, whose title, input and
 * optional button are found by shared ids. Tapping the code button validates the mobile number,
 * posts a code request and starts a 60-second countdown on that button. The confirm button runs
 * validateForm, then submitRetrieve, which keeps confirm disabled and progress shown until the
 * server answers. A response with code 1 closes the screen, and any other code leaves the form
 * filled for another try.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.CountdownButton;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.InputUtils;
import com.lormevio.util.StringUtils;

public class RetrievePwdActivity extends BaseActivity {

    private EditText accountInput;
    private TextView queryButton;

    private EditText certificateInput;
    private EditText phoneInput;
    private EditText pinInput;
    private TextView getPinButton;

    /**
     * startCountDown builds a new instance on each accepted code-button tap, and the field stays
     * null until then, which is why onDestroy checks it before resetting.
     */
    private CountdownButton countDown;

    private TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_pwd);
        // Asks for the soft keyboard to be shown when the window gets focus, so typing can start
        // at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initSwipeBack();
        initViews();
    }

    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.retrieve_pwd_title));
    }

    private void initViews() {
        // Account
        View includeAccount = findViewById(R.id.include_account);
        TextView tvAccountTitle = (TextView) includeAccount.findViewById(R.id.tv_item_title);
        tvAccountTitle.setText(R.string.account);
        accountInput = (EditText) includeAccount.findViewById(R.id.et_item_input);
        accountInput.setHint(R.string.account_hint);
        // The account takes digits only and is capped at 15 characters, and the length filter
        // truncates longer input.
        accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        queryButton = (TextView) includeAccount.findViewById(R.id.btn_item_input);
        queryButton.setText(R.string.query_text);
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQueryCount();
            }
        });

        // Certificate number
        View includeCertificate = findViewById(R.id.include_certificate);
        TextView tvCertificateTitle = (TextView) includeCertificate.findViewById(R.id.tv_item_title);
        tvCertificateTitle.setText(R.string.certificate_number);
        certificateInput = (EditText) includeCertificate.findViewById(R.id.et_item_input);
        certificateInput.setHint(R.string.empty_id_card_hint);
        // InputUtils.restrictIdCard limits what can be typed here, and validateForm checks the
        // value again with AppUtils.isValidBirthDate.
        InputUtils.restrictIdCard(certificateInput);

        // Phone
        View phoneFrame = findViewById(R.id.include_phone);
        TextView tvPhoneTitle = (TextView) phoneFrame.findViewById(R.id.tv_item_title);
        tvPhoneTitle.setText(R.string.phone_number);
        phoneInput = (EditText) phoneFrame.findViewById(R.id.et_item_input);
        phoneInput.setHint(R.string.empty_mobile_number_hint);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        InputUtils.restrictMobile(phoneInput);

        // PIN
        View pinFrame = findViewById(R.id.include_pin);
        TextView tvPinTitle = (TextView) pinFrame.findViewById(R.id.tv_item_title);
        tvPinTitle.setText(R.string.pin_text);
        pinInput = (EditText) pinFrame.findViewById(R.id.et_item_input);
        pinInput.setHint(R.string.gjj_yzm_hint);
        // The code field is capped at six characters with a numeric keyboard, but validateForm
        // only checks that it is non-blank, not its length.
        pinInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        getPinButton = (TextView) pinFrame.findViewById(R.id.btn_item_input);
        getPinButton.setText(R.string.get_text);
        getPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateMobile shows its own toast on failure, so an empty or malformed number
                // only produces a message and no request. The number is validated untrimmed but
                // sent trimmed.
                boolean mobileValid = validateMobile(phoneInput.getText().toString());
                if (mobileValid) {
                    sendPin(phoneInput.getText().toString().trim(), "1");
                    // The countdown starts as soon as the request is posted, without waiting for
                    // the reply. The sendPin callback resets it if the server does not return code
                    // 1, so the user can ask again.
                    startCountDown();
                }
            }
        });

        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        // The activity itself is the listener, and its onClick override acts on the tv_confirm id.
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                boolean valid = validateForm();
                if (valid) {
                    showProgress();
                    // Confirm is disabled before posting so it cannot be submitted again while the
                    // request is in flight, and submitRetrieve's callback re-enables it on every
                    // outcome.
                    confirmButton.setEnabled(false);
                    submitRetrieve(
                            accountInput.getText().toString().trim(),
                            certificateInput.getText().toString().trim(),
                            phoneInput.getText().toString().trim(),
                            pinInput.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     *
     * @param mobile mobile number.
     * @param type   yzm type
     */
    private void sendPin(String mobile, String type) {
        String url = ApiConfig.getInstance(this).getPinUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("mobileNo", mobile);
        params.add("yzmType", type);
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg rm) {
                if (rm.getCode() == 1) {
                    showToastRes(R.string.send_mobile_pin_success);
                } else {
                    showToastRes(R.string.get_mobile_pin_failed);
                    countDown.reset();
                }
            }
        });
    }

    /**
     * 找回查询密码
     *
     * @param accountNo account no.
     * @param cardNo    card no.
     * @param mobileNo  mobile no.
     * @param checkCode check code.
     */
    private void submitRetrieve(String accountNo, String cardNo, String mobileNo, String checkCode) {
        String url = ApiConfig.getInstance(this).getRetrieveUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("accountNo", accountNo);
        params.add("cardNo", cardNo);
        params.add("mobileNo", mobileNo);
        params.add("checkCode", checkCode);
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg rm) {
                // Progress and the confirm button are restored first, on both success and failure,
                // because this callback is the only place they are undone.
                hideProgress();
                confirmButton.setEnabled(true);

                if (rm.getCode() == 1) {
                    showToastRes(R.string.get_pwd_success_hint);
                    RetrievePwdActivity.this.finish();
                } else {
                    // Passes the server's description and get_pwd_error_hint to
                    // showToastResFallback, and the screen stays open so the user can correct the
                    // form and resubmit.
                    showToastResFallback(rm.getDesc(), R.string.get_pwd_error_hint);
                }
            }
        });
    }

    private void startCountDown() {
        // Counts down from 60 in one-second steps using the counting_down_time_left text, and
        // gives getPinButton its get_text label when idle.
        countDown = new CountdownButton.Builder(this, getPinButton)
                .withTotalSeconds(60)
                .withIntervalSeconds(1)
                .withTextResId(R.string.counting_down_time_left)
                .withIdleText(getString(R.string.get_text)).build();
        countDown.start();
    }

    /**
     * Checks the fields top to bottom and stops at the first problem, showing one toast for it.
     * For example, a filled account with a blank certificate shows empty_id_card_hint and returns
     * false without looking at the phone or the code.
     */
    private boolean validateForm() {
        if (StringUtils.isBlank(accountInput.getText().toString())) {
            showToastRes(R.string.account_hint);
            return false;
        }

        if (StringUtils.isBlank(certificateInput.getText().toString())) {
            showToastRes(R.string.empty_id_card_hint);
            return false;
        } else if (!AppUtils.isValidBirthDate(certificateInput.getText().toString())) {
            showToastRes(R.string.invalid_id_card_hint);
            return false;
        }

        if (!validateMobile(phoneInput.getText().toString())) {
            return false;
        }

        if (StringUtils.isBlank(pinInput.getText().toString())) {
            showToastRes(R.string.gjj_yzm_hint);
            return false;
        }
        return true;
    }

    /**
     * Returns true only for a non-blank number that InputUtils.isValidMobile accepts. A blank
     * number gets empty_mobile_number_hint and a malformed one gets invalid_mobile_number_hint.
     */
    private boolean validateMobile(String mobile) {
        if (StringUtils.isBlank(mobile)) {
            showToastRes(R.string.empty_mobile_number_hint);
            return false;
        } else if (!InputUtils.isValidMobile(mobile)) {
            showToastRes(R.string.invalid_mobile_number_hint);
            return false;
        }
        return true;
    }

    private void openQueryCount() {
        Intent intent = new Intent(this, QueryCountActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets any countdown when the screen is destroyed; countDown is null if no code was ever
        // requested.
        if (countDown != null) {
            countDown.reset();
        }
    }
}
