package com.valvilio.tech.mobile.analytics

import android.app.Activity
import android.location.Location
import java.util.Date

class MetaData {
    /**
     * userId from the host application
     */
    var userId: String? = null

    /**
     * optIn status from the host application
     */
    var optedIn: Boolean = false

    /**
     * pageName from the host application
     */
    var pageName: String? = null

    /**
     * country of the user
     */
    var country: String = ""

    // on campaign
    /**
     * campaignId from the host application
     */
    var campaignId: String? = null

    // on location
    /**
     * location data from the host application
     */
    var location: Location? = null

    /**
     * advertisingId of the device
     */
    var advertisingId: String? = null

    var deviceId: String = ""

    // session count
    /**
     * total number of sessions
     */
    var sessionCount: Int = 0

    // timestamps
    var sessionStart: Date = Date()
    /**
     * Each timestamp defaults to when this object was created, never to an unset value.
     */
    var startTime: Date = Date()
    var endTime: Date = Date()
    var lastUpdateTime: Date = Date()

    /**
     * event name
     */
    var eventName: String = ""

    // on login
    /**
     * loginMethod type: "password", "one_tap_login"
     */
    var loginMethod: LoginMethod? = null

    // on logout
    /**
     * logoutMethod type: "single", "all"
     */
    var logoutMethod: LogoutMethod? = null

    /**
     * sourceScreen name
     */
    var sourceScreen: String? = null

    var currentActivity: Activity? = null

    // login method supported
    enum class LoginMethod {
        /**
         * Lowercase constant names let valueOf accept the exact strings listed for loginMethod.
         */
        password, one_tap_login;

        companion object {
            /**
             * Null gives null, but any other string must match a constant exactly, case included,
             * or valueOf throws IllegalArgumentException.
             */
            fun fromName(name: String?): LoginMethod? {
                name?.let {
                    return LoginMethod.valueOf(name)
                }

                return null
            }
        }
    }

    // logout method supported
    enum class LogoutMethod {
        single, all;

        companion object {
            /**
             * Same rule as LoginMethod.fromName: an unknown or differently cased name throws
             * IllegalArgumentException.
             */
            fun fromName(name: String?): LogoutMethod? {
                name?.let {
                    return LogoutMethod.valueOf(name)
                }

                return null
            }
        }
    }
}
