package jp.co.valvilio.sdtd.user.challenges.internal;

import java.util.concurrent.TimeoutException;

import lombok.Getter;

/**
 * Hacky exception that allows us to infer Proof Of Work stats
 * when a Timeout exception is thrown.
 */
public class TimeoutStatsException extends TimeoutException {

    private static final long serialVersionUID = -1L;

    @Getter
    private final long attempts;

    /**
     * Package-private, so only this package creates it. Callers catching TimeoutException can cast
     * to it to read attempts.
     */
    TimeoutStatsException(long attempts) {
        super("Timed out while computing Proof-of-Work");
        this.attempts = attempts;
    }

}
