/*
 * Parses and reformats date strings with SimpleDateFormat in the device's default time zone, and
 * reads the current time. Parse failures become "" or null rather than exceptions. isBeforeNow
 * builds on parseDate and now, so an unreadable date simply counts as not earlier.
 */
package com.mivatra.main.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Returns "" for null input or for text that does not match inputFormat. Otherwise it only
     * reorders fields, for example reading with dd-MM-yyyy and writing with yyyy/MM/dd.
     */
    public static String convertDateFormat(String dateString, String inputFormat, String outputFormat) {
        String res = "";
        String _dateString = ((dateString != null) ? dateString : "");

        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat(inputFormat, Locale.JAPANESE);
            SimpleDateFormat sdf2 = new SimpleDateFormat(outputFormat, Locale.JAPANESE);
            Date data = sdf1.parse(_dateString);
            res = sdf2.format(data);
        }
        catch (ParseException e) {
        }

        return res;
    }

    /**
     * Today as yyyyMMdd, in the device's default time zone.
     */
    public static String getSystemDateString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.JAPANESE).format(now());
    }

    public static Date now() {
        return new Date(System.currentTimeMillis());
    }

    public static Date parseDate(String strDate, String format) {
        Date oDate = null;
        try {
            SimpleDateFormat oSdFormat = new SimpleDateFormat(format, Locale.JAPAN);
            oDate = oSdFormat.parse(strDate);
        } catch (ParseException e) {
            // Failure is only logged, and the method returns null.
            LogUtil.logDebugWithTag("date", e.toString());
        }
        return oDate;
    }

    public static boolean isBeforeNow(String dateString, String format) {
        Date date = parseDate(dateString, format);
        // False when the string cannot be parsed, because parseDate then returns null.
        return date != null && date.before(now());
    }
}
