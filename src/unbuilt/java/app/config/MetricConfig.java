/*
 * Holds metric caching settings with defaults that load overwrites from a map, reading ttl as a
 * long and the other keys as ints.
 */
package app.config;

import device.DeviceInfo;
import java.util.Map;

public class MetricConfig {
    int maxCacheLength = 100;
    int metricType = 1;
    int flushLimit = 2;
    long timeToLive = 3300L;

    public void load(Map<String, Object> metric) {
        this.maxCacheLength = DeviceInfo.readInt(metric, "mcl", 1, 2147483647L);
        this.metricType = DeviceInfo.readInt(metric, "mt", 1, 2147483647L);
        this.flushLimit = DeviceInfo.readInt(metric, "fl", 1, 2147483647L);
        this.timeToLive = DeviceInfo.readLong(metric, "ttl", 1L, Long.MAX_VALUE);
    }
}
