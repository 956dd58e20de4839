/*
 * Stand-in for the Xiaomi push SDK (not served by any registry; Xiaomi's push cloud is not rebuilt): registerPush
 * answers the app's PushMessageReceiver with a successful register command carrying a new registration id.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        ArrayList<String> args = new ArrayList<>();
        args.add(UUID.randomUUID().toString().replace("-", ""));
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("type", "command").putExtra("command", COMMAND_REGISTER)
                .putStringArrayListExtra("arguments", args).putExtra("resultCode", 0L));
    }
}
