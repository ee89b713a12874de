/*
 * Compares instants by calendar day in the default time zone.
 */
package com.mivatra.main.util;

import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    public static boolean isToday(long timestamp) {
        return isSameDate(System.currentTimeMillis(), timestamp);
    }

    public static boolean isToday(Date date) {
        return isToday(date.getTime());
    }

    public static boolean isSameDate(long t1, long t2) {
        TimeZone tz = TimeZone.getDefault();
        // Each instant is shifted by its own zone offset before dividing by 86400000 ms, which
        // gives a local day number.
        return ((t1 + tz.getOffset(t1)) / 86400000) == ((t2 + tz.getOffset(t2)) / 86400000);
    }
}
