/*
 * Static helpers for small private files and for day counts between dates. The write helper logs
 * and swallows I/O errors. The read helper returns at most the requested number of bytes and
 * throws IOException when it reads nothing.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class RatUtil {

    private final static Logger log = new Logger();

    private RatUtil() {
    }

    /**
     * Opens with MODE_PRIVATE, replacing any existing content; failures are only logged, so
     * callers cannot tell whether the write happened.
     */
    static void writeToInternalFile(Context context, String file, byte[] data) {
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(file, Context.MODE_PRIVATE);
            outputStream.write(data);
        } catch (IOException e) {
            log.warn(e, "Failed to write guid to internal cache");
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Reads up to guidSize bytes: with 40 available and a guidSize of 36, a 36-byte array is
     * returned. An empty file gives a size of 0, read returns 0 and IOException is thrown; a
     * missing file throws from openFileInput.
     */
    static byte[] readFromInternalFile(Context context, String file, int guidSize) throws IOException {
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput(file);
            int size = Math.min(inputStream.available(), guidSize);
            byte[] data = new byte[size];
            if (inputStream.read(data, 0, size) != 0) {
                return data;
            }
            throw new IOException("zero bytes read");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Gets the number of times the date changed between two dates. For example:
     *
     * July 3, 2015 11:00pm to July 4, 2015 1:00am would result in 1 change
     */
    static long getCalendarDays(Date startDate, Date endDate) {
        // GregorianCalendar(Locale) uses the default time zone, so day boundaries fall at the
        // device's local midnights.
        Calendar startCalendar = new GregorianCalendar(Locale.US);

        startCalendar.setLenient(false);
        startCalendar.setTime(startDate);
        startCalendar.set(Calendar.MILLISECOND, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);

        Calendar endCalendar = new GregorianCalendar(Locale.US);

        endCalendar.setLenient(false);
        endCalendar.setTime(endDate);
        endCalendar.set(Calendar.MILLISECOND, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);

        // Both times are first cut to local midnight, then each calendar's zone and DST offsets
        // are added so the difference is in wall-clock time. Across a spring-forward night the two
        // midnights are 23 hours apart in UTC, but the extra hour of DST offset on the end makes
        // it 24, so the result is 1 rather than 0.
        long diff = (endCalendar.getTimeInMillis() + endCalendar.get(Calendar.ZONE_OFFSET)
                + endCalendar.get(Calendar.DST_OFFSET))
                - (startCalendar.getTimeInMillis() + startCalendar.get(Calendar.ZONE_OFFSET)
                + startCalendar.get(Calendar.DST_OFFSET));
        // toDays truncates toward zero, so an endDate earlier than startDate gives a negative
        // count.
        return TimeUnit.MILLISECONDS.toDays(diff);
    }
}
