/*
 * Turns the broadcast action "new_msg_received_action" into a NotifyEvent(1) posted on the shared
 * bus; any other action is ignored.
 */
package com.lormevio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormevio.busevents.NotifyEvent;
import com.lormevio.infra.BusProvider;

/**
 * 首页接收客服新消息的本地广播，显示消息红点
 */
public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first, so a null action simply fails the test.
        if ("new_msg_received_action".equals(intent.getAction())) {
            BusProvider.getInstance().post(new NotifyEvent(1));
        }
    }
}
