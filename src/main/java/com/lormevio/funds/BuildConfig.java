package com.lormevio.funds;

/**
 * 手写的构建配置（原由构建工具生成）
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    //是否是长包
    public static final boolean DEBUG_ENABLED = DebugFlags.debugEnabled;
}
