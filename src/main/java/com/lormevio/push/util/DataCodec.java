/*
 * Returns its input with the characters in reverse order, so "abc" becomes "cba".
 */
package com.lormevio.push.util;

/**
 * 配置内容的第二步解码（第一步为 ByteCodec 的 Base64）：把字符串倒序还原
 */
public class DataCodec {

    public static String decode(String data) {
        return new StringBuilder(data).reverse().toString();
    }
}
