package com.valvilio.tech.mobile.analytics

import androidx.annotation.Keep

/** @exclude
 * Delivery strategy with a fixed delay.
 */

@Keep
internal class DelayStrategy(private val delay: Int) : DeliveryStrategy() {
  override fun batchingDelay() = delay

  companion object {
    private val immediate = DelayStrategy(0)
    private val delayed = DelayStrategy(1)

    fun getDelayed(): DelayStrategy = DelayStrategy.delayed

    fun getImmediate(): DelayStrategy = DelayStrategy.immediate

    /**
     * Bounds any strategy's delay to 0..60; e.g. -5 gives 0, 90 gives 60, 30 stays 30.
     */
    fun clampDelay(strategy: DeliveryStrategy): Int = Math.min(
        Math.max(
          0,
          strategy.batchingDelay()
        ), 60
      )
  }
}
