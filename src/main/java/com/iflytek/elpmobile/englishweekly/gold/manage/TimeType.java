/*
 * Formats a duration in milliseconds as mm:ss, or as HH:mm:ss once it is longer than one hour. For
 * example, 90,000 ms gives 01:30 and 5,400,000 ms gives 01:30:00.
 */
package com.iflytek.elpmobile.englishweekly.gold.manage;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public enum TimeType {
    HAS_HOURE("HH:mm:ss"), NO_HOURE("mm:ss");

    private String format = "";

    private TimeType(String format) {
        this.format = format;
    }

    private String getTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // the value is a duration, so it must not be shifted by the local time zone
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(time);
    }

    private static boolean hasHoures(long time) {
        // True only when the value is strictly greater than 3,600,000 ms.
        return time > 60 * 60 * 1000;
    }

    public static TimeType getTimeType(long time) {
        return hasHoures(time) ? HAS_HOURE : NO_HOURE;
    }

    public static String getTimeStr(long time) {
        return getTimeType(time).getTime(time);
    }


}
