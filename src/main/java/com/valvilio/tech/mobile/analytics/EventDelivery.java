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
    void scheduleDelivery(final DeliveryStrategy deliveryStrategy);

    /**
     * Sets the `deliveryStrategy`
     *
     * @param strategy the delivery strategy
     */
    void setDeliveryStrategy(DeliveryStrategy strategy);
}
