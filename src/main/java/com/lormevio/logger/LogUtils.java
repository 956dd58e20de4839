/*
 * Package-private static helpers for the logger. They cover an emptiness check that delegates to
 * TextUtils, a CharSequence content comparison, and rendering a stack trace to a string.
 */
package com.lormevio.logger;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

final class LogUtils {

    /**
     * 检查是否为空
     */
    static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 比较系列
     */
    static boolean contentEquals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        int length;
        // Lengths are compared first. Two Strings are compared with equals and any other pair char
        // by char, so a String and a StringBuilder with the same text count as equal. Null against
        // non-null returns false, and two nulls return true through the identity check above.
        if (a != null && b != null && (length = a.length()) == b.length()) {
            if (a instanceof String && b instanceof String) {
                return a.equals(b);
            } else {
                for (int i = 0; i < length; i++) {
                    if (a.charAt(i) != b.charAt(i)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 获取堆栈的输出
     */
    static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        Throwable t = tr;
        while (t != null) {
            // An UnknownHostException anywhere in the cause chain suppresses the whole trace,
            // giving the same empty result as a null input.
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
