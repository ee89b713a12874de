/*
 * An event filter that owns an `EventDelivery` and keeps one shared tracker in its companion.
 * `createTracker` builds the parts: a payload database, a 10-thread pool, and a non-retrying HTTP
 * client for the configured URL with the default timeout and no scheduling strategy. It joins them
 * into a `RatBackend` and stores a `RealRatTracker` as that shared tracker.
 */
package com.valvilio.tech.mobile.analytics

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.Keep
import com.valvilio.tech.mobile.analytics.rat.RealRatTracker
import java.util.concurrent.Executors

/** Responsible for processing and sending events to the RAT platform. */
@SuppressLint("CheckResult")
@Keep
abstract class RatTracker(
  private var eventDelivery: EventDelivery
) : AbstractEventFilter() {
  fun getEventDelivery(): EventDelivery = eventDelivery

  companion object {
    private var instance: RatTracker? = null
    fun getInstance(): RatTracker? = instance
    fun setInstance(tracker: RatTracker?) {
      instance = tracker
    }

    internal fun createTracker(
      context: Context,
      config: RealRatTracker.RatConfig
    ): RatTracker {
      // Each call builds a new database helper and thread pool, and replaces any existing
      // instance.
      val database = EventDatabase.createDatabase(
        context,
        "database_analytics"
      )
      val executor = Executors.newFixedThreadPool(10)
      setInstance(
        RealRatTracker(
          context,
          config,
          RatBackend.create(
            database,
            executor,
            HttpClient.create(config.url, false, -1),
            null,
            context
          )
        )
      )
      return getInstance()!!
    }

    @JvmStatic
    @JvmName("createEvent")
    fun createEvent(type: String, parameters: Map<String, Any?>?): Event {
      // Adds the platform prefix to the type; e.g. "click" becomes "rat.click".
      return Event("rat.$type", parameters)
    }
  }

  abstract fun setEnabled(enabled: Boolean)
}
