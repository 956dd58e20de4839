/*
 * Reacts to two push broadcast actions and ignores all others. For a received message, it checks
 * whether the chat screen is the top activity of the top running task. If it is not, or the check
 * fails, it builds a notification from the message extra and posts a NotifyEvent on the shared
 * bus. For the unconnected action, it restarts push setup through AppUtils.
 */
package com.lormevio.busevents;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.MessageTalkActivity;
import com.lormevio.infra.BusProvider;
import com.lormevio.push.data.MessageData;
import com.lormevio.util.AppUtils;

public class LormevioMessageReceiver extends BroadcastReceiver {
  /**
   * The "& true" leaves this equal to LormevioFund.debugEnabled; it only gates extra logging.
   */
  private static final boolean debug = LormevioFund.debugEnabled & true;

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("com.lormevio.push.ACTION_MSG_RECEVIED")) {
      Log.i("LormevioMessageReceiver", "receive msg.");
      ActivityManager am = (ActivityManager) context
          .getSystemService(Context.ACTIVITY_SERVICE);
      try {
        ComponentName cn = null;
        try {
          // If the task lookup throws (for example on an empty list), cn stays null and is treated
          // below as "chat screen not showing".
          cn = am.getRunningTasks(1).get(0).topActivity;
        } catch (Exception e) {
          Log.e("LormevioMessageReceiver", e.toString());
        }
        if (debug && cn != null) {
          Log.i("LormevioMessageReceiver", "class name:" + cn.getClassName());
          Log.d("LormevioMessageReceiver", "short class name:" + cn.getShortClassName());
        }
        MessageData data = (MessageData) intent
            .getSerializableExtra("PARAMS_SENDSTR");
        // This is a substring match, so it also matches any top activity whose class name contains
        // the chat activity's full name.
        if (cn == null || !cn.getClassName().contains(MessageTalkActivity.class.getName())) {
          // A missing message or empty content means no notification and no NotifyEvent.
          if (data != null && !TextUtils.isEmpty(data.getContent())) {
            Notification n = AppUtils
                .buildNotification(
                    context,
                    PendingIntent.getActivity(context, 0, new Intent(context,
                        MessageTalkActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT), "客服消息", data.getContent());
            // Type 9 always reuses notification id 9, so a new one replaces the last. Other types
            // use the timestamp cut to its low 32 bits as the id, so messages with different
            // timestamps usually stay as separate notifications.
            if (data.getType() == 9) {
              ((NotificationManager) context
                  .getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                  9, n);
            } else {
              ((NotificationManager) context
                  .getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                  (int) data.getTimemillis(), n);
            }
            // Posted only after a notification was actually shown, with the value fixed at 1.
            BusProvider.getInstance().post(new NotifyEvent(1));
          }
        }
      } catch (SecurityException e) {
        Log.e("LormevioMessageReceiver", e.toString());
      } catch (Exception e) {
        Log.e("LormevioMessageReceiver", e.toString());
      }
    } else if (intent.getAction().equals("com.lormevio.push.ACTION_MSG_UNCONNECTED")) {
      if (debug) {
        Log.i("LormevioMessageReceiver", "not connected.");
      }
      // Re-runs push initialisation with an empty string argument when the push channel reports it
      // is not connected.
      AppUtils.sendPushInit(context, "");
    }
  }
}
