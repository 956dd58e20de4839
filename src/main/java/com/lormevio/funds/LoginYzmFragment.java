/*
 * Runs the SMS verification-code step of login as a dialog: it shows the phone number, requests a
 * code by SMS or voice, collects six digits in one-character boxes and submits them. show()
 * records the box type in a static field and opens the dialog, and onCreateView reads that type to
 * decide whether to request a code at once. Each box's text watcher and key listener move focus
 * forward and back, and filling the last box calls verifyCode. verifyCode either checks the code
 * for the forgot-password flow and opens the set-password dialog, or logs in, stores the returned
 * credentials and announces success.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.infra.CountdownButton;
import com.lormevio.infra.SimpleTextWatcher;
import com.lormevio.push.util.DeviceInfo;
import com.lormevio.push.util.PushChannelChecker;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.LoginDialogs;
import com.lormevio.util.RegexPatterns;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginYzmFragment extends BaseLoginFragment implements View.OnClickListener {
    private static final String TAG = "LoginYzmFragment";
    private static final String PARAM_PHONE = "PARAM_PHONE";
    /**
     * Same value as LormevioFund.debugEnabled; it gates the verbose logs below, including the
     * typed code and the phone number.
     */
    private static final boolean DEBUG = LormevioFund.debugEnabled & true;

    private String phone;
    private TextView sendCodeView;
    /**
     * Static so show() can set it before the fragment exists; it holds the type from the most
     * recent show() call and is read in onCreateView, requestSmsCode and verifyCode.
     */
    private static LoginDialogs.LoginBoxType loginType;
    private LinearLayout codeContainer;
    /**
     * The six digit boxes in left-to-right order; the index captured by each box's listeners is
     * its position in this list.
     */
    private ArrayList<EditText> codeInputs = new ArrayList<>();
    private TextView voiceYzmView;
    private TextView phoneView;
    private CountdownButton countDownTimer;
    /**
     * Read from the arguments; when true, onCreateView starts the countdown without requesting a
     * code itself.
     */
    private boolean fromImgYzm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().setWindowAnimations(R.style.dialogEnter);
        View view = inflater.inflate(R.layout.login_smsyzm, null);

        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.dialog_back).setOnClickListener(this);


        phone = getArguments().getString(PARAM_PHONE);

        fromImgYzm = getArguments().getBoolean("PARAM_FROMIMGYZM");
        phoneView = (TextView) view.findViewById(R.id.phone_number);

        if (!TextUtils.isEmpty(phone)) {
            phoneView.setText(phone);
        }

        sendCodeView = (TextView) view.findViewById(R.id.phone_yzmcount);


        sendCodeView.setOnClickListener(this);

        // Built before resetSendCodeButton is first called below, since that method starts this
        // timer; it ticks once a second for 60 seconds and then runs onFinish.
        countDownTimer = new CountdownButton.Builder(getContext(), sendCodeView)
                .withIntervalSeconds(1)
                .withTotalSeconds(60)
                .withTextResId(R.string.counting_down_text)
                .withIdleText(getString(R.string.gjj_login_sendcode_text))
                .withListener(new CountdownButton.Listener() {
                    @Override
                    public void onFinish() {
                        // Runs when the 60 seconds end: the send button gets its enabled colours
                        // back, and the voice-code link is turned back on and shown.
                        setSendCodeEnabled(true);
                        voiceYzmView.setEnabled(true);
                        if (voiceYzmView != null && !voiceYzmView.isShown()) {
                            voiceYzmView.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .build();


        codeContainer = (LinearLayout) view.findViewById(R.id.phone_yzm_linear);


        // For the image-captcha, forgot-password and fromImgYzm cases only the countdown is
        // started here; in every other case an SMS code (channel 0) is requested as soon as the
        // view is built.
        if (loginType == LoginDialogs.LoginBoxType.IMGYZM_AND_HINT_PWD
                || LoginDialogs.LoginBoxType.IMG_YZM == loginType ||
                loginType == LoginDialogs.LoginBoxType.FORGET_PWD || fromImgYzm) { //图形验证码登录

            resetSendCodeButton();

        } else {
            resetSendCodeButton();

            requestSmsCode(0); //获取短信验证码登录

        }


        for (int i = 0; i < 6; i++) {
            final EditText editText = new EditText(getContext());

            // Width 0 with weight 1 splits the row into six equal boxes, each 40dp tall with a
            // 10dp gap on its right.
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(0, AppUtils.dpToPx(getContext(), 40));
            layoutParams.weight = 1;
            layoutParams.setMargins(0, 0, AppUtils.dpToPx(getContext(), 10), 0);
            editText.setLayoutParams(layoutParams);
            layoutParams.gravity = Gravity.CENTER;
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setBackgroundResource(R.drawable.gjj_edit_bg);
            editText.setGravity(Gravity.CENTER);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            editText.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_item_title));

            final int index = i;
            editText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {

                    if (DEBUG) Log.d(TAG, s.toString());

                    // When the text matches RegexPatterns.digits, its characters are copied one
                    // per box in order, so a full pasted code fills the row; this needs the text
                    // to have at least as many characters as there are boxes.
                    if (RegexPatterns.digits.matcher(s.toString()).matches()) {

                        char[] values = s.toString().toCharArray();
                        for (int j = 0; j < codeInputs.size(); ++j) {
                            codeInputs.get(j).setText(values[j] + "");
                        }
                    }

                    // Keeps only the first character. Setting the text runs this watcher again
                    // with length 1, which is what advances focus, so the return stops a second
                    // advance; the cursor is clamped to 1, e.g. a selection end of 2 becomes 1.
                    if (s.length() > 1) {
                        int editStart = Selection.getSelectionEnd(s);
                        // 切割输入的字符类型 保证输入框只有一个字符
                        String builder = s.toString().substring(0, 1);
                        editText.setText(builder); // 输入框设置文本
                        s = editText.getText();
                        int editEnd = s.length(); // 这里最大位数为1，所以正常情况小于预设
                        // 设置新光标所在的位置 这里解决输入框光标始终保持最后
                        // 但是如果设置了最大位数大于 1，此时就需要做光标位置判断
                        Selection.setSelection(s, editStart > editEnd ? editEnd : editStart);
                        return;
                    }

                    if (s.length() == 1) {
                        onCodeDigitEntered(index);
                    }

                }
            });

            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.d(TAG, "OnKeyListener"+keyCode);
                    // Delete is handled on ACTION_DOWN only, and other actions of the key are
                    // still consumed so one press acts once; it clears this box and, through
                    // focusPrevious, the one before it.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (event.getAction() != KeyEvent.ACTION_DOWN) {
                            return true;
                        }
                        if (DEBUG) Log.d(TAG, "删除键.");
                        codeInputs.get(index).setText("");
                        focusPrevious(index);
                        return true;
                    }
                    return false;
                }
            });

            codeContainer.addView(editText);
            codeInputs.add(editText);
        }

        voiceYzmView = (TextView) view.findViewById(R.id.tv_voice_yzm);
        voiceYzmView.setText(Html.fromHtml(getString(R.string.voice_yzm)));
        voiceYzmView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the countdown with the view so it does not keep updating a TextView that is gone.
        if (countDownTimer != null) {
            countDownTimer.reset();
        }
    }

    /**
     * Clears and focuses the box to the left, e.g. delete in box 3 empties boxes 3 and 2 and moves
     * to 2; for index 0 nothing happens.
     */
    private void focusPrevious(int index) {
        if (index > 0 && codeInputs.size() > index) {
            codeInputs.get(index - 1).setText("");
            codeInputs.get(index - 1).requestFocus();
        }
    }

    /**
     * For boxes 0 to 4 focus moves one box right; a digit in box 5 joins the text of all six boxes
     * in order and submits it, even if an earlier box is empty.
     */
    private void onCodeDigitEntered(int index) {

        if (index < 5) {
            codeInputs.get(index + 1).requestFocus();
        } else {

            StringBuilder builder = new StringBuilder();
            for (EditText editText : codeInputs) {
                builder.append(editText.getText().toString());
            }

            if (DEBUG) Log.i(TAG, "yzm:" + builder.toString());

            verifyCode(builder.toString());

        }

    }

    /**
     * Sets the static loginType before the fragment is created, so onCreateView sees it; any
     * dialog already shown under TAG is removed in the same transaction, leaving one on screen.
     */
    public static void show(FragmentManager fragmentManager, String phone, LoginDialogs.LoginBoxType type, boolean fromImgYzm) {
        if (fragmentManager != null) {

            loginType = type;

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (fragmentTransaction != null) {
                Fragment prev = fragmentManager.findFragmentByTag(TAG);
                if (prev != null) {
                    fragmentTransaction.remove(prev);
                }

                LoginYzmFragment fragment = new LoginYzmFragment();
                Bundle bundle = new Bundle();
                bundle.putString(PARAM_PHONE, phone);
                fragment.setArguments(bundle);
                // The flag is put into the same Bundle passed to setArguments, so onCreateView
                // reads it under "PARAM_FROMIMGYZM".
                bundle.putBoolean("PARAM_FROMIMGYZM", fromImgYzm);
                fragment.show(fragmentTransaction, TAG);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                dismiss();
                break;
            case R.id.dialog_back:
                dismiss();
                // Going back closes this dialog and reopens the normal login box with the phone
                // number filled in.
                LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, phone, null, false);
                break;
            case R.id.phone_yzmcount:
                // Resending asks for an SMS code again, restarts the 60-second countdown, empties
                // all boxes and focuses the first one.
                requestSmsCode(0);

                // 复位验证码
                resetSendCodeButton();

                for (EditText editText : codeInputs) {
                    editText.setText("");
                }

                codeInputs.get(0).requestFocus();

                break;
            case R.id.tv_voice_yzm:
                // Channel 1 asks for a voice code; the link stays disabled until the countdown's
                // onFinish turns it back on.
                requestSmsCode(1);
                // 重复发送验证码需要复位按钮状态
                resetSendCodeButton();
                voiceYzmView.setEnabled(false);
                break;
        }
    }


    /**
     * Proceeds only when checkNetwork returns true and the phone passes AppUtils.isMobileNumber;
     * yzmtype is sent as yzmChannelType, 0 for SMS and 1 for voice.
     */
    private void requestSmsCode(int yzmtype) {
        if (checkNetwork()) {

            if (!AppUtils.isMobileNumber(phone)) {
                showToast(getString(R.string.gjj_login_phone_error));
            } else {
                FormEncodingBuilder params = new FormEncodingBuilder();
                params.add("mobileNo", phone);
                // yzmType tells the server the purpose: "1" for the forgot-password flow, "0" for
                // login.
                if (loginType == LoginDialogs.LoginBoxType.FORGET_PWD) {
                    params.add("yzmType", "1");
                } else {
                    params.add("yzmType", "0");
                }
                params.add("key", "YOUR_SIGN_KEY");
                params.add("yzmChannelType", ""+yzmtype);
                final long timestamp = System.currentTimeMillis();
                params.add("timestamp", String.valueOf(timestamp));
                // signMsg is AppUtils.digest of "mobileNo=<phone>&timestamp=<ms>&key=<key>", in
                // that order, with the same timestamp that is sent, so the server can rebuild and
                // compare it.
                StringBuilder builder = new StringBuilder();
                builder.append("mobileNo").append("=").append(phone).append("&");
                builder.append("timestamp").append("=").append(timestamp).append("&");
                builder.append("key").append("=").append("YOUR_SIGN_KEY");

                params.add("signMsg", AppUtils.digest(builder.toString(), true));


                String url = ApiConfig.getInstance(getContext()).getSendYzmUrl();
                showLoading();
                HttpClientUtils.post(getContext(), url, params, new ResultCallback() {
                    @Override
                    public void onResult(RequestMsg msg) {
                        hideLoading();

                        // A code of 1 is success; otherwise the server's desc is shown, or a
                        // generic message when desc is empty.
                        if (msg.getCode() == 1) {
                            showToast("验证码发送成功!");
                            codeInputs.get(0).requestFocus();
                        } else {
                            if (TextUtils.isEmpty(msg.getDesc())) {
                                showToast(getString(R.string.gjj_friendly_error_toast));
                            } else {
                                showToast(msg.getDesc());
                            }
                        }

                    }
                });

            }
        }
    }

    /**
     * Starts the countdown and paints the send button in its disabled colours; the timer's
     * onFinish restores them.
     */
    private void resetSendCodeButton() {
        countDownTimer.start();
        setSendCodeEnabled(false);
    }

    /**
     * Only the text colour and background change: white text on the green selector when enabled,
     * the disabled colour and drawable otherwise.
     */
    private void setSendCodeEnabled(boolean enabled) {
        int colorId = enabled ? R.color.gjj_white : R.color.gjj_login_sendcode_disabled_color;

        sendCodeView.setTextColor(ContextCompat.getColor(getContext(), colorId));
        colorId = enabled ? R.drawable.gjj_login_submit_green_selector : R.drawable.gjj_login_sendcode_disabled;
        sendCodeView.setBackgroundResource(colorId);
    }

    private void verifyCode(String code) {
        if (checkNetwork()) {

            if (TextUtils.isEmpty(code)) {
                showToast("请输入验证码!");
            } else {
                // The loading indicator is shown once here, before either branch, and each
                // branch's callback hides it first.
                showLoading();
                FormEncodingBuilder params = new FormEncodingBuilder();
                // In the forgot-password flow the code is only checked; success opens the
                // set-password dialog for this phone and closes this one.
                if (loginType == LoginDialogs.LoginBoxType.FORGET_PWD) {

                    // 验证码校验
                    params.add("yzm", code);
                    params.add("yzmType", "1"); // 用于区分短信验证码
                    params.add("mobileNo", phone);

                    String url = ApiConfig.getInstance(getContext()).getForgetPwdVerifyUrl();
                    HttpClientUtils.post(getContext(), url, params, new ResultCallback() {

                        @Override
                        public void onResult(RequestMsg msg) {
                            hideLoading();

                            if (msg.getCode() == 1) {
                                LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.SET_PWD, phone, loginType, false);
                                dismiss();
                            } else {
                                if (TextUtils.isEmpty(msg.getDesc())) {
                                    showToast(getString(R.string.gjj_friendly_error_toast));
                                } else {
                                    showToast(msg.getDesc());
                                }

                                // On a rejected code all boxes are emptied and the first is
                                // focused, and the keyboard is raised 200 ms later.
                                for (EditText editText : codeInputs) {
                                    editText.setText("");
                                }

                                codeInputs.get(0).requestFocus();
                                codeInputs.get(0).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showKeyboard(getContext(), codeInputs.get(0));
                                    }
                                }, 200);

                            }
                        }
                    });




                } else {

                    params.add("yzm", code);
                    params.add("mobileNo", phone);
                    // The login request carries device details along with the code: model, OS
                    // release, brand, IMEI and screen size as "width*height", e.g. "1080*1920".
                    params.add("cdevicemodel", Build.MODEL);
                    params.add("cdeviceos", Build.VERSION.RELEASE);

                    params.add("cdevicebrand", Build.BRAND); //android device brand/producer
                    params.add("cdeviceimei", DeviceInfo.getImei(getContext()));
                    params.add("cdeviceresolution",
                            getResources().getDisplayMetrics().widthPixels
                                    + "*" + getResources().getDisplayMetrics().heightPixels);

                    // Push registration keys for three push channels are sent so the server can
                    // link this login to the device.
                    params.add("cgetuiid", PushChannelChecker.getGetuiKey(getContext()));
                    params.add("cxmid", PushChannelChecker.getXiaomiKey(getContext()));
                    params.add("chwid", PushChannelChecker.getHuaweiKey(getContext()));

                    //差错平台跟踪长包使用
                    params.add("islongpackage",(DebugFlags.debugEnabled)? "1":"0");

                    String url = ApiConfig.getInstance(getContext()).getLoginUrl();
                    HttpClientUtils.post(getContext(), url, params, new ResultCallback() {
                        @Override
                        public void onResult(RequestMsg msg) {
                            hideLoading();

                            try {
                                if (msg.getCode() == 1) {
                                    if (DEBUG) Log.i(TAG, "phone number:" + phone);

                                    // getJSONObject throws when "results" is missing; the catch
                                    // below only logs it, so the user sees no message, and the
                                    // loading indicator has already been hidden.
                                    JSONObject jsonObject = msg.getResult().getJSONObject("results");
                                    String appid = jsonObject.optString("appId");
                                    String accessToken = jsonObject.optString("accessToken");

                                    AppUtils.saveUserString(getContext(), "appId", appid);
                                    AppUtils.saveUserString(getContext(), "accessToken", accessToken);
                                    // The phone number is stored under two separate keys, each
                                    // read elsewhere as the signed-in user's number.
                                    AppUtils.saveUserString(getContext(), "LOCAL_USER_MOBILENO_KEY", phone);
                                    AppUtils.saveUserString(getContext(), "LOCAL_USER_INFO_MOBILENO_KEY", phone);

                                    if (DEBUG) Log.e(TAG, "tel:" + AppUtils.getUserString(getContext(), "LOCAL_USER_MOBILENO_KEY"));

                                    // After the credentials are saved, success is announced twice:
                                    // a local broadcast "MSG_LOGIN_SUCCESS" and a
                                    // LoginSuccessEvent on the bus.
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("MSG_LOGIN_SUCCESS"));
                                    dismiss();
                                    showToast(getString(R.string.gjj_login_success));
                                    BusProvider.getInstance().post(new LoginSuccessEvent());
                                    AppUtils.sendPushInit(getContext(), ""); //登录完推送初始化获取通道id信息

                                    // For the two box types that prompt for a password, a
                                    // successful SMS login goes straight on to the set-password
                                    // dialog.
                                    if (loginType == LoginDialogs.LoginBoxType.SMS_HINT_PWD
                                            || loginType == LoginDialogs.LoginBoxType.IMGYZM_AND_HINT_PWD) {
                                        LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.SET_PWD, phone, loginType, false);
                                    }

                                } else {
                                    if (TextUtils.isEmpty(msg.getDesc())) {
                                        showToast(getString(R.string.gjj_friendly_error_toast));
                                    } else {
                                        showToast(msg.getDesc());
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                    });
                }
            }
        }
    }

}
