package com.callalin.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers.
 */
public class NXDateUtil {

    /**
     * The device's current offset from UTC, e.g. "+09:00".
     */
    public static String getCurrentTimeZoneOffset() {
        // The offset is taken at the current instant, so daylight saving is included. Integer
        // division drops seconds: 19800000 ms gives 330 minutes, "+05:30".
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        // Sign and size are printed separately, so -210 minutes gives "-03:30" rather than
        // "-03:-30".
        return String.format(Locale.ROOT, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /**
     * The current local time in the pattern, e.g. "yyyyMMdd" gives "20240131".
     */
    public static String getCurrentTimeFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
    }

    /**
     * The date (now when null) moved by the hours, in the pattern in UTC, e.g.
     * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" gives "2024-01-31T03:04:05.678Z".
     */
    public static String changeHour(Date date, String pattern, int hours) {
        // The long literal makes the product long; as int it would overflow past 596 hours.
        long time = (date == null ? System.currentTimeMillis() : date.getTime()) + hours * 3600000L;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
