/*
 * Queues analytics payloads and posts them in batches to RAT. A fixed-rate task on the scheduler
 * calls submitDelivery, which runs deliverEvents on the injected executor. deliverEvents loads a
 * batch, marks a request in flight and posts it, and a successful response removes that many
 * events from the queue. While offline, the next run is pushed out by a growing, jittered delay,
 * and the schedule restarts early when an event arrives with the network back. A separate Timer
 * clears the store if a retry fires while nothing is counted or in flight.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import androidx.annotation.VisibleForTesting
import network.NetworkMonitor
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

internal class RealRatBackend(
    private val eventPayloadQueue: EventPayloadQueue<String>,
    private val executor: ExecutorService,
    private val client: HttpClient,
    strategy: DeliveryStrategy?,
    context: Context,
    private val network: NetworkMonitor = NetworkMonitor(context)
) : RatBackend() {

    private val logger = AnalyticsLogger()
    // Cached number of queued events; -1 until it is first read from the queue.
    private var queuedEventCount: AtomicInteger = AtomicInteger(-1)
    // Delegate initialization strategy to default if not set
    private var strategy: DeliveryStrategy =
        strategy ?: DelayStrategy.getDelayed()
    /**
     * Only does the timing; each tick hands the real work to executor through submitDelivery.
     */
    private val scheduler: ScheduledThreadPoolExecutor = ScheduledThreadPoolExecutor(10)
    /**
     * Backoff in milliseconds used as the first delay after an offline check; it starts at
     * RETRY_DELAY, grows in deliverEvents and is reset once the network is connected.
     */
    private val retryDelay = AtomicLong(RETRY_DELAY)
    /**
     * Set while deliveries back off for lack of network, so addEventToQueue can restart the
     * schedule as soon as an event arrives while connected.
     */
    private val waitingForNetwork = AtomicBoolean(false)
    private var deliveryInterval: Long? = null
    /**
     * True from just before a post until its result is handled; deliverEvents skips while it is
     * set.
     */
    var requestInFlight: AtomicBoolean = AtomicBoolean(false)
        private set
    /**
     * Replaced in scheduleRetry because a cancelled Timer cannot schedule new tasks.
     */
    private var timer: Timer = Timer()
    private var deliveryFuture: ScheduledFuture<*>? = null
    private var retryTask: TimerTask? = null

    init {
        registerNetworkCallback()
        // Lets the cancel in scheduleRecurringDelivery drop the old periodic task from the
        // scheduler queue.
        scheduler.removeOnCancelPolicy = true
        // Uses the property rather than the parameter, so a null strategy falls back to
        // DelayStrategy.getDelayed().
        scheduleRecurringDelivery(this.strategy)
    }

    override fun send(payload: String?) {
        if (payload != null) {
            // Queue writes run on executor, off the caller thread; null payloads are dropped.
            executor.submit { addEventToQueue(payload) }
        }
    }

    private fun addEventToQueue(payload: String) {
        eventPayloadQueue.add(payload)
        // An unknown count (-1) is replaced by the queue size, which already includes this
        // payload; otherwise it goes up by one.
        queuedEventCount.updateAndGet { if (it < 0) eventPayloadQueue.size() else it + 1 }
        // Restarts the schedule at the normal interval instead of waiting out the backoff.
        if (waitingForNetwork.get() && network.isConnected()) {
            retryDelay.set(RETRY_DELAY)
            waitingForNetwork.set(false)
            scheduleRecurringDelivery(strategy)
        }
    }

    override fun scheduleDelivery(strategy: DeliveryStrategy) {
        // The delay is clamped in seconds and then run once in milliseconds; a scheduling failure
        // goes to errorHandler and is not thrown.
        val delaySeconds = DelayStrategy.clampDelay(strategy)
        logger.debug("scheduling delivery in %d seconds", delaySeconds)
        try {
            scheduler.schedule(
                { submitDelivery() },
                delaySeconds * 1000L,
                if (deliveryInterval != null) null else TimeUnit.MILLISECONDS
            )
        } catch (exception: Exception) {
            RealAnalyticsManager.errorHandler?.invoke(
                AnalyticsException(
                    "Failed to schedule single delivery.", exception
                )
            )
        }
    }

    override fun setDeliveryStrategy(strategy: DeliveryStrategy) {
        this.strategy = strategy
        scheduleRecurringDelivery(strategy)
    }

    private fun submitDelivery() {
        executor.submit { deliverEvents() }
    }

    @VisibleForTesting
    fun onEventsDelivered(payloadSize: Int) {
        executor.submit { handleDeliveryResult(payloadSize) }
    }

    private fun handleDeliveryResult(payloadSize: Int) {
        logger.debug("Successfully delivered %d events to RAT", payloadSize)
        // The count is lowered only when removal succeeds, but the in-flight flag is cleared
        // either way so the next tick can send.
        if (eventPayloadQueue.remove(payloadSize)) {
            queuedEventCount.addAndGet(payloadSize * -1)
            logger.debug(
                "Deleted %d events from event db, %d events remaining ",
                payloadSize, queuedEventCount.get()
            )
        } else {
            logger.warn("Failed to delete %d events from event db", payloadSize)
        }
        requestInFlight.set(false)
    }

    private fun registerNetworkCallback(retryCount: Int = 0) {
        try {
            network.registerCallback()
        } catch (e: Exception) {
            // A MAX_RETRY of 1 allows two registration attempts in all before the failure is
            // reported.
            if (retryCount < MAX_RETRY) registerNetworkCallback(retryCount + 1) else {
                RealAnalyticsManager.errorHandler?.invoke(
                    AnalyticsException(
                        "Network callback registration failed",
                        e
                    )
                )
            }

        }
    }

    private fun scheduleRecurringDelivery(strategy: DeliveryStrategy, firstDelay: Long? = null) {
        deliveryFuture?.cancel(true)
        // The interval is in milliseconds: a clampDelay of 60 gives 60000, and 0 gives 100,
        // because scheduleAtFixedRate rejects a zero period.
        val defaultInterval = (DelayStrategy.clampDelay(strategy) * 1000)
            .coerceAtLeast(100)
        try {
            deliveryFuture = scheduler.scheduleAtFixedRate(
                { submitDelivery() },
                firstDelay ?: defaultInterval.toLong(),
                deliveryInterval ?: defaultInterval.toLong(),
                TimeUnit.MILLISECONDS
            )
        } catch (exception: Exception) {
            RealAnalyticsManager.errorHandler?.invoke(
                AnalyticsException(
                    "Failed to schedule recurring delivery.", exception
                )
            )
        }
    }

    private fun createTimerTask(runnable: Runnable) = object : TimerTask() {
        override fun run() {
            runnable.run()
        }
    }

    private fun scheduleRetry(delay: Long) {
        // Only one retry can be pending. A retry that fires without clearing keeps retryTask set,
        // so later calls return here until cancelRetryTimer runs.
        if (retryTask != null) {
            return
        }
        retryTask = createTimerTask { onRetryTimerFired() }
        timer.cancel()
        timer = Timer()
        timer.schedule(retryTask, delay)
    }

    private fun cancelRetryTimer() {
        retryTask?.cancel()
        retryTask = null
        timer.cancel()
        timer.purge()
    }

    /**
     * Clears the stored events when the retry timer fires, no request is in flight and no events
     * are counted.
     */
    private fun onRetryTimerFired() {
        // The check keeps events from being wiped if they arrived or were being sent after the
        // retry was scheduled.
        if (!requestInFlight.get() && queuedEventCount.get() <= 0) {
            eventPayloadQueue.clear()
            retryTask = null
        }
    }

    @VisibleForTesting
    @Suppress("ComplexMethod", "LongMethod", "ReturnCount")
    // Runs on a 10-thread pool: the in-flight check and set must not interleave, or two runs send
    // the same batch.
    @Synchronized
    fun deliverEvents() {
        if (requestInFlight.get()) {
            logger.debug("Skipping request delivery because there already is a request in flight")
            return
        }
        // Reads the real queue size the first time, while the cache still holds -1.
        if (queuedEventCount.get() <= -1) {
            queuedEventCount.set(eventPayloadQueue.size())
        }
        if (queuedEventCount.get() <= 0) {
            logger.debug("Skipping request delivery there are no events to deliver to RAT")
            requestInFlight.set(false)
            // With nothing to send, arms the 30-second retry that clears the store if it is still
            // empty by then.
            scheduleRetry(delay = RETRY_DELAY)
            return
        }
        if (!network.isConnected()) {
            logger.debug("Rescheduling deliver due to no network connection.")
            val delay = retryDelay.get()
            // Increase the retry delay for next attempt
            val randomDelay = (1 + Random.nextInt(SEED_TIMEOUT)) * 1000
            retryDelay.set((2 * delay) + randomDelay)
            waitingForNetwork.set(true)
            scheduleRecurringDelivery(strategy, delay)
            return
        }
        waitingForNetwork.set(false)
        retryDelay.set(RETRY_DELAY)

        val events = try {
            // On a load failure the error goes to errorHandler and the log, the retry timer is
            // armed and nothing is posted.
            eventPayloadQueue.load(16)
        } catch (e: Exception) {
            RealAnalyticsManager.errorHandler?.invoke(
                AnalyticsException(
                    "An error occurred while retrieving payload from database.", e
                )
            )
            logger.error(e, "An error occurred while retrieving payload from database.")
            requestInFlight.set(false)
            scheduleRetry(delay = RETRY_DELAY)
            return
        }
        val eventsCount = events.size

        // Set before posting, and the retry timer is cancelled, so onRetryTimerFired cannot clear
        // the queue while this batch is being sent.
        requestInFlight.set(true)
        cancelRetryTimer()

        logger.debug("RAT PAYLOAD ->\n%s", events.toString())
        logger.debug("Starting request to send %d events to RAT", eventsCount)
        client.post(
            encodePayload(events.toString()),
            {
                // Only success removes events; after a failed response or an error the batch stays
                // queued and the next tick sends it again.
                if (it.isSuccessful)
                    onEventsDelivered(eventsCount)
                else {
                    logger.debug("Failed to deliver %d events to RAT", eventsCount)
                    requestInFlight.set(false)
                }
            },
            {
                logger.error(it, "Failed to deliver %d events to RAT", eventsCount)
                requestInFlight.set(false)
            }
        )
    }

    private fun encodePayload(payload: String): ByteArray {
        // Sends the batch text as the value of cpkg_none, encoded as UTF-8 bytes.
        return "cpkg_none=$payload".toByteArray()
    }

    companion object {
        /**
         * Base offline backoff, and the delay of the clearing retry, in milliseconds.
         */
        private const val RETRY_DELAY = 30_000L
        /**
         * Upper bound of the backoff jitter, in seconds.
         */
        private const val SEED_TIMEOUT = 30
        private const val MAX_RETRY = 1
    }
}
