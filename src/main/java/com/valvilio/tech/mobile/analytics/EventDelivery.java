package com.valvilio.tech.mobile.analytics;

/**
 * Delivers event data.
 */
public interface EventDelivery {
    /**
     * Sends a data payload
     *
     */
    void send(final String json);

    /**
     * Schedules event delivery according to a specific strategy
     */
    void scheduleDelivery(final SchedulingStrategy schedulingStrategy);

    /**
     * Sets the `schedulingStrategy`
     *
     * @param strategy the scheduling strategy
     */
    void setSchedulingStrategy(SchedulingStrategy strategy);
}
