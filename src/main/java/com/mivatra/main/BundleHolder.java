/*
 * Holds one Bundle in a static field shared across the process; getBundle returns whatever
 * setBundle last stored, or null before any call.
 */
package com.mivatra.main;

import android.os.Bundle;

public class BundleHolder {
    private static Bundle bundle = null;
    private static boolean initialized = false;

    public static Bundle getBundle() {
        return bundle;
    }

    public static void markInitialized() {
        initialized = true;
    }

    public static void setBundle(Bundle _bundle) {
        bundle = _bundle;
    }
}
