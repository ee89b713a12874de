/*
 * Records app launch history and turns activity lifecycle events into analytics events. The
 * constructor reads the stored launch dates, version and launch count from RatPreferences and
 * builds a LaunchInfo snapshot of the values from before this launch. It then writes the updated
 * values and sets the first-launch and updated flags. After registerCallbacks is called,
 * LifecycleCallbacks uses those flags and its own counters to send install, update, launch and
 * visit events, to end the session when no activity is started any more, and to flush once every
 * created activity is destroyed.
 */
package com.valvilio.tech.mobile.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.annotation.RestrictTo
import android.content.pm.PackageManager
import util.RatPreferences
import java.util.Date

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class LaunchTracker(context: Context) {

    /**
     * Controls only the _rem_visit events sent in onActivityResumed, so launch, install, update
     * and end-session events are still sent when it is false.
     */
    private var trackingEnabled = true
    val launchInfo: LaunchInfo
    val launchActivity: String
    private val lifecycleCallbacks = LifecycleCallbacks()
    private var firstLaunch: Boolean = false
    private var updated: Boolean = false
    /**
     * Is true from the first start of a visit until a stop brings the stop count level with the
     * start count, so launch events are sent once per visit.
     */
    private var visitPending = false

    init {
        val now = Date()
        val version = readAppVersion(context)

        launchActivity = resolveLaunchActivity(context)

        // A value of -1 means the key was never stored, and dateOrFallback replaces it with now.
        val initialLaunchMillis = RatPreferences.getLong(context, RAT_PREFERENCES_KEY, PREFERENCE_INITIAL_LAUNCH_DATE, -1L)
        val initialLaunchDate = dateOrFallback(initialLaunchMillis, now)

        val lastUpdateMillis = RatPreferences.getLong(context, RAT_PREFERENCES_KEY, PREFERENCE_LAST_UPDATE_DATE, -1L)
        val lastUpdateDate = dateOrFallback(lastUpdateMillis, now)

        val lastLaunchMillis = RatPreferences.getLong(context, RAT_PREFERENCES_KEY, PREFERENCE_LAST_LAUNCH_DATE, -1L)
        val lastLaunchDate = dateOrFallback(lastLaunchMillis, now)

        val lastVersionLaunches = RatPreferences.getInt(context, RAT_PREFERENCES_KEY, PREFERENCE_LAST_VERSION_LAUNCHES, 0)
        var lastVersion = RatPreferences.getString(context, RAT_PREFERENCES_KEY, PREFERENCE_LAST_VERSION, null)
        // On a first run with a known version, lastVersion is seeded with the current version so
        // the launch is not counted as an update. For example, nothing stored and version "2.0"
        // gives lastVersion "2.0" and updated false.
        if (lastVersion == null && version != null) {
            lastVersion = version
            RatPreferences.putString(context, RAT_PREFERENCES_KEY, PREFERENCE_LAST_VERSION, lastVersion)
        }
        this.launchInfo = LaunchInfo(lastVersion, lastVersionLaunches, initialLaunchDate, lastLaunchDate, lastUpdateDate)

        // This is true when no initial date was stored, because dateOrFallback then returns this
        // same now instance.
        firstLaunch = initialLaunchDate == now
        if (firstLaunch) {
            RatPreferences.putLong(context, RAT_PREFERENCES_KEY, PREFERENCE_INITIAL_LAUNCH_DATE, now.time)
        }

        // A stored "1.0" with a current "1.1" resets the launch count to 1 and sets the update
        // date to now. An unchanged version raises the count, for example from 4 to 5. When the
        // version cannot be read but a stored one exists, updated is true and nothing is written.
        this.updated = lastVersion != version
        if (updated) {
            if (version != null) {
                RatPreferences.putString(context, RAT_PREFERENCES_KEY, PREFERENCE_LAST_VERSION, version)
                RatPreferences.putLong(context, RAT_PREFERENCES_KEY, PREFERENCE_LAST_UPDATE_DATE, now.time)
                RatPreferences.putInt(context, RAT_PREFERENCES_KEY, PREFERENCE_LAST_VERSION_LAUNCHES, 1)
            }
        } else {
            RatPreferences.putInt(context, RAT_PREFERENCES_KEY, PREFERENCE_LAST_VERSION_LAUNCHES, lastVersionLaunches + 1)
        }
        // This is written after launchInfo was built, so launchInfo.lastLaunchDate still holds the
        // previous launch.
        RatPreferences.putLong(context, RAT_PREFERENCES_KEY, PREFERENCE_LAST_LAUNCH_DATE, now.time)
        unregisterCallbacks(context)
    }

    /** Returns the app version name or null if it was not found. */
    private fun readAppVersion(context: Context): String? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            AnalyticsLogger().warn(e, "Failed to load current app version")
            null
        }
    }

    private fun dateOrFallback(dateInMilliseconds: Long, fallback: Date): Date {
        return if (dateInMilliseconds != -1L) Date(dateInMilliseconds) else fallback
    }

    /**
     * Returns an empty string when the package has no launch intent.
     */
    private fun resolveLaunchActivity(context: Context): String {
        context.packageName?.let {
            context.packageManager.getLaunchIntentForPackage(it)?.let { intent ->
                return FactoryLoader.getComponentClassName(intent)
            }
        }
        return ""
    }

    private fun unregisterCallbacks(context: Context) {
        val application = context.applicationContext as Application
        application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks)
    }

    fun setTrackingEnabled(enabled: Boolean) {
        trackingEnabled = enabled
    }

    /**
     * Throws ClassCastException if the application context is not an Application.
     */
    fun registerCallbacks(context: Context) {
        val application = context.applicationContext as Application
        application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks)
    }

    /**
     * Holds the stored values as they were before this launch, together with the activity most
     * recently started or resumed.
     */
    internal class LaunchInfo internal constructor(
        val lastVersion: String?,
        val lastVersionLaunches: Int,
        val initialLaunchDate: Date,
        val lastLaunchDate: Date,
        val lastUpdateDate: Date
    ) {
        var currentActivity: Activity? = null

        val activity: Activity?
            get() = currentActivity
    }

    inner class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        private var startedCount: Int = 0
        private var stoppedCount: Int = 0
        private var createdCount: Int = 0
        private var destroyedCount: Int = 0
        private var startedSinceResume: Boolean = false

        /**
         * A visit is sent only when a start happened since the last resume, so a pause followed by
         * a resume without a stop sends nothing. Referral data is attached as ref_model only when
         * ReferralParser returns valid data, and it returns null on failure.
         */
        override fun onActivityResumed(activity: Activity) {
            launchInfo.currentActivity = activity
            if (trackingEnabled && startedSinceResume) {
                val deepLink = activity.intent.data?.let {
                    ReferralParser.parse(it)
                }
                val isDeepLinkDataValid = deepLink?.isValid() ?: false
                if (isDeepLinkDataValid) {
                    Event(name = "_rem_visit", parameters = mapOf("ref_model" to deepLink as DeepLinkData)).track()
                } else {
                    Event(name = "_rem_visit", parameters = null).track()
                }
            }
            startedSinceResume = false
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            createdCount++
        }

        /**
         * Install and update events are sent once each, because their flags are cleared, while
         * _rem_launch is sent once per visit.
         */
        override fun onActivityStarted(activity: Activity) {
            startedCount++
            launchInfo.currentActivity = activity

            if (!visitPending) {
                if (firstLaunch) {
                    Event(name = "_rem_init_launch", parameters = null).track()
                    Event(name = "_rem_install", parameters = null).track()
                    firstLaunch = false
                }

                if (updated) {
                    Event(name = "_rem_update", parameters = null).track()
                    Event(name = "_rem_install", parameters = null).track()
                    updated = false
                }
                Event(name = "_rem_launch", parameters = null).track()
                visitPending = true
            }
            startedSinceResume = true
        }

        /**
         * For example, 3 starts and 3 stops clear visitPending, which ends the session. The next
         * start then sends _rem_launch again.
         */
        override fun onActivityStopped(activity: Activity) {
            stoppedCount++
            visitPending = startedCount > stoppedCount

            if (!visitPending) {
                Event(name = "_rem_end_session", parameters = null).track()
                AnalyticsManager.getInitializedInstance()?.endSession()
            }
            // Cleared only when the stopped activity is still the current one, so an activity
            // started before this stop is kept.
            if (launchInfo.currentActivity == activity) {
                launchInfo.currentActivity = null
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        /**
         * Flushes when destroyed activities catch up with created ones, for example 2 created and
         * 2 destroyed, and then detaches these callbacks from the application.
         */
        override fun onActivityDestroyed(activity: Activity) {
            destroyedCount++
            if (createdCount <= destroyedCount) {
                AnalyticsManager.getInitializedInstance()?.flush()
                unregisterCallbacks(activity)
            }
        }
    }

    companion object {
        private const val RAT_PREFERENCES_KEY = "com.valvilio.esd.sdk.analytics.launchInformation"
        private const val PREFERENCE_INITIAL_LAUNCH_DATE = "initialLaunchDate"
        private const val PREFERENCE_LAST_UPDATE_DATE = "lastUpdateDate"
        private const val PREFERENCE_LAST_LAUNCH_DATE = "lastLaunchDate"
        private const val PREFERENCE_LAST_VERSION_LAUNCHES = "lastVersionLaunches"
        private const val PREFERENCE_LAST_VERSION = "lastVersion"
    }
}
