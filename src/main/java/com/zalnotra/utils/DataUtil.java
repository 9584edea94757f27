package com.zalnotra.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and durations as the screens show them. Server times come as a number of seconds or of
 * milliseconds since 1970.
 */
public class DataUtil {

    /** The server time in the given pattern (e.g. "MM-dd HH:mm"); "" when it is no number. */
    public static String onFormatDate(String pattern, String time) {
        if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
            return "";
        }
        long value = Long.parseLong(time);
        // Below 10^11 the value is in seconds (10^11 ms is still 1973).
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(value < 100000000000L ? value * 1000 : value));
    }

    /** The server time as "yyyy-MM-dd HH:mm". */
    public static String formatDate(String time) {
        return onFormatDate("yyyy-MM-dd HH:mm", time);
    }

    /** Now, for file names: "yyyyMMddHHmmss". */
    public static String getSimpleDate() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** A duration in seconds as "HH:mm:ss". */
    public static String formatTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
