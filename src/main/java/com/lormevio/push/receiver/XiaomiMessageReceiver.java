/*
 * Handles MiPush callbacks. Pass-through messages are parsed from JSON into a PushRecord and
 * routed to handlePushRecord, which inserts and shows each new record once. Command and register
 * results cache the latest registration id, alias, account, topic and accept-time window in
 * instance fields. A successful register result in either onCommandResult or
 * onReceiveRegisterResult also saves the registration id through PushChannelChecker.setXiaomiKey.
 * Notification arrival and click callbacks only log and update the cached topic or alias; they
 * never store records. Most verbose logging is gated by the debug constant.
 */
package com.lormevio.push.receiver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.util.PushChannelChecker;
import com.lormevio.push.data.PushRecord;
import com.lormevio.push.db.PushDbControl;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiMessageReceiver extends PushMessageReceiver {
    // 消息接收部分
    private static final boolean debug = LormevioPushManager.enabled & true;
    /**
     * These fields hold per-instance values set by the callbacks below, starting as -1 or null on
     * a fresh instance.
     */
    private long lastMessageId = -1;
    private String regId;
    private String alias;
    private String topic;
    private String account;
    private String acceptTimeStart;
    private String acceptTimeEnd;


    // 用来接收透传消息
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v("XiaomiMessageReceiver","onReceivePassThroughMessage is called. " +
                message.toString());
        Log.i("XiaomiMessageReceiver","CONTNET:" + message.getContent());
        // The topic takes precedence: the alias is recorded only when the message carries no
        // topic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
        try {
            PushRecord record = new PushRecord();
            // Only JSONException is caught here, so other runtime exceptions from parsing or
            // handling are not handled in this method.
            JSONObject object = new JSONObject(message.getContent());
            record.fromJson(object);
            handlePushRecord(context,record);
        } catch (JSONException e) {
            Log.e("XiaomiMessageReceiver",e.toString());
        }
    }

    // 用来接收消息栏点击的消息
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v("XiaomiMessageReceiver","onNotificationMessageClicked is called. " +
                message.toString());
        Log.i("XiaomiMessageReceiver",message.getContent());
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
    }

    // 用来接收通知栏消息
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if(debug){
            Log.v("XiaomiMessageReceiver","onNotificationMessageArrived is called. " +
                    message.toString());
            Log.i("XiaomiMessageReceiver",message.getContent());
        }
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
    }

    // 用来接收客户端向服务器发送命令后的响应结果。
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        if(debug){
            Log.v("XiaomiMessageReceiver","onCommandResult is called. " + message.toString());
        }
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are read by position with size checks, so a null or short list yields null;
        // for example, a one-element list gives cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // A result code of 0 marks success; a failed command leaves the cached fields
            // unchanged.
            if (message.getResultCode() == 0) {
                regId = cmdArg1;
                PushChannelChecker.setXiaomiKey(context,regId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                alias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            // The unset commands also store their argument, so alias or account ends up holding
            // the value that was just removed.
            if (message.getResultCode() == 0) {
                alias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0) {
                account = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0) {
                account = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                topic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                // accept-time carries two arguments, the start and the end of the window, which
                // are stored as the strings passed back.
                acceptTimeStart = cmdArg1;
                acceptTimeEnd = cmdArg2;
            }
        } else {
            message.getReason();
        }
        if(debug){
            Log.v("XiaomiMessageReceiver","regid. "+regId);
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        if(debug){
            Log.v("XiaomiMessageReceiver","onReceiveRegisterResult is called. " + message.toString());
        }

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Repeats the register branch of onCommandResult, so the key is saved whichever callback
        // delivers the result.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                regId = cmdArg1;
                PushChannelChecker.setXiaomiKey(context,regId);
            }
        } else {
            message.getReason();
        }
        if(debug){
            Log.v("XiaomiMessageReceiver","mRegId:"+regId);
        }
    }


    public void showNotification(Context context, PushRecord record) {
        if(debug){
            Log.e("XiaomiMessageReceiver","showNotification: 执行了");
            Log.i("XiaomiMessageReceiver","showNotification");
        }

        PushChannelChecker.showNotification(context,record);
    }

    public void handlePushRecord(Context context, PushRecord record) {
        if(debug){
            Log.d("XiaomiMessageReceiver", "on push msg received.");
            Log.v("XiaomiMessageReceiver","record:"+record.toString());
        }

        PushDbControl control = PushDbControl.getInstance(context);
        if(debug){
            Log.e("XiaomiMessageReceiver","control: "+control.toString());
            Log.e("XiaomiMessageReceiver","record.getPushid(): "+record.getPushid());
        }

        // A push id of 0 is only logged. Any other id is inserted and shown unless hasRecord finds
        // it already stored.
        if(record.getPushid() == 0){
            Log.e("XiaomiMessageReceiver","onMsgReceived: "+!control.hasRecord(record));
        }else{
            if(!control.hasRecord(record)){
                control.insertRecord(record);
                showNotification(context,record);
            }
        }
    }
}
