/*
 * Receives local broadcasts for one external-event action, once subscribed through register, and
 * turns each into a tracked Event built from the event-name and event-data extras.
 */
package com.valvilio.tech.mobile.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.annotation.RestrictTo

/**
 * Handles events coming from sdks other than Analytics to be dispatched as Analytics events.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Deprecated("Support for LocalBroadcastManager will be removed. Apps should use {@link Event} instead")
class LegacyEventReceiver : BroadcastReceiver() {
    @Suppress("UNCHECKED_CAST")
    override fun onReceive(context: Context, intent: Intent) {
        val eventName = intent.getStringExtra("event-name")
        val eventData = intent.getSerializableExtra("event-data")
        var data: Map<String, Any>? = null
        try {
            // Data that is not a Map leaves data null, which Event then replaces with an empty
            // map.
            if (eventData is Map<*, *>) {
                data = eventData as Map<String, Any>
            }
        } catch (e: ClassCastException) {
            AnalyticsLogger().error(e, "Failed to map data")
        }
        // A missing or empty name drops the broadcast without tracking anything.
        if (eventName.isNullOrEmpty()) { return }
        Event(eventName, data).track()
    }

    fun register(ctx: Context) {
        val filter = IntentFilter()
        filter.addAction("jp.co.valvilio.sdtd.analytics.ExternalEvent")
        FactoryLoader.registerLocalReceiver(ctx, this, filter)
    }

    companion object
}
