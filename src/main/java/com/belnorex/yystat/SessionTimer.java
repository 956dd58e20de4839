/*
 * Holds a main-thread Handler; stop removes every pending callback and message, resets
 * pendingCount, then calls YYStatService.startCheck with false.
 */
package com.belnorex.yystat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

final class SessionTimer {

    Handler handler = new Handler(Looper.getMainLooper());
    int     pendingCount = 0;

    final void cancelAll() {
        handler.removeCallbacksAndMessages(null);
        pendingCount = 0;
    }

    final void stop(Context context) {
        cancelAll();
        YYStatService.startCheck(context, false);
    }
}
