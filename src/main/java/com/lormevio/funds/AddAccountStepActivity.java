/*
 * Builds a login form from the step configuration passed in the intent and posts the entered
 * values to the login endpoint. Each configured input becomes one row: a captcha image row, an
 * SMS-code row with a send button that starts a 60 second countdown, or a plain text field
 * prefilled with the value saved earlier for this user. The ordered map inputViews ties each input
 * config to its EditText, and it drives submit enabling, the order of request parameters, and
 * saving on pause. When login succeeds, the code saves the default business type, posts bus events
 * and a local broadcast after a one second delay, and then finishes once the loading dialog
 * reports completion. A -4 reply opens another instance of this screen with the returned step
 * config. The shared HTTP client timeouts are raised to 81 s in onCreate and set back to 30 s in
 * onDestroy.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.busevents.AddAccountStepEvent;
import com.lormevio.busevents.CodeEvent;
import com.lormevio.data.GjjAccountData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.GjjLoginConfig;
import com.lormevio.data.GjjLoginStepConfig;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.infra.SimpleTextWatcher;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.LoginGuideDialog;
import com.lormevio.ui.picker.OnOptionSelectedListener;
import com.lormevio.ui.dialog.LoadingDialog;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.EntryLauncher;
import com.lormevio.util.JsonUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * add gjj account
 */
public class AddAccountStepActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout inputsLayout;
    private TextView submitButton;
    private Handler handler = new Handler();

    /**
     * Holds the business type passed by the caller. If none was passed, it holds the one from the
     * step config, or 0 when the config has no results. submitLogin treats -1 as its own case when
     * choosing which events to post.
     */
    private int businessType = -1;
    private GjjLoginStepConfig stepConfig;
    private LoadingDialog progressDialog;
    /**
     * Insertion order follows the config's input order. sendSmsCode relies on that order to send
     * only the rows before the SMS button, and submitLogin sends parameters in the same order.
     */
    private LinkedHashMap<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> inputViews;

    // 设置验证码的image
    private SimpleDraweeView yzmImage;
    /**
     * Base captcha URL without the random suffix. It is set only when a captcha row exists, and
     * clickYzmImage checks it before reloading.
     */
    private String yzmUrl;
    /**
     * Set only when some input has a button label. The countdown handler and updateSendCodeButton
     * use it.
     */
    private TextView sendCodeButton;

    private Timer countdownTimer;
    /**
     * Seconds left before the send-code button is enabled again. startCountdown resets it to 60.
     */
    private int countdown = 60;
    /**
     * Created on the main thread, so ticks posted from the Timer thread are handled where views
     * may be changed. The first tick arrives at once, so the label shows 59秒 first. After the tick
     * at 59 s the value reaches 0, the timer is cancelled and the original label comes back.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10002:
                    countdown--;
                    if (countdown <= 0) {
                        countdownTimer.cancel();
                        countdown = 0;
                        sendCodeButton.setText(getString(R.string.gjj_login_sendcode_text));
                    } else {
                        sendCodeButton.setText(countdown + "秒");
                    }
                    updateSendCodeButton();
                    break;
            }
        }
    };

    /**
     * Reset on each render and incremented on every failed login. From the second failure onward,
     * submitLogin takes the error-guide path whatever the error code is.
     */
    private int loginFailCount = 0;
    // 是否直接进入
    private boolean addForResult = false;
    /** add account data from intent **/
    private void readIntentParams(Intent intent) {
        stepConfig = (GjjLoginStepConfig) intent.getSerializableExtra("PARAM_LOGIN_STEP_CONFIG");
        addForResult = intent.getBooleanExtra("PARAM_ADD_ACCOUNT_FOR_RESULT", false);

        businessType = intent.getIntExtra("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", -100);
        if (businessType == -100){
            if (stepConfig.getResults() != null){
                businessType = stepConfig.getResults().getBusinessType();
            } else {
                businessType = 0;
            }
        }
    }

    /**
     * Packs the three extras that readIntentParams reads back. FLAG_ACTIVITY_NEW_TASK lets the
     * intent be started from a context that is not an activity. Pass -100 as enforceBusinessType
     * to let the config decide.
     */
    public static Intent createIntent(Context context, GjjLoginStepConfig stepConfig, boolean addForResult, int enforceBusinessType) {
        Intent intent = new Intent(context, AddAccountStepActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_LOGIN_STEP_CONFIG", stepConfig);
        intent.putExtra("PARAM_ADD_ACCOUNT_FOR_RESULT", addForResult);
        intent.putExtra("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", enforceBusinessType);
        return intent;
    }



    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: initSwipeBack reads the toolbar title from stepConfig, and renderInputs
        // needs the views that initSwipeBack finds.
        readIntentParams(getIntent());

        setContentView(R.layout.activity_add_account_step);

        initSwipeBack();
        renderInputs(stepConfig);

        //修改时间
        HttpClientUtils.getClient().setConnectTimeout(81000L, TimeUnit.MILLISECONDS);
        HttpClientUtils.getClient().setReadTimeout(81000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Sets the toolbar title from the config, creates the loading dialog and finds the input
     * container. It leaves submit unclickable until updateSubmitButton finds every field filled.
     */
    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(stepConfig.getResults().getTitle());
        setSupportActionBar(toolbar);

        progressDialog = new LoadingDialog(this, R.style.gjjProgressDialog);

        inputsLayout = (LinearLayout) findViewById(R.id.gjj_login_inputs);
        submitButton = (TextView) findViewById(R.id.gjj_login_submit);
        submitButton.setOnClickListener(this);
        submitButton.setClickable(false);
    }

    /**
     * Render login views
     */
    private void renderInputs(GjjLoginStepConfig stepConfig) {
        // Clears earlier rows, the map and the failure counter, so calling this again with a new
        // config starts from a blank form.
        inputsLayout.removeAllViewsInLayout();

        loginFailCount = 0;

        List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> inputs = stepConfig.getResults().getViewConfig();

        if (inputViews != null) {
            inputViews.clear();
        } else {
            inputViews = new LinkedHashMap<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>();
        }

        GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity inputKey = null;
        // Each row gets a 10 dp spacer above it, and an indented 1 px divider goes only between
        // rows. For example, 3 inputs give 3 spacers, 3 rows and 2 dividers.
        for (int i = 0; i < inputs.size(); i++) {
            View dividerView = new View(this);
            dividerView.setLayoutParams(new ViewGroup.LayoutParams(1, AppUtils.dpToPx(this, 10.0F)));
            dividerView.setBackgroundColor(ContextCompat.getColor(this, R.color.gjj_login_border));
            inputsLayout.addView(dividerView);

            final GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity input = inputs.get(i);

            View inputItem = null;
            // The captcha check comes before the button check, so an input named yzm gets the
            // captcha layout even if it also has a button label.
            if (input.getParamsubmit().equals("yzm")) {
                inputItem = LayoutInflater.from(this).inflate(R.layout.login_input_itemwithyzm, null);
                yzmImage = (SimpleDraweeView) inputItem.findViewById(R.id.input_yzm);
                final StringBuilder sb = new StringBuilder();
                // The captcha URL carries the city code, the stored appId and accessToken, the
                // business type and the login type. A '+' in the token is percent-encoded as %2b
                // so the query string does not read it as a space.
                sb.append(ApiConfig.getInstance(this).getYzmImageUrl())
                        .append(stepConfig.getResults().getAddressCode())
                        .append("&appId=")
                        .append(AppUtils.getUserString(getApplicationContext(), "appId"))
                        .append("&accessToken=")
                        .append(AppUtils.getUserString(getApplicationContext(), "accessToken")
                                        .replaceAll("\\+", "%2b")
                        )
                        .append("&businessType=").append(String.valueOf(stepConfig.getResults().getBusinessType()))
                        .append("&clogintype=").append(stepConfig.getResults().getLparam());

                // Tapping the image adds a fresh random rn value, which gives a different URI each
                // time, so a new captcha is fetched instead of a cached one.
                yzmImage.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        yzmImage.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));
                    }
                });

                yzmUrl = sb.toString();
                yzmImage.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));

            } else if (!TextUtils.isEmpty(input.getBtn())) {
                inputItem = LayoutInflater.from(this).inflate(R.layout.login_input_item_sms_verfiycode, null);
                sendCodeButton = (TextView) inputItem.findViewById(R.id.input_sendbtn);
                sendCodeButton.setText(input.getBtn());
                final int index = i;
                sendCodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        sendSmsCode(index);
                    }
                });
            } else {
                // Only plain rows are prefilled. This matches saveInputs, which skips captcha and
                // button rows.
                inputItem = LayoutInflater.from(this).inflate(R.layout.login_input_item, null);
                EditText editText = (EditText) inputItem.findViewById(R.id.input_edittxt);
                editText.setText(loadSavedInput(input));
            }

            // All three row layouts must contain input_name and input_edittxt, because both are
            // looked up for every row type.
            TextView inputName = (TextView) inputItem.findViewById(R.id.input_name);
            final EditText inputTxt = (EditText) inputItem.findViewById(R.id.input_edittxt);

            inputViews.put(input, inputTxt);

            inputName.setText(input.getParamname());
            inputTxt.setHint(input.getHint());
            // Every edit re-checks whether all fields are filled, which enables or disables
            // submit.
            inputTxt.addTextChangedListener(new SimpleTextWatcher() {
                @Override public void afterTextChanged(Editable editable) {
                    updateSubmitButton();
                }
            });
            inputsLayout.addView(inputItem);

            // Remembers the first input so it can get focus and the keyboard after rendering.
            inputKey = i == 0 ? input : inputKey;

            if (i < inputs.size() - 1) {
                View divider = new View(this);
                divider.setBackgroundResource(R.color.gjj_divider);
                LinearLayout.LayoutParams dLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                dLP.setMargins(AppUtils.dpToPx(this, 60.0F), 0, 0, 0);
                divider.setLayoutParams(dLP);
                inputsLayout.addView(divider);
            }
        }

        // Sets the initial state. If every row was prefilled from saved values, submit starts
        // enabled.
        updateSubmitButton();

        // With an empty input list, inputKey stays null, LinkedHashMap.get(null) returns null, and
        // focus is skipped.
        if (inputViews.get(inputKey) != null) {
            AppUtils.showKeyboard(this, inputViews.get(inputKey));
            inputViews.get(inputKey).requestFocus();
        }
    }


    /**
     * Reloads the captcha by firing the image's own click listener. It does nothing when no
     * captcha row was rendered.
     */
    private void clickYzmImage() {
        if (yzmImage != null && !TextUtils.isEmpty(yzmUrl) && yzmUrl != null) {
            yzmImage.performClick();
        }
    }


    /**
     * count is the SMS row's index. Example: with rows id, phone, smscode (button at 2), only id
     * and phone are sent along with login type, city and business type. An empty field among them
     * shows its hint as a toast, and no request is made.
     */
    private void sendSmsCode(int count) {
        final String url = ApiConfig.getInstance(this).getSmsCodeUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("clogintype", stepConfig.getResults().getLparam());
        params.add("city", stepConfig.getResults().getAddressCode());
        params.add("businessType", String.valueOf(stepConfig.getResults().getBusinessType()));
        // only the inputs before the sms button are sent
        int index = 0;
        for (Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry : inputViews.entrySet()) {
            if (index >= count) {
                break;
            }
            EditText value = entry.getValue();
            if (TextUtils.isEmpty(value.getText().toString())) {
                this.showToast(value.getHint().toString());
                return;
            }

            params.add(entry.getKey().getParamsubmit(), entry.getValue().getText().toString().trim());
            index++;
        }

        showProgress();
        HttpClientUtils.post(this, url, params, new ResultCallback() {
                @Override public void onResult(RequestMsg msg) {
                    hideProgress();
                    // Code 1 means the SMS was sent: the server text is shown and the resend
                    // countdown starts. Any other code shows the server text, or a generic error.
                    if (msg.getCode() == 1) {
                        showToast(msg.getDesc());
                        startCountdown();
                    } else {
                        showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_login_submit:
                // Submit needs a network connection and a loaded config. updateSubmitButton has
                // already blocked clicks while any field is empty.
                if (checkNetwork() && stepConfig != null){
                    submitLogin();
                }
                break;
        }
    }


    /**
     * Stores the text of each plain row under a key built from the user's mobile number, city
     * code, business type, login type and the parameter name. Saved values are therefore scoped
     * per user and per login variant. loadSavedInput must build exactly the same key.
     */
    private void saveInputs() {
        if (inputViews != null && inputViews.size() > 0) {
            if (stepConfig == null || stepConfig.getResults() == null) {
                return;
            }
            for (Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry : inputViews.entrySet()) {
                EditText value = entry.getValue();
                if (!entry.getKey().getParamsubmit().equals("yzm") && TextUtils.isEmpty(entry.getKey().getBtn())) {
                    AppUtils.saveUserString(
                            this, "LOCAL_GJJ_INPUT_DATA_STEP_KEY_" + UserInfoActivity.getMobileNumber(this) + "_" + stepConfig.getResults().getAddressCode() + "_" + stepConfig.getResults()
                                    .getBusinessType() + "_" + stepConfig
                                    .getResults()
                                    .getLparam() + "_" + entry.getKey()
                                    .getParamsubmit(), value.getText()
                                    .toString()
                    );
                }
            }
        }
    }

    /**
     * Reads the value stored by saveInputs for this input, passing "" as the fallback. It returns
     * "" when there is no config.
     */
    private String loadSavedInput(GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity input) {
        return stepConfig != null ? AppUtils.getUserString(this, "LOCAL_GJJ_INPUT_DATA_STEP_KEY_" + UserInfoActivity.getMobileNumber(this) + "_" + stepConfig.getResults().getAddressCode() + "_" + stepConfig.getResults().getBusinessType() + "_" + stepConfig.getResults().getLparam() + "_" + input.getParamsubmit(), "") : "";
    }

    /**
     * Checks every row again. An empty one shows its hint and stops before any request, so nothing
     * is sent unless all fields are filled.
     */
    private void submitLogin() {
        final String url = ApiConfig.getInstance(this).getLoginUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("clogintype", stepConfig.getResults().getLparam());
        params.add("city", stepConfig.getResults().getAddressCode());
        params.add("businessType", String.valueOf(stepConfig.getResults().getBusinessType()));
        for (Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry : inputViews.entrySet()) {
            EditText value = entry.getValue();
            if (TextUtils.isEmpty(value.getText().toString())) {
                this.showToast(value.getHint().toString());
                return;
            }
            params.add(entry.getKey().getParamsubmit(), entry.getValue().getText().toString().trim());
        }

        // Captures the login type (lparam) before the async call so the -4 branch can copy it into
        // the next step's config.
        final String addressCode = stepConfig.getResults().getLparam(); //记录一下当前状态
        final int businessTypeValue = stepConfig.getResults().getBusinessType(); //记录一下当前状态
        progressDialog.showLoading();
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override public void onResult(RequestMsg msg) {
                // Code 1 is success. getJSONObject throws when "results" is missing, which sends
                // control to the catch below: a generic error toast and the dialog dismissed.
                if (msg.getCode() == 1) {
                    JSONObject rawObj = msg.getResult();
                    if (rawObj != null){
                        try {
                            JSONObject resultsObj = rawObj.getJSONObject("results");
                            GjjAccountData gjjAccountData = new GjjAccountData();
                            gjjAccountData.fromJson(rawObj);
                            //增加默认进入展示的业务类型 ，当前登录的
                            AccountListActivity.saveDefaultBusinessType(AddAccountStepActivity.this, businessTypeValue);
                            // With businessType -1, an AddAccountStepEvent is posted now and a
                            // CodeEvent without a type later. Otherwise only a CodeEvent carrying
                            // the captured business type is posted.
                            if (businessType == -1) {
                                BusProvider.getInstance().post(new AddAccountStepEvent());
                            }
                            // After a one second delay, the code event and the
                            // ACTION_GJJ_LOGIN_SUCCESS local broadcast go out from the main
                            // thread.
                            handler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    if (businessType == -1) {
                                        BusProvider.getInstance().post(new CodeEvent());
                                    } else {
                                        BusProvider.getInstance().post(new CodeEvent(businessTypeValue));
                                    }
                                    Intent bcastIntent= new Intent("ACTION_GJJ_LOGIN_SUCCESS");
                                    LocalBroadcastManager.getInstance(AddAccountStepActivity.this)
                                            .sendBroadcast(bcastIntent);
                                }
                            }, 1000);

                            // The success flow continues in progressDialogCallback once the
                            // loading dialog finishes.
                            progressDialog.finishLoading(progressDialogCallback);

                        } catch (Exception e) {
                            showError("");
                            progressDialog.dismissLoading();
                        }
                    }
                } else {
                    hideProgress();
                    final JSONObject result = msg.getResult();
                    // Counted before the checks below. Example: a first failure with code -2 shows
                    // a plain toast, and a second failure with any code other than -4 tries the
                    // error-guide dialog.
                    loginFailCount++;
                    // -4 means another step is needed. The server's reply is parsed as a new step
                    // config and opened in a new instance of this screen, with the same
                    // addForResult and businessType.
                    if (-4 == msg.getCode()) {
                        GjjLoginStepConfig stepConfig = JsonUtils.fromJson(msg.getResultStr(), GjjLoginStepConfig.class);
                        if (stepConfig.getResults() != null) {
                            //添加上面的登录判断参数
                            stepConfig.getResults().setLparam(addressCode);
                        }
                        Intent intent = AddAccountStepActivity
                                .createIntent(AddAccountStepActivity.this, stepConfig, addForResult, businessType);
                        startActivity(intent);
                    } else if (-1150 == msg.getCode() || -1151 == msg.getCode() || loginFailCount >= 2) {
                        try {
                            if (result != null) {
                                LoginGuideDialog<GjjAddAccountFragment.ErrorGuideButton> ErrorGuideBtnDialog = new LoginGuideDialog<GjjAddAccountFragment.ErrorGuideButton>(AddAccountStepActivity.this);
                                JSONObject ErrorGuideBtnResultObject = result.optJSONObject("results");
                                if (ErrorGuideBtnResultObject != null) {
                                    JSONObject gjjExceptionExObject = ErrorGuideBtnResultObject.optJSONObject("errorguide");
                                    if (gjjExceptionExObject != null) {
                                        ErrorGuideBtnDialog.setTitle(gjjExceptionExObject.optString("ctitle"));
                                        ErrorGuideBtnDialog.setContent(gjjExceptionExObject.optString("ccontent"));
                                        ErrorGuideBtnDialog.setItems(JsonUtils.fromJsonList(gjjExceptionExObject.optString("btnlist"), GjjAddAccountFragment.ErrorGuideButton.class));
                                        ErrorGuideBtnDialog.setItemListener(new OnOptionSelectedListener<GjjAddAccountFragment.ErrorGuideButton>() {
                                            @Override public void onOptionSelected(View v, GjjAddAccountFragment.ErrorGuideButton item) {

                                                GjjHomeEntryItemData entryItemData = new GjjHomeEntryItemData();
                                                entryItemData.setType(item.getCbtntype());
                                                entryItemData.setTarget(item.getAndroidBtnurl());
                                                entryItemData.setTitle(item.getCbtnname());
                                                entryItemData.setAndroid_param(item.getAndroidParam());
                                                EntryLauncher.handleEntryClick(AddAccountStepActivity.this, null, entryItemData);
                                            }
                                        });
                                        ErrorGuideBtnDialog.toggle();
                                    } else {
                                        showError(msg.getDesc());
                                    }
                                } else {
                                    showError(msg.getDesc());
                                }
                            } else {
                                showError(msg.getDesc());
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        showError(msg.getDesc());
                    }

                    // After a failure the captcha is reloaded for the next attempt. It is not
                    // reloaded on -4, because that flow continues on a new screen.
                    progressDialog.dismissLoading();
                    if (-4 != msg.getCode()) {
                        clickYzmImage();
                    }
                }
            }
        });
    }

    /**
     * Delegates to showToastResFallback with the generic error string as the fallback. The
     * parse-failure path passes "".
     */
    private void showError(String message) {
        showToastResFallback(message, R.string.gjj_friendly_error_toast);
    }

    /**
     * Enabled only when every row has text. An empty map leaves enableSubmit true, so a config
     * with no inputs shows submit as enabled.
     */
    private void updateSubmitButton() {
        boolean enableSubmit = true;
        for (Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry : inputViews.entrySet()) {
            EditText value = entry.getValue();
            if (TextUtils.isEmpty(value.getText().toString())) {
                enableSubmit = false;
                break;
            }
        }
        if (enableSubmit) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            submitButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        } else {
            submitButton.setClickable(false);
            submitButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color));
            submitButton.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        }
    }

    /**
     * Resets to 60 and cancels any running timer first, so a second successful send does not make
     * two timers tick the countdown twice as fast.
     */
    private void startCountdown() {
        countdown = 60;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        TimerTask timerTask = new TimerTask() {
            @Override public void run() {
                PowerManager.WakeLock wakeLock = null;
                try {
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    // A partial wake lock is held only while one tick is queued, and the finally
                    // block releases it even if sending the message throws.
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AddAccountStepActivity");
                    wakeLock.acquire();
                    Message message = countdownHandler.obtainMessage(10002);
                    countdownHandler.sendMessage(message);
                } finally {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }

            }
        };

        countdownTimer = new Timer();
        // A delay of 0 makes the first tick run at once, then once per second.
        countdownTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * The button becomes clickable again only after the countdown reaches 0. Until then it shows
     * the disabled style.
     */
    private void updateSendCodeButton() {
        if (countdown <= 0) {
            sendCodeButton.setClickable(true);
            sendCodeButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
            sendCodeButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);


        } else {
            sendCodeButton.setClickable(false);
            sendCodeButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            sendCodeButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Saves plain inputs whenever the screen leaves the foreground, including when it opens
        // the next step or the query screen.
        saveInputs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //修改时间
        HttpClientUtils.getClient().setConnectTimeout(30000L, TimeUnit.MILLISECONDS);
        HttpClientUtils.getClient().setReadTimeout(30000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Called by finishLoading after a successful login. It opens the query screen with the
     * config's business type and the businessType field unless addForResult is set. It then shows
     * the bound-success toast and finishes.
     */
    private LoadingDialog.DialogListener progressDialogCallback= new LoadingDialog.DialogListener() {
        @Override
        public void onFinished() {
            if (!addForResult) {
                //进入公积金查询页面
                Intent intent = GjjQueryActivity.createHighTypeIntent(AddAccountStepActivity.this, stepConfig.getResults().getBusinessType(), businessType);
                startActivity(intent);
            }
            showToastRes(R.string.gjj_bind_account_success);
            finish();
        }
    };
}
