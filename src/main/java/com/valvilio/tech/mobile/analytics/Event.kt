/*
 * Holds an event name, its creation time in milliseconds and its parameters, with null parameters
 * becoming an empty map. track hands the event to AnalyticsManager, or drops it when no
 * initialized instance exists.
 */
package com.valvilio.tech.mobile.analytics

import java.io.Serializable

class Event(val name: String, parameters: Map<String, Any?>?) : Serializable {
    val time = System.currentTimeMillis()
    val parameters: Map<String, Any?> = parameters ?: HashMap()

    companion object {
        private const val serialVersionUID = -7806440382743754631L
    }

    fun track() {
        AnalyticsManager.getInitializedInstance()?.track(this)
    }
}
