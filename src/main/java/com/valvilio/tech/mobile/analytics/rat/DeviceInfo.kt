package com.valvilio.tech.mobile.analytics.rat

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Rect
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.annotation.RestrictTo
import com.valvilio.tech.mobile.analytics.AnalyticsException
import com.valvilio.tech.mobile.analytics.AnalyticsManager
import network.NetworkMonitor
import util.PermissionChecker
import java.util.Calendar

/**
 * A collection of device information tailored for RAT.
 */
@SuppressLint("MissingPermission")
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class DeviceInfo(context: Context, networkUtil: NetworkMonitor? = null) {

    private val logger = RatLogger()
    /**
     * The application context lives as long as the process, so holding it does not keep a
     * passed-in Activity alive.
     */
    private val appContext = context.applicationContext
    /**
     * Stays null when the telephony service is unavailable; callers then yield an empty name or
     * UNKNOWN.
     */
    private val telephonyManager: TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    private val networkUtil: NetworkMonitor = networkUtil ?: NetworkMonitor(context)

    /**
     * Exceptions from startMonitoring are caught inside registerNetworkCallback, so construction
     * does not fail on them.
     */
    init {
        registerNetworkCallback()
    }

    /** Returns the percentage battery level, or -1 if unavailable. */
    fun getBatteryPercentage(): Double {
        // A null receiver registers nothing and only returns the sticky battery intent, which can
        // be null.
        val batteryIntent =
            appContext.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED),
            )
        var level = -1.0
        var scale = -1
        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1).toDouble()
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        }
        // Requires a non-negative level and a positive scale, which also avoids dividing by zero.
        // For example, level 3 and scale 5 give 60.0, and level 45 and scale 100 give 45.0.
        return if (level >= 0 && scale > 0) level * BATTERY_PCT_MULTIPLE / scale else -1.0
    }

    /**
     * Returns the active data subscription ID (API 30+), otherwise the default data subscription ID.
     */
    private fun getDefaultDataSubscriptionId(): Int {
        // From API 30 the subscription currently carrying data is used. Older releases only expose
        // the default data subscription.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SubscriptionManager.getActiveDataSubscriptionId()
        } else {
            SubscriptionManager.getDefaultDataSubscriptionId()
        }
    }

    /**
     * Starts network monitoring, retrying once on failure.
     */
    private fun registerNetworkCallback(attempt: Int = 0) {
        try {
            networkUtil.startMonitoring()
        } catch (e: Exception) {
            // At most two attempts are made. The second failure is reported to the
            // AnalyticsManager instance, if one exists, then logged and swallowed.
            if (attempt < 1) {
                // retry once more.
                registerNetworkCallback(1)
            } else {
                AnalyticsManager.getErrorHandler()?.invoke(
                    AnalyticsException(MSG_NETWORK_CALLBACK_REGISTRY_FAILED, e),
                )
                logger.debug(MSG_NETWORK_CALLBACK_REGISTRY_FAILED, e)
            }
        }
    }

    /**
     * @returns the carrier operator name with specific subscription ID.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun getOperatorName(subscriptionId: Int): String =
        telephonyManager?.createForSubscriptionId(subscriptionId)?.networkOperatorName.orEmpty()

    /**
     * @returns the cellular generation of the data network with specific subscription ID.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun getNetworkType(subscriptionId: Int): Int {
        // Checked first because reading dataNetworkType needs READ_PHONE_STATE.
        if (!PermissionChecker.hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
            logger.debug(MSG_NO_PHONE_STATE_PERM)
            return UNKNOWN
        }
        val networkType: Int? =
            telephonyManager?.createForSubscriptionId(subscriptionId)?.dataNetworkType
        // A null type (no telephony service) and every type not listed, including 2G, map to
        // UNKNOWN.
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA,
            -> 3 // 3G
            TelephonyManager.NETWORK_TYPE_LTE,
            -> 4 // 4G
            TelephonyManager.NETWORK_TYPE_NR,
            -> 5 // 5G
            else -> UNKNOWN
        }
    }

    /**
     * @returns the first active subscription ID that is not the default one.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun getNonDefaultSubscriptionId(): Int {
        val defaultSubscriptionId = getDefaultDataSubscriptionId()
        // Subscriptions are scanned in list order, and the first one that differs from the data
        // subscription wins. A single-SIM device gets INVALID_SUBSCRIPTION_ID.
        getActiveSubscriptions().forEach {
            if (it.subscriptionId != defaultSubscriptionId) return it.subscriptionId
        }
        return INVALID_SUBSCRIPTION_ID
    }

    /**
     * @return returns the details of multi sim cards corresponded the current phone.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun getActiveSubscriptions(): List<SubscriptionInfo> {
        // Yields an empty list when the permission, the service or the list is missing, so callers
        // see "no subscriptions".
        return if (!PermissionChecker.hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
            logger.debug(MSG_NO_PHONE_STATE_PERM)
            listOf()
        } else {
            appContext.getSystemService(SubscriptionManager::class.java)?.activeSubscriptionInfoList
                ?: listOf()
        }
    }

    /**
     * @returns the carrier operator name. Otherwise, returns an empty string.
     */
    fun getCarrierName(): String {
        return getOperatorName(getDefaultDataSubscriptionId())
    }

    /**
     * @returns the carrier operator name of secondary phone sim. Otherwise, returns an empty string.
     */
    fun getSecondaryCarrierName(): String {
        // hasMultipleSubscriptions already returns false without READ_PHONE_STATE, since the
        // subscription list is then empty.
        if (!hasMultipleSubscriptions()) return ""
        if (!PermissionChecker.hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
            logger.debug(MSG_NO_PHONE_STATE_PERM)
            return ""
        }
        return getOperatorName(getNonDefaultSubscriptionId())
    }

    /** @returns current locale (i.e. "en_US"). */
    fun getLocale(): String = appContext.resources.configuration.locale.toString()

    /**
     * @returns the current screen orientation. (unknown, portrait, landscape).
     */
    fun getScreenOrientation(): Int =
        when (appContext.resources.configuration.orientation) {
            // Maps platform orientation constants to this library's codes. Undefined or other
            // values become 0.
            Configuration.ORIENTATION_PORTRAIT -> SCREEN_ORIENTATION_PORTRAIT
            Configuration.ORIENTATION_LANDSCAPE -> SCREEN_ORIENTATION_LANDSCAPE
            else -> SCREEN_ORIENTATION_UNKNOWN
        }

    /** @returns the screen resolution; "WxH". */
    fun getScreenSize(): String {
        val windowManager =
            appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager?

        val (screenWidth, screenHeight) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30+ this uses the bounds of the current window. Without a WindowManager
                // both sides become 0, giving "0x0".
                val windowBounds: Rect? = windowManager?.currentWindowMetrics?.bounds
                Pair(windowBounds?.width() ?: 0, windowBounds?.height() ?: 0)
            } else {
                Pair(windowManager?.getDefaultDisplay()?.getWidth() ?: 0, windowManager?.getDefaultDisplay()?.getHeight() ?: 0)
            }

        // For example, "1080x2340".
        return "${screenWidth}x${screenHeight}"
    }

    /**
     * @returns the running OS version as Android Version (i.e. "Android 9").
     */
    fun getOsVersion(): String = "$OS_NAME ${Build.VERSION.RELEASE}"

    /** @returns whether the device was charging at the time of event. */
    fun isCharging(): Boolean {
        val batteryStatus =
            appContext.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED),
            )
        val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // A full battery also counts as charging. A missing intent or status gives false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
            status == BatteryManager.BATTERY_STATUS_FULL
    }

    /**
     * Determines whether there has Connectivity.
     * @return true if the device is connected to a data network; false if it is not connected.
     */
    fun isNetworkReady(): Boolean = networkUtil.isConnected()

    /** @returns the running device model (i.e. "samsung dreamqlte"). */
    fun getDeviceModel(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL

        // The match is case-sensitive. For example, "Google" with "Pixel 7" gives "Google Pixel
        // 7", while a model already containing the manufacturer is returned unchanged.
        if (!model.contains(manufacturer)) {
            return "$manufacturer $model"
        }

        return model
    }

    /** @returns the unix offset time in hours. */
    fun getTimeZoneOffsetHours(): Float {
        // The offset is taken for the current instant, so daylight saving is included. For
        // example, 19800000 ms / 3600000 = 5.5 hours.
        val utcMillis = Calendar.getInstance().timeInMillis
        val timezone = Calendar.getInstance().timeZone
        val timeOffsetMillis: Long = timezone.getOffset(utcMillis).toLong()
        return timeOffsetMillis.toFloat() / (1000 * 3600)
    }

    /**
     * @returns cellular generation of the data plan based on the downstream bandwidth, wifi, or unknown.
     * ----------
     * 3G  = CDMA cellular, audio + (very) low speed data.
     * 4G  = LTE, "real" broadband-data.
     * 5G  = NR, "real" broadband-data.
     */
    @SuppressLint("MissingPermission")
    fun getCellularGeneration(): Int {
        val networkCapabilities: NetworkCapabilities? = networkUtil.getCurrentCapabilities()
        val hasNetworkStatePermission =
            PermissionChecker.hasPermission(
                appContext,
                Manifest.permission.ACCESS_NETWORK_STATE,
            )
        val type =
            when {
                // Wi-Fi is checked before cellular, so a network with both transports reports
                // WIFI.
                !hasNetworkStatePermission || networkCapabilities == null -> {
                    // Either the app doesn't have ACCESS_NETWORK_STATE or the device is disconnected
                    logger.debug(MSG_NO_NETWORK_STATE_PERM)
                    UNKNOWN
                }
                // if the network has wifi transport layer.
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> WIFI
                // if the network has cellular transport layer.
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    // Bandwidth in kbps decides the generation. Up to 24500 gives 3, up to 50000
                    // gives 4, and above that gives 5. For example, 30000 gives 4.
                    val downstreamKbps = networkCapabilities.linkDownstreamBandwidthKbps
                    when {
                        downstreamKbps <= ANDROID_R_3G_DOWNLINK_MAX -> 3
                        downstreamKbps <= ANDROID_R_4G_DOWNLINK_MAX -> 4
                        else -> 5 // 5g
                    }
                }
                else -> UNKNOWN
            }
        return type
    }

    /**
     * @returns cellular generation of the secondary sim's data network, wifi, or unknown.
     */
    fun getSecondaryCellularGeneration(): Int {
        val networkCapabilities = networkUtil.getCurrentCapabilities()
        val hasNetworkStatePermission =
            PermissionChecker.hasPermission(
                appContext,
                Manifest.permission.ACCESS_NETWORK_STATE,
            )
        val type =
            when {
                !hasNetworkStatePermission || networkCapabilities == null -> {
                    // Either the app doesn't have ACCESS_NETWORK_STATE or the device is disconnected
                    logger.debug(MSG_NO_NETWORK_STATE_PERM)
                    UNKNOWN
                }
                // if the network has wifi transport layer.
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> WIFI
                // Capabilities describe the current network, so the secondary SIM's generation is
                // read from its own dataNetworkType rather than from bandwidth.
                hasMultipleSubscriptions() -> {
                    if (!PermissionChecker.hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
                        logger.debug(MSG_NO_PHONE_STATE_PERM)
                        UNKNOWN
                    } else {
                        val nonDefaultSubscriptionId = getNonDefaultSubscriptionId()
                        getNetworkType(nonDefaultSubscriptionId)
                    }
                }
                else -> UNKNOWN
            }
        return type
    }

    /**
     * Always false without READ_PHONE_STATE.
     */
    private fun hasMultipleSubscriptions() = getActiveSubscriptions().size > 1

    companion object {
        private const val BATTERY_PCT_MULTIPLE = 100

        /**
         * The bandwidth limits below are in kbps and are compared with
         * linkDownstreamBandwidthKbps.
         */
        private const val ANDROID_R_3G_DOWNLINK_MAX = 24500

        private const val ANDROID_R_4G_DOWNLINK_MAX = 50000

        /** Unknown value. */
        private const val UNKNOWN = -1

        private const val OS_NAME = "Android"

        private const val MSG_NETWORK_CALLBACK_REGISTRY_FAILED =
            "Network callback registration failed"

        private const val MSG_NO_PHONE_STATE_PERM =
            "Application does not have READ_PHONE_STATE Permission"

        private const val MSG_NO_NETWORK_STATE_PERM =
            "Application does not have ACCESS_NETWORK_STATE Permission or device is offline."

        /** Returned when no non-default subscription is found. */
        private const val INVALID_SUBSCRIPTION_ID = -1

        /** Wifi connection type. */
        private const val WIFI = 1

        /** Portrait screen orientation type. */
        private const val SCREEN_ORIENTATION_PORTRAIT = 1

        /** Landscape screen orientation type. */
        private const val SCREEN_ORIENTATION_LANDSCAPE = 2

        /** Unknown screen orientation type. */
        private const val SCREEN_ORIENTATION_UNKNOWN = 0
    }
}
