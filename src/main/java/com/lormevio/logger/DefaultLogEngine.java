/*
 * Formats and routes log calls for the logger package. log builds one message from the optional
 * thread name, caller stack frames, the text and any stack trace, then sends it to the LogConfig's
 * printer by priority. printObject and printFormat turn their input into text and log it at DEBUG.
 * init sets the fallback tag and returns the shared config that controls all of this.
 */
package com.lormevio.logger;

import android.util.Log;

import java.util.Arrays;

/**
 * 默认的日志实现：按 LogConfig 输出线程信息、调用位置和异常堆栈
 */
class DefaultLogEngine implements LogEngine {

    private String tag = "Logger";
    private final LogConfig config = new LogConfig();

    @Override
    public LogConfig init(String tag) {
        this.tag = tag;
        return config;
    }

    @Override
    public void log(int priority, String tag, String message, Throwable throwable) {
        // With logging disabled nothing is built, so the stack walk costs nothing.
        if (!config.isLogEnabled()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (config.isShowThreadInfo()) {
            sb.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        appendCaller(sb);
        sb.append(LogUtils.isEmpty(message) ? "Empty/NULL log message" : message);
        if (throwable != null) {
            sb.append(" : ").append(LogUtils.getStackTraceString(throwable));
        }
        // An empty per-call tag falls back to the tag given to init, or to "Logger" before init is
        // called.
        print(priority, LogUtils.isEmpty(tag) ? this.tag : tag, sb.toString());
    }

    @Override
    public void printObject(Object object) {
        String text;
        if (object instanceof Object[]) {
            text = Arrays.deepToString((Object[]) object);
        } else {
            text = String.valueOf(object);
        }
        log(Log.DEBUG, null, text, null);
    }

    @Override
    public void printFormat(String message, Object... args) {
        // With no arguments the message is logged as is, so a literal % in it is not treated as a
        // format specifier.
        log(Log.DEBUG, null, args == null || args.length == 0 ? message : String.format(message, args), null);
    }

    /**
     * Frames from the logger package, from java.lang.Thread (getStackTrace itself) and from
     * dalvik. internals are skipped. Other frames are counted up to methodCount, and only those
     * counted at or after methodOffset are printed; for example, a count of 3 with an offset of 1
     * prints the second and third caller frames.
     */
    private void appendCaller(StringBuilder sb) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int count = 0;
        for (int i = 0; i < trace.length && count < config.getMethodCount(); i++) {
            String cls = trace[i].getClassName();
            if (cls.startsWith(Logger.class.getPackage().getName()) || cls.startsWith("java.lang.Thread")
                    || cls.startsWith("dalvik.")) {
                continue;
            }
            if (count++ >= config.getMethodOffset()) {
                sb.append(trace[i].toString()).append('\n');
            }
        }
    }

    private void print(int priority, String tag, String chunk) {
        LogPrinter printer = config.getPrinter();
        switch (priority) {
            case Log.ERROR:
                printer.error(tag, chunk);
                break;
            case Log.WARN:
                printer.warn(tag, chunk);
                break;
            case Log.INFO:
                printer.info(tag, chunk);
                break;
            case Log.VERBOSE:
                printer.verbose(tag, chunk);
                break;
            case Log.ASSERT:
                printer.wtf(tag, chunk);
                break;
            // Any priority not listed above, including DEBUG, goes to debug.
            default:
                printer.debug(tag, chunk);
                break;
        }
    }
}
