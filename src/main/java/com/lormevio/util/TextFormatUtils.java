/*
 * Removes every whitespace character from a string and returns an empty string for null.
 */
package com.lormevio.util;

public class TextFormatUtils {

    /**
     * 去掉文字中的空白（如换行），用作统计事件名
     */
    public static String format(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\s", "");
    }
}
