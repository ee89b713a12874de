package jp.co.valvilio.sdtd.user.internal;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

/**
 * Log of the user module under one tag. The parts of a message are joined as they are, or, when
 * the first part holds "%s", formatted with the rest. Debug and info lines are written only while
 * {@link #DEBUG} is set; errors always.
 */
public class Logger {

    public static boolean DEBUG = false;

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void debug(Object... parts) {
        if (DEBUG) {
            Log.d(tag, message(parts));
        }
    }

    public void info(Object... parts) {
        if (DEBUG) {
            Log.i(tag, message(parts));
        }
    }

    public void error(Object... parts) {
        Log.e(tag, message(parts));
    }

    public void error(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    private static String message(Object... parts) {
        if (parts.length > 1 && parts[0] instanceof String && ((String) parts[0]).contains("%s")) {
            return String.format(Locale.ENGLISH, (String) parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
