/*
 * Replaces a null string with "" and returns other strings unchanged.
 */
package com.mivatra.main.util;

public class Strings {
    public static String nullToEmpty(String src) {
        return (src != null) ? src : "";
    }
}
