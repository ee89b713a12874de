package app.storage

import app.analytics.Preferences

import android.content.SharedPreferences

class SharedPreferencesStorage(private val prefs: SharedPreferences) : Preferences {

    override fun getString(key: String, s: String?): String? {
        return prefs.getString(key, s)
    }

    override fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    override fun getLong(key: String, l: Long): Long {
        return prefs.getLong(key, l)
    }

    override fun putLong(key: String, l: Long) {
        // apply writes asynchronously and reports no result.
        prefs.edit().putLong(key, l).apply()
    }

    override fun putString(key: String, s: String) {
        prefs.edit().putString(key, s).apply()
    }

    companion object SharedPreferencesStorageCompanion
}
