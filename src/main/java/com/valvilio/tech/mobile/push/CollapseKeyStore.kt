/*
 * Keeps a small string-to-string map in a properties file under the app's no-backup directory,
 * holding push collapse keys with their timestamps. Every public method rereads the whole file
 * through loadProperties. put and removeExpired change the loaded copy and then rewrite the file
 * in full through saveProperties. removeExpired expects each value to be epoch milliseconds and
 * drops entries that are 24 hours old or more.
 */
package com.valvilio.tech.mobile.push

import android.content.Context
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.util.Properties
import java.util.concurrent.TimeUnit

@SuppressFBWarnings
internal class CollapseKeyStore(context: Context) {

    private val logger = Logger2(CollapseKeyStore::class.java.simpleName)
    private var filePath: String? = "${context.noBackupFilesDir.absolutePath}${File.separator}$PUSH_MESSAGE_COLLAPSE_KEY_FILE_NAME"

    private fun loadProperties(): Properties {
        val properties = Properties()

        try {
            val reader = InputStreamReader(FileInputStream(filePath), StandardCharsets.UTF_8)
            reader.use { properties.load(it) }
        } catch (ex: IOException) {
            // A missing or unreadable file, for example before the first put, is logged and yields
            // an empty Properties, so reads then report no keys.
            logger.error(ex, "Failed to load properties from internal file")
        }

        return properties
    }

    private fun saveProperties(properties: Properties) {
        if (filePath != null) {
            try {
                FileOutputStream(filePath).use { stream ->
                    OutputStreamWriter(stream, StandardCharsets.UTF_8).use {
                        properties.store(it, PUSH_MESSAGE_COLLAPSE_KEY_FILE_DESC)
                    }
                }
            } catch (ex: IOException) {
                logger.error(ex, "Failed to store properties into internal file")
            }
        }
    }

    fun put(key: String?, value: String?) {
        if (key == null) return

        val properties = loadProperties()
        // A null value stores nothing, but the file is still rewritten with its current contents.
        value?.let {
            properties.setProperty(key, it)
        }

        saveProperties(properties)
    }

    //Cleaning process for expired data which all messages over 24 hours
    fun removeExpired() {
        val properties = loadProperties()

        properties.stringPropertyNames().forEach {
            try {
                // Example: a value stored 90,000,000 ms ago gives 25 hours and is removed, while
                // one stored 3,600,000 ms ago gives 1 hour and stays.
                val duration = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - properties.getProperty(it).toLong())
                // Because of the absolute value, timestamps 24 hours or more in the future are
                // removed as well.
                if (Math.abs(duration) >= 24) {
                    properties.remove(it)
                }
            } catch (ex: NumberFormatException) {
                // A non-numeric value is logged and kept in the file.
                logger.error(ex, "Invalid property data to get time in milliseconds")
            }
        }

        saveProperties(properties)
    }

    operator fun get(key: String?): String? {
        return if (key == null) null else loadProperties().getProperty(key)
    }

    fun contains(key: String?): Boolean {
        // A key stored with an empty value counts as absent.
        return if (key == null) false else loadProperties().getProperty(key).isNullOrEmpty().not()
    }

    companion object {
        private const val PUSH_MESSAGE_COLLAPSE_KEY_FILE_NAME = "push_collapse_key.properties"
        private const val PUSH_MESSAGE_COLLAPSE_KEY_FILE_DESC = ""
    }
}
