package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA ads SDK's {@code AdError} (not served by the registry): why an ad request
 * failed, read by the callers through {@link #getMessage()}.
 */
public class AdError extends Exception {

    public AdError(String message) {
        super(message);
    }
}
