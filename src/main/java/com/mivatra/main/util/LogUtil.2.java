package com.mivatra.main.util;

// Logging is disabled: the output methods do nothing.
public class LogUtil {
	/**
	 * Tag passed by logInfo and logDebug. It is public and mutable, so a change applies to every
	 * later call.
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
}
