package com.mivatra.main.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date-to-text helpers. Japanese-locale formats are for on-screen dates and API values; the
 * English one gives names such as "Sunday" or "Apr 5" for the ticket cards.
 */
public class DateFormats {

    public static SimpleDateFormat createJapaneseFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.JAPAN);
    }

    /** "" for a null date, so callers can test the length. */
    public static String formatWith(Date date, SimpleDateFormat format) {
        return date == null ? "" : format.format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return formatWith(date, createJapaneseFormat(pattern));
    }

    public static String formatDateEnglish(Date date, String pattern) {
        return formatWith(date, new SimpleDateFormat(pattern, Locale.ENGLISH));
    }
}
