package com.valvilio.tech.mobile.analytics

import androidx.annotation.Keep

/** @exclude
 * Base class of [RatTracker]; implements [EventFilter] only, not [EventFilterFactory].
 */
@Keep
abstract class AbstractEventFilter : EventFilter
