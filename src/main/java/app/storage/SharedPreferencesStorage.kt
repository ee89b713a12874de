package app.storage

import app.analytics.Preferences

import android.content.SharedPreferences

class SharedPreferencesStorage(private val prefs: SharedPreferences) : Preferences {

    override fun getString(key: String, s: String?): String? {
        return prefs.getString(key, s)
    }

    // Removes the key and returns whether the change was committed.
    override fun contains(key: String): Boolean {
        return prefs.edit().remove(key).commit()
    }

    override fun getLong(key: String, l: Long): Long {
        return prefs.getLong(key, l)
    }

    override fun putLong2(key: String, l: Long) {
        // apply writes asynchronously and reports no result, unlike the commit used in contains.
        prefs.edit().putLong(key, l).apply()
    }

    companion object SharedPreferencesStorageCompanion
}
