package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's shared SDK utility {@code util.RatPreferences} (not in the tree, not
 * served): typed reads and writes of one key in a named private SharedPreferences file. Only the
 * members that the analytics SDK calls (LaunchTracker, rat.RatTrackerFactory).
 */
public final class RatPreferences {

    private RatPreferences() {
    }

    private static SharedPreferences prefs(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String prefsName, String key, long defValue) {
        return prefs(context, prefsName).getLong(key, defValue);
    }

    public static int getInt(Context context, String prefsName, String key, int defValue) {
        return prefs(context, prefsName).getInt(key, defValue);
    }

    public static String getString(Context context, String prefsName, String key, String defValue) {
        return prefs(context, prefsName).getString(key, defValue);
    }

    public static void putLong(Context context, String prefsName, String key, long value) {
        prefs(context, prefsName).edit().putLong(key, value).apply();
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        prefs(context, prefsName).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        prefs(context, prefsName).edit().putString(key, value).apply();
    }
}
