package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's {@code AdSize} (not served by the registry): only the
 * fluid size that the callers use.
 */
public final class AdSize {

    public static final AdSize FLUID = new AdSize();

    private AdSize() {
    }
}
