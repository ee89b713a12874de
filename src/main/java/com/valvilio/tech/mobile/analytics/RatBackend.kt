package com.valvilio.tech.mobile.analytics

import android.content.Context
import androidx.annotation.VisibleForTesting
import java.util.concurrent.ExecutorService

/** @exclude */
/* The `RatBackend` functions as a bridge between components responsible
 * for queuing events, sending events, and scheduling the sending of events (events are formatted
 * as payloads for transportation).
 */
@VisibleForTesting()
internal abstract class RatBackend : EventDelivery {
  companion object {
    /**
     * Always returns RealRatBackend. A null schedulingStrategy is passed through unchanged, and
     * createTracker passes null.
     */
    fun create(
      eventPayloadQueue: EventPayloadQueue<String>,
      executor: ExecutorService,
      client: HttpClient,
      schedulingStrategy: DeliveryStrategy?,
      context: Context
    ): RatBackend = RealRatBackend(
        eventPayloadQueue,
        executor,
        client,
        schedulingStrategy,
        context
      )
  }
}
