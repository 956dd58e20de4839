/*
 * Shows a dialog with a captcha image and four one-digit boxes. Filling the last box sends the
 * digits with the phone number to the send-SMS-code URL. Focus moves forward as each digit lands
 * and back on delete, and the keyboard is reopened after the dialog appears or the image is
 * refreshed. showDialog stores the entry path in the static pendingType. That value picks the
 * yzmType field and is handed on to the SMS dialog that LoginDialogs opens after a success.
 */
package com.lormevio.funds;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.AppUtils;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.LoginDialogs;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;

/**
 * 显示需要输入图形验证码的对话框, 在该对话框中输入图形验证码, 输入正确后自动走发送短信验证码流程
 */
public class LoginImgyzmFragment extends BaseLoginFragment implements View.OnClickListener
{
    /**
     * Equal to LormevioFund.debugEnabled; it gates only the extra log lines.
     */
    private static final boolean debugEnabled = LormevioFund.debugEnabled & true;
    private SimpleDraweeView captchaImage;
    private LinearLayout inputContainer; //输入框容器
    /**
     * Filled in onCreateView with exactly four EditTexts in screen order; the index captured by
     * each listener matches its position here.
     */
    private ArrayList<EditText> codeInputs = new ArrayList<EditText>(); //输入框
    private TextView refreshButton; //刷新验证码按钮
    private String phone; //手机号
    /**
     * Static, so every instance shares it; only showDialog sets it, and a fragment shown another
     * way sees whatever type was set last.
     */
    private static LoginDialogs.LoginBoxType pendingType; //从哪个对话框进入

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().setWindowAnimations(R.style.dialogEnter);
        // Arguments come from showDialog; the phone goes into the image URL and the verify
        // request.
        phone = getArguments().getString("PARAM_PHONE");
        View view = inflater.inflate(R.layout.login_imgyzm, null);
        view.findViewById(R.id.dialog_close).setOnClickListener(this); //关闭

        refreshButton = (TextView)view.findViewById(R.id.yzm_refresh); //换一张
        refreshButton.setText(Html.fromHtml(getString(R.string.gjj_yzm_refresh)));
        refreshButton.setOnClickListener(this); //刷新

        captchaImage = (SimpleDraweeView) view.findViewById(R.id.login_imgyzm);
        // The random rn value makes each URL different, so the image view fetches a fresh picture
        // rather than a cached one; mobileNo ties the image to this phone.
        captchaImage.setImageURI(Uri.parse(ApiConfig.getInstance(getContext()).getImgYzmUrl()
                + "?rn=" + Math.random() + "&mobileNo="+ phone)); //需要添加一个rn参数

        inputContainer = (LinearLayout)view.findViewById(R.id.phone_yzm_linear); //容器
        // Four boxes are built in code, one digit each; the count here matches the index < 3 test
        // in onDigitEntered.
        for (int i = 0; i < 4; i++)
        {
            final EditText editText = new EditText(getContext());
            // Width 0 with weight 1 lets the four boxes share the row equally. Each is 40dp high
            // with a 10dp right margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, AppUtils.dpToPx(getContext(), 40));
            layoutParams.weight = 1.0f;
            layoutParams.setMargins(0, 0, AppUtils.dpToPx(getContext(), 10), 0);
            editText.setLayoutParams(layoutParams);
            layoutParams.gravity = Gravity.CENTER;

            editText.setInputType(InputType.TYPE_CLASS_NUMBER); //纯数字键盘
            editText.setBackgroundResource(R.drawable.gjj_edit_bg);
            editText.setGravity(Gravity.CENTER);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            editText.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_item_title));
            // Captured so each listener knows the position of its own box.
            final int index = i;
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s)
                {
                    // More than one character keeps only the first. Typing 7 into a box holding 5
                    // gives "57", which becomes "5", with the cursor clamped from 2 to the new
                    // length 1.
                    if (s.length() > 1)
                    {
                      int position = Selection.getSelectionEnd(s);
                            String value = s.toString().substring(0, 1);
                            // setText fires this watcher again with a single character, and that
                            // nested call advances focus. The return stops this outer call from
                            // calling onDigitEntered a second time.
                            editText.setText(value);
                            Editable editable = editText.getText();
                            int len = editable.length();
                            if (position > len)
                            {
                                position = len;
                            }
                            Selection.setSelection(editable, position);
                            s = editable;
                            return;
                    }

                    // A cleared box (length 0) does nothing here; deletion is handled by the key
                    // listener.
                    if (s.length() == 1)
                    {
                        //当前输入框输入了1个数字
                        onDigitEntered(index);
                    }
                }
            });


            editText.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    Log.d("LoginImgyzmFragment", "OnKeyListener" + keyCode);
                    boolean cosumned = false;
                    // Only the key-down of delete is handled; the up event and other keys return
                    // false and are left to the EditText.
                    if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) //删除
                    {
                        if(debugEnabled) Log.d("LoginImgyzmFragment", "删除键.");
                        // Clears this box even if it is already empty; focusPreviousInput then
                        // clears the box before it and moves there. Delete in box 2 empties boxes
                        // 2 and 1 and focuses box 1.
                        codeInputs.get(index).setText("");
                        focusPreviousInput(index);
                        // Returning true consumes the delete so the EditText does not process it
                        // as well.
                        cosumned = true;
                    }

                    return cosumned;
                }
            });

            inputContainer.addView(editText);
            codeInputs.add(editText);
        }
        return view;
    }

    /**
     * 将焦点移动到前一个输入框
     */
    private void focusPreviousInput(int index)
    {
        // Box 0 has no box before it, so delete there only clears it; the size check keeps
        // get(index - 1) inside the list.
        if(index > 0 && codeInputs.size() > index)
        {
            codeInputs.get(index - 1).setText("");
            codeInputs.get(index - 1).requestFocus();
        }
    }

    /**
     * 某个数字输入进输入框中
     */
    private void onDigitEntered(int index)
    {
        // A digit in boxes 0 to 2 passes focus to the next box; a digit in box 3 submits.
        if(index < 3) //焦点移动到下一个
        {
            codeInputs.get(index+1).requestFocus();
        }else //四位均输入完毕
        {
            // Concatenates all four boxes, and an empty earlier box adds nothing: "1", "", "3",
            // "4" gives "134". verifyCode still sends that because it rejects only empty text.
            StringBuilder sb = new StringBuilder();
            for(EditText editText : codeInputs)
            {
                sb.append(editText.getText().toString());
            }

            if(debugEnabled) Log.i("LoginImgyzmFragment", "yzm:" + sb.toString());
            //提交图片验证码, 成功后需要将该对话框关闭
            verifyCode(sb.toString()); //校验图片验证码
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        //弹出软件盘
        inputContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.showKeyboard(getContext(), codeInputs.get(0));
            }
        }, 200);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.dialog_close: //关闭对话框
                dismiss();
            break;

            //刷新验证码
            case R.id.yzm_refresh:
                // Same URL form as in onCreateView; a new rn value brings a new image.
                captchaImage.setImageURI(Uri.parse(ApiConfig.getInstance(getContext()).getImgYzmUrl()
                        + "?rn=" + Math.random() + "&mobileNo="+ phone)); //需要添加一个rn参数
                // Each pass clears one box, refocuses box 0 and posts a keyboard request. After
                // the loop all four boxes are empty and box 0 has focus.
                for (final EditText editText : codeInputs)
                {
                    editText.setText("");
                    codeInputs.get(0).requestFocus();
                    inputContainer.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AppUtils.showKeyboard(getContext(), codeInputs.get(0));
                        }
                    });
                }

            break;
        }
    }

    /**
     * 验证图片验证码, 成功后发送短信验证码
     */
    private void verifyCode(final String imgYzm)
    {
        // With no network the typed digits stay in place and nothing is sent.
        if(!checkNetwork()) return;

        if(TextUtils.isEmpty(imgYzm))
        {
            showToast("请输入验证码");
            return;
        }

        FormEncodingBuilder requestParams = new FormEncodingBuilder();
        requestParams.add("mobileNo", phone); //手机号码
        // yzmType is "1" only for FORGET_PWD, otherwise "0".
        requestParams.add("yzmType", (pendingType == LoginDialogs.LoginBoxType.FORGET_PWD) ? "1" : "0");
        requestParams.add("imgYzm", imgYzm); //验证码
        // The signature is built the same way as in LoginConfirmActivity's resend request; imgYzm
        // and yzmType are sent but left out of the signed text.
        requestParams.add("key", "YOUR_SIGN_KEY");
        long timestamp = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append("mobileNo").append("=").append(phone).append("&");
        sb.append("timestamp").append("=").append(timestamp).append("&");
        sb.append("key").append("=").append("YOUR_SIGN_KEY");
        String signMsg = AppUtils.digest(sb.toString(), true);

        requestParams.add("signMsg", signMsg);
        requestParams.add("timestamp", String.valueOf(timestamp)); //时间戳

        // The image code goes to the send-SMS-code URL itself; no separate verify call is made.
        String url = ApiConfig.getInstance(getContext()).getSendSmsCodeUrl();
        showLoading();
        HttpClientUtils.post(getContext(), url, requestParams, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideLoading();
                // On success the SMS dialog opens first, then this one is dismissed. Each branch
                // passes NORMAL_SENDSMS, the phone, the current pendingType value and true.
                if (msg.getCode() == 1) //调用校验验证码成功
                {
                    if(debugEnabled) Log.i("LoginImgyzmFragment", "img yzm check ok.");
                    //关闭当前窗口
                    //发起发送短信验证码请求
                    if((pendingType == LoginDialogs.LoginBoxType.IMG_YZM)) //正常登录流程
                    {//发送短信验证码
                        LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_SENDSMS,
                                phone, LoginDialogs.LoginBoxType.IMG_YZM, true);
                    }else if(pendingType == LoginDialogs.LoginBoxType.IMGYZM_AND_HINT_PWD) //图形验证码和登录密码输入
                    {//发送短信验证码
                        LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_SENDSMS, phone, LoginDialogs.LoginBoxType.IMGYZM_AND_HINT_PWD, true);
                    }else
                    {//发送短信验证码
                        LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_SENDSMS,
                                phone, pendingType, true);
                    }

                    dismiss();
                }else
                {
                    // A failure without desc shows the friendly error and keeps the typed digits.
                    if (TextUtils.isEmpty(msg.getDesc()))
                    {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    }else
                    {
                        // Code 1002 closes the dialog. Any other failure with a desc clears the
                        // four boxes and reopens the keyboard on box 0 for a new try. Both paths
                        // then toast the desc.
                        if(msg.getCode() == 1002)
                        {
                            dismiss(); //关闭对话框
                        }else
                        {
                            for(EditText editText : codeInputs) editText.setText("");
                            codeInputs.get(0).requestFocus();
                            codeInputs.get(0).postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    AppUtils.showKeyboard(getContext(), codeInputs.get(0));
                                }
                            }, 200);
                        }

                        showToast(msg.getDesc());
                    }
                }
            }
        });
    }

    /**
     * 用于Fragment显示方法封装
     */
    public static void showDialog(final FragmentManager manager, String phoneNumber,
                             LoginDialogs.LoginBoxType loginBoxType)
    {
        // Written before the new instance exists so it reads the right entry path; each call
        // overwrites the static value.
        pendingType = loginBoxType;
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // Any fragment tagged "LoginBoxFragment" is removed in the same transaction that shows
        // this one, so both changes commit together.
        Fragment oldFragment = manager.findFragmentByTag("LoginBoxFragment");
        if(oldFragment != null) fragmentTransaction.remove(oldFragment);
        LoginImgyzmFragment loginBoxFragment = new LoginImgyzmFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_PHONE", phoneNumber);
        loginBoxFragment.setArguments(bundle);
        // Shown under the tag "LoginImgyzmFragment"; show with a transaction adds the fragment and
        // commits that transaction.
        loginBoxFragment.show(fragmentTransaction, "LoginImgyzmFragment");
    }
}
