/*
 * Sink that takes one message per call, with one method for each level; AndroidLogPrinter maps
 * each method to android.util.Log.
 */
package com.lormevio.logger;

public interface LogPrinter {

    void debug(String tag, String message);

    void error(String tag, String message);

    void warn(String tag, String message);

    void info(String tag, String message);

    void verbose(String tag, String message);

    void wtf(String tag, String message);

}
