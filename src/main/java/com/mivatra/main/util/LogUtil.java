/*
 * Exposes a lazily created singleton with instance logging methods, plus static helpers whose
 * single-argument forms route through defaultTag, which is public and can be reassigned by any
 * caller.
 */
package com.mivatra.main.util;

import android.view.View;

public class LogUtil {
    private static LogUtil instance;

    private static LogUtil createInstance() {
        // Assigns the field as it returns, so later getInstance calls reuse this object.
        return instance = new LogUtil();
    }

    public static LogUtil getInstance() {
        LogUtil current = instance;
        return current == null ? createInstance() : current;
    }

    public void debug(String message) {}

    public void error(String message) {}

    public void logView(View view) {}

    public void info(String message) {}

    /**
     * Changing this field affects every later logInfo and logDebug call.
     */
    public static String defaultTag = "main";

    public static void logInfo(String message) {
        logInfoWithTag(defaultTag, message);
    }

    public static void logInfoWithTag(String tag, String message) {
    }

    public static void logDebug(String message) {
        logDebugWithTag(defaultTag, message);
    }

    public static void logDebugWithTag(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }
}
