/*
 * Root of the remote start configuration: load reads four top-level ints and then passes each
 * nested section to its own config object, several of which getters expose.
 */
package app.config;

import app.events2.MetricSettings;
import device.DeviceInfo;
import java.util.Map;
import routing.RouteFlags;

public class RemoteConfig {
    int maxRetries = 20;
    int dataRetries = 60;
    int firstTimeout = 60;
    int roundTripTimeout = 60;
    ImaiConfig imai = new ImaiConfig();
    MetricSettings metric = new MetricSettings();
    private RouteFlags ids = new RouteFlags();
    MetricConfig nativeConfig = new MetricConfig();
    PlayableConfig playable = new PlayableConfig();

    public int getDataRetries() {
        return this.dataRetries;
    }

    public Map<String, Boolean> getIdFlags() {
        return this.ids.getFlags();
    }

    /**
     * Both timeouts are stored in seconds; the default 60 gives 60000 ms.
     */
    public int getFirstTimeoutMillis() {
        return this.firstTimeout * 1000;
    }

    public ImaiConfig getImai() {
        return this.imai;
    }

    public MetricSettings getMetric() {
        return this.metric;
    }

    public int getMaxRetries() {
        return this.maxRetries;
    }

    public int getRoundTripTimeoutMillis() {
        return this.roundTripTimeout * 1000;
    }

    public void load(Map<String, Object> _startConfig) {
        this.maxRetries = DeviceInfo.readInt(_startConfig, "mrr", 1, 2147483647L);
        // drr is read with -1 as its lower argument, unlike the other keys here.
        this.dataRetries = DeviceInfo.readInt(_startConfig, "drr", -1, 2147483647L);
        this.firstTimeout = DeviceInfo.readInt(_startConfig, "fto", 1, 2147483647L);
        this.roundTripTimeout = DeviceInfo.readInt(_startConfig, "rto", 1, 2147483647L);
        // Each section is cast to a raw Map and passed on as is, so an absent key hands null to
        // its loader and a non-map value throws ClassCastException; the ints above are already
        // updated when a later section fails.
        this.imai.load((Map) _startConfig.get("imai"));
        this.metric.load((Map) _startConfig.get("metric"));
        this.ids.load(DeviceInfo.readValue(_startConfig, "ids"));
        this.nativeConfig.load((Map) _startConfig.get("native"));
        this.playable.load((Map) _startConfig.get("playable"));
    }
}
