/*
 * Holds logger settings through setters that return this, so calls can be chained. The settings
 * are a method count clamped at 0, a thread-info flag, an enabled flag, and an offset that stays 0
 * because it has no setter. getPrinter creates an AndroidLogPrinter on its first call and returns
 * that same instance afterwards.
 */
package com.lormevio.logger;

public final class LogConfig {

    private int methodCount = 2;
    private boolean showThreadInfo = true;
    private boolean logEnabled = true;
    private int methodOffset = 0;

    private LogPrinter printer;

    public LogConfig() {
    }

    public LogConfig setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    public LogConfig disableThreadInfo() {
        showThreadInfo = false;
        return this;
    }

    /**
     * Negative counts are clamped; for example, -3 stores 0.
     */
    public LogConfig setMethodCount(int MethodCount) {
        if (MethodCount < 0) {
            MethodCount = 0;
        }

        this.methodCount = MethodCount;
        return this;
    }

    public int getMethodCount() {
        return methodCount;
    }

    public boolean isShowThreadInfo() {
        return showThreadInfo;
    }

    public boolean isLogEnabled() {return logEnabled;}

    public int getMethodOffset() {
        return methodOffset;
    }

    public LogPrinter getPrinter() {
        if (printer == null) {
            printer = new AndroidLogPrinter();
        }
        return printer;
    }

}
