/*
 * Runs at process start as a ContentProvider whose onCreate configures the analytics SDK from the
 * host app's manifest meta-data and resources. The steps go in order: read flags through MetaData,
 * set debug logging, register IdGenerator, and pass an optional blocked-event list to
 * RealAnalyticsManager. It then initializes AnalyticsManager and pushes four flag values onto the
 * initialized instance. The data methods are stubs.
 */
package com.valvilio.tech.mobile.analytics

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.valvilio.tech.mobile.push.Logger2

class AnalyticsInitContentProvider : ContentProvider() {
    private val logger = AnalyticsLogger()
    private var initialized = false

    /**
     * Retrieve SDK supported AndroidManifest meta data configurations
     *
     * @param context instance of Context
     */
    class MetaData(context: Context) {

        /**
         * A missing metaData bundle is replaced by an empty Bundle, so every getter below then
         * returns its default: false for debug log and web tracking, and true for location,
         * page-view tracking and global cookies.
         */
        private val metaData = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        ).metaData ?: Bundle()

        fun isDebugLogEnabled(): Boolean {
            return metaData.getBoolean("com.valvilio.tech.mobile.analytics.EnableDebugLog", false)
        }

        fun isLocationEnabled(): Boolean {
            return metaData.getBoolean("com.valvilio.tech.mobile.analytics.EnableLocation", true)
        }

        fun isPageViewTrackingEnabled(): Boolean {
            return metaData.getBoolean("com.valvilio.tech.mobile.analytics.EnablePageViewTracking", true)
        }

        fun isWebTrackingEnabled(): Boolean {
            return metaData.getBoolean("com.valvilio.tech.mobile.analytics.EnableWebTracking", false)
        }

        fun isRatCookiesGlobal(): Boolean {
            return metaData.getBoolean("com.valvilio.tech.mobile.analytics.SetRatCookiesGlobally", true)
        }

    }

    override fun onCreate(): Boolean {
        val ctx: Context? = context
        if (ctx == null) {
            // With no context, only this message is logged and no SDK setup happens.
            logger.info("Could not initialize: no app context found!")
        } else {
            val info = MetaData(ctx)
            Logger2.setDebugEnabled(info.isDebugLogEnabled())

            IdGenerator.instance.register(ctx)
            // getIdentifier returns 0 when the app defines no string-array named
            // RATDisabledEventsList, and the check below uses that to skip updating blocked
            // events.
            val eventsListRes = ctx.resources.getIdentifier(
                "RATDisabledEventsList",
                "array",
                ctx.packageName
            )
            if (eventsListRes != 0) {
                val disabledEvents = ctx.resources.getStringArray(eventsListRes).toList()
                RealAnalyticsManager.updateBlockedEvents(disabledEvents)
            }

            // Only this exact package name turns on testing mode.
            val isTesting = (ctx.packageName == "com.valvilio.tech.mobile.analytics.rat.test")
            if (!initialized) {
                AnalyticsManager.initialize(ctx, isTesting)
                logger.debug("Initialized")
            }

            // When getInitializedInstance() returns null, these four settings are skipped.
            AnalyticsManager.getInitializedInstance()?.setSessionTracking(info.isLocationEnabled())
            AnalyticsManager.getInitializedInstance()?.setEventTracking(info.isPageViewTrackingEnabled())
            AnalyticsManager.getInitializedInstance()?.setOptOut(info.isRatCookiesGlobal())
            AnalyticsManager.getInitializedInstance()?.setDebugMode(info.isWebTrackingEnabled())
        }

        return false
    }

    /**
     * Nothing is stored or returned by this or the following data methods.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int = 0

    override fun getType(uri: Uri): String? = null
}
