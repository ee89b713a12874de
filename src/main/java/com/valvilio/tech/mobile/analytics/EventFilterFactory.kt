package com.valvilio.tech.mobile.analytics

import android.content.Context
import androidx.annotation.Keep

/** Interface to define rules for creating a filter for processing events.  */
@Keep
interface EventFilterFactory {
  /**
   * FactoryLoader builds factories reflectively, so implementations need a public no-argument
   * constructor.
   */
  fun createFilter(context: Context): EventFilter
}
