package com.mivatra.main.util;

import java.util.Date;

public class DateUtil {
    public static boolean isToday(long timestamp) {
        return isSameDate(System.currentTimeMillis(), timestamp);
    }

    public static boolean isToday(Date date) {
        return isToday(date.getTime());
    }

    public static boolean isSameDate(long t1, long t2) {
        return (t1 / 86400000) == (t2 / 86400000);
    }
}
