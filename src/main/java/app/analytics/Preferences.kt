package app.analytics

/**
 * getString and getLong return their second argument when the key is absent.
 */
interface Preferences {
    fun getString(key: String, s: String? = null): String?
    fun contains(key: String): Boolean
    fun getLong(key: String, l: Long): Long
    fun putLong(key: String, l: Long)
    fun putString(key: String, s: String)
}
