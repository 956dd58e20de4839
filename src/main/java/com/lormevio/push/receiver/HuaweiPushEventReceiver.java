/*
 * Receives HMS push callbacks. onToken saves the device token through PushChannelChecker.
 * onPushMsg decodes a UTF-8 JSON pass-through payload into a PushRecord and passes it to
 * handlePushRecord, which stores the record and shows it once per push id. onEvent cancels the
 * notification that the user opened or tapped a button on. Repeats are suppressed because
 * PushDbControl.hasRecord is checked before insertRecord, and each record is inserted before its
 * notification is shown.
 */
package com.lormevio.push.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lormevio.push.util.PushChannelChecker;
import com.lormevio.push.data.PushRecord;
import com.lormevio.push.db.PushDbControl;
import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONObject;

public class HuaweiPushEventReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Log.e("HuaweiPushEventReceiver", "onToken: "+token);
        // The belongId extra is used only to build the log message below; only the token is saved.
        String belongId = extras.getString("belongId");
        String content = "get token and belongId successful, token = " + token + ",belongId = " + belongId;
        PushChannelChecker.setHuaweiKey(context,token);
        Log.d("HuaweiPushEventReceiver","contenet:" + content);
    }
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
        //CP可以自己解析消息内容，然后做相应的处理
        Log.d("HuaweiPushEventReceiver", "Receive a Push pass-by message： "+new String(msg,"UTF-8"));
            String string=new String(msg,"UTF-8");
            PushRecord record = new PushRecord();
            JSONObject object = null;
            // Malformed JSON or an unsupported charset throws into the catch below, so no record
            // is handled for that message.
            object = new JSONObject(string);
            record.fromJson(object);
            handlePushRecord(context,record);
        } catch (Exception e) {
            Log.e("HuaweiPushEventReceiver", e.toString());
        }
        // Returns false whether parsing and handling succeeded or failed.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing pushNotifyId defaults to 0, which is treated as no notification to cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = extras.getString("pushMsg");
            Log.d("HuaweiPushEventReceiver","receive extented notification message: " + content);
        }
        // The superclass handler still runs for every event type, after any local cancel.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            Log.d("HuaweiPushEventReceiver", "The current push status： "+(pushState? "Connected" : "Disconnected"));
        } catch (Exception e) {
            Log.e("HuaweiPushEventReceiver", e.toString());
        }
    }

    public void showNotification(Context context, PushRecord record) {
        Log.i("HuaweiPushEventReceiver","showNotification");
        PushChannelChecker.showNotification(context,record);
    }

    public void handlePushRecord(Context context, PushRecord record) {
        Log.d("HuaweiPushEventReceiver", "on push msg received.");
        Log.v("HuaweiPushEventReceiver","record:"+record.toString());
        PushDbControl control = PushDbControl.getInstance(context);
        if(control != null){
            // A push id of 0 is only logged. For any other id, hasRecord makes a repeat delivery
            // of the same record a no-op, and the notification is shown only after the insert.
            if(record.getPushid() == 0){
                Log.e("HuaweiPushEventReceiver","push id is null");
            }else{
                if(!control.hasRecord(record)){
                    control.insertRecord(record);
                    showNotification(context,record);
                }
            }
        }
    }
}
