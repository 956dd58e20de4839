/*
 * Formats and parses dates through one static SimpleDateFormat fixed to Locale.US, re-pointing it
 * with applyPattern on every call, so the pattern is shared state that each call overwrites. Blank
 * input yields an empty string, null or -1 instead of an exception. getTimeDifference parses both
 * ends with parse and subtracts their millisecond times, and formatDuration renders a millisecond
 * count in the largest unit it reaches.
 */
package com.lormevio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    /**
     * Locale.US keeps month and day names the same whatever the device language. The initial
     * pattern is replaced by each call.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static String format(Date date, String format) {
        if (date == null || StringUtils.isBlank(format)) {
            return "";
        }

        formatter.applyPattern(format);

        return formatter.format(date);
    }

    public static String formatNow(String format) {
        return format(new Date(), format);
    }

    public static Date parse(String text, String format) {
        if (StringUtils.isBlank(text) || StringUtils.isBlank(format)) {
            return null;
        }

        formatter.applyPattern(format);

        Date date = null;

        try {
            date = formatter.parse(text);
        } catch (ParseException ignored) {
        }

        return date;
    }

    /**
     * Returns end minus begin in milliseconds, e.g. with format HH:mm:ss, 10:00:00 to 10:01:30
     * gives 90000. Blank arguments or an unparseable time give -1, and a later begin gives a
     * negative result.
     */
    public static long getTimeDifference(String format, String beginText, String endText) {
        if (StringUtils.isAnyBlank(format, beginText, endText)) {
            return -1;
        }

        formatter.applyPattern(format);

        Date beginDate = parse(beginText, format);
        Date endDate = parse(endText, format);
        if (beginDate == null || endDate == null) {
            return -1;
        }

        return endDate.getTime() - beginDate.getTime();
    }

    /**
     * Picks the largest unit the value reaches and truncates by integer division, e.g. 59999 gives
     * 59 seconds and 5400000 gives 1 hour. Negative values fall into the millisecond branch.
     */
    public static String formatDuration(long duration) {
        String text;

        if (duration < 1000) {
            text = String.format(Locale.getDefault(), "%d毫秒", duration);
        } else if (duration < 60 * 1000) {
            text = String.format(Locale.getDefault(), "%d秒", duration / 1000);
        } else if (duration < 60 * 60 * 1000) {
            text = String.format(Locale.getDefault(), "%d分钟", duration / (60 * 1000));
        } else {
            text = String.format(Locale.getDefault(), "%d小时", duration / (60 * 60 * 1000));
        }

        return text;
    }
}
