/*
 * Holds polling and retry settings with built-in defaults until load replaces them from a map.
 */
package app.config;

import device.DeviceInfo;
import java.util.Map;

public class ImaiConfig {
    int minRetries = 3;
    int pollInterval = 10;
    int pollTimeout = 120;
    int errorBackoff = 10;
    int maxDelayBetween = 1000;

    public int getMinRetries() {
        return this.minRetries;
    }

    /**
     * Timeouts and intervals are kept in seconds and returned in milliseconds, so the default 120
     * gives 120000; the int product stays exact only up to 2147483 seconds.
     */
    public int getPollTimeoutMillis() {
        return this.pollTimeout * 1000;
    }

    public int getPollIntervalMillis() {
        return this.pollInterval * 1000;
    }

    public int getErrorBackoff() {
        return this.errorBackoff;
    }

    public int getMaxDelayBetween() {
        return this.maxDelayBetween;
    }

    public void load(Map<String, Object> _imai) {
        // mr is the only key here read with 0 as its lower argument.
        this.minRetries = DeviceInfo.readInt(_imai, "mr", 0, 2147483647L);
        this.pollInterval = DeviceInfo.readInt(_imai, "pint", 1, 2147483647L);
        this.pollTimeout = DeviceInfo.readInt(_imai, "pto", 1, 2147483647L);
        this.errorBackoff = DeviceInfo.readInt(_imai, "eb", 1, 2147483647L);
        this.maxDelayBetween = DeviceInfo.readInt(_imai, "mdb", 1, 2147483647L);
    }
}
