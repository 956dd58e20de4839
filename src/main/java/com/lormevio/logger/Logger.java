package com.lormevio.logger;

/**
 * 打印类
 */
public final class Logger {
    /**
     * Starts with a ready engine, so logging works even before init is called.
     */
    private static LogEngine engine = new DefaultLogEngine();

    private Logger() {
    }

    /**
     * Logger 初始化
     *
     * @param tag 初始化使用的标签
     */
    public static LogConfig init(String tag) {
        // Replaces the engine. Any settings from an earlier init are discarded.
        engine = new DefaultLogEngine();
        return engine.init(tag);
    }

    /**
     * 输出日志
     *
     * @param priority 输出的优先级
     * @param tag      用于输出的标签
     * @param message  输出的内容
     */
    public static void log(int priority,
                           String tag,
                           String message) {
        //noinspection ConstantConditions
        log(priority, tag, message, null);
    }

    /**
     * 输出日志
     *
     * @param priority 输出的优先级，debug verbose ...
     * @param tag      用于输出的标签
     * @param message  输出的内容
     * @param throwable  异常信息
     */
    public static void log(int priority,
                           String tag,
                           String message,
                           Throwable throwable) {
        // throwable may be null, because the three-argument overload passes null.
        engine.log(priority, tag, message, throwable);
    }

    /**
     * 输出对象
     *
     * @param object 要输出的对象
     */
    public static void printObject(Object object) {
        engine.printObject(object);
    }

    /**
     * 格式化输出
     */
    public static void printFormat(String tag,
                                   Object... args) {
        // The first argument, named tag, is passed where LogEngine expects the format message.
        engine.printFormat(tag, args);
    }
}
