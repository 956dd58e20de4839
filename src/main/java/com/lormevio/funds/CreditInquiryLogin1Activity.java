/*
 * Runs the first step of a credit inquiry login: it collects a username, password and captcha,
 * posts them to the login URL, and on code 1 or 2 posts to a login route URL whose code picks the
 * next screen. A worker thread runs the two posts in order by waiting on one BlockingResult per
 * attempt, which the response callbacks fill with the server code. Starting a new attempt
 * completes the previous one, so the older thread stops at its next check. Typed credentials are
 * saved on destroy and restored into the fields. A stored report-success flag skips this screen
 * entirely.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.BlockingResult;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 登陆第一步页面
 */

public class CreditInquiryLogin1Activity extends BaseActivity implements View.OnClickListener{

    private TextView usernameView;
    private TextView passwordView;
    private TextView captchaView;
    private TextView loginButton;

    private TextView forgetUsernameButton;
    private TextView forgetPasswordButton;

    /**
     * The attempt in progress. Each call to attemptLogin replaces it and completes the old one, so
     * callbacks and the worker thread of a superseded attempt see isDone() and do nothing further.
     */
    private BlockingResult<Integer> loginRequest;
    /**
     * Bound to the main looper, so the worker thread in attemptLogin can hand hideProgress back to
     * the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private SimpleDraweeView captchaImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_inquiry_login1);
        // When a report already exists, the activity finishes without calling initViews, so every
        // view field stays null; loadCaptcha and persistInput check for null for this reason.
        if(CreditInquiryReportActivity.isReportSuccess(this)){
            // 已经有报告 直接跳转到报告页面
            startActivity(new Intent(this, CreditInquiryReportActivity.class));
            finish();
        }else {
            initViews();
        }
    }

    /**
     * These two keys hold the last typed credentials for prefilling. They are separate from
     * LOCAL_LAST_LOGIN_NAME, which is written only after a login returns code 1 or 2.
     */
    private static final String LOCAL_CREDIT_USERNAME_KEY = "LOCAL_CREDIT_USERNAME_KEY";
    private static final String LOCAL_CREDIT_PWD_KEY = "LOCAL_CREDIT_PWD_KEY";

    /**
     * Writes to the same keys that initSwipeBack reads, so another screen can preset what this
     * screen shows. Values are stored as given, without the trimming that persistInput applies.
     */
    public static void saveCredentials(Context context, String username, String password){
        AppUtils.saveUserString(context, LOCAL_CREDIT_USERNAME_KEY, username);
        AppUtils.saveUserString(context, LOCAL_CREDIT_PWD_KEY, password);
    }

    /**
     * The flag is stored as the string "true" rather than a boolean; isLoginSuccess depends on
     * that exact text.
     */
    private static final String LOCAL_LOGIN_IS_SUCCESS = "CREDIT_INQUIRY_LOGIN_IS_SUCCESS";

    private static final String LOCAL_LAST_LOGIN_NAME = "CREDIT_INQUIRY_LAST_LOGIN_NAME";

    /**
     * Boolean extra read in onNewIntent. When it is true, the fields are refilled from the stored
     * credentials.
     */
    public static final String PARAM_IS_INIT_USER_INPUT = "PARAM_IS_INIT_USER_INPUT";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The captcha is reloaded for every non-null new intent, whether or not the refill flag is
        // set.
        if(intent != null){
            if(intent.getBooleanExtra(PARAM_IS_INIT_USER_INPUT, false)){
                initSwipeBack();
            }
            loadCaptcha();
        }
    }

    public static boolean isLoginSuccess(Context context){
        // Calling equals on the literal gives false when nothing is stored (null) or any other
        // text is stored, with no null check needed.
        return "true".equals( AppUtils.getUserString(context, LOCAL_LOGIN_IS_SUCCESS));
    }

    public static String getLastLoginName(Context context){
        // Returns "" instead of null when no successful login has been recorded.
        return AppUtils.getUserString(context, LOCAL_LAST_LOGIN_NAME, "");
    }

    /**
     * Restores the saved username and password and places the cursor at the end of each. The
     * selection is skipped for empty values. The casts need the layout views to be EditTexts.
     */
    private void initSwipeBack() {
        String lastUsername = AppUtils.getUserString(this, LOCAL_CREDIT_USERNAME_KEY);
        usernameView.setText(lastUsername);
        if(!TextUtils.isEmpty(lastUsername)){
            ((EditText)usernameView).setSelection(lastUsername.length());
        }
        String lastPassword = AppUtils.getUserString(this, LOCAL_CREDIT_PWD_KEY);
        passwordView.setText(lastPassword);
        if(!TextUtils.isEmpty(lastPassword)){
            ((EditText)passwordView).setSelection(lastPassword.length());
        }
        // Re-evaluates the button for the restored values, for example a prefilled username and
        // password still leave it disabled until a captcha is typed.
        updateLoginButtonState();
    }

    private void persistInput(){
        if(usernameView != null){
            // Values are trimmed before saving, so " bob " is stored as "bob".
            AppUtils.saveUserString(this, LOCAL_CREDIT_USERNAME_KEY, usernameView.getText().toString().trim());
        }
        if(passwordView != null){
            AppUtils.saveUserString(this, LOCAL_CREDIT_PWD_KEY, passwordView.getText().toString().trim());
        }
    }

    private void initViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //加载toolbar上的标题
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry));

        usernameView = (TextView) findViewById(R.id.credit_login_name);
        passwordView = (TextView) findViewById(R.id.credit_login_pwd);
        captchaView = (TextView) findViewById(R.id.credit_login_yzm);
        captchaImageView = (SimpleDraweeView) findViewById(R.id.credit_login_yzm_img);
        captchaImageView.setOnClickListener(this);
        loginButton = (TextView) findViewById(R.id.credit_account_login);
        loginButton.setOnClickListener(this);
        // This must come after setOnClickListener, because setting a listener makes the view
        // clickable again. The button stays disabled until updateLoginButtonState sees all three
        // fields filled.
        loginButton.setClickable(false);

        forgetUsernameButton = (TextView) findViewById(R.id.credit_forget_name_btn);
        forgetUsernameButton.setOnClickListener(this);
        forgetPasswordButton = (TextView) findViewById(R.id.credit_forget_pwd_btn);
        forgetPasswordButton.setOnClickListener(this);

        findViewById(R.id.credit_register_account_btn).setOnClickListener(this);
        // Each of the three watchers re-checks the button after every edit. Only afterTextChanged
        // does any work.
        usernameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });


        captchaView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        });

        // The watchers are registered first, so restoring text here also passes through them. The
        // captcha is fetched last.
        initSwipeBack();
        loadCaptcha();
    }

    @Override
    public void onClick(View v) {
        // Button and captcha-image taps are routed by view id. Tapping the captcha image loads a
        // new one. The forget and register entries open their own screens without touching the
        // pending login.
        switch (v.getId()){
            case R.id.credit_account_login:
                attemptLogin();
                break;
            case R.id.credit_login_yzm_img:
                loadCaptcha();
                break;
            case R.id.credit_forget_name_btn:
                startActivity(new Intent(this, CreditInquiryForgetUsernameActivity.class));
                break;
            case R.id.credit_forget_pwd_btn:
                startActivity(new Intent(this, CreditInquiryForgetPwd1Activity.class));
                break;
            case R.id.credit_register_account_btn:
                startActivity(new Intent(this, CreditInquiryRegister1Activity.class));
                break;
            default:
                break;
        }
    }

    private void loadCaptcha(){
        if(captchaImageView != null){
            // appId and accessToken come from user storage and are sent in the query string of the
            // captcha URL.
            String appId = AppUtils.getUserString(getApplicationContext(), "appId");
            String accessToken = AppUtils.getUserString(getApplicationContext(),"accessToken");
            String captchaDomain = ApiConfig.getInstance(this).getCaptchaUrl();
            // A literal "+" in a query string is decoded as a space, so it is encoded first; for
            // example, the token "ab+c" is sent as "ab%2bc".
            accessToken = accessToken.replaceAll("\\+", "%2b");
            // The random rn value makes each URL distinct, so the image view requests a new
            // captcha instead of reusing a cached one.
            String rn = "&rn=" + Math.random();
            captchaImageView.setImageURI(Uri.parse(captchaDomain + "?appId=" + appId + "&accessToken=" + accessToken + "&itype=1" + rn));
        }
    }

    private void attemptLogin(){

        // The field values are read here on the UI thread and passed into the worker as finals, so
        // the thread never reads the views.
        final String username = usernameView.getText().toString().trim();
        final String password = passwordView.getText().toString().trim();
        final String captcha = captchaView.getText().toString().trim();

        if(loginRequest != null){
            loginRequest.complete();
            loginRequest = null;
        }
        loginRequest = new BlockingResult<>();
        // This local copy pins the worker to its own attempt, even after the loginRequest field is
        // replaced by a newer attempt.
        final BlockingResult<Integer> request = loginRequest;
        showProgress();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // 登录
                requestLogin(request, username, password, captcha);
                synchronized (request){
                    try {
                        // The thread waits until the attempt is cancelled (done) or the callback
                        // stores a code. The loop re-checks both after every wake-up.
                        while (!request.isDone() && request.getValue() == null) {
                            request.wait();
                        }
                    } catch (InterruptedException e) {
                        // When the worker is interrupted, the progress is still hidden before the
                        // thread exits.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                        return;
                    }
                }

                // Done with no usable result means a newer attempt or other caller completed this
                // one. Only the progress is cleared here.
                if(request.isDone()){
                    // 登陆请求被取消
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                }else{

                    // Codes 1 and 2 mean the first step succeeded. The callback has already
                    // cleared the error tip and saved the success flag and username.
                    if(request.getValue() == 1 || request.getValue() == 2){
                        // loginStep 登陆返回 code = 1, 或者 2 ,  第二步 获取登录流程
                        request.setValue(null);
                        requestLoginRoute(request, username);
                        synchronized (request){
                            try {
                                while (!request.isDone() && request.getValue() == null) {
                                    request.wait();
                                }
                            } catch (InterruptedException e) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                    }
                                });
                                return;
                            }
                        }

                        if(request.isDone()){
                            // 登陆请求被取消
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                }
                            });
                        }else{
                            // Each outcome only hides the progress here. Navigation for codes 1, 2
                            // and 3 and the error tip for other codes are handled in
                            // requestLoginRoute's callback.
                            if(request.getValue() == 1 || request.getValue() == 2 || request.getValue() == 3){
                                // 第二步返回 1,2,3 就关闭等待框
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                    }
                                });

                            }else{
                                // 获取登录流程失败
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                    }
                                });
                            }
                        }
                    }else{
                        // 登陆错误
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * 请求登陆
     * @param request 请求
     * @param username 用户名
     * @param password 密码
     * @param yzm 验证码
     */
    private void requestLogin(final BlockingResult<Integer> request, final String username, String password, String yzm){

        // Sends the trimmed credentials as form fields loginName, password and yzm.
        FormEncodingBuilder requestParams = new FormEncodingBuilder();
        requestParams.add("loginName", username);
        requestParams.add("password", password);
        requestParams.add("yzm", yzm);

        HttpClientUtils.post(this, ApiConfig.getInstance(this).getLoginUrl(), requestParams, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                // A cancelled attempt drops the response, so a late reply cannot change the
                // screen.
                if(request.isDone()){
                    // 已经被取消了
                }else{
                    // The code is stored before the UI work below. This is the value the worker
                    // thread waits for.
                    request.setValue(msg.getCode());
                    if(msg.getCode() == 1|| msg.getCode() == 2){
                        // 登陆成功的话- 隐藏错误提示
                        showErrorTip("");
                        // 保存登陆成功状态
                        AppUtils.saveUserString(CreditInquiryLogin1Activity.this, LOCAL_LOGIN_IS_SUCCESS, "true");
                        // Saves the trimmed username, which getLastLoginName returns later, and
                        // marks the login as successful for isLoginSuccess.
                        AppUtils.saveUserString(CreditInquiryLogin1Activity.this, LOCAL_LAST_LOGIN_NAME, username);
                    }else{
                        // When the server gives no description, a generic message is shown, and a
                        // new captcha is fetched for the next try.
                        if(TextUtils.isEmpty(msg.getDesc())){
                            showErrorTip(getString(R.string.gjj_friendly_error_toast));
                        }else{
                            showErrorTip(msg.getDesc());
                        }
                        loadCaptcha();
                    }
                }
            }
        });
    }

    /**
     * 请求登录流程
     * @param request 请求信息
     * @param username 用户名
     */
    private void requestLoginRoute(final BlockingResult<Integer> request, final String username){

        FormEncodingBuilder requestParams = new FormEncodingBuilder();
        // The route request carries only itype and no user data.
        requestParams.add("itype", "0");
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getLoginRouteUrl(), requestParams, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                if(request.isDone()){
                    // 已经被取消了
                }else{
                    request.setValue(msg.getCode());
                    // Route codes differ from login codes: 1 or 3 opens the second step with the
                    // username, and 2 goes straight to the third step.
                    if(msg.getCode() == 1|| msg.getCode() == 3){
                        // 隐藏错误提示
                        showErrorTip("");
                        Intent loginStep2Intent = CreditInquiryLogin2Activity.newIntent(CreditInquiryLogin1Activity.this, username, false);
                        startActivity(loginStep2Intent);
                    }else if(msg.getCode() == 2){
                        // 隐藏错误提示
                        showErrorTip("");
                        Intent loginStep3Intent = CreditInquiryLogin3Activity.createIntent(CreditInquiryLogin1Activity.this, username);
                        startActivity(loginStep3Intent);
                    }else{
                        // Any other code shows the server description or the generic message, then
                        // refreshes the captcha.
                        if(TextUtils.isEmpty(msg.getDesc())){
                            showErrorTip(getString(R.string.gjj_friendly_error_toast));
                        }else{
                            showErrorTip(msg.getDesc());
                        }
                        loadCaptcha();//刷新验证码
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Typed input is kept for the next visit only while no report exists. Once a report
        // succeeds, onCreate skips this screen anyway.
        if(!CreditInquiryReportActivity.isReportSuccess(this)){
            persistInput();
        }
    }

    private void showErrorTip(String errorMessage){
        // 用来展示错误提示信息

        TextView errorTip = (TextView)findViewById(R.id.credit_error_tip);
        // An empty message hides the tip with GONE, so it takes no layout space. Passing "" is how
        // successful responses clear an earlier error.
        if(TextUtils.isEmpty(errorMessage)){
            errorTip.setText("");
            errorTip.setVisibility(View.GONE);
        }else{
            errorTip.setText(errorMessage);
            errorTip.setVisibility(View.VISIBLE);
        }
    }

    private void updateLoginButtonState(){

        // Values are trimmed, so a field holding only spaces counts as empty; for example, "  "
        // leaves the button disabled.
        String account = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();
        String captcha = captchaView.getText().toString().trim();
        if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(captcha)){

            // Clickability, text color and background are switched together, so the button looks
            // disabled exactly when taps are ignored.
            loginButton.setClickable(true);
            loginButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
            loginButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);

        }else{
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            loginButton.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));

        }
    }

}
