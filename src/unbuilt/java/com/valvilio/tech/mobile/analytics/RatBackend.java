/*
 * Batches event payload strings and posts them to the endpoint. send hands each payload to the
 * executor, which enqueues it. A Timer runs sendEventsToRat at a fixed rate derived from the
 * scheduling strategy, and scheduleDelivery adds one-shot runs. Each run takes up to
 * MAX_DATA_ARRAY_SIZE events and posts them as one body. drop is called only after a successful
 * response, on the executor. isRequestExecuting stops timer runs from starting a new request until
 * the previous one has fully finished.
 */
package com.valvilio.tech.mobile.analytics;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

final class RatBackend implements EventDelivery {

    /**
     * Upper bound on how many events one request carries.
     */
    private static final int MAX_DATA_ARRAY_SIZE = 16;
    private final Timer timer;
    private final RatHtppClient client;
    private final Logger log = new Logger();
    /**
     * Set before posting and cleared on every outcome: transport failure, a non-successful
     * response, or after the drop in processResponse.
     */
    private final AtomicBoolean isRequestExecuting = new AtomicBoolean(Boolean.FALSE);
    private final ExecutorService executor;
    private final ClosableQueue<String> eventPayloadQueue;
    private SchedulingStrategy schedulingStrategy = SchedulingStrategy.DEFAULT;
    private TimerTask consumerTask;

    RatBackend(
            ClosableQueue<String> eventPayloadQueue,
            ExecutorService executor,
            RatHtppClient client) {
        this.executor = executor;
        this.eventPayloadQueue = eventPayloadQueue;
        this.timer = new Timer();
        this.client = client;
        // Recurring delivery starts immediately with the default strategy.
        scheduleRecurringDelivery(schedulingStrategy);
    }

    @Override
    public void setSchedulingStrategy(SchedulingStrategy strategy) {
        this.schedulingStrategy = strategy;
        scheduleRecurringDelivery(strategy);
    }

    @Override
    public void send(final String ratPayload) {
        if (ratPayload == null) {
            return;
        }
        // Enqueueing runs on the executor, so callers do not wait on the queue; null payloads are
        // ignored.
        executor.submit(() -> eventPayloadQueue.enqueue(ratPayload));
    }

    @Override
    public void scheduleDelivery(SchedulingStrategy strategy) {
        log.debug("scheduling delivery in %d seconds", strategy.normalizedBatchingDelay());
        // The delay is converted from seconds to milliseconds, for example 5 to 5000 ms. purge
        // then removes cancelled tasks, such as replaced recurring ones, from the timer's queue.
        timer.schedule(timerTask(this::sendEventsToRat), strategy.normalizedBatchingDelay() * 1_000L);
        timer.purge();
    }

    private void scheduleRecurringDelivery(SchedulingStrategy strategy) {
        final int MIN_DELAY = 100;
        if (consumerTask != null) {
            // Cancelling the previous recurring task keeps successive strategies from stacking
            // extra delivery loops.
            consumerTask.cancel();
        }
        consumerTask = timerTask(this::sendEventsToRat);
        // Enforces a 100 ms floor: a normalized delay of 0 gives max(100, 0) = 100 ms, and 60
        // gives 60000 ms.
        int scheduleInterval = Math.max(MIN_DELAY, strategy.normalizedBatchingDelay() * 1_000);
        timer.scheduleAtFixedRate(consumerTask, scheduleInterval, scheduleInterval);
    }

    final void sendEventsToRat() {
        // A run while a request is in flight returns without touching the queue.
        if (isRequestExecuting.get()) {
            log.debug("Skipping request delivery because there already is a request in flight");
            return;
        }

        if (eventPayloadQueue.size() <= 0) {
            log.debug("Skipping request delivery there are no events to deliver to RAT");
            isRequestExecuting.set(Boolean.FALSE);
            return;
        }

        isRequestExecuting.set(Boolean.TRUE);

        final Collection<String> events = eventPayloadQueue.take(MAX_DATA_ARRAY_SIZE);
        final int eventsSize = events.size();

        log.debug("RAT PAYLOAD ->\n%s", events.toString());
        log.debug("Starting request to send %d events to RAT", eventsSize);

        // The body is "cpkg_none=" followed by the string form of the taken collection.
        client.post(createBody(events.toString()),
                response -> {
                    // Failed statuses arrive in the success callback because the client passes
                    // every response there.
                    if (response.isSuccessful()) {
                        processResponse(eventsSize);
                    } else {
                        log.debug("Failed to deliver %d events to RAT", response, eventsSize);
                        isRequestExecuting.set(false);
                    }
                },
                error -> {
                    log.debug(error, "Failed to deliver %d events to RAT", eventsSize);
                    isRequestExecuting.set(false);
                }
        );
    }

    private void processResponse(int eventSize) {
        executor.submit(() -> {
            log.debug("Successfully delivered %d events to RAT", eventSize);
            // Drops exactly the number of events sent, as counted when they were taken.
            if (eventPayloadQueue.drop(eventSize)) {
                log.debug("Deleted %d events from event db, %d events remaining ",
                        eventSize, eventPayloadQueue.size());
            } else {
                log.warn("Failed to delete %d events from event db", eventSize);
            }
            // Cleared only after the drop attempt, so no new request can start before the
            // delivered events are handled.
            isRequestExecuting.set(false);
        });
    }

    /**
     * A TimerTask cannot be scheduled twice or rescheduled after cancel, so every schedule call
     * gets a fresh wrapper.
     */
    private static TimerTask timerTask(Runnable task) {
        return new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        };
    }

    private byte[] createBody(String currentEvents) {
        final String prefix = "cpkg_none=";
        return (prefix + currentEvents).getBytes(StandardCharsets.UTF_8);
    }
}
