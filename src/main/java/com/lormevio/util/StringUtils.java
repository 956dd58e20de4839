/*
 * String checks and text highlighting helpers. isBlank is the base test; isAnyBlank and
 * isNoneBlank apply it over varargs, and isNumeric uses it before its regex. The highlight methods
 * copy content into a SpannableStringBuilder. They then attach a foreground colour span and an
 * absolute text size span to each regex match or to a given range. The colour and size arguments
 * are Android colour and dimension resource IDs, and -1 skips either span.
 */
package com.lormevio.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能作用：字符串格式处理类
 */
public class StringUtils {

    /**
     * 判断字符串是否为空
     */
    public static boolean isBlank(String str) {
        // Strings of only whitespace or control characters count as blank, because trim removes
        // every character up to ' '.
        return str == null || str.trim().isEmpty();
    }

    /**
     * 判断是否有字符串为空（数组为空时也返回true）
     */
    public static boolean isAnyBlank(String... strs) {
        // Starts true so that each early return reports blank; it becomes false only after every
        // element passes. A null or empty array therefore returns true.
        boolean blank = true;
        do {
            if (strs == null || strs.length < 1) {
                return blank;
            }

            for (String e : strs) {
                if (isBlank(e)) {
                    return blank;
                }
            }

            blank = false;
        } while (false);
        return blank;

    }

    /**
     * 判断所有字符串是否都不为空
     */
    public static boolean isNoneBlank(String... strs) {
        // With no arguments this returns false, since isAnyBlank treats an empty array as blank.
        return !isAnyBlank(strs);
    }

    /**
     * 判断字符串数组是否为空
     */
    public static boolean isEmptyArray(String[] arr) {
        return arr == null || arr.length == 0;
    }

    public static SpannableStringBuilder highlightByRegex(Context mContext,
                                                          String content,
                                                          String regex,
                                                          int color,
                                                          int absoluteSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);

        // Every non-overlapping match found in turn gets its own pair of spans.
        Pattern pattern = Pattern.compile(regex);   //正则表达式
        Matcher m = pattern.matcher(content);

        while (m.find()) {

            int start = m.start();
            int end = m.end();
            // color is a resource ID resolved through ContextCompat.getColor, not a raw ARGB
            // value.
            if (color != -1) {
                //set color
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, color)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (absoluteSize != -1) {
                //set text size
                builder.setSpan(new AbsoluteSizeSpan((int) mContext.getResources().getDimension(absoluteSize)),
                        start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

        }

        return builder;
    }

    /**
     * start and end index into content with end exclusive, and must lie within its length for
     * setSpan to accept them.
     */
    public static SpannableStringBuilder highlightRange(Context mContext,
                                                        String content,
                                                        int start,
														int end,
                                                        int color,
                                                        int absoluteSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);

        if (color != -1) {
            //set color
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, color)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (absoluteSize != -1) {
            //set text size
            builder.setSpan(new AbsoluteSizeSpan((int) mContext.getResources().getDimension(absoluteSize)),
                    start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return builder;
    }

    public static SpannableStringBuilder highlightByRegexes(Context mContext, String content,
                                                            String[] regexes, int[] colors, int[] absoluteSizes) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);

        // colors and absoluteSizes are read in parallel with regexes, so each needs at least
        // regexes.length entries. Each pattern is matched against the original content string.
        for (int i = 0; i < regexes.length; i++) {
            Pattern pattern = Pattern.compile(regexes[i]);   //正则表达式
            Matcher m = pattern.matcher(content);

            while (m.find()) {

                int start = m.start();
                int end = m.end();
                if (colors[i] != -1) {
                    //set color
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, colors[i])),
                            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (absoluteSizes[i] != -1) {
                    //set text size
                    builder.setSpan(new AbsoluteSizeSpan((int) mContext.getResources().getDimension(absoluteSizes[i]), false),
                            start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

            }
        }

        return builder;
    }

    public static boolean isNumeric(String str) {
        // The blank check comes first because the pattern alone also matches an empty string.
        if (isBlank(str)) return false;
        // Allows one optional sign followed by any number of digits: "-42" and "007" match, but
        // "4.2" and "12a" do not, and a lone "-" also matches.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

}
