/*
 * Holds one static debug switch, set to false.
 */
package com.lormevio.funds;

public final class DebugFlags {
    public static final Boolean debugEnabled = false;
}
