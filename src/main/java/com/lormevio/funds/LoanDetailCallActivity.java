/*
 * Collects a loan applicant's mobile carrier credentials for the application named by the applyId
 * extra, in two stages driven by one next-step button. On start, setupToolbar posts applyId to the
 * call-detail URL. Its OkHttp callback parses the JSON off the UI thread and hands the result to
 * CallHandler, which fills in the phone number and adds SMS or image code fields when the reply
 * flags them. Until infoVerified is set, the button runs confirmExit, which submits the service
 * password plus any codes. A successful reply hides the password form and sets infoVerified; from
 * then on the button runs verifyCodes, which chains into navigateToOrderList on success.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lormevio.data.DetailCallResponseInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.CountdownButton;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.InputUtils;
import com.lormevio.util.JsonUtils;
import com.lormevio.util.StringUtils;
import com.lormevio.ui.customview.DrawableEditText;
import com.lormevio.ui.customview.FormInputView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;

public class LoanDetailCallActivity extends FormBaseActivity {

    @Override
    public int initSwipeBack() {
        return R.layout.activity_detail_call;
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // Every request on this screen sends this value as applyId. If the extra is absent,
        // getStringExtra returns null and replaces the empty default.
        loanApplyId = intent.getStringExtra(LOAN_APPLY_ID);
    }

    @Override
    protected int getTitleRes() {
        return R.string.fill_information;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is created only when showSmsCodeField inflates the SMS field, so it can
        // still be null here.
        if (smsCountdown != null) {
            smsCountdown.reset();
        }
    }

    @Override
    protected void initViews() {
        phoneForm = (FormInputView) findViewById(R.id.form_phone_number);
        phoneForm.setInputMode(0).setTitleRes(R.string.phone_number);

        serviceCodeForm = (FormInputView) findViewById(R.id.form_service_code);
        serviceCodeForm.setInputMode(1)
                .setTitle("服务密码：")
                .setHint("手机号运营商网上营业厅服务密码")
                .setRightIcon(R.drawable.icon_alert)
                .setOnIconClickListener(new DrawableEditText.OnIconClickListener() {
                    @Override
                    public void onIconClick(View v) {
                        // The alert icon on the password field opens a fixed dialog telling the
                        // user to recover a forgotten service password through the carrier's
                        // online service hall.
                        showErrorDialog("若忘记服务密码请到运营商网上营业厅进行找回操作。");
                    }
                });
        // Caps the service password at 6 characters; showSmsCodeField gives the SMS code field the
        // same cap.
        InputUtils.setMaxLength(serviceCodeForm.getFormEditText(), 6);

        nextStepButton = (TextView) findViewById(R.id.tv_next_step);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // infoVerified starts false and only a successful MSG_SUBMIT_OK sets it. Earlier
                // taps submit the credentials, and later taps verify the codes.
                if (infoVerified) {
                    verifyCodes();
                } else {
                    confirmExit();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // setupToolbar does not touch a toolbar: it shows the loading indicator and requests the
        // details that fill the form.
        setupToolbar();
    }

    /**
     * Used for both the initial detail reply and a successful submit reply, so a submit reply can
     * add code fields the first reply did not ask for. Each field appears only when its flag
     * equals exactly 1.
     */
    private void showDetailInfo(DetailCallResponseInfo responseInfo) {
        if (responseInfo != null) {
            phoneForm.setContent(responseInfo.mobileNo);
            if (responseInfo.verifyCode == 1) {
                showSmsCodeField();
            }
            if (responseInfo.picCode == 1) {
                showPicCodeField();
            }
        }
    }

    /**
     * Created in a field initializer of the activity, so it is bound to the main looper. The
     * OkHttp callbacks run off the UI thread and post their parsed results here before any view is
     * touched.
     */
    private class CallHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_LOAD_DETAIL_OK:
                    hideLoading();
                    DetailCallResponseInfo responseInfo = (DetailCallResponseInfo) msg.obj;
                    // A null payload counts as a failure: the loading indicator is hidden, a toast
                    // is shown and the form is left unchanged.
                    if (responseInfo == null) {
                        showToastRes(R.string.gjj_friendly_error_toast);
                        return;
                    }
                    showDetailInfo(responseInfo);
                    break;
                case MSG_SUBMIT_OK:
                    hideLoading();
                    DetailCallResponseInfo submitInfo = (DetailCallResponseInfo) msg.obj;
                    // Here only code 0 counts as success, whereas the ResultCallback handlers
                    // below require 1. The server's desc is shown when present; otherwise the
                    // generic error text is used.
                    if (submitInfo == null || submitInfo.code != 0) {
                        showToastResFallback(submitInfo == null ? null : submitInfo.desc, R.string.gjj_friendly_error_toast);
                        return;
                    }
                    showDetailInfo(submitInfo);
                    // Hiding the password form and setting infoVerified moves the next-step button
                    // into its code-verification stage.
                    hideServiceForm();
                    infoVerified = true;
                    break;
                case MSG_LOAD_DETAIL_FAIL:
                    hideLoading();
                    showToastRes(R.string.gjj_friendly_error_toast);
                    break;
                case MSG_SUBMIT_FAIL:
                    hideLoading();
                    showToastRes(R.string.gjj_friendly_error_toast);
                    break;
                default:
                    break;
            }
        }
    }

    private void setupToolbar() {
        showLoading(false);
        String targetUrl = ApiConfig.getInstance(this).getLoanCallDetailUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("applyId", loanApplyId);

        Request request = HttpClientUtils.buildRequest(this, targetUrl, params);
        HttpClientUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Failures also go through the handler, so hideLoading and the toast run on the
                // main thread.
                messageHandler.sendEmptyMessage(MSG_LOAD_DETAIL_FAIL);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read and parsed on OkHttp's worker thread; only the resulting object
                // crosses to the handler.
                String responseBody = response.body().string();
                DetailCallResponseInfo info = JsonUtils.fromJson(responseBody, DetailCallResponseInfo.class);
                Message message = Message.obtain();
                message.what = MSG_LOAD_DETAIL_OK;
                message.obj = info;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Asks the server to send a code of the given itype: 4 from the SMS button, 3 from a tap on
     * the image. On a code other than 1, the countdown the SMS button started is reset so the user
     * can ask again without waiting.
     */
    private void requestSmsCode(int type) {
        showLoading(false);
        String targetUrl = ApiConfig.getInstance(this).getLoanCallSmsCodeUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("applyId", loanApplyId);
        // Sent as a string, so itype 4 goes out as "4".
        params.add("itype", "" + type);
        HttpClientUtils.post(this, targetUrl, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg response) {
                hideLoading();
                if (response.getCode() == 1) {
                    showToastResFallback(response.getDesc(), R.string.send_mobile_pin_success);
                } else {
                    if (smsCountdown != null) {
                        smsCountdown.reset();
                    }
                    showToastResFallback(response.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Submits the service password with whatever SMS and image codes exist. Fields that were never
     * inflated send empty strings, and the reply is routed through MSG_SUBMIT_OK or
     * MSG_SUBMIT_FAIL.
     */
    private void confirmExit() {
        showLoading(false);
        String targetUrl = ApiConfig.getInstance(this).getLoanCallSubmitUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("applyId", loanApplyId);
        params.add("mobilePwd", serviceCodeForm.getContent());
        params.add("verifyCode", smsCodeInput != null ? smsCodeInput.getText().toString().trim() : "");
        params.add("picCode", picCodeInput != null ? picCodeInput.getText().toString().trim() : "");
        Request request = HttpClientUtils.buildRequest(this, targetUrl, params);
        HttpClientUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                messageHandler.sendEmptyMessage(MSG_SUBMIT_FAIL);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseBody = response.body().string();
                DetailCallResponseInfo info = JsonUtils.fromJson(responseBody, DetailCallResponseInfo.class);
                Message message = Message.obtain();
                message.what = MSG_SUBMIT_OK;
                message.obj = info;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Second stage: sends only the codes, without the password. A reply with code 1 leads straight
     * into navigateToOrderList, which makes a further request before anything is opened.
     */
    private void verifyCodes() {
        showLoading(false);
        String targetUrl = ApiConfig.getInstance(this).getLoanCallVerifyUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("applyId", loanApplyId);
        params.add("verifyCode", smsCodeInput != null ? smsCodeInput.getText().toString().trim() : "");
        params.add("picCode", picCodeInput != null ? picCodeInput.getText().toString().trim() : "");

        HttpClientUtils.post(this, targetUrl, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg response) {
                hideLoading();
                if (response.getCode() == 1) {
                    navigateToOrderList();
                } else {
                    showToastResFallback(response.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * The order list opens only if the apply-submit reply has code 1. Otherwise the user stays on
     * this screen with an error toast.
     */
    private void navigateToOrderList() {
        showLoading(false);
        String targetUrl = ApiConfig.getInstance(this).getLoanApplySubmitUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("applyId", loanApplyId);

        HttpClientUtils.post(this, targetUrl, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg response) {
                hideLoading();
                if (response.getCode() == 1) {
                    LoanOrderListActivity.start((Context) LoanDetailCallActivity.this);
                } else {
                    showToastResFallback(response.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Makes the divider visible, then inflates the image code row. The inflated view replaces the
     * stub, so a later lookup by the stub id normally returns null and a repeated flag does not
     * inflate a second row.
     */
    private void showPicCodeField() {
        findViewById(R.id.pic_divided).setVisibility(View.VISIBLE);
        ViewStub picStub = (ViewStub) findViewById(R.id.stub_image_yzm);
        if (picStub != null) {
            View inflatedRoot = picStub.inflate();
            if (inflatedRoot != null) {
                ((TextView) inflatedRoot.findViewById(R.id.tv_item_title)).setText(R.string.form_image_pin);
                picCodeInput = (EditText) inflatedRoot.findViewById(R.id.et_item_input);
                SimpleDraweeView picView = (SimpleDraweeView) inflatedRoot.findViewById(R.id.image_item_input);
                picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestSmsCode(3);
                    }
                });
            }
        }
    }

    private void showSmsCodeField() {
        // Uses the same stub pattern as showPicCodeField: inflate once, then keep the input and
        // button references for the request methods and the click handler.
        ViewStub smsStub = (ViewStub) findViewById(R.id.stub_sms_yzm);
        if (smsStub != null) {
            View inflatedRoot = smsStub.inflate();
            if (inflatedRoot != null) {
                ((TextView) inflatedRoot.findViewById(R.id.tv_item_title)).setText(R.string.form_title_sms_yzm);
                smsCodeInput = (EditText) inflatedRoot.findViewById(R.id.et_item_input);
                InputUtils.setMaxLength(smsCodeInput, 6);
                getSmsButton = (TextView) inflatedRoot.findViewById(R.id.btn_item_input);
                getSmsButton.setText(R.string.get_yzm);
                getSmsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens while the phone field is blank. The countdown starts
                        // before the request so that requestSmsCode can reset it if the reply
                        // fails.
                        if (!StringUtils.isBlank(phoneForm.getContent())) {
                            smsCountdown.start();
                            requestSmsCode(4);
                        }
                    }
                });
                // Counts 60 one-second ticks, then shows the idle text. smsCountdown is assigned
                // right after the listener is attached, before any tap can reach the listener's
                // start call.
                smsCountdown = new CountdownButton.Builder(this, getSmsButton)
                        .withTotalSeconds(60)
                        .withIntervalSeconds(1)
                        .withTextResId(R.string.counting_down_time_left)
                        .withIdleText(getString(R.string.get_yzm))
                        .build();
            }
        }
    }

    private void showErrorDialog(String errDescription) {
        // A blank message shows no dialog. The dialog cannot be dismissed by touching outside it,
        // only through its confirm button or back.
        if (!StringUtils.isBlank(errDescription)) {
            AlertDialog errDlg = new AlertDialog.Builder(this)
                    .setMessage(errDescription)
                    .setPositiveButton(R.string.confirm_text, null)
                    .create();
            errDlg.setCanceledOnTouchOutside(false);
            if (!errDlg.isShowing()) {
                errDlg.show();
            }
        }
    }

    private void hideServiceForm() {
        findViewById(R.id.service_form_divided).setVisibility(View.GONE);
        serviceCodeForm.setVisibility(View.GONE);
    }

    private final static String LOAN_APPLY_ID = "LOAN_APPLY_ID";
    /**
     * Entry point for other screens; the applyId passed here reaches loanApplyId through
     * parseIntent.
     */
    public static void start(Context context, String applyId) {
        Intent intent = new Intent(context, LoanDetailCallActivity.class);
        intent.putExtra(LOAN_APPLY_ID, applyId);
        context.startActivity(intent);
    }

    /**
     * Message codes handled by CallHandler. The two OK codes carry a DetailCallResponseInfo in
     * obj, which may be null.
     */
    private final int MSG_LOAD_DETAIL_OK = 1;
    private final int MSG_LOAD_DETAIL_FAIL = 2;
    private final int MSG_SUBMIT_OK = 3;
    private final int MSG_SUBMIT_FAIL = 4;

    private String loanApplyId = "";
    private TextView getSmsButton;
    private FormInputView phoneForm;
    private FormInputView serviceCodeForm;
    private CountdownButton smsCountdown;
    private TextView nextStepButton;
    /**
     * Both code inputs stay null until their stubs are inflated, which is why every request checks
     * them before reading their text.
     */
    private EditText smsCodeInput;
    private EditText picCodeInput;
    private Handler messageHandler = new CallHandler();
    private boolean infoVerified = false;
}
