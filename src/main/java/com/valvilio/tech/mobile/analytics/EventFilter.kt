package com.valvilio.tech.mobile.analytics

import androidx.annotation.Keep

/** Interface to define rules for filtering events.  */
@Keep
interface EventFilter {
  /**
   * Decides for a single event, given its metadata, whether this filter accepts it.
   */
  fun accept(event: Event, metaData: MetaData): Boolean
}
