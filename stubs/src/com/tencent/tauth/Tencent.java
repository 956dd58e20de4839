/*
 * Stand-in for the QQ SDK (not served by any registry; QQ itself is not on the device). shareToQQ records the share
 * and answers the listener as QQ's callback would, with onComplete.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.open.utils.Global;

public class Tencent {
    private static Bundle lastShare;

    public static Tencent createInstance(String appId, Context context) {
        Global.setContext(context.getApplicationContext());
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShare = params;
        // Calls onComplete before shareToQQ returns and passes back the request's own params; the
        // real SDK opens QQ and answers the listener only after QQ returns.
        listener.onComplete(params);
    }
}
