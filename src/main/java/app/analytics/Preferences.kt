/*
 * Reads and writes string and long settings by key, where getString's fallback defaults to null.
 */
package app.analytics

interface Preferences {
    fun getString(key: String, defValue: String? = null): String?
    fun contains(key: String): Boolean
    fun getLong(key: String, defValue: Long): Long
    fun putLong(key: String, value: Long)
    fun putString(key: String, value: String)
}
