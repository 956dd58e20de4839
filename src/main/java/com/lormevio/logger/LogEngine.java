/*
 * Logging backend that Logger forwards its static calls to; init returns the LogConfig for the
 * given tag.
 */
package com.lormevio.logger;

public interface LogEngine {

    LogConfig init(String tag);

    void log(int priority, String tag, String message, Throwable throwable);

    void printObject(Object object);

    void printFormat(String message, Object... args);
}
