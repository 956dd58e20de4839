/*
 * Runs the bank-card step of a loan application: it prefills the account holder name, lets the
 * user choose a bank and an area on separate screens, requests an SMS code, and submits the card
 * details with that code before opening the detail-info step. selectedBank and province are set
 * only by the chooser results in onActivityResult, and both the SMS request and the submit request
 * read them. countDownHelper wraps the code button found in initViews, so it depends on initViews
 * having run before initData. A server reply of code 0 to the SMS request skips the code step and
 * submits at once.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.data.BankInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.CountdownButton;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.customview.FormInputView;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.InputUtils;
import com.lormevio.util.StringUtils;

/**
 * 银行卡信息界面
 */

public class LoanBankCardActivity extends FormBaseActivity {
    private FormInputView bankNameInput;
    private FormInputView bankAreaInput;
    private FormInputView accountNameInput;
    private FormInputView bankNumberInput;
    private EditText phoneInput;
    private FormInputView smsCodeInput;
    /**
     * Stays null until the bank chooser returns; while it is null, an empty bank code is sent.
     */
    private BankInfo selectedBank;

    /**
     * The activity itself, kept so the submit callback can launch the next screen.
     */
    private Context context;
    private TextView getCodeButton;
    private CountdownButton countDownHelper;

    /**
     * Activity-result codes that tell the bank chooser from the area chooser.
     */
    private final int bankChooserRequestCode = 1;

    private final int bankAreaRequestCode = 2;

    private String applyId = "";

    /**
     * Set from the area chooser; only the city is shown on screen, but the province is sent with
     * each request.
     */
    private String province = "";

    @Override
    public int initSwipeBack() {
        return R.layout.activity_loan_bank_card;
    }

    @Override
    protected int getTitleRes() {
        return R.string.loan_bank;
    }

    @Override
    protected void initBeforeLayout() {
        super.initBeforeLayout();
        context = this;
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        applyId = intent.getStringExtra("LOAN_APPLY_ID");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownHelper != null) {
            // Stops the countdown so it no longer updates the button after the screen is gone.
            countDownHelper.reset();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, leave the fields unchanged.
        if(resultCode == RESULT_OK && data != null){
            switch (requestCode){
                case bankChooserRequestCode:
                    // selectedBank is replaced even when the returned name is blank; only the
                    // displayed name is guarded.
                    selectedBank = (BankInfo) data.getSerializableExtra("LOAN_BANK");
                    if(selectedBank != null && !StringUtils.isBlank(selectedBank.cbankName)){
                        bankNameInput.setContent(selectedBank.cbankName);
                    }
                    break;
                case bankAreaRequestCode:
                    // province is overwritten even when the city comes back blank.
                    province = data.getStringExtra("BANK_PROVINCE");
                    String city = data.getStringExtra("BANK_CITY");
                    if(!StringUtils.isBlank(city)){
                        bankAreaInput.setContent(city);
                    }
                    break;
            }
        }
    }

    @Override
    protected void initViews() {
        bankNameInput = (FormInputView) findViewById(R.id.form_bank_name);
        // The bank-name row acts as a button: tapping it opens the chooser instead of allowing
        // typed input.
        bankNameInput.setInputMode(0).setTitle("银行名称：").setHint(R.string.hint_choose_bank).setRightIcon(R.drawable.gjj_accout_arrow).setItemBackground(R.drawable.form_item_selector).setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBankChooser();
            }
        });
        bankAreaInput = (FormInputView) findViewById(R.id.form_account_area);
        bankAreaInput.setInputMode(0).setTitle("开户地区：").setHint(R.string.hint_account_area).setRightIcon(R.drawable.gjj_accout_arrow).setItemBackground(R.drawable.form_item_selector).setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreaChooser();
            }
        });
        accountNameInput = (FormInputView) findViewById(R.id.form_account_name);
        accountNameInput.setInputMode(0).setTitle("开户姓名：");
        bankNumberInput = (FormInputView) findViewById(R.id.form_bank_number);
        bankNumberInput.setInputMode(1).setTitle("银行卡号：").setHint(R.string.hint_bank_account_number);
        // Card numbers are capped at 25 characters.
        InputUtils.setMaxLength(bankNumberInput.getFormEditText(), 25);

        View phoneGroup = findViewById(R.id.include_phone_number);
        TextView phoneTitle = (TextView) phoneGroup.findViewById(R.id.tv_item_title);
        phoneTitle.setText("预留手机号：");
        phoneInput = (EditText) phoneGroup.findViewById(R.id.et_item_input);
        phoneInput.setHint("手机号");

        InputUtils.setPhoneInputType(phoneInput);

        getCodeButton = (TextView) phoneGroup.findViewById(R.id.btn_item_input);
        getCodeButton.setText(R.string.get_yzm);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks that the phone field is not blank; the countdown starts before the
                // server replies, and sendSmsCode resets it on failure.
                if (!StringUtils.isBlank(phoneInput.getText().toString())) {
                    sendSmsCode();
                    countDownHelper.start();
                } else {
                    showToastRes(R.string.please_input_pin);
                }
            }
        });

        smsCodeInput = (FormInputView) findViewById(R.id.form_yzm_input);
        smsCodeInput.setInputMode(1).setTitle("验证码：");
        // Codes are capped at 6 characters.
        InputUtils.setMaxLength(smsCodeInput.getFormEditText(), 6);
        TextView nextButton = (TextView) findViewById(R.id.tv_next_step);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateBankForm()) {
                    submitBankCard();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // A 60-second countdown that ticks every second and restores the "get code" text when it
        // finishes.
        countDownHelper = new CountdownButton.Builder(this, getCodeButton)
                .withTotalSeconds(60)
                .withIntervalSeconds(1)
                .withTextResId(R.string.counting_down_time_left)
                .withIdleText(getString(R.string.get_yzm))
                .build();
        loadAccountName(applyId);
    }

    private void sendSmsCode() {
        showLoading(false);
        String url = ApiConfig.getInstance(this).getSubmitUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("applyId", applyId);
        // itype "5" asks the server to send an SMS code and carries the current card details.
        params.add("itype", "5");
        params.add("cbankCode", selectedBank != null ? selectedBank.cbankCode : "");
        params.add("cbankName", bankNameInput.getContent());
        params.add("cprovince", province);
        params.add("ccityName", bankAreaInput.getContent());
        params.add("ccardMobile", phoneInput.getText().toString().trim());
        params.add("cbankCard", bankNumberInput.getContent());
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideLoading();
                // Code 1 means sent, and code 0 means the card is already bound, which leads
                // straight to submission; any other code shows the error and resets the countdown
                // so the user can retry.
                if (msg.getCode() == 1) {
                    showToastResFallback(msg.getDesc(), R.string.send_mobile_pin_success);
                } else if(msg.getCode() == 0){
                    showToast("您的账号已经绑定银行卡,系统将自动跳转下个页面");
                    submitBankCard();
                }else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    countDownHelper.reset();
                }
            }
        });
    }

    private void submitBankCard() {
        showLoading(false);
        String url = ApiConfig.getInstance(this).getSubmitUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("applyId", applyId);
        // itype "2" submits the card, including whatever SMS code has been entered.
        params.add("itype", "2");
        params.add("cbankCode", selectedBank != null ? selectedBank.cbankCode : "");
        params.add("cbankName", bankNameInput.getContent());
        params.add("cprovince", province);
        params.add("ccityName", bankAreaInput.getContent());
        params.add("ccardMobile", phoneInput.getText().toString().trim());
        params.add("ccardYzm", smsCodeInput.getContent());
        params.add("cbankCard", bankNumberInput.getContent());
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideLoading();
                if (msg.getCode() == 1) {
                    // On success the same applyId is handed to the detail-info step.
                    LoanFillDetailInfoActivity.start(context, applyId);
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * 加载开户姓名
     */
    private void loadAccountName(String applyId) {
        if (StringUtils.isBlank(applyId)) {
            return;
        }
        showLoading(false);
        String url = ApiConfig.getInstance(this).getRealNameUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("applyId", applyId);
        // The same real-name lookup as the identity step fills the account holder name.
        params.add("itype", "1");
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideLoading();
                if (msg.getCode() == 1) {
                    try {
                        String realName = msg.getResult().getJSONObject("results").optString("crealName");
                        accountNameInput.setContent(realName);
                    } catch (Exception e) {
                        showToastRes(R.string.gjj_friendly_error_toast);
                    }
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * 验证银行卡信息
     */
    private boolean validateBankForm() {
        boolean isValid = false;
        // Checks stop at the first failure and show its toast: bank, area, card number, empty
        // phone, then phone format.
        if (StringUtils.isBlank(bankNameInput.getContent())) {
            showToastRes(R.string.hint_choose_bank);
        } else if (StringUtils.isBlank(bankAreaInput.getContent())) {
            showToastRes(R.string.hint_account_area);
        } else if (StringUtils.isBlank(bankNumberInput.getContent())) {
            showToastRes(R.string.hint_bank_account_number);
        } else if (StringUtils.isBlank(phoneInput.getText().toString().trim())) {
            showToastRes(R.string.empty_mobile_number_hint);
        } else if (!InputUtils.isValidMobile(phoneInput.getText().toString().trim())) {
            showToastRes(R.string.invalid_mobile_number_hint);
        } else {
            isValid = true;
        }
        return isValid;
    }

    public static void launch(Context context, String orderId) {
        // No-op for a null context or a blank id, since every request on the page is keyed by it.
        if (context == null || StringUtils.isBlank(orderId)) {
            return;
        }
        Intent intent = new Intent(context, LoanBankCardActivity.class);
        intent.putExtra("LOAN_APPLY_ID", orderId);
        context.startActivity(intent);
    }

    private void openBankChooser(){
        startActivityForResult(new Intent(this, ChooseBankActivity.class), bankChooserRequestCode);
    }

    private void openAreaChooser(){
        startActivityForResult(new Intent(this, ChooseBankAreaActivity.class), bankAreaRequestCode);
    }
}
