package app.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Compares an experiment's start or end date, given as text in [pattern] and the time zone
 * [tzId], with the current time. A date that doesn't parse counts as not started / expired.
 */
object DateValidator {

    private fun parse(date: String, pattern: String, tzId: String): Date? {
        val format = SimpleDateFormat(pattern, Locale.US)
        format.timeZone = TimeZone.getTimeZone(tzId)
        return try {
            format.parse(date)
        } catch (e: ParseException) {
            null
        }
    }

    @JvmStatic
    fun isStarted(date: String, pattern: String, tzId: String): Boolean {
        val start = parse(date, pattern, tzId) ?: return false
        return !Date().before(start)
    }

    @JvmStatic
    fun isNotExpired(date: String, pattern: String, tzId: String): Boolean {
        val end = parse(date, pattern, tzId) ?: return false
        return !Date().after(end)
    }
}
