package com.valvilio.tech.mobile.analytics;

/**
 * A schedule strategy determines, after an {@link Event} has been enqueued, how long until
 * that event will be delivered.
 */
public abstract class DeliveryStrategy {

    public static final DeliveryStrategy NO_DELAY = create(0);
    static final DeliveryStrategy DEFAULT = create(1);

    /**
     * Any int is kept as given; it is clamped only when read through normalizedBatchingDelay.
     */
    static DeliveryStrategy create(final int delay) {
        return new DeliveryStrategy() {
            @Override
            public int batchingDelay() {
                return delay;
            }
        };
    }

    /**
     * Clamps to 0..60 seconds, for example -5 gives 0, 90 gives 60 and 30 stays 30.
     */
    final int normalizedBatchingDelay() {
        return Math.min(Math.max(0, batchingDelay()), 60);
    }

    /**
     * @return the delay in seconds to wait until the next {@link Event} is delivered
     * between 0-60 seconds.
     */
    public abstract int batchingDelay();
}
