/*
 * Runs a message chat screen: it loads the signed-in user's stored messages from the local message
 * database into a RecyclerView, then keeps that list current from push-service broadcasts. Sending
 * a message broadcasts it as JSON to the app's own push components, appends it to the list and
 * stores it locally. An emoji popup anchored to the root layout inserts emoji at the input's
 * cursor and is dismissed by touches on the input or by the keyboard closing. The inner adapter
 * picks one of three row layouts from each message's view type. The broadcast receiver is
 * registered in onCreate and unregistered in onDestroy, so these two calls must stay paired.
 */
package com.lormevio.funds;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormevio.busevents.NotifyEvent;
import com.lormevio.emoji.Emojicon;
import com.lormevio.emoji.EmojiconEditText;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.emoji.EmojiconsPopup;
import com.lormevio.emoji.EmojiGridPage;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.push.data.MessageData;
import com.lormevio.push.db.MessageDbControl;
import com.lormevio.service.CyPushService;
import com.lormevio.util.AppUtils;
import com.lormevio.util.JsonUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MessageTalkActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "MessageTalkActivity";
    /**
     * Copies the app-wide debug flag and gates the verbose logging in the receiver, onDestroy and
     * binding of server rows.
     */
    private static final boolean debug = LormevioFund.debugEnabled;
    /**
     * Filled by parseIntent from the extra that start() writes under CITY_CODE; a missing extra
     * leaves it null.
     */
    private String cityCode;
    private String locName;

    private EmojiconEditText inputText;
    private TextView sendButton;
    private RecyclerView recyclerView;
    private ImageView imageButton;
    private ImageView emojiButton;
    /**
     * Created only near the end of onCreate, after the input's touch listener is set; that
     * listener can use it safely because touches arrive after onCreate returns.
     */
    private EmojiconsPopup emojiPopup;
    private ViewGroup rootView;
    /**
     * Shared database access used both to read the history in onCreate and to store each message
     * sent in sendMessage.
     */
    private MessageDbControl pushManager;

    /**
     * Used in onBindViewHolder to format the timestamp shown on time rows.
     */
    private DateFormat dateFormat = new DateFormat();
    private MessageAdapter messageAdapter;

    @Override
    protected void parseIntent(Intent intent){
        locName = intent.getStringExtra("GJJ_LOC_NAME");
        cityCode = intent.getStringExtra("CITY_CODE");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_talk);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.gjj_messagetalk));

        setSupportActionBar(toolbar);

        inputText = (EmojiconEditText) findViewById(R.id.input);
        sendButton = (TextView) findViewById(R.id.send);
        sendButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recylerview);

        imageButton = (ImageView) findViewById(R.id.msg_img);
        emojiButton = (ImageView) findViewById(R.id.msg_emoji);
        emojiButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages, which sit at the end of the list, in
        // view at the bottom.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        AppUtils.sendPushInit(this, "");
        //显示历史消息
        pushManager = MessageDbControl.getInstance(this);

        // History is keyed by mobile number. If the first preference is empty, a second key is
        // tried with an empty default, so an unknown user queries with an empty string.
        String mobile = AppUtils.getUserString(this, "LOCAL_USER_MOBILENO_KEY");
        if(TextUtils.isEmpty(mobile)){
            mobile = AppUtils.getUserString(this, "LOCAL_USER_INFO_MOBILENO_KEY", "");
        }
        List<MessageData> msglist = pushManager.queryMessages(mobile);
        messageAdapter = new  MessageAdapter(msglist);
        recyclerView.setAdapter(messageAdapter);

        // Both actions go to one receiver. Only senders holding CyPushService.MESSAGE_PERMISSION
        // can deliver to it.
        IntentFilter filter = new IntentFilter("com.lormevio.push.ACTION_MSG_RECEVIED");
        filter.addAction("com.lormevio.push.ACTION_MSG_UNCONNECTED");
        registerReceiver(messageReceiver, filter, CyPushService.MESSAGE_PERMISSION, null);
        // The talk-page broadcast is sent only when a mobile number is known; setPackage keeps it
        // inside this app.
        if(!TextUtils.isEmpty(mobile)){
            Intent intent = new Intent("com.lormevio.push.ACTION_MSG_ONTALKPAGE");
            intent.setPackage(getPackageName());
            this.sendBroadcast(intent);
        }

        NotificationManager manager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        // Clears this app's notifications, since the messages they announced are now on screen.
        manager.cancelAll();//消除所有通知的显示
        BusProvider.getInstance().post(new NotifyEvent(2));

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        inputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false below lets the EditText still process the touch, so placing the
                // cursor and showing the keyboard work as usual while the emoji popup is closed.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Log.d(TAG, "down");
                }
                if(emojiPopup.isShowing()){
                    emojiPopup.dismiss();
                }
                return false;
            }
        });

        // At start the image button is hidden and the send button is shown.
        imageButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);

        rootView = (ViewGroup) findViewById(R.id.rootview);
        emojiPopup = new EmojiconsPopup(rootView, this);
        emojiPopup.registerKeyboardListener();

        emojiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        //Set on soft keyboard open/close listener
        emojiPopup.setKeyboardListener(new EmojiconsPopup.KeyboardListener() {
            @Override
            public void onKeyboardOpened(int keyBoardHeight) {
            }

            @Override
            public void onKeyboardClosed() {

                // Closing the keyboard also closes the emoji popup, so the panel does not stay
                // open on its own.
                if (emojiPopup.isShowing())
                    emojiPopup.dismiss();
            }
        });

        emojiPopup.setEmojiListener(new EmojiGridPage.EmojiClickListener() {
            @Override
            public void onEmojiClick(Emojicon emojicon) {
                if (inputText == null || emojicon == null) {
                    return;
                }

                // The emoji replaces the current selection. min and max cover a selection made
                // backwards; for example, start 5 and end 2 replace characters 2 to 5. A negative
                // start means there is no cursor, so the emoji is appended instead.
                int start = inputText.getSelectionStart();
                int end = inputText.getSelectionEnd();
                if (start < 0) {
                    inputText.append(emojicon.getEmoji());
                } else {
                    inputText.getText().replace(Math.min(start, end),
                            Math.max(start, end),
                            emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The focus request is posted on the view and delayed by 200 ms rather than run directly
        // inside onResume.
        inputText.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputText.requestFocus();
            }
        }, 200L);
    }

    /*
     * 接收额外的信息
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Incoming messages arrive as a Serializable MessageData under PARAMS_SENDSTR. Any
            // failure while reading or adding it is logged, and that message is skipped without
            // affecting the rest of the list.
            if (intent.getAction().equals("com.lormevio.push.ACTION_MSG_RECEVIED")) {
                if (debug) Log.i("MessageTalkActivity", "on receive url.");
                try {
                    MessageData messageData = (MessageData) intent.getSerializableExtra(
                            "PARAMS_SENDSTR");
                    messageAdapter.addMessage(messageData);
                } catch (Exception e) {
                    Log.e("MessageTalkActivity",""+e.toString());
                }
            } else if ("com.lormevio.push.ACTION_MSG_UNCONNECTED"
                    .equals(intent.getAction())) {
                if(debug)Log.d("MessageTalkActivity","not connected.");
                // The not-connected action only shows a toast. The list and the database are left
                // unchanged.
                showToast(getString(R.string.gjj_msg_notconneted));
            }
        }
    };

    /**
     * Guards the removal of keyboardListener in onDestroy; the listener is removed only while this
     * is true.
     */
    private boolean layoutListenerAttached = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate. Without it the destroyed activity would
        // still receive push broadcasts.
        unregisterReceiver(messageReceiver);
        if(layoutListenerAttached) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }
        if(debug) Log.d("MessageTalkActivity","onDestroy");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send:
                sendMessage();
                break;
            case R.id.msg_emoji:
                toggleEmojiPanel();
                break;
            default:
                break;
        }
    }

    private void sendMessage(){
        // Nothing happens unless checkNetwork passes. The input is trimmed first, so "  hi  " is
        // sent as "hi" and input made only of spaces gets the empty-message toast. Text longer
        // than 500 characters after trimming is refused with a toast and left in the input.
        if (checkNetwork()){
            String userid = AppUtils.getUserString(this, "LOCAL_USER_MOBILENO_KEY");
            String content = inputText.getText().toString().trim();
            if (TextUtils.isEmpty(content)){
                showToast(getString(R.string.gjj_msg_null));
            }else if (content.length()>500 ){
                showToast("最多输入500个字!");
            } else {
                MessageData messageData = new MessageData();
                String nickName = AppUtils.getUserString(this, "LOCAL_USER_NICKNAME", "");
                // Uses the mobile number as the display name when no nickname is stored.
                messageData.setNickname(TextUtils.isEmpty(nickName) ? userid : nickName);
                messageData.setContent(content);
                messageData.setType(8);
                messageData.setSource(1);
                // View type 2 makes the adapter draw this message with the user-message layout.
                messageData.setViewType(2);
                messageData.setAppUserId(userid);
                // The outgoing broadcast carries a JSON string, while incoming broadcasts carry a
                // Serializable object under the same extra key.
                String sendmsg = JsonUtils.toJson(messageData);
                Intent intent = new Intent("com.lormevio.push.ACTION_MSG_SEND");
                intent.putExtra("PARAMS_SENDSTR", sendmsg);
                intent.setPackage(getPackageName());
                this.sendBroadcast(intent);
                // The message is shown and stored right after the broadcast, without waiting for
                // any reply. The input is cleared last because its content was read earlier.
                messageAdapter.addMessage(messageData);
                pushManager.insertRecord(messageData);
                inputText.setText("");
            }
        }
    }

    //全局布局监听，根据可见区域判断键盘是否弹出
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver
            .OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // getIdentifier returns 0 when the system has no such dimension, and the height then
            // stays 0.
            int resourceId = getResources().getIdentifier("navigation_bar_height",
                    "dimen",
                    "android");
            int navigationBarHeight = 0;
            if (resourceId > 0) {
                navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen",
                    "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            // compare the root view height with the visible display frame
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Root height minus bars minus visible frame leaves roughly the keyboard's height. For
            // example, a root of 1920 px with a 96 px navigation bar, a 72 px status bar and 1752
            // px visible gives 0, so the buttons hide. If an 800 px keyboard cuts the visible
            // frame to 952 px, the difference is 800 and both buttons show.
            int heightDiff = rootView.getRootView()
                    .getHeight() - (navigationBarHeight + statusBarHeight + rect.height());
            if (heightDiff <= 0) {
                Log.d("MessageTalkActivity", "onHideKeyboard");
                emojiButton.setVisibility(View.GONE);
                imageButton.setVisibility(View.GONE);
            } else {
                Log.d("MessageTalkActivity", "onShowKeyboard");
                emojiButton.setVisibility(View.VISIBLE);//让按钮显示
                imageButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Packs the extras that parseIntent reads back and starts the screen from any Context.
     */
    public static void start(Context context,String cityCode,String locName){
        Intent intent = new Intent(context,MessageTalkActivity.class);
        intent.putExtra("CITY_CODE",cityCode);
        intent.putExtra("GJJ_LOC_NAME",locName);
        context.startActivity(intent);
    }

    private class MessageAdapter extends RecyclerView.Adapter{
        /**
         * The adapter keeps its own list, filled from the history. A null history gives an empty
         * list.
         */
        private List<MessageData> messages = new ArrayList<>();
        public MessageAdapter(List<MessageData> msgdata){
            if(msgdata != null) {
                messages.addAll(msgdata);
            }
        }

        /**
         * Refreshes every row, then scrolls to index getItemCount()-1, which is the message just
         * added.
         */
        public void addMessage(MessageData message){
            messages.add(message);
            notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(getItemCount()-1);
        }

        @Override
        public int getItemViewType(int position) {
            // Each message selects its row: 0 is a time row, 1 a server message, 2 a user message.
            return messages.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType){
                case 0:
                    viewHolder = new TimeViewHolder(getLayoutInflater().inflate(R.layout
                            .msg_view_time,null));
                    break;
                case 1:
                    viewHolder = new ServerMessageViewHolder(getLayoutInflater().inflate(R.layout.msg_type_server,
                            null));
                    break;
                case 2:
                    viewHolder = new UserMessageViewHolder(getLayoutInflater().inflate(R.layout
                            .msg_view_user, null));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TimeViewHolder) {
                ((TimeViewHolder) holder).timeText.setText(dateFormat.format(getString(R.string
                        .time_msg_format), messages.get(position).getTimemillis() * 1000L).toString());
            } else if (holder instanceof ServerMessageViewHolder) {
                ((ServerMessageViewHolder) holder).contentText.setText(messages.get(position)
                        .getContent());
                if(debug) Log.i("MessageTalkActivity","text:"+messages.get(position).getContent());
            } else if (holder instanceof UserMessageViewHolder) {
                ((UserMessageViewHolder) holder).contentText.setText(messages.get(position)
                        .getContent());
                // The avatar is looked up again at each bind, and every user row shows the same
                // signed-in user's photo. A stored path is first joined with the base URL.
                String imageUrl = AppUtils.getUserString(MessageTalkActivity.this,
                        "LOCAL_USER_INFO_PHOTO_KEY", "");
                if (!TextUtils.isEmpty(imageUrl)) {
                    ((UserMessageViewHolder) holder).avatarView.setImageURI(Uri.parse(AppUtils
                            .withBaseUrl(imageUrl)));
                } else {
                    String defaultImage = AppUtils.getUserString(MessageTalkActivity.this,
                            "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
                    int resId = getResources().getIdentifier(defaultImage,"drawable",
                            getPackageName());
                    ((UserMessageViewHolder) holder).avatarView.setImageURI(Uri.parse("res://" +
                            getPackageName()+"/"+resId));
                }
            }
            else{
                // Reached only by a holder that matches none of the three row classes.
                Log.e("MessageTalkActivity","error holder type.");
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        /**
         * Holds the date label of a time row, looked up once when the holder is created.
         */
        private class TimeViewHolder extends RecyclerView.ViewHolder{
            TextView timeText;

            public TimeViewHolder(View itemView) {
                super(itemView);
                timeText = ((TextView) itemView.findViewById(R.id.msg_time));
            }
        }
        private class ServerMessageViewHolder extends RecyclerView.ViewHolder{
            private EmojiconTextView contentText;

            public ServerMessageViewHolder(View itemView) {
                super(itemView);
                contentText = (EmojiconTextView) itemView.findViewById(R.id.msg_server);
            }
        }
        /**
         * Holds a user row's text view and its Fresco avatar view, so binding skips repeated
         * findViewById calls.
         */
        private class UserMessageViewHolder extends RecyclerView.ViewHolder{
            private EmojiconTextView contentText;
            private SimpleDraweeView avatarView;

            public UserMessageViewHolder(View itemView) {
                super(itemView);
                contentText = ((EmojiconTextView) itemView.findViewById(R.id.msg_user));
               avatarView  = (SimpleDraweeView)itemView.findViewById(R.id.msg_user_img);
            }
        }
    }
    private void toggleEmojiPanel() {
        // When the keyboard is already open, the popup can show at once. Otherwise the input is
        // focused, showWhenReady defers the popup until the keyboard opens, and the keyboard is
        // then requested. A second tap while the popup is showing dismisses it.
        if (!emojiPopup.isShowing()) {
            if (emojiPopup.isKeyboardOpen()) {
                emojiPopup.show();

            } else {
                inputText.setFocusableInTouchMode(true);
                inputText.requestFocus();
                emojiPopup.showWhenReady();
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            emojiPopup.dismiss();
        }
    }

}
