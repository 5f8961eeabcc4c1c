package org.peldelia.momona.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Shows a duration, not a date: formatted in UTC so that no time zone shifts it. */
    public static String formatTime(long ms, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }
}
