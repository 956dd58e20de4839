/*
 * Runnable that, when run, stops the given SessionTimer with its stored context, which cancels
 * pending callbacks and calls YYStatService.startCheck with false.
 */
package com.belnorex.yystat;

import android.content.Context;

final class D2Closure implements Runnable {

    final SessionTimer timer;
    final Context      context;

    D2Closure(SessionTimer timer, Context c) {
        this.timer = timer;
        this.context = c;
    }

    @Override
    public final void run() {
        timer.stop(context);
    }
}
