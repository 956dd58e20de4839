/*
 * Collects payment inputs for up to two sections, AF and SI, each with a base amount, a start
 * month and a service period. It gets a quoted amount and fee from the server, then submits the
 * order and opens the payment page. Every input listener calls updateSubmitButton, and when that
 * reports the form complete it calls requestAmount, which checks ranges, replaces any earlier
 * quote and posts the quote request. The shared requestState field tracks the current quote, and
 * submitPayment sends the order only when it reads the succeeded value. Otherwise submitPayment
 * validates again and may re-request the quote with submitAfter set, so the order goes out once
 * the quote arrives.
 */
package com.lormevio.funds;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.busevents.PaymentStepFinishEvent;
import com.lormevio.data.PaymentBasicInfoData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.BlockingResult;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.SlideSwitch;
import com.lormevio.ui.picker.GuideItem;
import com.lormevio.ui.picker.OnOptionSelectedListener;
import com.lormevio.ui.picker.OptionPicker;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick handles the submit button, the two
 * fill-in-minimum buttons and the four picker rows.
 */
public class PaymentStep2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Chooses the submit-success path: when true, a non-cancelable dialog shows the order number
     * with a copy button before the payment page opens; when false, the page opens directly.
     */
    private static final boolean DEBUG = LormevioFund.debugEnabled;

    /**
     * Set once from the launching intent; initViews and every later method use it without a null
     * check, so the activity must be started with the extra that createIntent adds.
     */
    private PaymentBasicInfoData paymentInfo;

    /**
     * Builds the launch intent; the extra key must match the one readIntentParams reads, and the
     * data is read back with getSerializableExtra, so it must travel as a Serializable extra.
     */
    public static Intent createIntent(Context context, PaymentBasicInfoData paymentInfo) {
        Intent intent = new Intent(context, PaymentStep2Activity.class);
        intent.putExtra("PAYMENT_BASIC_INFO_PARAM", paymentInfo);
        return intent;
    }

    /**
     * Leaves paymentInfo null when there is no intent or no extra under the key.
     */
    private void readIntentParams(Intent intent) {
        if (intent != null) {
            paymentInfo = (PaymentBasicInfoData) intent.getSerializableExtra("PAYMENT_BASIC_INFO_PARAM");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView and initViews because initViews decides from paymentInfo
        // which sections to show.
        readIntentParams(getIntent());

        setContentView(R.layout.activity_payment_step2);

        initViews();
    }

    private EditText afAmountInput;
    private TextView afStartMonthView;
    /**
     * Its tag holds the chosen AF service duration as an Integer; a null tag means no period is
     * available, which keeps the form incomplete.
     */
    private TextView afServicePeriodView;
    private SlideSwitch siSwitch;
    private EditText siAmountInput;
    private TextView siStartMonthView;
    /**
     * Same tag rule as the AF period view, for the SI duration.
     */
    private TextView siServicePeriodView;
    /**
     * Starts unclickable; only updateSubmitButton switches it on or off.
     */
    private TextView submitButton;

    /**
     * Pickers are built only for available sections, so they stay null when the matching section
     * is hidden; onClick reaches them only through rows that are wired up in the same branch.
     */
    private OptionPicker<MonthOption> afStartMonthPicker;
    private OptionPicker<PeriodOption> afServicePeriodPicker;
    private OptionPicker<MonthOption> siStartMonthPicker;
    private OptionPicker<PeriodOption> siServicePeriodPicker;

    /**
     * Wires each available section and hides the other. Every listener ends by calling
     * updateSubmitButton and, if that returns true, requestAmount(false), so any edit either
     * cancels the quote or replaces it with a new request.
     */
    private void initViews() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("公积金安心缴");

        // An availability flag of 1 shows the AF section; any other value hides its whole layout.
        if (paymentInfo.getIsAFAvailable() == 1) {

            afAmountInput = (EditText) findViewById(R.id.payment_initial);
            // The hint shows the min and max bounds that requestAmount and submitPayment enforce
            // on this amount.
            afAmountInput.setHint("范围" + paymentInfo.getAfMinNumber() + "-" + paymentInfo.getAfMaxNumber());
            afAmountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(updateSubmitButton()) {
                        requestAmount(false);
                    }
                }
            });

            afStartMonthView = (TextView)findViewById(R.id.payment_start_month);
            findViewById(R.id.payment_start_month_layout).setOnClickListener(this);
            // Selecting an option writes the month text into the view and re-runs the completeness
            // check.
            afStartMonthPicker = new OptionPicker<>(this);
            afStartMonthPicker.setTitle("公积金起缴月份");
            afStartMonthPicker.setOnOptionSelectedListener(new OnOptionSelectedListener<MonthOption>() {
                @Override
                public void onOptionSelected(View v, MonthOption itemData) {
                    afStartMonthView.setText(itemData.getMonth());
                    if (updateSubmitButton()) {
                        requestAmount(false);
                    }
                }
            });
            // Wraps each allowed month string for the picker and preselects the first; with an
            // empty list the month view stays empty and the form cannot become complete.
            List<MonthOption> monthOptions = new ArrayList<MonthOption>();
            List<String> allowMonths = paymentInfo.getAfAllowStartMonth();
            for (int i = 0; i < allowMonths.size(); i++) {
                monthOptions.add(new MonthOption(allowMonths.get(i)));
            }
            afStartMonthPicker.setOptions(monthOptions);
            if (allowMonths.size() > 0) {
                afStartMonthView.setText(monthOptions.get(0).getMonth());
            }

            afServicePeriodView = (TextView)findViewById(R.id.payment_service_period);
            findViewById(R.id.payment_service_period_layout).setOnClickListener(this);
            afServicePeriodPicker = new OptionPicker<>(this);
            afServicePeriodPicker.setTitle("公积金服务期限");
            afServicePeriodPicker.setOnOptionSelectedListener(new OnOptionSelectedListener<PeriodOption>() {
                @Override
                public void onOptionSelected(View v, PeriodOption itemData) {
                    afServicePeriodView.setText(itemData.getLabel());
                    // The label goes to the text and the duration to the tag that requestAmount
                    // and submitPayment read.
                    afServicePeriodView.setTag(itemData.getDuration());
                    if (updateSubmitButton()) {
                        requestAmount(false);
                    }
                }
            });

            // Each period item becomes an option whose label joins duration and service fee, e.g.
            // duration 6 and fee 30 give 6个月(30元), while the duration alone goes into the view's
            // tag. The first option is preselected; with a null or empty list no tag is set here.
            if (paymentInfo.getUserInfo().getPaymentPeriodList() != null && paymentInfo.getUserInfo().getPaymentPeriodList().size() > 0) {
                List<PeriodOption> periodOptions = new ArrayList<PeriodOption>();
                for (PaymentBasicInfoData.PaymentUserInfo.PaymentPeriodItem period : paymentInfo.getUserInfo().getPaymentPeriodList()) {
                    periodOptions.add(new PeriodOption(period.getDuration() + "个月(" + period.getServiceFee() + "元)", period.getDuration()));
                }
                afServicePeriodPicker.setOptions(periodOptions);
                afServicePeriodView.setText(periodOptions.get(0).getLabel());
                afServicePeriodView.setTag(periodOptions.get(0).getDuration());
            }

            // Fill-in button that sets the amount to the section's minimum; handled in onClick.
            findViewById(R.id.payment_initial_btn).setOnClickListener(this);

        } else {
            findViewById(R.id.payment_layout).setVisibility(View.GONE);
        }

        if (paymentInfo.getIsSIAvailable() == 1) {
            siSwitch = (SlideSwitch)findViewById(R.id.payment_ss_switch);
            // Status 1 turns SI on and shows its inputs; any other status turns it off and hides
            // them. Toggling changes siEnabled, which a quote callback compares against the
            // snapshot taken when its request was sent.
            siSwitch.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
                @Override
                public void onSwitchChanged(SlideSwitch targetView, int status) {
                    if (status == 1) {
                        siEnabled = true;
                        findViewById(R.id.payment_ss_layout).setVisibility(View.VISIBLE);
                    } else {
                        siEnabled = false;
                        findViewById(R.id.payment_ss_layout).setVisibility(View.GONE);
                    }
                    if (updateSubmitButton()) {
                        requestAmount(false);
                    }
                }
            });

            siAmountInput = (EditText) findViewById(R.id.payment_ss_initial);
            // Same range hint as the AF amount, using the SI bounds.
            siAmountInput.setHint("范围" + paymentInfo.getSiMinNumber() + "-" + paymentInfo.getSiMaxNumber());
            siAmountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(updateSubmitButton()) {
                        requestAmount(false);
                    }
                }
            });

            siStartMonthView = (TextView)findViewById(R.id.payment_ss_start_month);
            findViewById(R.id.payment_ss_start_month_layout).setOnClickListener(this);
            siStartMonthPicker = new OptionPicker<>(this);
            siStartMonthPicker.setTitle("社保起缴月份");
            siStartMonthPicker.setOnOptionSelectedListener(new OnOptionSelectedListener<MonthOption>() {
                @Override
                public void onOptionSelected(View v, MonthOption itemData) {
                    siStartMonthView.setText(itemData.getMonth());
                    if (updateSubmitButton()) {
                        requestAmount(false);
                    }
                }
            });
            // Same month handling as the AF section, from the SI allowed-month list.
            List<MonthOption> monthOptions = new ArrayList<MonthOption>();
            List<String> allowMonths = paymentInfo.getSiAllowStartMonth();
            for (int i = 0; i < allowMonths.size(); i++) {
                monthOptions.add(new MonthOption(allowMonths.get(i)));
            }
            siStartMonthPicker.setOptions(monthOptions);
            if (allowMonths.size() > 0) {
                siStartMonthView.setText(monthOptions.get(0).getMonth());
            }

            siServicePeriodView = (TextView)findViewById(R.id.payment_ss_service_period);
            findViewById(R.id.payment_ss_service_period_layout).setOnClickListener(this);
            siServicePeriodPicker = new OptionPicker<>(this);
            siServicePeriodPicker.setTitle("社保服务期限");
            siServicePeriodPicker.setOnOptionSelectedListener(new OnOptionSelectedListener<PeriodOption>() {
                @Override
                public void onOptionSelected(View v, PeriodOption itemData) {
                    siServicePeriodView.setText(itemData.getLabel());
                    siServicePeriodView.setTag(itemData.getDuration());
                    if (updateSubmitButton()) {
                        requestAmount(false);
                    }
                }
            });

            // Same period handling as the AF section, from the SS period list, feeding the SI
            // view's tag.
            if (paymentInfo.getUserInfo().getSsPaymentPeriodList() != null && paymentInfo.getUserInfo().getSsPaymentPeriodList().size() > 0) {
                List<PeriodOption> periodOptions = new ArrayList<PeriodOption>();
                for (PaymentBasicInfoData.PaymentUserInfo.PaymentPeriodItem period : paymentInfo.getUserInfo().getSsPaymentPeriodList()) {
                    periodOptions.add(new PeriodOption(period.getDuration() + "个月(" + period.getServiceFee() + "元)", period.getDuration()));
                }
                siServicePeriodPicker.setOptions(periodOptions);
                siServicePeriodView.setText(periodOptions.get(0).getLabel());
                siServicePeriodView.setTag(periodOptions.get(0).getDuration());
            }

            findViewById(R.id.payment_ss_initial_btn).setOnClickListener(this);

        } else {
            // Without SI both the switch row and the SI inputs are hidden; siEnabled stays false,
            // so neither request includes SI.
            findViewById(R.id.payment_ss_switch_layout).setVisibility(View.GONE);
            findViewById(R.id.payment_ss_layout).setVisibility(View.GONE);
        }

        submitButton = (TextView)findViewById(R.id.payment_sumbit_btn);
        submitButton.setOnClickListener(this);
        // It becomes clickable only after a listener event makes updateSubmitButton find the form
        // complete.
        submitButton.setClickable(false);

        // Quote display views used by updateSubmitButton, requestAmount and setLoading.
        amountView = (TextView) findViewById(R.id.payment_amount);
        feeView = (TextView) findViewById(R.id.payment_rate);
        loadingCircle = (ImageView) findViewById(R.id.payment_loading_circle);
    }

    /**
     * Returns true when every shown section is complete: AF needs a non-blank amount, a start
     * month and a period tag, and SI needs the same only while its switch is on. On false it also
     * cancels the current quote by setting state 2 and completing it, clears amount and fee, shows
     * the empty amount row and stops the spinner.
     */
    private boolean updateSubmitButton() {
        boolean enabled = true;
        if (paymentInfo.getIsAFAvailable() == 1) {
            if (TextUtils.isEmpty(afAmountInput.getText().toString().trim()) || TextUtils.isEmpty(afStartMonthView.getText().toString().trim()) || afServicePeriodView.getTag() == null) {
                enabled = false;
            }
        }
        if (paymentInfo.getIsSIAvailable() == 1 && siEnabled) {
            if (TextUtils.isEmpty(siAmountInput.getText().toString().trim()) || TextUtils.isEmpty(siStartMonthView.getText().toString().trim()) || siServicePeriodView.getTag() == null) {
                enabled = false;
            }
        } else {
            // Reached when SI is not being paid; if AF is also unavailable there is nothing to
            // pay, e.g. AF unavailable with the SI switch off gives false.
            if (paymentInfo.getIsAFAvailable() != 1) {
                enabled = false;
            }
        }
        if (enabled) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.color.gjj_text_orange);
            submitButton.setTextColor(ContextCompat.getColor(PaymentStep2Activity.this, R.color.gjj_white));
        } else {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            submitButton.setTextColor(ContextCompat.getColor(PaymentStep2Activity.this, R.color.gjj_login_sendcode_disabled_color));

            // The state is cancelled but kept, so a later submit click reads value 2 and requests
            // a new quote.
            if (requestState != null) {
                requestState.setValue(2);
                requestState.complete();
            }
            amountView.setText("");
            feeView.setText("");
            findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
            setLoading(false);
        }
        return enabled;
    }

    /**
     * Validates the parsed amounts against their bounds, then replaces any earlier quote with a
     * new one and posts it. Each failed check resets the state to cancelled, clears amount and fee
     * and stops the spinner without sending anything. For example, with bounds 1000-5000, an input
     * of 800, 6000 or a non-number returns early. With submitAfter true, a successful quote goes
     * straight on to submitPayment.
     */
    private void requestAmount(final boolean submitAfter) {

        // One-element arrays receive parseIntSafely's parsed value while its boolean return
        // reports success; a section that is not validated keeps 0 here and is not sent.
        final int afAmount[] = new int[1];
        if (paymentInfo.getIsAFAvailable() == 1) {
            boolean success = AppUtils.parseIntSafely(afAmountInput.getText().toString().trim(), afAmount);
            if (!success) {
                if (requestState != null) {
                    requestState.setValue(2);
                    requestState.complete();
                }
                amountView.setText("");
                feeView.setText("");
                findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                setLoading(false);
                return;
            }

            if (afAmount[0] < paymentInfo.getAfMinNumber()) {
                if (requestState != null) {
                    requestState.setValue(2);
                    requestState.complete();
                }
                amountView.setText("");
                feeView.setText("");
                findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                setLoading(false);
                return;
            }

            if (afAmount[0] > paymentInfo.getAfMaxNumber()) {
                if (requestState != null) {
                    requestState.setValue(2);
                    requestState.complete();
                }
                amountView.setText("");
                feeView.setText("");
                findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                setLoading(false);
                return;
            }
        }

        // SI is validated only while its switch is on; otherwise siAmount stays 0 and no SI amount
        // fields are sent.
        final int siAmount[] = new int[1];
        if (paymentInfo.getIsSIAvailable() == 1 && siEnabled) {
            boolean success = AppUtils.parseIntSafely(siAmountInput.getText().toString().trim(), siAmount);
            if (!success) {
                if (requestState != null) {
                    requestState.setValue(2);
                    requestState.complete();
                }
                amountView.setText("");
                feeView.setText("");
                findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                setLoading(false);
                return;
            }

            if (siAmount[0] < paymentInfo.getSiMinNumber()) {
                if (requestState != null) {
                    requestState.setValue(2);
                    requestState.complete();
                }
                amountView.setText("");
                feeView.setText("");
                findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                setLoading(false);
                return;
            }

            if (siAmount[0] > paymentInfo.getSiMaxNumber()) {
                if (requestState != null) {
                    requestState.setValue(2);
                    requestState.complete();
                }
                amountView.setText("");
                feeView.setText("");
                findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                setLoading(false);
                return;
            }
        }

        // Supersedes the previous quote: cancelling and completing its state makes its callback
        // skip all updates when its response arrives later.
        if (requestState != null) {
            requestState.setValue(2);
            requestState.complete();
            requestState = null;
        }
        amountView.setText("");
        feeView.setText("");
        // While loading, the amount row is hidden and the spinner is shown.
        findViewById(R.id.payment_amount_layout).setVisibility(View.GONE);
        setLoading(true);

        // The callback keeps this exact state in result, so after requestState is replaced, an old
        // response is still checked against its own completed state.
        requestState = new BlockingResult<>();
        final BlockingResult<Integer> result = requestState;
        result.setValue(1);
        // Captures the switch position at send time; if it differs when the response arrives, the
        // quote no longer matches the form.
        final boolean siSnapshot = siEnabled;
        FormEncodingBuilder requestParams = new FormEncodingBuilder();
        requestParams.add("tocity", paymentInfo.getUserInfo().getPaymentCityId());
        requestParams.add("regResidenceCityId", paymentInfo.getUserInfo().getUserCensusArea());
        requestParams.add("regResidenceProperty", paymentInfo.getUserInfo().getUserCensusType());
        // Each section sends a pay flag of 1 or 2, and base number and months go only with flag 1.
        // The months are unboxed from the period view's tag, which updateSubmitButton found
        // non-null before the submit button or any listener could lead here.
        if (paymentInfo.getIsSIAvailable() == 1 && siSnapshot) {
            requestParams.add("isPaySi", "1");
            requestParams.add("siBaseNumber", String.valueOf(siAmount[0]));
            requestParams.add("siExcuteMonths", String.valueOf(((Integer) siServicePeriodView.getTag()).intValue()));
        } else {
            requestParams.add("isPaySi", "2");
        }
        if (paymentInfo.getIsAFAvailable() == 1) {
            requestParams.add("isPayAf", "1");
            requestParams.add("afBaseNumber", String.valueOf(afAmount[0]));
            requestParams.add("afExcuteMonths", String.valueOf(((Integer) afServicePeriodView.getTag()).intValue()));
        } else {
            requestParams.add("isPayAf", "2");
        }
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getPaymentAmountUrl(), requestParams, new ResultCallback() {
            @Override
            public void onResult(RequestMsg requestMsg) {
                // Drops the response once its state is done; requestAmount, updateSubmitButton and
                // onDestroy complete the states they replace or cancel.
                if (!result.isDone()) {
                    // Success needs code 1 and an unchanged SI switch; a toggled switch is handled
                    // as a failure and shown with a fixed too-fast toast instead of the server
                    // message.
                    if (requestMsg.getCode() == 1 && siSnapshot == siEnabled) {
                        result.setValue(3);
                        try {
                            JSONObject jo = requestMsg.getResult().getJSONObject("results");
                            amountView.setText(jo.optString("amount"));
                            // Tags keep the raw amount and fee strings for the submit request,
                            // apart from the displayed text.
                            amountView.setTag(jo.optString("amount"));
                            feeView.setText(jo.optString("fee"));
                            feeView.setTag(jo.optString("fee"));
                            findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                            setLoading(false);
                            // The state is now 3, so submitPayment takes its sending branch
                            // instead of requesting again.
                            if (submitAfter) {
                                submitPayment();
                            }
                        } catch (JSONException ex) {
                            // Ignore
                        } catch (Exception ex) {
                            // Ignore
                        }
                    } else {
                        // Value 4 lets a later submit click request the quote again.
                        result.setValue(4);
                        if (siSnapshot == siEnabled) {
                            showToastResFallback(requestMsg.getDesc(), R.string.gjj_friendly_error_toast);
                        } else {
                            showToast("操作过快");
                        }
                        amountView.setText("");
                        feeView.setText("");
                        findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                        setLoading(false);
                    }
                }
            }
        });
    }

    /**
     * Tracks the SI switch; false until the switch reports status 1, and it stays false when SI is
     * unavailable.
     */
    private boolean siEnabled = false;
    private TextView amountView;
    private TextView feeView;
    private ImageView loadingCircle;
    /**
     * Created on first use and reused for each later loading phase.
     */
    private RotateAnimation rotateAnimation;

    /**
     * Shows the loading row with a spinning circle, or hides the row and stops the animation.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            findViewById(R.id.payment_loading_layout).setVisibility(View.VISIBLE);
            if (rotateAnimation == null) {
                // Rotates from 360 to 0 degrees around the image's centre, one turn every 2000 ms
                // at constant speed, repeated 10000 times.
                rotateAnimation = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(10000);
                rotateAnimation.setRepeatMode(-1);
                rotateAnimation.setDuration(2000);
            }
            loadingCircle.startAnimation(rotateAnimation);
        } else {
            findViewById(R.id.payment_loading_layout).setVisibility(View.GONE);
            loadingCircle.clearAnimation();
        }
    }

    /**
     * Sends the order only when the current quote has succeeded (state 3). Any edit moves the
     * state off 3, so the sent inputs are the ones that were quoted. Otherwise it checks the
     * inputs again with field errors, then either asks the user to wait for a running quote or
     * starts a new one that submits on success.
     */
    private void submitPayment() {
        if (requestState != null && requestState.getValue() == 3) {
            // Paired with hideProgress, which the callback calls first whatever the result.
            showProgress();
            FormEncodingBuilder requestParams = new FormEncodingBuilder();
            requestParams.add("personalName", paymentInfo.getUserInfo().getUserName());
            requestParams.add("personalIdCardNo", paymentInfo.getUserInfo().getUserIdCard());
            requestParams.add("personalMobile", paymentInfo.getUserInfo().getUserPhone());
            requestParams.add("personalCompany", paymentInfo.getUserInfo().getUserCompanyName());
            requestParams.add("tocity", paymentInfo.getUserInfo().getPaymentCityId());
            requestParams.add("tocityName", paymentInfo.getUserInfo().getPaymentCityName());
            requestParams.add("regResidenceCityId", paymentInfo.getUserInfo().getUserCensusArea());
            requestParams.add("regResidenceCityName", paymentInfo.getUserInfo().getUserCensusName());
            requestParams.add("regResidenceProperty", paymentInfo.getUserInfo().getUserCensusType());
            if (paymentInfo.getIsSIAvailable() == 1 && siEnabled) {
                requestParams.add("isPaySi", "1");
                // The amount is parsed again from the field; the quote that reached state 3
                // already checked it against the bounds.
                int siAmount[] = new int[1];
                AppUtils.parseIntSafely(siAmountInput.getText().toString().trim(), siAmount);
                requestParams.add("siBaseNumber", String.valueOf(siAmount[0]));
                requestParams.add("siStartMonty", siStartMonthView.getText().toString().trim());
                requestParams.add("siExcuteMonths", String.valueOf(((Integer) siServicePeriodView.getTag()).intValue()));
            } else {
                requestParams.add("isPaySi", "2");
            }
            if (paymentInfo.getIsAFAvailable() == 1) {
                requestParams.add("isPayAf", "1");
                int afAmount[] = new int[1];
                AppUtils.parseIntSafely(afAmountInput.getText().toString().trim(), afAmount);
                requestParams.add("afBaseNumber", String.valueOf(afAmount[0]));
                requestParams.add("afStartMonty", afStartMonthView.getText().toString().trim());
                requestParams.add("afExcuteMonths", String.valueOf(((Integer) afServicePeriodView.getTag()).intValue()));
            } else {
                requestParams.add("isPayAf", "2");
            }
            // Amount and fee come from the tags set by the successful quote, not from the
            // displayed text.
            requestParams.add("amount", (String)amountView.getTag());
            requestParams.add("fee", (String)feeView.getTag());
            HttpClientUtils.post(PaymentStep2Activity.this, ApiConfig.getInstance(PaymentStep2Activity.this).getPaymentSubmitUrl(), requestParams, new ResultCallback() {
                @Override
                public void onResult(RequestMsg requestMsg) {
                    hideProgress();
                    // On code 1, the results object supplies payPageUrl, docNo, notify and
                    // recordId. These become the payment page and its URL-encoded query: docNo,
                    // notify, and fail and succ callback addresses that each carry recordId.
                    if (requestMsg.getCode() == 1) {
                        try {
                            JSONObject jo = requestMsg.getResult().getJSONObject("results");
                            if (DEBUG) {
                                final String payPageUrl = jo.optString("payPageUrl");
                                final String docNo = jo.optString("docNo");
                                final String notify = jo.optString("notify");
                                final String recordId = jo.optString("recordId");
                                // Non-cancelable, so the page opens only after the copy button is
                                // pressed.
                                new AlertDialog.Builder(PaymentStep2Activity.this)
                                        .setTitle("亲亲小保订单编号(临时使用)")
                                        .setMessage(docNo)
                                        .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Below Honeycomb only the android.text clipboard
                                                // exists; newer versions use the ClipData-based
                                                // android.content clipboard.
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    cmb.setText(docNo);
                                                } else {
                                                    android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    cmb.setPrimaryClip(ClipData.newPlainText("docNo", docNo));
                                                }
                                                showToast("复制成功");
                                                try {
                                                    // After copying, opens the same payment page with
                                                    // the same query as the non-debug branch.
                                                    WebActivity.launchQqxb(PaymentStep2Activity.this, "订单支付", payPageUrl, "docNo=" + URLEncoder.encode(docNo, "UTF-8") + "&notify=" + URLEncoder.encode(notify, "UTF-8") + "&fail=" + URLEncoder.encode("http://funds.example/user/qqxb_fail.go?recordId=" + recordId, "UTF-8") + "&succ=" + URLEncoder.encode("http://funds.example/user/qqxb_success.go?recordId=" + recordId, "UTF-8"));
                                                } catch (UnsupportedEncodingException ex) {
                                                    // Ignore
                                                }
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            } else {
                                String payPageUrl = jo.optString("payPageUrl");
                                String docNo = jo.optString("docNo");
                                String notify = jo.optString("notify");
                                String recordId = jo.optString("recordId");
                                WebActivity.launchQqxb(PaymentStep2Activity.this, "订单支付", payPageUrl, "docNo=" + URLEncoder.encode(docNo, "UTF-8") + "&notify=" + URLEncoder.encode(notify, "UTF-8") + "&fail=" + URLEncoder.encode("http://funds.example/user/qqxb_fail.go?recordId=" + recordId, "UTF-8") + "&succ=" + URLEncoder.encode("http://funds.example/user/qqxb_success.go?recordId=" + recordId, "UTF-8"));
                            }
                        } catch (JSONException ex) {
                            // Ignore
                        } catch (Exception ex) {
                            // Ignore
                        }
                    } else {
                        showToastResFallback(requestMsg.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });
        } else {
            // Not ready to send: repeats requestAmount's checks but reports each failure with a
            // toast and a field error and focuses the field, e.g. with a minimum of 1000, an input
            // of 800 fails with the below-minimum message.
            final int afAmount[] = new int[1];
            if (paymentInfo.getIsAFAvailable() == 1) {
                boolean success = AppUtils.parseIntSafely(afAmountInput.getText().toString().trim(), afAmount);
                if (!success) {
                    showToast("缴存基数输入错误");
                    afAmountInput.setError("缴存基数输入错误");
                    afAmountInput.requestFocus();
                    return;
                }

                if (afAmount[0] < paymentInfo.getAfMinNumber()) {
                    showToast("缴存基数不能小于" + paymentInfo.getAfMinNumber());
                    afAmountInput.setError("缴存基数不能小于" + paymentInfo.getAfMinNumber());
                    afAmountInput.requestFocus();
                    return;
                }

                if (afAmount[0] > paymentInfo.getAfMaxNumber()) {
                    showToast("缴存基数不能大于" + paymentInfo.getAfMaxNumber());
                    afAmountInput.setError("缴存基数不能大于" + paymentInfo.getAfMaxNumber());
                    afAmountInput.requestFocus();
                    return;
                }
            }

            final int siAmount[] = new int[1];
            if (paymentInfo.getIsSIAvailable() == 1 && siEnabled) {
                boolean success = AppUtils.parseIntSafely(siAmountInput.getText().toString().trim(), siAmount);
                if (!success) {
                    showToast("社保缴存基数输入错误");
                    siAmountInput.setError("社保缴存基数输入错误");
                    siAmountInput.requestFocus();
                    return;
                }

                if (siAmount[0] < paymentInfo.getSiMinNumber()) {
                    showToast("社保缴存基数不能小于" + paymentInfo.getSiMinNumber());
                    siAmountInput.setError("社保缴存基数不能小于" + paymentInfo.getSiMinNumber());
                    siAmountInput.requestFocus();
                    return;
                }

                if (siAmount[0] > paymentInfo.getSiMaxNumber()) {
                    showToast("社保缴存基数不能大于" + paymentInfo.getSiMaxNumber());
                    siAmountInput.setError("社保缴存基数不能大于" + paymentInfo.getSiMaxNumber());
                    siAmountInput.requestFocus();
                    return;
                }
            }

            // State 1 means a quote is still running, so the user is told to wait; states 2 and 4
            // start a new quote with submitAfter true, and with no state yet the click does
            // nothing.
            if (requestState != null && requestState.getValue() == 1) {
                showToast("请等待所需金额计算完成");
            } else if (requestState != null && (requestState.getValue() == 2 || requestState.getValue() == 4)) {
                requestAmount(true);
            }
        }
    }

    /**
     * Closes this step when a PaymentStepFinishEvent is delivered through the Otto bus.
     */
    @com.squareup.otto.Subscribe
    public void onPaymentStepFinishEvent(PaymentStepFinishEvent event) {
        finish();
    }

    // Amount request state: 1 running, 2 cancelled, 3 succeeded, 4 failed
    private BlockingResult<Integer> requestState;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Completes any pending quote state so its late response is dropped instead of updating
        // views of a destroyed activity.
        if (requestState != null) {
            requestState.complete();
            requestState = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {

            case R.id.payment_sumbit_btn: {
                submitPayment();
                break;
            }

            case R.id.payment_initial_btn: {
                // Fills in the minimum rounded up to a whole number, e.g. 1500.2 becomes 1501,
                // which still passes the lower-bound check. Setting the text fires the watcher, so
                // a complete form requests a quote at once, and the cursor moves to the end.
                String content = String.valueOf((int)(Math.ceil(paymentInfo.getAfMinNumber())));
                afAmountInput.setText(content);
                if (!TextUtils.isEmpty(content)) {
                    afAmountInput.setSelection(content.length());
                }
                break;
            }

            case R.id.payment_start_month_layout: {
                afStartMonthPicker.show();
                break;
            }

            case R.id.payment_service_period_layout: {
                afServicePeriodPicker.show();
                break;
            }

            case R.id.payment_ss_initial_btn: {
                // Same fill-in as the AF button, using the SI minimum and the SI field.
                String content = String.valueOf((int)(Math.ceil(paymentInfo.getSiMinNumber())));
                siAmountInput.setText(content);
                if (!TextUtils.isEmpty(content)) {
                    siAmountInput.setSelection(content.length());
                }
                break;
            }

            case R.id.payment_ss_start_month_layout: {
                siStartMonthPicker.show();
                break;
            }

            case R.id.payment_ss_service_period_layout: {
                siServicePeriodPicker.show();
                break;
            }
        }
    }

    /**
     * Picker item for a start month; the month string is both the text shown in the picker and the
     * value written into the month view.
     */
    public class MonthOption implements GuideItem {

        private String month;

        public MonthOption(String month) {
            this.month = month;
        }

        public String getMonth() {
            return month;
        }

        @Override
        public String getItemContent() {
            return getMonth();
        }
    }

    /**
     * Picker item for a service period: the label is what the picker and the view show, and the
     * duration is what goes into the view's tag and the requests.
     */
    public class PeriodOption implements GuideItem {

        private String label;
        private int duration;

        public PeriodOption(String label, int duration) {
            this.label = label;
            this.duration = duration;
        }

        public String getLabel() {
            return label;
        }

        public int getDuration() {
            return duration;
        }

        @Override
        public String getItemContent() {
            return getLabel();
        }
    }
}
