/*
 * Drives one step of a credit-inquiry login: it shows multiple-choice security questions, collects
 * one answer per question and posts them, or switches to a verification-code form when the server
 * asks for one. In forget-password mode the questions come as JSON in the launching intent.
 * Otherwise sendYzm fetches them from the server, both on start and on pull-to-refresh. The
 * server's result code (1, 2, 3 or other) decides which views show, whether loginEnabled is set,
 * and whether to jump to CreditInquiryLogin3Activity. Two Timers post a tick message each second
 * to Handlers on the main thread: one runs a ten-minute countdown, the other locks the resend
 * button. The flags yzmRequired, loginEnabled and isForgetPwdQuestion, plus the questionGroups
 * list, are shared across these paths.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.data.CreditInquiryQuestionData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Handles clicks for both the login button and the send-code button through the single onClick
 * switch below.
 */
public class CreditInquiryLogin2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh re-runs sendYzm. It is disabled in forget-password mode, in code mode, and
     * while the question list is scrolled away from the top.
     */
    private RefreshLayout refreshLayout;

    /**
     * Visible only while questions are shown. It holds the countdown text driven by
     * countdownHandler.
     */
    private LinearLayout countdownLayout;
    private TextView countdownText;

    /**
     * Acts as the send-code button and, while resendSeconds is above zero, as the label for the
     * remaining seconds.
     */
    private TextView sendYzmButton;

    /**
     * Visible only after the server answers the question request with code 3.
     */
    private LinearLayout yzmLayout;
    private TextView yzmInput;
    private TextView loginButton;

    /**
     * Container for the inflated question views. The questionGroups list declared below keeps
     * their RadioGroups in display order, which is the order submitAnswers reads them.
     */
    private LinearLayout questionsLayout;

    //question list
    private List<RadioGroup> questionGroups=new ArrayList<>();


    /**
     * Each start method cancels and replaces its timer, so at most one TimerTask per countdown is
     * scheduled at a time. The tasks run on the Timer's own thread.
     */
    private Timer resendTimer;
    private Timer countdownTimer;

    /**
     * Read from the intent. It picks the layout variant in initSwipeBack, the start-up path in
     * onCreate, the itype sent with answers ("2" vs "1") and what happens after a successful
     * submit.
     */
    private boolean isForgetPwdQuestion=false;
    /**
     * Sent to the question request as itype "1" when true and "0" when false.
     */
    private boolean enforceQuestion =false;
    /**
     * 10 * 60 = 600 seconds, shown as mm:ss by countdownHandler. startCountdown resets it to this
     * value.
     */
    private  int countdownSeconds=10*60;
    /**
     * Mirrors whether the login button should be clickable. Each change is followed by
     * updateLoginButton to apply it to the view.
     */
    private boolean loginEnabled=false;
    private String loginName;

    /**
     * Raw JSON array of questions, read only in forget-password mode.
     */
    private String questionJson;
    //yzm mode
    private boolean yzmRequired = false;
    /**
     * 2 * 60 = 120 seconds during which the send-code button stays locked. startResendCountdown
     * resets it to this value.
     */
    private int resendSeconds = 2 * 60;
    /**
     * Created as a field on the main thread, so its messages run on the UI thread and may touch
     * views. The timer thread only posts message 10002 here.
     */
    private Handler countdownHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10002: {
                    // Decrements before checking, so the first tick turns 600 into 599.
                    countdownSeconds--;
                    // On reaching zero the timer is cancelled and the text pinned to 00:00, so
                    // later ticks cannot push the value negative.
                    if (countdownSeconds <= 0) {
                        countdownTimer.cancel();
                        countdownSeconds = 0;
                        countdownText.setText("00:00");
                    } else {
                        // Example: 599 gives minute 9, second 59, shown as "09:59". 65 gives
                        // "01:05" because %02d pads single digits.
                        int second = countdownSeconds % 60;
                        int minute = countdownSeconds / 60;
                        countdownText.setText(String.format("%02d:%02d", minute, second));
                    }
                }

                break;
            }



        }
    };


    /**
     * Main-thread handler for the resend countdown. It works like countdownHandler but updates
     * sendYzmButton.
     */
    private Handler resendHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10002: {
                    // The first tick turns 120 into 119, shown as "119秒". At zero the label
                    // returns to the send-code string.
                    resendSeconds--;
                    if(resendSeconds<=0){
                        resendTimer.cancel();
                        resendSeconds=0;
                        sendYzmButton.setText(getString(R.string.gjj_login_sendcode_text));

                    }else{
                        sendYzmButton.setText(resendSeconds+"秒");
                    }
                    // Called on every tick, so the button becomes clickable again on the tick that
                    // reaches zero.
                    updateResendButton();

                }
                break;
            }

        }
    };

    /**
     * Clickable with blue styling only when resendSeconds <= 0. Otherwise it is locked and drawn
     * in the disabled style.
     */
    private void updateResendButton() {
        if(resendSeconds<=0){
            sendYzmButton.setClickable(true);
            sendYzmButton.setTextColor(ContextCompat.getColor(this,R.color.gjj_text_blue_2));
            sendYzmButton.setBackgroundResource(R.drawable.gjj_rectangle_blue_border_selector);
        }else{
            sendYzmButton.setClickable(false);
            sendYzmButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            sendYzmButton.setTextColor(ContextCompat.getColor(this,R.color.gjj_login_sendcode_disabled_color));
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initSwipeBack, because initSwipeBack branches on isForgetPwdQuestion to
        // pick visibility, margins and the scroll listener.
        readIntent(getIntent());
        setContentView(R.layout.activity_credit_inquiry_login2);
        initSwipeBack();
        // Forget-password path: the questions arrive in the intent, so there is no network call
        // and pull-to-refresh stays disabled.
        if(isForgetPwdQuestion){
            startCountdown();
            countdownLayout.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(false);
            // The login button is enabled at once here. submitAnswers still refuses to post while
            // any question is unanswered.
            loginEnabled=true;
            updateLoginButton();
            try{
                Gson gson=new Gson();
                // On JsonSyntaxException the catch leaves the question area empty and the screen
                // stays as set up above.
                List<CreditInquiryQuestionData> questionList=gson.fromJson(questionJson,new TypeToken<List<CreditInquiryQuestionData>>(){}.getType());
                showQuestions(questionList);

            } catch (JsonSyntaxException e) {

            }



        }else{
            // Normal path: the questions are fetched from the server through the refresh layout's
            // listener.
            countdownLayout.setVisibility(View.GONE);
            refreshLayout.setEnabled(true);
            // The first fetch is triggered only when checkNetwork() returns true. Otherwise the
            // user must pull to refresh.
            if(checkNetwork()){
                refreshLayout.triggerRefresh();
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields are updated here. Views already built in onCreate are not rebuilt for
        // the new extras.
        readIntent(intent);
    }

    /**
     * Missing extras leave the booleans false and the strings null. A null intent leaves every
     * field unchanged.
     */
    private  void readIntent(Intent intent){
        if(intent!=null){
            isForgetPwdQuestion=intent.getBooleanExtra("PARAM_IS_FORGET_PWD_QUESTION",false);
            questionJson=intent.getStringExtra("PARAM_FORGET_PWD_QUESTION_JSON");
            loginName = intent.getStringExtra("PARAM_CURRENT_LOGIN_NAME");
            enforceQuestion = intent.getBooleanExtra("PARAM_IS_ENFORCE_QUESTION", false);
        }
    }




    /**
     * @param isForgetPwdQuestion 是否忘记密码提升的问题
     */
    public static Intent newIntent(Context context, boolean isForgetPwdQuestion, String questionJson) {

        // Builds the forget-password launch. It sets no login name or enforce flag, so those read
        // back as null and false.
        Intent intent = new Intent(context, CreditInquiryLogin2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_IS_FORGET_PWD_QUESTION", isForgetPwdQuestion);
        intent.putExtra("PARAM_FORGET_PWD_QUESTION_JSON", questionJson);
        return intent;
    }




    /**
     * @param loginName
     *            current login name
     * @param enforceQuestion
     *            enforce the questions
     */
    public static Intent newIntent(Context context, String loginName, boolean enforceQuestion) {
        // Builds the normal launch used to fetch questions. The forget-password flag reads back as
        // false.
        Intent intent = new Intent(context, CreditInquiryLogin2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_CURRENT_LOGIN_NAME", loginName);
        intent.putExtra("PARAM_IS_ENFORCE_QUESTION", enforceQuestion);


        return intent;
    }

    /**
     * Besides the toolbar, it binds every view field and installs the refresh, scroll-touch,
     * text-change and click listeners. It must run before any method that uses those fields.
     */
    private void initSwipeBack() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry));
        ImageView steps=(ImageView) findViewById(R.id.credit_login_step_img);
        View divider=findViewById(R.id.credit_login_divider);
        TextView credit_error_tip=(TextView) findViewById(R.id.credit_error_tip);
        if(isForgetPwdQuestion){
            steps.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);

            // In forget-password mode the error tip gets a negative top margin of 20dp converted
            // to pixels. The other branch resets it to zero.
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) credit_error_tip.getLayoutParams();
            layoutParams.setMargins(0,-AppUtils.dpToPx(this,20.0F),0,0);

        }else{
            steps.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) credit_error_tip.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);

        }









        refreshLayout = (RefreshLayout) findViewById(R.id.credit_login_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                sendYzm();
            }
        });
        if(!isForgetPwdQuestion){
            ScrollView scrollView =(ScrollView) findViewById(R.id.credit_login_questions_scrollview);
            // While dragging, pull-to-refresh is enabled only when the list is scrolled 15 px or
            // less from the top. Returning false lets the ScrollView still handle the event.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    switch (ev.getAction()){
                        case MotionEvent.ACTION_MOVE:{

                            int scollY=v.getScrollY();
                            if(scollY<=15){
                                refreshLayout.setEnabled(true);
                            }else {
                                refreshLayout.setEnabled(false);

                            }
                            break;
                        }
                        default:
                            break;
                    }
                    return false;
                }
            });
        }


        countdownLayout=(LinearLayout) findViewById(R.id.credit_countdown_layout);
        countdownText =(TextView) findViewById(R.id.credit_countdown);
        yzmLayout =(LinearLayout) findViewById(R.id.credit_login_yzm_layout);
        yzmInput =(TextView) findViewById(R.id.credit_login_yzm);
        // The login button is enabled only while the trimmed code text is non-empty. Example: "  "
        // disables it and " 12 " enables it.
        yzmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    loginEnabled = false;
                } else {
                    loginEnabled = true;
                }
                updateLoginButton();
            }
        });
        sendYzmButton =(TextView) findViewById(R.id.credit_login_yzm_btn);
        sendYzmButton.setOnClickListener(this);
        loginButton =(TextView) findViewById(R.id.credit_account_login);
        loginButton.setOnClickListener(this);
        // Starts not clickable. updateLoginButton later sets clickability together with the
        // colours.
        loginButton.setClickable(false);
        questionsLayout=(LinearLayout) findViewById(R.id.credit_login_questions_layout);

    }

   /**
    * Posts the request for security questions, not a code. The result code picks the screen mode:
    * 1 shows questions, 2 skips to step 3, 3 asks for a verification code, and anything else shows
    * an error.
    */
   private void sendYzm(){
       // in yzm mode the refresh layout is disabled, so show a progress indicator instead
       if (yzmRequired) {
           showProgress();
       }

       FormEncodingBuilder params = new FormEncodingBuilder();
       // itype is "1" when questions are enforced and "0" otherwise.
       params.add("itype", enforceQuestion == true ? "1" : "0");
       // Clears the previous error before the request so an old message does not linger.
       showError("");
       HttpClientUtils.post(this, ApiConfig.getInstance(this).getCreditQuestionsUrl(), params, new ResultCallback() {
           @Override
           public void onResult(RequestMsg requestMsg) {
               // Runs for every result code so the refresh spinner always stops, whichever way the
               // refresh was started.
               refreshLayout.finishRefresh(null);
               hideProgress();
               if (requestMsg.getCode() == 1) {
                   // login succ,do next
                   showError("");
                   // Code 1 leaves code mode, restarts the ten-minute countdown and swaps the code
                   // form for the question list.
                   yzmRequired = false;
                   refreshLayout.setEnabled(true);
                   loginEnabled=true;
                   countdownLayout.setVisibility(View.VISIBLE);
                   updateLoginButton();
                   startCountdown();
                   yzmLayout.setVisibility(View.GONE);
                   questionsLayout.setVisibility(View.VISIBLE);

                   // Questions are read from the "question" array in the result. If it is absent,
                   // the existing question views are left as they are.
                   JSONArray questionArray=requestMsg.getResult().optJSONArray("question");
                   if(questionArray!=null){
                       try {
                           Gson gson=new Gson();
                           List<CreditInquiryQuestionData> questionList=gson.fromJson(questionArray.toString(),new TypeToken<List<CreditInquiryQuestionData>>(){}.getType());
                           showQuestions(questionList);

                       } catch (JsonSyntaxException e) {

                       }

                   }

               }else if(requestMsg.getCode()==2){
                   // Code 2 goes straight to the next step with the current login name and closes
                   // this screen.
                   Intent intent=CreditInquiryLogin3Activity.createIntent(CreditInquiryLogin2Activity.this,loginName);
                   startActivity(intent);
                   finish();

               }else if (requestMsg.getCode() == 3) {

                   // Code 3 switches to code mode: it hides the questions and countdown, clears
                   // the input, disables login and locks the resend button for 120 seconds.
                   showError("");
                   // 显示验证码
                   yzmRequired = true;
                   refreshLayout.setEnabled(false);

                   countdownLayout.setVisibility(View.GONE);
                   yzmInput.setText("");
                   loginEnabled=false;
                   updateLoginButton();
                   yzmLayout.setVisibility(View.VISIBLE);
                   questionsLayout.setVisibility(View.GONE);
                   startResendCountdown();
               }
               else  {

                   // For any other code, login is disabled and the server's description is shown,
                   // or a generic string when it is empty. The question list is then emptied
                   // through showQuestions(null).
                   loginEnabled=false;
                   updateLoginButton();


                   if (TextUtils.isEmpty(requestMsg.getDesc())) {
                       showError(getString(R.string.gjj_friendly_error_toast));
                   } else {
                       showError(requestMsg.getDesc());
                   }
                   showQuestions(null);



               }


           }
       });



    }

    /**
     * Rebuilds the question views from scratch and resets questionGroups in the same order. A null
     * list just clears both.
     */
    private  void showQuestions(List<CreditInquiryQuestionData> questionList){
        questionGroups.clear();
        questionsLayout.removeAllViews();
        if(questionList!=null){
            for (int i=0;i<questionList.size();i++){
                CreditInquiryQuestionData data=questionList.get(i);
                    View questionView= getLayoutInflater().inflate(R.layout.list_credit_inquiry_question_item,null);
                TextView credit_question_desc=(TextView) questionView.findViewById(R.id.credit_question_desc);
                RadioGroup credit_question_radio_group=(RadioGroup) questionView.findViewById(R.id.credit_question_radio_group);
                // Numbers from 1. Example: the first question shows as "1、" followed by its name.
                credit_question_desc.setText((i+1)+"、"+data.getQuestionName());
                // The group is tagged with the question number. submitAnswers sends only the
                // option tags, not this group tag.
                credit_question_radio_group.setTag(data.getQuestionNo());;
                addOptions(data.getOptions(),credit_question_radio_group);
                questionGroups.add(credit_question_radio_group);
                questionsLayout.addView(questionView);

            }

        }
    }


    /**
     * Adds one RadioButton per option. A null options list leaves the group with no buttons, so
     * that question can never be answered.
     */
    private void addOptions( List<CreditInquiryQuestionData.CreditInquiryQuestionItem> options , RadioGroup radioGroup){
          if(options!=null){
              for (int i=0;i<options.size();i++){
                  RadioButton radioButton=new RadioButton(this);
                  // Added to the group first so the button receives RadioGroup.LayoutParams, which
                  // the cast below relies on. The RadioGroup also gives it a generated id, which
                  // is the id getCheckedRadioButtonId returns.
                  radioGroup.addView(radioButton);
                  radioButton.setButtonDrawable(R.drawable.gjj_round_radiobtn_selector);
                  radioButton.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                  radioButton.setPadding( getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_padding), getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_radio_padding), 0,getResources().getDimensionPixelSize( R.dimen.gjj_credit_item_radio_padding));
                  radioButton.setTextColor(ContextCompat.getColor(this,R.color.gjj_text_primary));
                  // The dimension is already in pixels, so the size is set with COMPLEX_UNIT_PX to
                  // avoid scaling it a second time.
                  radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_second_size));
                  RadioGroup.LayoutParams  layoutParams=(RadioGroup.LayoutParams) radioButton.getLayoutParams();
                  layoutParams.width= ViewGroup.LayoutParams.WRAP_CONTENT;
                  layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                  // The label shows the option value. The tag holds the option num, which is what
                  // submitAnswers sends.
                  radioButton.setText(options.get(i).getValue());
                  radioButton.setTag(options.get(i).getNum());

              }
          }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.credit_account_login:{
               // In code mode the login button submits the typed code. Otherwise it submits the
               // chosen answers.
               if(yzmRequired){
                   submitYzm();
               }else{
                   submitAnswers();
               }
               break;
            }
            case R.id.credit_login_yzm_btn:{
                // Requests again. The button is clickable only after the resend countdown has
                // reached zero.
                sendYzm();
            }
            default:
                break;
        }
    }


    /**
     * Builds the options string from the checked button in each group, in display order, then
     * posts it. If any question is unanswered it shows an error and sends nothing.
     */
    private void submitAnswers(){
        String optionList="";
        if(questionGroups!=null&&questionGroups.size()>0){
            for (RadioGroup radioGroup:questionGroups){
                int checkedId=radioGroup.getCheckedRadioButtonId();
                // One unanswered question (-1) empties the whole string and stops the loop, so
                // partial answers are never sent.
                if(checkedId==-1){

                    optionList="";
                    break;
                }else{
                   RadioButton radioButton=(RadioButton) findViewById(checkedId);
                    // Each option tag is followed by "o". Example: tags "A", "C", "B" give
                    // "AoCoBo".
                    optionList+=(String) radioButton.getTag()+"o";
                }
            }
            //清掉最后一个o
            if(!TextUtils.isEmpty(optionList)){
                // Drops the trailing "o", so "AoCoBo" becomes "AoCoB".
                optionList=optionList.substring(0,optionList.length()-1);
            }

        }
        // The string is also empty when there are no questions at all, so that case shows the same
        // prompt to answer the questions.
        if(TextUtils.isEmpty(optionList)){
            showError("请先回答所有问题");
        }else{
            showError("");
            showProgress();
            FormEncodingBuilder params=new FormEncodingBuilder();
            params.add("options",optionList);
            // itype "2" marks forget-password answers and "1" marks normal login answers.
            params.add("itype",isForgetPwdQuestion?"2":"1");
            HttpClientUtils.post(this, ApiConfig.getInstance(this).getCreditSubmitAnswersUrl(), params, new ResultCallback() {
                @Override
                public void onResult(RequestMsg requestMsg) {
                    hideProgress();
                    if (requestMsg.getCode() == 1) {
                        showError("");
                        if(isForgetPwdQuestion){
                            // On success in forget-password mode, a dialog the user cannot cancel
                            // shows the server message. Its button returns to
                            // CreditInquiryLogin1Activity and closes this screen.
                            new AlertDialog.Builder(CreditInquiryLogin2Activity.this)
                                    .setMessage(requestMsg.getDesc())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent=new Intent( CreditInquiryLogin2Activity.this,CreditInquiryLogin1Activity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }else {
                            // On success in normal mode, it moves on to step 3 with the stored
                            // login name.
                            Intent intent=CreditInquiryLogin3Activity.createIntent(CreditInquiryLogin2Activity.this,loginName);
                            startActivity(intent);
                            finish();
                        }
                    }else{
                        if (TextUtils.isEmpty(requestMsg.getDesc())) {
                            showError(getString(R.string.gjj_friendly_error_toast));
                        } else {
                            showError(requestMsg.getDesc());
                        }
                    }


                }
            });

        }





    }

    /**
     * Posts the trimmed code without an emptiness check here. The text watcher keeps the login
     * button unclickable while the input is blank.
     */
    private  void submitYzm(){
        String yzm=yzmInput.getText().toString().trim();
        showError("");
        showProgress();
        FormEncodingBuilder params=new FormEncodingBuilder();
        params.add("yzm",yzm);
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getCreditVerifyCodeUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg requestMsg) {

                hideProgress();
                if (requestMsg.getCode() == 1) {
                    showError("");

                    Intent intent=CreditInquiryLogin3Activity.createIntent(CreditInquiryLogin2Activity.this,loginName);
                    startActivity(intent);
                    finish();
                }else{
                    if (TextUtils.isEmpty(requestMsg.getDesc())) {
                        showError(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showError(requestMsg.getDesc());
                    }
                }

            }
        });

    }

    /**
     * Resets to 600 seconds and cancels any running timer first, so a repeat code-1 response does
     * not start two ticks per second.
     */
    private void startCountdown() {
        countdownSeconds=10*60;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer =null;
        }
        //定时器
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // A partial wake lock is held only while the tick is posted and is released in
                // finally even if posting throws.
                PowerManager.WakeLock wakeLock=null;
                try {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                     wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CreditInquiryLogin2Activity");
                    wakeLock.acquire();
                    android.os.Message message=countdownHandler.obtainMessage(10002);
                    countdownHandler.sendMessage(message);
                } finally {
                    if (wakeLock!=null){
                        wakeLock.release();
                    }
                }
            }
        };
        countdownTimer=new Timer();
        // Zero delay makes the first tick fire at once, so the text reads "09:59" almost as soon
        // as the countdown starts.
        countdownTimer.schedule(task, 0, 1000);
    }
    /**
     * An empty or null message clears and hides the tip. Any other text is shown.
     */
    private void showError(String errorMsg) {
        TextView view = (TextView) findViewById(R.id.credit_error_tip);
        if (TextUtils.isEmpty(errorMsg)) {
            view.setText("");
            view.setVisibility(View.GONE);
        } else {
            view.setText(errorMsg);
            view.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Applies loginEnabled to the button's clickability, background and text colour together.
     */
    private void updateLoginButton() {
        if (!loginEnabled) {
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            loginButton.setTextColor(ContextCompat.getColor(this,R.color.gjj_login_sendcode_disabled_color));
        } else {
            loginButton.setClickable(true);
            loginButton.setTextColor(ContextCompat.getColor(this,R.color.gjj_white));
            loginButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        }
    }

    /**
     * Resets to 120 seconds and replaces any earlier timer. The immediate first tick shows "119秒"
     * and locks the button at once.
     */
    private void startResendCountdown() {
        resendSeconds= 2*60;
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer =null;
        }
        //定时器
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                PowerManager.WakeLock wakeLock=null;
                try {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CreditInquiryLogin2Activity");
                    wakeLock.acquire();
                    android.os.Message message=resendHandler.obtainMessage(10002);
                    resendHandler.sendMessage(message);
                } finally {
                    if (wakeLock!=null){
                        wakeLock.release();
                    }
                }
            }
        };
        resendTimer=new Timer();
        resendTimer.schedule(task, 0, 1000);
    }




}
