/*
 * Stand-in for the Huawei HMS push SDK (not served by any registry): the app's receiver for HMS broadcasts.
 * Actions: com.huawei.android.push.intent.REGISTRATION (extra device_token), .RECEIVE (extra msg_data, bytes),
 * .CLICK (notification opened), com.huawei.intent.action.PUSH_STATE (extra push_state).
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String action = String.valueOf(intent.getAction());
        if (action.endsWith(".REGISTRATION")) {
            onToken(context, extras.getString("device_token"), extras);
        } else if (action.endsWith(".RECEIVE")) {
            onPushMsg(context, extras.getByteArray("msg_data"), extras);
        } else if (action.endsWith(".CLICK")) {
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        } else if (action.endsWith(".PUSH_STATE")) {
            onPushState(context, extras.getBoolean("push_state"));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
