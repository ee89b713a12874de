/*
 * Translates local broadcasts from other SDKs into analytics state and events; register must be
 * called to subscribe this receiver to all twelve actions through FactoryLoader. Login, logout and
 * ID broadcasts update LocalCache through an edit chain ending in applyChanges, and login and
 * logout also track an event. Push broadcasts track an event only when buildTrackingId yields an
 * id. Discover broadcasts track events whose parameters copy the prApp and prStoreUrl extras when
 * present. A null action, or one outside the twelve, does nothing.
 */
package com.valvilio.tech.mobile.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.annotation.RestrictTo
import util.TrackingIds

/**
 * Maps events from other sdks to their corresponding Analytics events.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Deprecated("Support for LocalBroadcastManager will be removed. Apps should use {@link Event} instead")
class LegacySdkEventReceiver internal constructor(private val cache: LocalCache) : BroadcastReceiver() {
    private val logger = AnalyticsLogger()

    companion object {
        private const val ACTION_LOGIN = "com.valvilio.esd.sdk.events.user.login"
        private const val ACTION_LOGOUT = "com.valvilio.esd.sdk.events.user.logout"
        private const val ACTION_EASY_ID_USED = "com.valvilio.esd.sdk.events.user.valrovio"
        private const val ACTION_PUSH_NOTIFY = "com.valvilio.esd.sdk.events.push.notify"
        private const val ACTION_PUSH_RECEIVED = "com.valvilio.esd.sdk.events.push.received"
        private const val ACTION_DISCOVER_TAP_PREVIEW =
            "com.valvilio.esd.sdk.events.discover.tappreview"
        private const val ACTION_DISCOVER_REDIRECT_PREVIEW =
            "com.valvilio.esd.sdk.events.discover.redirectpreview"
        private const val ACTION_DISCOVER_VISIT_PREVIEW =
            "com.valvilio.esd.sdk.events.discover.visitpreview"
        private const val ACTION_DISCOVER_SHOWMORE_PREVIEW =
            "com.valvilio.esd.sdk.events.discover.showmorepreview"
        private const val ACTION_DISCOVER_TAP_PAGE =
            "com.valvilio.esd.sdk.events.discover.tappage"
        private const val ACTION_DISCOVER_REDIRECT_PAGE =
            "com.valvilio.esd.sdk.events.discover.redirectpage"
        private const val ACTION_DISCOVER_VISIT_PAGE =
            "com.valvilio.esd.sdk.events.discover.visitpage"
    }

    override fun onReceive(context: Context?, intent: Intent) {
        val action = intent.action ?: return

        when (action) {
            // The login method comes straight from the extra and may be null.
            ACTION_LOGIN -> {
                cache.edit()
                    .setLoggedIn(true)
                    .setLoginMethod(intent.getStringExtra("loginMethod"))
                    .applyChanges()
                Event("_rem_login", null).track()
            }
            ACTION_LOGOUT -> {
                // Logout clears the logged-in flag, login method, stored valrovio value and user
                // id, and records the logout method from its extra.
                cache.edit()
                    .setLoggedIn(false)
                    .setLoginMethod(null)
                    .setLogoutMethod(intent.getStringExtra("logoutMethod"))
                    .setValroVio(null)
                    .setUserId(null)
                    .applyChanges()
                Event("_rem_logout", null).track()
            }
            ACTION_EASY_ID_USED -> {
                // Storing a new valrovio value also clears the user id, and no event is tracked
                // for this action.
                val valroVio = intent.getStringExtra("valrovio")
                cache.edit()
                    .setValroVio(valroVio)
                    .setUserId(null)
                    .applyChanges()
            }
            ACTION_PUSH_NOTIFY -> {
                // When no rid, notification_id, message or title extra yields an id, the broadcast
                // is dropped without an event.
                val trackingId = buildTrackingId(intent) ?: return
                val event = mapOf(
                    "tracking_id" to trackingId
                )
                Event("_rem_push_notify", event).track()
            }
            ACTION_PUSH_RECEIVED -> {
                val event = HashMap<String, String>()
                // The map is built before this check, but a missing id still returns before
                // anything is tracked.
                val trackingId = buildTrackingId(intent) ?: return
                event["tracking_id"] = trackingId

                // An empty push_request_id leaves the key out of the parameters.
                if (hasPushRequestId(intent)) {
                    event["push_request_id"] = intent.getStringExtra("push_request_id").toString()
                }

                Event("_rem_push_received", event).track()
            }
            ACTION_DISCOVER_VISIT_PREVIEW -> {
                // Visit and show-more actions track events with no parameters, which Event turns
                // into an empty map.
                Event("_rem_discover_discoverpreview_visit", null).track()
            }
            ACTION_DISCOVER_TAP_PREVIEW -> {
                val event = HashMap<String, String>()
                // An extra that exists but has no string value is stored as an empty string, so
                // the key is present whenever the extra is.
                if (intent.hasExtra("prApp")) {
                    event["prApp"] = intent.getStringExtra("prApp") ?: ""
                }
                Event("_rem_discover_discoverpreview_tap", event).track()
            }
            ACTION_DISCOVER_REDIRECT_PREVIEW -> {
                val event = HashMap<String, String>()
                if (intent.hasExtra("prApp")) {
                    event["prApp"] = intent.getStringExtra("prApp") ?: ""
                }
                // prApp and prStoreUrl are checked separately, so either key can appear without
                // the other.
                if (intent.hasExtra("prStoreUrl")) {
                    event["prStoreUrl"] = intent.getStringExtra("prStoreUrl") ?: ""
                }
                Event("_rem_discover_discoverpreview_redirect", event).track()
            }
            ACTION_DISCOVER_SHOWMORE_PREVIEW -> {
                Event("_rem_discover_discoverpreview_showmore", null).track()
            }
            ACTION_DISCOVER_VISIT_PAGE -> {
                Event("_rem_discover_discoverpage_visit", null).track()
            }
            ACTION_DISCOVER_TAP_PAGE -> {
                val event = HashMap<String, String>()
                if (intent.hasExtra("prApp")) {
                    event["prApp"] = intent.getStringExtra("prApp") ?: ""
                }
                Event("_rem_discover_discoverpage_tap", event).track()
            }
            ACTION_DISCOVER_REDIRECT_PAGE -> {
                val event = HashMap<String, String>()
                if (intent.hasExtra("prApp")) {
                    event["prApp"] = intent.getStringExtra("prApp") ?: ""
                }
                if (intent.hasExtra("prStoreUrl")) {
                    event["prStoreUrl"] = intent.getStringExtra("prStoreUrl") ?: ""
                }
                Event("_rem_discover_discoverpage_redirect", event).track()
            }
        }
    }

    /**
     * Subscribes to the same twelve actions that onReceive handles. An action handled in onReceive
     * but left out here would never be delivered.
     */
    fun register(ctx: Context) {
        val filter = IntentFilter()
        filter.addAction(ACTION_LOGIN)
        filter.addAction(ACTION_EASY_ID_USED)
        filter.addAction(ACTION_LOGOUT)
        filter.addAction(ACTION_PUSH_NOTIFY)
        filter.addAction(ACTION_PUSH_RECEIVED)
        filter.addAction(ACTION_DISCOVER_VISIT_PREVIEW)
        filter.addAction(ACTION_DISCOVER_REDIRECT_PREVIEW)
        filter.addAction(ACTION_DISCOVER_SHOWMORE_PREVIEW)
        filter.addAction(ACTION_DISCOVER_TAP_PREVIEW)
        filter.addAction(ACTION_DISCOVER_VISIT_PAGE)
        filter.addAction(ACTION_DISCOVER_REDIRECT_PAGE)
        filter.addAction(ACTION_DISCOVER_TAP_PAGE)
        FactoryLoader.registerLocalReceiver(ctx, this, filter)
    }

    /**
     * True only for a present, non-empty push_request_id string.
     */
    private fun hasPushRequestId(intent: Intent) =
        intent.hasExtra("push_request_id") &&
            !intent.getStringExtra("push_request_id").isNullOrEmpty()

    /**
     * Picks a tracking id by priority: rid first, then notification_id, then message, then title.
     * For example, rid abc gives rid:abc even when notification_id is also present. With only a
     * message extra, its text passes through TrackingIds.fromMessage and is prefixed with msg:.
     */
    private fun buildTrackingId(intent: Intent): String? {
        val hasRid = intent.hasExtra("rid")
        val hasNotificationId = intent.hasExtra("notification_id")

        return when {
            hasRid -> "rid:${intent.getStringExtra("rid")}"
            hasNotificationId -> "nid:${intent.getStringExtra("notification_id")}"
            // Once a message extra exists, title is never tried, so a message extra with a null
            // value yields null instead of falling back.
            intent.hasExtra("message") ->
                intent.getStringExtra("message")?.let { TrackingIds.fromMessage(it) }?.let { "msg:$it" }
            else -> intent.getStringExtra("title")?.let { TrackingIds.fromMessage(it) }?.let { "msg:$it" }
        }
    }
}
