/*
 * Loan application screen: it takes a loan product from its intent, fetches the applicant's loan
 * limits and the product's term/rate options, lets the user enter an amount and pick a term,
 * computes the per-period repayment, and submits the application. initData issues the rate-list
 * request, which fills rateList for the term picker, and the apply-info request, which fills
 * applyInfo, resultCode and resultDesc. Validation and submission read those shared fields, so the
 * form cannot go ahead until the apply-info response carried code 1. An account update event
 * re-runs the apply-info request. A successful submission opens the authorization screen with the
 * returned applyId and closes this one.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.busevents.AccountUpdateEvent;
import com.lormevio.data.LoanApplyInfo;
import com.lormevio.data.LoanOrgsData;
import com.lormevio.data.LoanRateInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.logger.Logger;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.picker.OnOptionSelectedListener;
import com.lormevio.ui.picker.OptionPicker;
import com.lormevio.ui.customview.DrawableEditText;
import com.lormevio.ui.customview.DrawableTextView;
import com.lormevio.ui.customview.FormInputView;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.ConnectionUtil;
import com.lormevio.util.InputUtils;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.NumberUtils;
import com.lormevio.util.StringUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 贷款申请
 */
public class LoanApplyActivity extends FormBaseActivity {
    private FormInputView personNameView;
    private FormInputView amountView;
    private FormInputView deadlineView;
    private FormInputView paymentView;

    /**
     * Read from the intent in parseIntent; when it is null, every request sends an empty product
     * id.
     */
    private LoanOrgsData loanProduct;
    /**
     * Stays null until an apply-info response parses; it is also null when parsing fails, and then
     * validateAmount returns false without any message.
     */
    private LoanApplyInfo applyInfo;
    private List<LoanRateInfo> rateList;
    /**
     * Set only by the term picker; payment calculation and submission treat null as no term
     * chosen.
     */
    private LoanRateInfo selectedRate;

    /**
     * Defaults to 0 until the apply-info response arrives, so pressing next early goes through
     * handleErrorCode's default branch and shows a toast.
     */
    private int resultCode;
    private String resultDesc;

    @Override
    public int initSwipeBack() {
        return R.layout.activity_loan_apply;
    }

    @Override
    protected void parseIntent(Intent arg) {
        super.parseIntent(arg);
        loanProduct = (LoanOrgsData) arg.getSerializableExtra("LOAN_PRODUCT");
    }

    @Override
    protected int getTitleRes() {
        return R.string.apply_loan;
    }

    @Override
    protected void initBeforeLayout() {
        super.initBeforeLayout();
    }

    @Override
    protected void initData() {
        // The rate list is requested before the apply info, and only the apply-info call shows a
        // loading indicator.
        requestRateList();

        setupToolbar();

        ConnectionUtil.addKeyboardListener(this, new ConnectionUtil.ConnectionListener() {
            @Override
            public void onVisibilityChanged(boolean connected) {
                // When the listener reports false, the amount is re-checked and the payment
                // recomputed if a term is picked; validateAmount shows a toast for a bad amount on
                // each such callback.
                if (!connected) {
                    if (validateAmount(applyInfo)) {
                        if (selectedRate != null) {
                            paymentView.setContent(String.format(Locale.US, "%.2f", calculateMonthlyPayment()));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {
        personNameView = (FormInputView) findViewById(R.id.form_loan_person_name);
        personNameView.setInputMode(0).setContentColor(R.color.blue_1d76e4);

        amountView = (FormInputView) findViewById(R.id.form_loan_amount);
        amountView.setInputMode(1).setTitle("贷款金额：").setHint("请输入贷款金额").setRightIcon(R.drawable.icon_alert).setOnIconClickListener(new DrawableEditText.OnIconClickListener() {
            @Override
            public void onIconClick(View v) {
                // The limit hint appears only after apply info with a positive maximum has loaded.
                if (applyInfo != null && applyInfo.loanMaxAmount > 0) {
                    showMessage(getString(R.string.hint_loan_amount, (int) applyInfo.loanMaxAmount));
                }
            }
        });
        // Digits only, which matches the integer parsing and the multiple-of-100 rule in
        // validateAmount.
        amountView.getFormEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        deadlineView = (FormInputView) findViewById(R.id.form_loan_deadline);
        deadlineView.setInputMode(0).setTitle("贷款期限：").setRightIcon(R.drawable.gjj_accout_arrow).setItemBackground(R.drawable.form_item_selector).setHint(R.string.hint_loan_dead_line).setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatePicker(rateList);
            }
        });

        paymentView = (FormInputView) findViewById(R.id.form_monthly_payment);
        paymentView.setInputMode(0).setTitle("每期还款：").setRightIcon(R.drawable.icon_alert).setOnIconClickListener(new DrawableTextView.OnIconClickListener() {
            @Override
            public void onIconClick(View v) {
                if (selectedRate != null) {
                    double amount = NumberUtils.parseDouble(amountView.getContent(), 0);
                    int period = NumberUtils.parseInt(selectedRate.period, 0);
                    double money = NumberUtils.parseDouble(paymentView.getContent(), 0);
                    // Total interest over the whole term: payments times periods minus principal.
                    // For example, 12 × 860.66 − 10000 gives 327.92.
                    double monthlyInterests = period * money - amount;
                    double monthlyInterestRate = NumberUtils.parseDouble(selectedRate.rate, 0);
                    // The explanation dialog appears only when the rate, the interest and the
                    // payment are all positive.
                    if (monthlyInterestRate > 0 && monthlyInterests > 0 && money > 0) {
                        showMessage(getString(R.string.hint_loan_period_money, monthlyInterestRate, monthlyInterests, money));
                    }
                }
            }
        }).setOnItemClickListener((View.OnClickListener) null);

        findViewById(R.id.tv_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateForm shows its own error messages, so a failed check simply leaves the
                // user on the form.
                if (validateForm(applyInfo)) {
                    confirmExit();
                }
            }
        });
    }

    @com.squareup.otto.Subscribe
    public void onAccountUpdateSuccessEvent(AccountUpdateEvent event) {
        // Reloads the apply info after an account change, which also refreshes the prefilled form
        // and resultCode.
        setupToolbar();
    }

    private void setupToolbar() {
        showLoading(false);
        String url = ApiConfig.getInstance(this).getLoanApplyInfoUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("cloanproid", loanProduct != null ? loanProduct.getCloanProId() : "");
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideLoading();
                // Code and description are kept even on failure because validateForm replays them
                // through handleErrorCode when next is pressed.
                resultCode = msg.getCode();
                resultDesc = msg.getDesc();
                applyInfo = parseApplyInfo(msg);
                // Runs before the error handling, so any data that parsed is still shown when the
                // code is not 1; fillForm ignores null.
                fillForm(applyInfo);

                if (resultCode != 1) {
                    handleErrorCode(msg.getCode(), msg.getDesc());
                }
            }
        });
    }

    private LoanApplyInfo parseApplyInfo(RequestMsg msg) {
        LoanApplyInfo applyInfo = null;
        try {
            // Any exception here, including a missing "results" object, yields null rather than an
            // error.
            applyInfo = JsonUtils.fromJson(msg.getResult().getJSONObject("results").toString(),
                    LoanApplyInfo.class);
        } catch (Exception e) {
        }
        return applyInfo;
    }

    private void handleErrorCode(int code, String desc) {
        // Codes -5002, -5008 and -5010 get a dialog without a cancel button. Codes -5004 and -5006
        // get one with cancel. Every other code falls back to a toast.
        switch (code) {
            case -5002:
            case -5008:
            case -5010:
                // 不可取消
                showErrorDialog(desc, false, code);
                break;
            case -5004:
            case -5006:
                // 可取消
                showErrorDialog(desc, true, code);
                break;
            default:
                showToastResFallback(desc, R.string.gjj_friendly_error_toast);
                break;
        }
    }

    private void showErrorDialog(String desc, boolean cancelable, final int code) {
        // With a blank description no dialog is shown at all, even for the listed codes.
        if (!StringUtils.isBlank(desc)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(desc);
            builder.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirm for -5004 opens the query screen and for -5006 the add-account
                    // screen; for the other codes it only dismisses.
                    switch (code) {
                        case -5004:
                            Intent intent = GjjQueryActivity.createIntent(LoanApplyActivity.this, true, 0);
                            startActivity(intent);
                            break;
                        case -5006:
                            AddAccountActivity.start((Context) LoanApplyActivity.this);
                            break;
                    }
                }
            });

            if (cancelable) {
                builder.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog dialog = builder.create();
            // Touching outside does not dismiss the dialog, so the user must pick a button.
            dialog.setCanceledOnTouchOutside(false);

            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    private void confirmExit() {
        showLoading(false);
        String url = ApiConfig.getInstance(this).getLoanApplyUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("cloanproid", loanProduct != null ? loanProduct.getCloanProId() : "");
        // The account comes from the apply-info response, not from user input.
        params.add("caccount", applyInfo != null ? applyInfo.caccount : "");
        params.add("imoney", amountView.getContent());
        params.add("iperiod", selectedRate != null ? selectedRate.period : "");
        // Sends the payment text currently displayed, which is the last computed value formatted
        // to two decimals.
        params.add("iperiodmoney", paymentView.getContent());
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideLoading();
                if (msg.getCode() == 1) {
                    try {
                        String applyId = msg.getResult().getJSONObject("results").optString("applyId");
                        LoanAuthActivity.launch(LoanApplyActivity.this, applyId);
                        // Finishing after the launch means back does not return to this already
                        // submitted form.
                        finish();
                        Logger.printFormat("贷款申请 applyId: " + applyId);
                    } catch (Exception e) {
                        // A malformed success response leaves the user on this screen with a
                        // generic toast.
                        showToastRes(R.string.gjj_friendly_error_toast);
                    }
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    private void requestRateList() {
        String url = ApiConfig.getInstance(this).getLoanRateUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("loanProductId", loanProduct != null ? loanProduct.getCloanProId() : "");
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                if (msg.getCode() == 1) {
                    try {
                        JSONObject jsonObject = msg.getResult().getJSONObject("results");
                        // The monthRate field holds a JSON list of rate entries; if parsing
                        // throws, rateList keeps its previous value.
                        rateList = JsonUtils.fromJsonList(jsonObject.optString("monthRate"), LoanRateInfo.class);
                    } catch (Exception e) {
                        showToastRes(R.string.gjj_friendly_error_toast);
                    }
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    private void showRatePicker(List<LoanRateInfo> items) {
        // Returns without a picker when InputUtils.isEmpty is true for the list, for example while
        // the rate request has not filled it yet.
        if (InputUtils.isEmpty(items)) {
            return;
        }

        OptionPicker picker = new OptionPicker<>(this);
        picker.setData(items);
        picker.setTitle("贷款周期");
        picker.setOnOptionSelectedListener(new OnOptionSelectedListener<LoanRateInfo>() {
            @Override
            public void onOptionSelected(View v, LoanRateInfo loanRateInfo) {
                selectedRate = loanRateInfo;
                // The term is displayed as an integer period count through the how_much_times
                // string.
                deadlineView.setContent(getString(R.string.how_much_times, NumberUtils.parseInt(selectedRate.period, 0)));

                // Recomputed from the amount text as it stands when the term is chosen.
                double monthlyPayment = calculateMonthlyPayment();
                paymentView.setContent(String.format(Locale.US, "%.2f", monthlyPayment));
            }
        });
        picker.show();
    }

    private void showMessage(String message) {
        if (!StringUtils.isBlank(message)) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm_text, null)
                    .create();

            dialog.setCanceledOnTouchOutside(false);

            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    private void fillForm(LoanApplyInfo info) {
        if (info != null) {
            personNameView.setTitle(info.caddressname).setContent(info.crealname);
            // Prefills the maximum amount and shows a "min-max" hint. The casts truncate, so
            // 50000.9 displays as 50000.
            amountView.setContent("" + (int) info.loanMaxAmount);
            amountView.setHint((int) info.loanMinAmount + "-" + (int) info.loanMaxAmount);
        }
    }

    /**
     * Standard equal-installment formula P·r·(1+r)^n / ((1+r)^n − 1), with rate r per period and n
     * periods. For example, P=10000, r=0.005 and n=12 give (1.005)^12 ≈ 1.061678 and a payment of
     * 53.0839 / 0.061678 ≈ 860.66.
     */
    private double calculateMonthlyPayment() {
        if (selectedRate == null) {
            return 0;
        }

        double monthRate = NumberUtils.parseDouble(selectedRate.rate);
        double monthCount = NumberUtils.parseDouble(selectedRate.period);
        double monthPow;
        // Guards against a non-positive rate or period. A zero rate would otherwise make the
        // denominator zero.
        if (monthRate <= 0 || monthCount <= 0) {
            return 0;
        }
        monthPow = Math.pow(1 + monthRate, monthCount);
        // An empty or unparsable amount counts as 0, so the payment comes out as 0.
        return (monthRate * NumberUtils.parseDouble(amountView.getContent(), 0) * monthPow) / (monthPow - 1);
    }

    /**
     * Checks run in order: blank amount, missing limits, multiple of 100, then the range. With min
     * 1000 and max 50000, 1050 fails the multiple check, 60000 fails the range and 20000 passes.
     * Unparsable text becomes 0, which passes the multiple check and then fails the range check.
     */
    private boolean validateAmount(LoanApplyInfo applyInfo) {
        boolean flag = false;
        if (applyInfo != null) {
            if (StringUtils.isBlank(amountView.getContent())) {
                showToast("请输入贷款金额");
            } else {
                int min = (int) applyInfo.loanMinAmount;
                int max = (int) applyInfo.loanMaxAmount;
                if (min <= 0 || max <= 0) {
                    showToast("请输入贷款金额");
                } else {
                    int money = NumberUtils.parseInt(amountView.getContent(), 0);
                    if (money % 100 != 0) {
                        showToast("贷款金额必须是100的倍数");
                    } else if (money < min || money > max) {
                        showToast("请输入贷款额度内的金额");
                    } else {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 校验整个表单
     */
    private boolean validateForm(LoanApplyInfo applyInfo) {
        boolean flag = false;
        // The apply-info outcome is checked first, so a failed load blocks submission and replays
        // its error.
        if (resultCode != 1) {
            handleErrorCode(resultCode, resultDesc);
        } else if (validateAmount(applyInfo)) {
            // A term must be picked and its period must parse to a positive integer.
            if (selectedRate == null || NumberUtils.parseInt(selectedRate.period, 0) <= 0) {
                showToastRes(R.string.hint_loan_dead_line);
            } else if (NumberUtils.parseDouble(paymentView.getContent(), 0) > 0) {
                flag = true;
            }
        }

        return flag;
    }

    public static void start(Context context, LoanOrgsData product) {
        Intent starter = new Intent(context, LoanApplyActivity.class);
        // The key must match the one parseIntent reads.
        starter.putExtra("LOAN_PRODUCT", product);
        context.startActivity(starter);
    }
}
