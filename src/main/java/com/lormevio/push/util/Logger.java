/*
 * A tagged wrapper over android.util.Log whose debug flag is fixed at construction; warn ignores
 * the flag.
 */
package com.lormevio.push.util;

import android.util.Log;

/**
 * 带开关与标签的日志；debug、info 只在打开时输出
 */
public class Logger {
    private final boolean debug;
    private final String tag;

    public Logger(boolean debug, String tag) {
        this.debug = debug;
        this.tag = tag;
    }

    public void debug(String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public void info(String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public void warn(String msg) {
        Log.w(tag, msg);
    }
}
