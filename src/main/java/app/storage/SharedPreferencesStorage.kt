/*
 * Adapts Android SharedPreferences to the Preferences interface. Each read passes straight
 * through, and each write uses its own editor committed with apply.
 */
package app.storage

import app.analytics.Preferences

import android.content.SharedPreferences

class SharedPreferencesStorage(private val prefs: SharedPreferences) : Preferences {

    override fun getString(key: String, defValue: String?): String? {
        // SharedPreferences throws ClassCastException if the key holds a non-string value.
        return prefs.getString(key, defValue)
    }

    override fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return prefs.getLong(key, defValue)
    }

    override fun putLong(key: String, value: Long) {
        // apply writes asynchronously and reports no result.
        prefs.edit().putLong(key, value).apply()
    }

    override fun putString(key: String, value: String) {
        // As in putLong, a read in this process right after this call sees the new value, though
        // the disk write may finish later.
        prefs.edit().putString(key, value).apply()
    }

    companion object SharedPreferencesStorageCompanion
}
