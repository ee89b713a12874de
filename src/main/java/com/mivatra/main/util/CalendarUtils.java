package com.mivatra.main.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Calendar values in Japan time: the season year and slash dates. */
public class CalendarUtils {
    private static final TimeZone JAPAN = TimeZone.getTimeZone("Asia/Tokyo");

    /** The year when the app started, for Kotlin callers that read it as a property. */
    public static final int currentYear = getCurrentYear();

    public static int getCurrentYear() {
        return Calendar.getInstance(JAPAN, Locale.JAPAN).get(Calendar.YEAR);
    }

    public static String getCurrentYearString() {
        return String.valueOf(getCurrentYear());
    }

    /** yyyy/MM/dd */
    public static String formatSlashDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        format.setTimeZone(JAPAN);
        return format.format(date);
    }

    /** Same yyyyMMdd as now, in Japan time. */
    public static boolean isToday(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
        format.setTimeZone(JAPAN);
        return format.format(date).equals(format.format(new Date()));
    }

    /** Whether today (Japan time) is between the two yyyy/MM/dd dates, both included. */
    public static boolean isWithinPeriod(String from, String to) {
        String today = formatSlashDate(new Date());
        return today.compareTo(from) >= 0 && today.compareTo(to) <= 0;
    }
}
