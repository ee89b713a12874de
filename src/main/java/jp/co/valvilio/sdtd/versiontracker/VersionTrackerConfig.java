/*
 * Constants shared by the tracker: the ping endpoint, the preferences file name, the JSON keys
 * used by VersionTrackRequest, and the request timeout.
 */
package jp.co.valvilio.sdtd.versiontracker;

class VersionTrackerConfig {
    static final String PING_SERVER = "https://version-tracker.example/api/ping";
    static final String PREFS_NAME = "rmsdk-versiontracker";
    // Platform ID for Android
    static final int PLATFORM_ID = 0;
    static final String PARAM_DEVICEID = "deviceid";
    static final String PARAM_PLATFORMID = "platformid";
    static final String PARAM_LOCALE = "locale";
    static final String PARAM_TAG = "tag";
    static final String PARAM_APPLICATIONS = "applications";
    static final String PARAM_APPID = "appid";
    static final String PARAM_VERSION = "version";
    /**
     * Milliseconds; VersionTrackerImpl pairs it with zero retries, so one attempt waits at most
     * this long.
     */
    static final int REQUEST_TIMEOUT_MS = 15000;
}
