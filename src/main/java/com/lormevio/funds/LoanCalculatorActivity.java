/*
 * Runs a loan calculator screen with three tabs: gjj, business, and mix, which combines a gjj part
 * with a business part. Each tab has its own amount and years fields, repayment type, result
 * fields and submit button. On create it wires the views, then requests rate data from the server.
 * The response fills rateData, which holds the gjj rates split at five years and a list of
 * business rate items for the rate picker. Text watchers and picker choices switch each tab's
 * submit button on or off, and a tap on submit validates input, picks a rate, runs calculateLoan
 * and writes the results into that tab. The two option pickers are shared, and a choice goes to
 * whichever tab is selected at that moment.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormevio.data.LoanCalculatorRateData;
import com.lormevio.data.LoanCalculatorRateData.LoanCalculatorRateItem;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.TabButtonLayout;
import com.lormevio.ui.picker.GuideItem;
import com.lormevio.ui.picker.OnOptionSelectedListener;
import com.lormevio.ui.picker.OptionPicker;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Tab index 0 is gjj, 1 is business and 2 is mix. The shared pickers use this index to choose a
 * target tab, and the tab listener uses it to choose a contentFrame child, so the layout's child
 * order must follow the same numbering.
 */
public class LoanCalculatorActivity extends BaseActivity implements View.OnClickListener {

    private EditText gjjAmountEdit, gjjYearsEdit;
    private TextView gjjRepaymentText, gjjRateText, gjjSubmit, gjjAmount, gjjMonth, gjjInterest, gjjFirstPayment, gjjFirstTip;
    private EditText businessAmountEdit, businessYearsEdit;
    private TextView businessRepaymentText, businessRateText, businessSubmit, businessAmount, businessMonth, businessInterest, businessFirstPayment, businessFirstTip;
    private EditText mixFundAmountEdit, mixFundYearsEdit, mixBusinessAmountEdit, mixBusinessYearsEdit;
    private TextView mixRepaymentText, mixRateText, mixSubmit, mixAmount, mixMonth, mixInterest, mixFirstPayment, mixFirstTip;
    /**
     * Current repayment choice for each tab. Each starts as the first option (type 0) in
     * initSwipeBack and is only replaced by a picker choice, so none is null once setup has run.
     */
    private RepaymentType gjjRepaymentType, businessRepaymentType, mixRepaymentType;
    /**
     * Chosen rate item for the business and mix tabs. Each stays null until the rate request
     * returns a non-empty business list, and the submit methods check for that before calculating.
     * The gjj tab keeps no item here and reads its two rates from rateData.
     */
    private LoanCalculatorRateItem businessRate, mixRate;
    private TabButtonLayout mTabLayout;
    private FrameLayout contentFrame;
    /**
     * One picker serves all three tabs. Its listener writes the choice into the tab that is
     * selected when the option is picked.
     */
    private OptionPicker<RepaymentType> repaymentTypeOptionPicker;
    /**
     * Used by the business and mix tabs only. Its options are set only after the rate request
     * succeeds, so before that it offers nothing.
     */
    private OptionPicker<LoanCalculatorRateItem> rateOptionPicker;
    /**
     * Parsed rate response. It stays null when the network check fails or the server reports an
     * error, and every submit method refuses to calculate while it is null.
     */
    private LoanCalculatorRateData rateData;
    /**
     * Static and bound to the main looper, so all instances of this activity share it. It queues
     * the scroll and keyboard steps that follow a shown result.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScrollView scrollView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loan_calculator);
        // Views must be found before loadRates runs, because its callback writes into gjjRateText,
        // businessRateText and mixRateText.
        initSwipeBack();

        loadRates();
    }

    /**
     * Sets up the toolbar, the two shared pickers, the tab switcher, and every field, watcher and
     * button of the three tabs. Defaults are also set here: type 0 as each tab's repayment choice,
     * and each submit button not clickable.
     */
    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("贷款计算器");
        contentFrame = (FrameLayout) findViewById(R.id.content_frame_layout);
        scrollView = (ScrollView) findViewById(R.id.loan_page_scroll_view);
        //利率选择器
        rateOptionPicker = new OptionPicker<>(this);
        // These listeners read mTabLayout, which is assigned further down in this method, so a
        // choice is routed correctly only once setup has finished. A rate picked while tab 0 is
        // selected is ignored, because the gjj tab has no rate row.
        rateOptionPicker.setOnOptionSelectedListener(new OnOptionSelectedListener<LoanCalculatorRateItem>() {
            @Override
            public void onOptionSelected(View current, LoanCalculatorRateItem item) {
                if (mTabLayout.getSelectedIndex() != 0) {
                    if (mTabLayout.getSelectedIndex() == 1) {
                        businessRate = item;
                        businessRateText.setText(item.getDate());
                        updateBusinessSubmitState();
                    } else if (mTabLayout.getSelectedIndex() == 2) {
                        mixRate = item;
                        mixRateText.setText(item.getDate());
                        updateMixSubmitState();
                    }
                }
            }
        });
        //还款方式选择器
        repaymentTypeOptionPicker = new OptionPicker<>(this);
        // Type 0 is shown first and so becomes every tab's default. calculateLoan treats 0 as
        // equal installments and any other value as equal principal.
        List<RepaymentType> repaymentTypes = new ArrayList<>();
        repaymentTypes.add(new RepaymentType(0, "等额本息"));
        repaymentTypes.add(new RepaymentType(1, "等额本金"));
        repaymentTypeOptionPicker.setOptions(repaymentTypes);
        repaymentTypeOptionPicker.setOnOptionSelectedListener(new OnOptionSelectedListener<RepaymentType>() {
            @Override
            public void onOptionSelected(View current, RepaymentType item) {
                if (mTabLayout.getSelectedIndex() == 0) {
                    gjjRepaymentType = item;
                    gjjRepaymentText.setText(item.getLabel());
                    updateGjjSubmitState();
                    // Under type 0 every month's payment is the same, so the result label reads as
                    // an average monthly payment. Under other types the first month is the
                    // largest, so the label names the first month's payment instead.
                    if (item.getType() == 0) {
                        gjjFirstTip.setText("月均还款:");
                    } else {
                        gjjFirstTip.setText("首月还款:");
                    }
                } else if (mTabLayout.getSelectedIndex() == 1) {
                    businessRepaymentType = item;
                    businessRepaymentText.setText(item.getLabel());
                    updateBusinessSubmitState();
                    if (item.getType() == 0) {
                        businessFirstTip.setText("月均还款:");
                    } else {
                        businessFirstTip.setText("首月还款:");
                    }
                } else if (mTabLayout.getSelectedIndex() == 2) {
                    mixRepaymentType = item;
                    mixRepaymentText.setText(item.getLabel());
                    updateMixSubmitState();
                    if (item.getType() == 0) {
                        mixFirstTip.setText("月均还款:");
                    } else {
                        mixFirstTip.setText("首月还款:");
                    }
                }
            }
        });

        mTabLayout = (TabButtonLayout) findViewById(R.id.loan_page_tab_button);
        mTabLayout.setSelectedIndex(0);
        mTabLayout.setOnTabButtonChangedListener(new TabButtonLayout.OnTabButtonChangedListener() {
            @Override
            public void onTabButtonChanged(int oldPos, int newPos) {
                // Hides the previous tab's child and shows the new one, both found by position in
                // contentFrame. Negative positions are skipped, so no child lookup is made for
                // them.
                if (oldPos >= 0) {
                    contentFrame.getChildAt(oldPos).setVisibility(View.GONE);
                }

                if (newPos >= 0) {
                    contentFrame.getChildAt(newPos).setVisibility(View.VISIBLE);
                }
            }
        });

        gjjAmountEdit = (EditText) findViewById(R.id.gjj_amount_edit);
        // Only afterTextChanged does work in each of these watchers: it re-checks the tab's submit
        // button after every edit, including edits that clear the field.
        gjjAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateGjjSubmitState();
            }
        });
        gjjYearsEdit = (EditText) findViewById(R.id.gjj_years_edit);
        gjjYearsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateGjjSubmitState();
                // Also refreshes the displayed gjj rate, because the rate that applies switches
                // between lessfive and morefive as the years cross five.
                onRatesLoaded();
            }
        });
        // Setting the default before the picker is ever shown keeps the null check in
        // updateGjjSubmitState passing from the start.
        gjjRepaymentType = repaymentTypes.get(0);
        gjjRepaymentText = (TextView) findViewById(R.id.gjj_replayment);
        gjjRepaymentText.setText(gjjRepaymentType.getLabel());
        findViewById(R.id.gjj_replayment_layout).setOnClickListener(this);
        // Display-only rate for the gjj tab. onRatesLoaded fills it from rateData, and no click
        // handler is attached to it.
        gjjRateText = (TextView) findViewById(R.id.gjj_rate_edit);
        gjjSubmit = (TextView) findViewById(R.id.loan_gjj_resubmit);
        gjjSubmit.setOnClickListener(this);
        // This must come after setOnClickListener, because attaching a click listener makes the
        // view clickable again. In this order the button stays inert until updateGjjSubmitState
        // enables it.
        gjjSubmit.setClickable(false);
        gjjAmount = (TextView) findViewById(R.id.gjj_replayment_amount);
        gjjMonth = (TextView) findViewById(R.id.gjj_replayment_month);
        gjjInterest = (TextView) findViewById(R.id.gjj_replayment_interest);
        gjjFirstPayment = (TextView) findViewById(R.id.gjj_replayment_first);
        gjjFirstTip = (TextView) findViewById(R.id.gjj_replayment_first_tip);

        businessAmountEdit = (EditText) findViewById(R.id.business_amount_edit);
        businessAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateBusinessSubmitState();
            }
        });
        businessYearsEdit = (EditText) findViewById(R.id.business_years_edit);
        businessYearsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateBusinessSubmitState();
            }
        });
        businessRepaymentType = repaymentTypes.get(0);
        businessRepaymentText = (TextView) findViewById(R.id.business_replayment);
        businessRepaymentText.setText(businessRepaymentType.getLabel());
        businessRateText = (TextView) findViewById(R.id.business_rate);
        findViewById(R.id.business_replayment_layout).setOnClickListener(this);
        // The business tab has a rate row. It opens the shared rate picker, and the picker's
        // listener stores the choice in businessRate.
        findViewById(R.id.business_rate_layout).setOnClickListener(this);
        businessSubmit = (TextView) findViewById(R.id.loan_business_resubmit);
        businessSubmit.setOnClickListener(this);
        // Same order as the gjj button: listener first, then clickable false, so the listener does
        // not re-enable it.
        businessSubmit.setClickable(false);
        businessAmount = (TextView) findViewById(R.id.business_replayment_amount);
        businessMonth = (TextView) findViewById(R.id.business_replayment_month);
        businessInterest = (TextView) findViewById(R.id.business_replayment_interest);
        businessFirstPayment = (TextView) findViewById(R.id.business_replayment_first);
        businessFirstTip = (TextView) findViewById(R.id.business_replayment_first_tip);

        mixFundAmountEdit = (EditText) findViewById(R.id.mix_gjj_amount_edit);
        mixFundAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateMixSubmitState();
            }
        });
        mixFundYearsEdit = (EditText) findViewById(R.id.mix_gjj_years_edit);
        mixFundYearsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateMixSubmitState();
            }
        });
        mixBusinessAmountEdit = (EditText) findViewById(R.id.mix_business_amount_edit);
        mixBusinessAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateMixSubmitState();
            }
        });
        mixBusinessYearsEdit = (EditText) findViewById(R.id.mix_business_years_edit);
        mixBusinessYearsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateMixSubmitState();
            }
        });
        // Both parts of the mix tab share this single repayment type.
        mixRepaymentType = repaymentTypes.get(0);
        mixRepaymentText = (TextView) findViewById(R.id.mix_replayment);
        mixRepaymentText.setText(mixRepaymentType.getLabel());
        mixRateText = (TextView) findViewById(R.id.mix_rate);
        findViewById(R.id.mix_replayment_layout).setOnClickListener(this);
        findViewById(R.id.mix_rate_layout).setOnClickListener(this);
        mixSubmit = (TextView) findViewById(R.id.loan_mix_resubmit);
        mixSubmit.setOnClickListener(this);
        // Same listener-then-disable order as the other two submit buttons.
        mixSubmit.setClickable(false);
        mixAmount = (TextView) findViewById(R.id.mix_replayment_amount);
        mixMonth = (TextView) findViewById(R.id.mix_replayment_month);
        mixInterest = (TextView) findViewById(R.id.mix_replayment_interest);
        mixFirstPayment = (TextView) findViewById(R.id.mix_replayment_first);
        mixFirstTip = (TextView) findViewById(R.id.mix_replayment_first_tip);
    }

    /**
     * Requests the rates once each time the screen is created. Without a network it returns before
     * showing progress and leaves rateData null, so a later submit shows the not-loaded toast. The
     * callback hides progress for every result. If the code is not 1 it shows the server's desc,
     * or the fallback string resource; otherwise it parses the results object.
     */
    private void loadRates() {
        if (!checkNetwork()) {
            return;
        }

        showProgress();

        HttpClientUtils.post(this,
                ApiConfig.getInstance(this).getLoanRateUrl(),
                null,
                new ResultCallback() {
                    @Override
                    public void onResult(RequestMsg result) {
                        hideProgress();
                        if (result.getCode() != 1) {
                            showToastResFallback(result.getDesc(), R.string.gjj_friendly_error_toast);
                        } else {
                            JSONObject responseObject = result.getResult();
                            JSONObject resultObject = responseObject.optJSONObject("results");
                            if (resultObject != null) {
                                // rateData is kept even when the business list below is empty, so
                                // gjj calculations can still run in that case.
                                rateData = JsonUtils.fromJson(resultObject.toString(), LoanCalculatorRateData.class);
                                if (rateData != null) {
                                    // Rates are applied only when the business list has at least
                                    // one item. With an empty or missing list, no business or mix
                                    // rate is chosen, and gjjRateText stays blank until the gjj
                                    // years field is edited.
                                    if (rateData.getBusinessloan() != null && rateData.getBusinessloan().size() > 0) {
                                        onRatesLoaded();
                                        rateOptionPicker.setOptions(rateData.getBusinessloan());
                                        // Both tabs start on the first business item, and each
                                        // then keeps its own choice independently.
                                        businessRate = rateData.getBusinessloan().get(0);
                                        businessRateText.setText(businessRate.getDate());
                                        mixRate = rateData.getBusinessloan().get(0);
                                        mixRateText.setText(mixRate.getDate());
                                    }
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Shows the gjj rate for the current years: 5 or fewer, including an empty field read with 0
     * as the fallback, shows lessfive, and anything above shows morefive. For example 5 shows
     * lessfive and 6 shows morefive. It does nothing until rateData is set. The displayed text is
     * not used in the calculation; submitGjjLoan applies the same split again.
     */
    private void onRatesLoaded() {
        if (rateData != null) {
            gjjRateText.setText(NumberUtils.parseDouble(gjjYearsEdit.getText().toString(), 0) <= 5 ? rateData.getLessfive() : rateData.getMorefive());
        }
    }

    /**
     * Enables the gjj button only when amount and years are non-empty and a repayment type is set.
     * Field content is not validated here, so '0' or 'abc' still enable it, and rates are not
     * checked, since submitGjjLoan reports those problems itself.
     */
    private void updateGjjSubmitState() {
        if (TextUtils.isEmpty(gjjAmountEdit.getText()) || TextUtils.isEmpty(gjjYearsEdit.getText()) || gjjRepaymentType == null) {
            gjjSubmit.setClickable(false);
            gjjSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color));
            gjjSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        } else {
            gjjSubmit.setClickable(true);
            gjjSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            gjjSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        }
    }

    /**
     * Same rule as the gjj tab, applied to the business fields. The chosen business rate is not
     * part of the check.
     */
    private void updateBusinessSubmitState() {
        if (TextUtils.isEmpty(businessAmountEdit.getText()) || TextUtils.isEmpty(businessYearsEdit.getText()) || businessRepaymentType == null) {
            businessSubmit.setClickable(false);
            businessSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color));
            businessSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        } else {
            businessSubmit.setClickable(true);
            businessSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            businessSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        }
    }

    /**
     * All four mix fields must be non-empty, plus the shared repayment type. The rate is left for
     * submitMixLoan to check.
     */
    private void updateMixSubmitState() {
        if (TextUtils.isEmpty(mixFundAmountEdit.getText()) || TextUtils.isEmpty(mixFundYearsEdit.getText())
                || TextUtils.isEmpty(mixBusinessAmountEdit.getText()) || TextUtils.isEmpty(mixBusinessYearsEdit.getText())
                || mixRepaymentType == null) {
            mixSubmit.setClickable(false);
            mixSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color));
            mixSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        } else {
            mixSubmit.setClickable(true);
            mixSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            mixSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        }
    }

    /**
     * Checks, in order, that both fields parse, that the amount is a whole number of at least 1,
     * that the years are a whole number from 1 to 30, and that both rates parse. The first failure
     * marks its field or shows a toast and stops. After that it picks lessfive for 5 or fewer
     * years and morefive above, then shows the results of calculateLoan.
     */
    private void submitGjjLoan() {
        // A one-element array acts as an out parameter, so parseEditText can return both a success
        // flag and the parsed value.
        double[] amount = new double[1];
        if (!parseEditText(gjjAmountEdit, amount)) {
            return;
        }
        double[] years = new double[1];
        if (!parseEditText(gjjYearsEdit, years)) {
            return;
        }
        // With matches(), the whole text must fit one alternative: a digit 1-9 followed by any
        // digits, or a lone 0. So '120' passes, while '0120', '1.5' and '-3' fail even though
        // parseDouble may have accepted them. '0' passes here but is rejected by the amount < 1
        // check.
        Pattern pattern = Pattern.compile("^([1-9]\\d*)|0$");
        Matcher matcher = pattern.matcher(gjjAmountEdit.getText());
        if (!matcher.matches()) {
            gjjAmountEdit.requestFocus();
            gjjAmountEdit.setError("格式错误！");
            return;
        } else if (amount[0] < 1) {
            gjjAmountEdit.requestFocus();
            gjjAmountEdit.setError("贷款金额不能为0！");
            return;
        }
        pattern = Pattern.compile("^([1-9]\\d*)|0$");
        matcher = pattern.matcher(gjjYearsEdit.getText());
        if (!matcher.matches()) {
            gjjYearsEdit.requestFocus();
            gjjYearsEdit.setError("格式错误！");
            return;
        } else if (years[0] > 30) {
            gjjYearsEdit.requestFocus();
            gjjYearsEdit.setError("贷款年限不能大于30年！");
            return;
        } else if (years[0] < 1) {
            gjjYearsEdit.requestFocus();
            gjjYearsEdit.setError("贷款年限至少需要1年！");
            return;
        }
        // The rate checks come after all input checks, so input errors are reported before a
        // missing-rate toast.
        if (rateData == null) {
            showToast("利率信息未加载成功，请重新加载本页面！");
            return;
        }
        double[] lessFive = new double[1];
        if (!parseString(rateData.getLessfive(), lessFive)) {
            showToast("利率信息加载错误！");
            return;
        }
        double[] moreFive = new double[1];
        if (!parseString(rateData.getMorefive(), moreFive)) {
            showToast("利率信息加载错误！");
            return;
        }
        double rate;
        // Uses the same five-year split as onRatesLoaded, so the rate used matches the rate
        // displayed.
        if (years[0] <= 5) {
            rate = lessFive[0];
        } else {
            rate = moreFive[0];
        }
        LoanResult result = calculateLoan(amount[0], rate, years[0], gjjRepaymentType);
        // Money values are shown to two decimals and the month count with none. The last field
        // gets the first month's payment, which under type 0 is also every month's payment.
        gjjAmount.setText(String.format("%.2f", Double.valueOf(result.getTotalPayment())));
        gjjMonth.setText(String.format("%.0f", Double.valueOf(result.getMonths())));
        gjjInterest.setText(String.format("%.2f", Double.valueOf(result.getTotalInterest())));
        gjjFirstPayment.setText(String.format("%.2f", Double.valueOf(result.getMonthlyPayment())));
        // Both steps are queued on the main looper, so they run after this click handling returns.
        // The first scrolls the page to its end, and the second hides the keyboard.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);

            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.hideKeyboard(LoanCalculatorActivity.this,gjjSubmit);

            }
        });
    }

    //金额单位为万元，利率为年利率百分比，年限换算为月数
    private LoanResult calculateLoan(double amount, double rate, double years, RepaymentType type) {
        // Converts units first: amount × 10000, annual percentage ÷ 12 × 0.01 as the monthly rate,
        // and years × 12 as the month count. For example, amount 1, rate 12 and years 1 become a
        // principal of 10000, a monthly rate of 0.01 and 12 months. The formula for the chosen
        // type then runs on these values.
        LoanResult result = new LoanResult();
        amount *= 10000;
        rate /= 12;
        rate *= 0.01;
        years *= 12;
        double monthlyPayment = 0, totalPayment = 0, totalInterest = 0;
        //0：等额本息，其余：等额本金
        if (type.getType() == 0) {
            // Annuity payment P·r·(1+r)^n / ((1+r)^n − 1). For 10000 at 0.01 over 12 months,
            // (1.01)^12 ≈ 1.126825, so the payment is ≈ 888.49, the total ≈ 10661.85 and the
            // interest ≈ 661.85.
            monthlyPayment = (amount * rate * Math.pow(1 + rate, years)) / (Math.pow(1 + rate, years) - 1);
            totalPayment = monthlyPayment * years;
            totalInterest = totalPayment - amount;
        } else {
            // First month of equal principal: a full month's interest on the whole principal plus
            // 1/n of the principal. For example, 100 + 833.33 = 933.33. Later months are smaller,
            // but only this first value is returned.
            monthlyPayment = amount * rate + amount / years;
            // Interest falls in equal steps as the principal is repaid, so the total is
            // r·P·(n+1)/2. For example, 0.01 × 10000 × 13 / 2 = 650, which gives a total payment
            // of 10650.
            totalInterest = rate * ((1 + years) * amount) * 0.5;
            totalPayment = totalInterest + amount;
        }
        result.setTotalPayment(totalPayment);
        result.setMonthlyPayment(monthlyPayment);
        result.setTotalInterest(totalInterest);
        // The months value is the converted years, so 30 years comes back as 360.
        result.setMonths(years);
        return result;
    }

    /**
     * Follows the same input checks as submitGjjLoan. The rate, however, is the business item
     * chosen in the rate picker rather than the five-year split, so businessRate must also be set.
     */
    private void submitBusinessLoan() {
        double[] amount = new double[1];
        if (!parseEditText(businessAmountEdit, amount)) {
            return;
        }
        double[] years = new double[1];
        if (!parseEditText(businessYearsEdit, years)) {
            return;
        }
        Pattern pattern = Pattern.compile("^([1-9]\\d*)|0$");
        Matcher matcher = pattern.matcher(businessAmountEdit.getText());
        if (!matcher.matches()) {
            businessAmountEdit.requestFocus();
            businessAmountEdit.setError("格式错误！");
            return;
        } else if (amount[0] < 1) {
            businessAmountEdit.requestFocus();
            businessAmountEdit.setError("贷款金额不能为0！");
            return;
        }
        pattern = Pattern.compile("^([1-9]\\d*)|0$");
        matcher = pattern.matcher(businessYearsEdit.getText());
        if (!matcher.matches()) {
            businessYearsEdit.requestFocus();
            businessYearsEdit.setError("格式错误！");
            return;
        } else if (years[0] > 30) {
            businessYearsEdit.requestFocus();
            businessYearsEdit.setError("贷款年限不能大于30年！");
            return;
        } else if (years[0] < 1) {
            businessYearsEdit.requestFocus();
            businessYearsEdit.setError("贷款年限至少需要1年！");
            return;
        }
        if (rateData == null || businessRate == null) {
            showToast("利率信息未加载成功，请重新加载本页面！");
            return;
        }
        double[] rate = new double[1];
        // The item's rate string is parsed and passed on as the annual percentage that
        // calculateLoan converts. If it does not parse, a toast is shown and nothing is
        // calculated.
        if (!parseString(businessRate.getRate(), rate)) {
            showToast("利率信息加载错误！");
            return;
        }
        LoanResult result = calculateLoan(amount[0], rate[0], years[0], businessRepaymentType);
        businessAmount.setText(String.format("%.2f", Double.valueOf(result.getTotalPayment())));
        businessMonth.setText(String.format("%.0f", Double.valueOf(result.getMonths())));
        businessInterest.setText(String.format("%.2f", Double.valueOf(result.getTotalInterest())));
        businessFirstPayment.setText(String.format("%.2f", Double.valueOf(result.getMonthlyPayment())));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.hideKeyboard(LoanCalculatorActivity.this,businessSubmit);
            }
        });
    }

    /**
     * Checks the gjj part (amount, then years) before the business part, then requires rateData
     * and mixRate. The gjj part uses the five-year split on its own years, and the business part
     * uses mixRate. Both parts use the tab's single repayment type.
     */
    private void submitMixLoan() {
        double[] amountFund = new double[1];
        if (!parseEditText(mixFundAmountEdit, amountFund)) {
            return;
        }
        double[] yearsFund = new double[1];
        if (!parseEditText(mixFundYearsEdit, yearsFund)) {
            return;
        }
        Pattern pattern = Pattern.compile("^([1-9]\\d*)|0$");
        Matcher matcher = pattern.matcher(mixFundAmountEdit.getText());
        if (!matcher.matches()) {
            mixFundAmountEdit.requestFocus();
            mixFundAmountEdit.setError("格式错误！");
            return;
        } else if (amountFund[0] < 1) {
            mixFundAmountEdit.requestFocus();
            mixFundAmountEdit.setError("贷款金额不能为0！");
            return;
        }
        pattern = Pattern.compile("^([1-9]\\d*)|0$");
        matcher = pattern.matcher(mixFundYearsEdit.getText());
        if (!matcher.matches()) {
            mixFundYearsEdit.requestFocus();
            mixFundYearsEdit.setError("格式错误！");
            return;
        } else if (yearsFund[0] > 30) {
            mixFundYearsEdit.requestFocus();
            mixFundYearsEdit.setError("贷款年限不能大于30年！");
            return;
        } else if (yearsFund[0] < 1) {
            mixFundYearsEdit.requestFocus();
            mixFundYearsEdit.setError("贷款年限至少需要1年！");
            return;
        }
        double[] amountBusiness = new double[1];
        if (!parseEditText(mixBusinessAmountEdit, amountBusiness)) {
            return;
        }
        double[] yearsBusiness = new double[1];
        if (!parseEditText(mixBusinessYearsEdit, yearsBusiness)) {
            return;
        }
        pattern = Pattern.compile("^([1-9]\\d*)|0$");
        matcher = pattern.matcher(mixBusinessAmountEdit.getText());
        if (!matcher.matches()) {
            mixBusinessAmountEdit.requestFocus();
            mixBusinessAmountEdit.setError("格式错误！");
            return;
        } else if (amountBusiness[0] < 1) {
            mixBusinessAmountEdit.requestFocus();
            mixBusinessAmountEdit.setError("贷款金额不能为0！");
            return;
        }
        pattern = Pattern.compile("^([1-9]\\d*)|0$");
        matcher = pattern.matcher(mixBusinessYearsEdit.getText());
        if (!matcher.matches()) {
            mixBusinessYearsEdit.requestFocus();
            mixBusinessYearsEdit.setError("格式错误！");
            return;
        } else if (yearsBusiness[0] > 30) {
            mixBusinessYearsEdit.requestFocus();
            // Only the business years messages name the loan kind; the gjj part's fields use the
            // generic messages.
            mixBusinessYearsEdit.setError("商业贷款年限不能大于30年！");
            return;
        } else if (yearsBusiness[0] < 1) {
            mixBusinessYearsEdit.requestFocus();
            mixBusinessYearsEdit.setError("商业贷款年限至少需要1年！");
            return;
        }
        if (rateData == null || mixRate == null) {
            showToast("利率信息未加载成功，请重新加载本页面！");
            return;
        }
        double[] businessLoanRate = new double[1];
        if (!parseString(mixRate.getRate(), businessLoanRate)) {
            showToast("利率信息加载错误！");
            return;
        }
        double[] lessFive = new double[1];
        if (!parseString(rateData.getLessfive(), lessFive)) {
            showToast("利率信息加载错误！");
            return;
        }
        double[] moreFive = new double[1];
        if (!parseString(rateData.getMorefive(), moreFive)) {
            showToast("利率信息加载错误！");
            return;
        }
        double rate;
        // The five-year split depends on the gjj part's years alone, whatever the business term
        // is.
        if (yearsFund[0] <= 5) {
            rate = lessFive[0];
        } else {
            rate = moreFive[0];
        }
        LoanResult fundResult = calculateLoan(amountFund[0], rate, yearsFund[0], mixRepaymentType);
        LoanResult businessResult = calculateLoan(amountBusiness[0], businessLoanRate[0], yearsBusiness[0], mixRepaymentType);
        // The two parts are combined: totals and interest are added, the month count is the longer
        // term, and the payment is the sum of both first-month payments. For example, a 20-year
        // gjj part and a 30-year business part show 360 months.
        mixAmount.setText(String.format("%.2f", Double.valueOf(fundResult.getTotalPayment() + businessResult.getTotalPayment())));
        mixMonth.setText(String.format("%.0f", Double.valueOf((fundResult.getMonths() > businessResult.getMonths()) ? fundResult.getMonths() : businessResult.getMonths())));
        mixInterest.setText(String.format("%.2f", Double.valueOf(fundResult.getTotalInterest() + businessResult.getTotalInterest())));
        mixFirstPayment.setText(String.format("%.2f", Double.valueOf(fundResult.getMonthlyPayment() + businessResult.getMonthlyPayment())));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.hideKeyboard(LoanCalculatorActivity.this,mixSubmit);
            }
        });
    }

    /**
     * Parses the whole field text as a double into out[0]. On failure it logs, focuses the field,
     * shows a format error on it and returns false, leaving out[0] unchanged. parseDouble also
     * accepts text such as '1.5' or '1e3', which is why the callers still run their regex checks.
     */
    private boolean parseEditText(EditText editText, double[] out) {
        try {
            out[0] = Double.parseDouble(editText.getText().toString());
        } catch (NumberFormatException e) {
            Log.e("LoanCalculatorActivity", e.toString());
            editText.requestFocus();
            editText.setError("格式错误！");
            return false;
        }
        return true;
    }

    /**
     * Works like parseEditText on a rate string, but on failure it only logs and returns false;
     * the caller shows the toast.
     */
    private boolean parseString(String string, double[] out) {
        try {
            out[0] = Double.parseDouble(string);
        } catch (NumberFormatException e) {
            Log.e("LoanCalculatorActivity", e.toString());
            return false;
        }
        return true;
    }

    /**
     * All three repayment rows open the same picker, and its listener takes the target tab from
     * mTabLayout. This depends on each row being shown only while its own tab is selected. Only
     * the business and mix tabs have rate rows.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gjj_replayment_layout:
                repaymentTypeOptionPicker.show();
                break;
            case R.id.loan_gjj_resubmit:
                submitGjjLoan();
                break;
            case R.id.business_replayment_layout:
                repaymentTypeOptionPicker.show();
                break;
            case R.id.business_rate_layout:
                rateOptionPicker.show();
                break;
            case R.id.loan_business_resubmit:
                submitBusinessLoan();
                break;
            case R.id.mix_replayment_layout:
                repaymentTypeOptionPicker.show();
                break;
            case R.id.mix_rate_layout:
                rateOptionPicker.show();
                break;
            case R.id.loan_mix_resubmit:
                submitMixLoan();
                break;
        }
    }

    /**
     * Holds one calculateLoan result. Money is in the principal's unit after the ×10000
     * conversion, months is a double so it can be formatted with %.0f, and monthlyPayment is the
     * first month's payment.
     */
    public class LoanResult {
        private double totalPayment, months, totalInterest, monthlyPayment;

        public double getTotalPayment() {
            return totalPayment;
        }

        public void setTotalPayment(double totalPayment) {
            this.totalPayment = totalPayment;
        }

        public double getMonths() {
            return months;
        }

        public void setMonths(double months) {
            this.months = months;
        }

        public double getTotalInterest() {
            return totalInterest;
        }

        public void setTotalInterest(double totalInterest) {
            this.totalInterest = totalInterest;
        }

        public double getMonthlyPayment() {
            return monthlyPayment;
        }

        public void setMonthlyPayment(double monthlyPayment) {
            this.monthlyPayment = monthlyPayment;
        }
    }

    /**
     * Option shown in the repayment picker. Type 0 means equal installments and any other value
     * means equal principal in calculateLoan. getItemContent returns the label as the item's
     * GuideItem content.
     */
    public class RepaymentType implements GuideItem {
        private int type;
        private String label;

        public RepaymentType(int type, String label) {
            this.type = type;
            this.label = label;
        }

        public int getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public String getItemContent() {
            return getLabel();
        }
    }
}
