/*
 * Lets a logged-in user change their nickname. The current value arrives as the PARAM_NICKNAME
 * extra set by launch, and readIntent stores it in nickname. initSwipeBack then fills the input
 * and wires the clear and confirm buttons. A text watcher restyles the confirm button on every
 * edit, and pressing it runs submitNickname. That method checks the text locally, then posts it to
 * the update-nickname URL. On success it saves the value locally, posts a TextEvent on the shared
 * bus and closes the screen; any failure shows a toast and an error on the input.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.lormevio.busevents.TextEvent;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;

public class UserNicknameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Value passed in when the screen opened. submitNickname compares the trimmed input against it
     * to detect "no change". It is null when the extra is absent.
     */
    private String nickname;
    private ImageView clearButton;
    private EditText nicknameInput;
    private TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nickname);
        // Must run before initSwipeBack, because that method reads nickname to fill the input.
        readIntent(getIntent());
        initSwipeBack();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes only the baseline used by later submits; the input's text is filled once, in
        // initSwipeBack, so it is not reset here.
        readIntent(intent);
    }

    private void initSwipeBack() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.gjj_user_center_nickname_edit));

        nicknameInput = (EditText) findViewById(R.id.nickname);
        clearButton = (ImageView) findViewById(R.id.nickname_clear);
        clearButton.setOnClickListener(this);

        confirmButton = (TextView) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);

        // Enables confirm only while the field holds at least one character, so an empty field
        // cannot be submitted by tapping.
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length is measured before trimming, so "  " still enables confirm;
                // submitNickname then trims it and reports an empty nickname.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    confirmButton.setClickable(true);
                    confirmButton.setTextColor(ContextCompat.getColor(UserNicknameActivity.this, R.color.gjj_white));
                    confirmButton.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    confirmButton.setClickable(false);
                    confirmButton.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
                    confirmButton.setTextColor(ContextCompat.getColor(UserNicknameActivity.this, R.color.gjj_login_sendcode_disabled_color));
                }
            }
        });

        if (!TextUtils.isEmpty(nickname)) {
            nicknameInput.setText(nickname);
            // Puts the cursor after the filled text so the user can edit or delete from the end.
            nicknameInput.setSelection(nickname.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nickname_clear:
                // Clearing the text fires the watcher, which disables and greys out confirm.
                nicknameInput.setText("");
                break;
            case R.id.confirm:
                submitNickname();
                break;
        }
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            nickname = intent.getStringExtra("PARAM_NICKNAME");
        }
    }

    /**
     * Entry point for other screens; the nickname given here becomes the baseline for the
     * unchanged-value check.
     */
    public static void launch(Context context, String nickname) {
        Intent intent = new Intent(context, UserNicknameActivity.class);
        intent.putExtra("PARAM_NICKNAME", nickname);
        context.startActivity(intent);
    }

    private void submitNickname() {
        // Trimmed once and used by every check and by the request, so the value sent and saved
        // carries no outer spaces.
        final String input = nicknameInput.getText().toString().trim();
        // Runs before the empty check. With nickname "abc", the input " abc " trims to "abc" and
        // gets the not-changed message. If nickname is null, this check never matches.
        if (input.equals(nickname)) {
            showToast(getString(R.string.gjj_nickname_notchange));
            nicknameInput.setError(getString(R.string.gjj_nickname_notchange));
            return;
        }
        if (TextUtils.isEmpty(input)) {
            showToast("请输入昵称!");
            nicknameInput.setError("请输入昵称!");
            nicknameInput.requestFocus();
            return;
        }
        // Accepts only characters in the CJK ideograph range U+4E00 to U+9FA5 plus regex word
        // characters (letters, digits, underscore); spaces or punctuation fail.
        if (!input.matches("[\\u4e00-\\u9fa5\\w]+")) {
            showToast("昵称格式不正确!");
            nicknameInput.setError("昵称格式不正确!");
            nicknameInput.requestFocus();
            return;
        }
        // The width comes from AppUtils.getDisplayWidth, not from String.length(). Accepted widths
        // run from 4 to 20 inclusive: a width of 3 fails the first test and 21 fails the second.
        int length = AppUtils.getDisplayWidth(input);
        if (length < 4) {
            showToast("请至少输入2个汉字或4个字符!");
            nicknameInput.setError("请至少输入2个汉字或4个字符!");
            nicknameInput.requestFocus();
            return;
        }
        if (length > 20) {
            showToast("昵称长度不能大于20个字符!");
            nicknameInput.setError("昵称长度不能大于20个字符!");
            nicknameInput.requestFocus();
            return;
        }
        // When AppUtils.isLoggedIn is false, the method returns with no request and no message.
        if (AppUtils.isLoggedIn(this)) {
            FormEncodingBuilder params = new FormEncodingBuilder();
            params.add("ugccnickid", input);
            HttpClientUtils.post(this, ApiConfig.getInstance(this).getUpdateNicknameUrl(), params, new ResultCallback() {
                @Override
                public void onResult(RequestMsg msg) {
                    // On code 1 the local copy is saved before the TextEvent is posted, so bus
                    // subscribers and later reads of LOCAL_USER_NICKNAME agree. finish() runs
                    // last.
                    if (msg.getCode() == 1) {
                        showToastRes(R.string.gjj_nickname_success);
                        AppUtils.saveUserString(UserNicknameActivity.this, "LOCAL_USER_NICKNAME", input);
                        BusProvider.getInstance().post(new TextEvent(input));
                        finish();
                    } else if (msg.getCode() == -2230) {
                        if (TextUtils.isEmpty(msg.getDesc())) {
                            showToast(getString(R.string.gjj_nickname_repeat));
                        } else {
                            showToast(msg.getDesc());
                            nicknameInput.setError(msg.getDesc());
                        }
                    } else {
                        showToast(msg.getDesc());
                        nicknameInput.setError(msg.getDesc());
                    }

                }
            });
        }
    }
}
