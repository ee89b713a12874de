/*
 * Turns tracker events into flat JSON payloads and hands them to an EventDelivery. process()
 * writes the event name under the etype key and adds a cp map of extra parameters chosen by a
 * switch on the name. It then appends session, device, location and account fields and serializes
 * the map with Gson. Until the RP cookie fetch started in the constructor reports back through
 * either callback, payloads wait in pendingPayloads; the callback then schedules delivery and
 * flushes them, and later payloads go straight to send. initialize() sets the static singleton
 * that instance() returns.
 */
package com.valvilio.tech.mobile.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class RatTracker implements Tracker {
    /**
     * Database name passed to SqlEventDatabase by the Context-based constructor.
     */
    private static final String DB_NAME = "database_analytics";
    /**
     * Set only by initialize(); each call replaces the previous tracker.
     */
    private static RatTracker instance;
    private static final Logger LOG = new Logger();
    /**
     * Marks custom events: event() adds it and process() strips it, so "rat.click" is sent with
     * etype "click".
     */
    private static final String RAT_PREFIX = "rat.";

    private final RatStaticInfo staticInfo;
    private final DeviceUtil device;
    private final long appId;
    private final long accountId;
    private final EventDelivery eventDelivery;
    /**
     * Serialized payloads produced while the RP cookie is still loading; this list is also the
     * lock that orders queuing in process() against the flush in the fetch callbacks.
     */
    private final Collection<String> pendingPayloads = new ArrayList<>(10);
    /**
     * True from construction until the RP cookie fetch reports a cookie or an error; while true,
     * process() queues payloads instead of sending them.
     */
    private final AtomicBoolean loadingRpCookie = new AtomicBoolean(false);
    private final Gson gson;

    private RpCookieFetcher rpCookieFetcher;
    /**
     * Page ID of the last _rem_visit event, sent as ref on the next visit; it persists across
     * process() calls.
     */
    private String previousPageId;
    /**
     * Defaults to on; RatTrackerFactory overrides it with AppRat.trackAdvertisingId().
     */
    private boolean trackAdvertisingIdentifier = true;

    /**
     * Short wire keys for the JSON payload; each constant is used as a map key in process().
     */
    private interface RatKey {
        String ACCOUNT = "acc";
        String ADVERTISING_ID = "cka";
        String AID = "aid";
        String APP_NAME = "app_name";
        String APP_INFO = "app_info";
        String APP_VER = "app_ver";
        String BATTERY = "mbat";
        String CP = "cp";
        String CARRIER = "mcn";
        String DEVICE_LANG = "dln";
        String DEVICE_BRAND = "model";
        String DEVICE_IDS = "deviceid_list";
        String EVENT = "etype";
        String LOGIN_METHOD = "login_method";
        String LOGOUT_METHOD = "logout_method";
        String MODULE_VERSION = "ver";
        String NETWORK_TYPE = "mnetw";
        String ONLINE = "online";
        String ORIENTATION = "mori";
        String OS = "mos";
        String PAGE_VISIT = "pv";
        String PERSISTENT_COOKIE = "ckp";
        String POWER_STATUS = "powerstatus";
        String RESOLUTION = "res";
        String SESSION_COOKIE = "cks";
        String SDK_INFO = "sdk_info";
        String SESSION_START = "ltm";
        String TITLE = "title";
        String TIME_STAMP = "ts1";
        String TIME_ZONE_OFFSET = "tzo";
        String USER_AGENT = "ua";
        String PREVIOUS_VERSION = "previous_version";
        String DAYS_SINCE_LAST_UPGRADE = "days_since_last_upgrade";
        String LAUNCHES_SINCE_LAST_UPGRADE = "launches_since_last_upgrade";
        String DAYS_SINCE_FIRST_USE = "days_since_first_use";
        String DAYS_SINCE_LAST_USE = "days_since_last_use";
        String USER_ID = "userid";
        String PAGE = "pgn";
        String REFERENCE = "ref";
        String REFERENCE_TYPE = "ref_type";
        String PUSH_NOTIFY_VALUE = "push_notify_value";
        String LOCATION = "loc";
        String LATITUDE = "lat";
        String LONGITUDE = "long";
        String ACCURACY = "accu";
        String SPEED = "speed";
        String ALTITUDE = "altitude";
        String LOCATION_TIME_STAMP = "tms";
    }

    /**
     * Takes all collaborators directly; the Context constructor below builds them and delegates
     * here.
     */
    RatTracker(RatConfig config, EventDelivery eventDelivery, DeviceUtil device, RatStaticInfo staticInfo,
               RpCookieFetcher rpCookieFetcher) {
        this.device = device;
        this.eventDelivery = eventDelivery;
        this.staticInfo = staticInfo;
        this.rpCookieFetcher = rpCookieFetcher;
        this.gson = new GsonBuilder().registerTypeAdapter(JSONObject.class, new JsonObjectSerializer()).disableHtmlEscaping().create();
        appId = config.appId;
        accountId = config.accountId;
        // Raised before the fetch starts so that any event processed before a callback runs is
        // queued rather than sent.
        loadingRpCookie.set(true);
        // The cookie value is not used here; the success callback only ends the wait and flushes
        // the queue.
        rpCookieFetcher.getRpCookie(cookie -> {
                    // Uses the same lock as process(), so no payload can be queued after the flag
                    // clears and then be left behind.
                    synchronized (pendingPayloads) {
                        loadingRpCookie.set(false);
                        eventDelivery.scheduleDelivery(SchedulingStrategy.NO_DELAY);
                        // If send throws, the loop stops and the remaining payloads are not sent;
                        // the warning reports the size of the whole queue.
                        try {
                            for (String payload : pendingPayloads) {
                                eventDelivery.send(payload);
                            }
                        } catch (Exception e) {
                            LOG.warn(e, "\ud83d\udca5 %d pending events were dropped from processing. This should not "
                                    + "happen, please report it to the analytics SDK team "
                                    + "https://support.analytics.example/intra/support", pendingPayloads.size());
                        }
                        // The queue is emptied whether or not every send succeeded.
                        pendingPayloads.clear();
                    }
                },
                // catch all, just send the events
                e -> {
                    // The error path mirrors the success path, so a failed fetch still releases
                    // the queued events.
                    synchronized (pendingPayloads) {
                        loadingRpCookie.set(false);
                        eventDelivery.scheduleDelivery(SchedulingStrategy.NO_DELAY);
                        try {
                            for (String payload : pendingPayloads) {
                                eventDelivery.send(payload);
                            }
                        } catch (Exception sendError) {
                            LOG.warn(sendError, "\ud83d\udca5 %d pending events were dropped from processing. This should not "
                                    + "happen, please report it to the analytics SDK team "
                                    + "https://support.analytics.example/intra/support", pendingPayloads.size());
                        }
                        pendingPayloads.clear();
                    }
                });
    }

    /**
     * Builds the production collaborators: a RatBackend over an event database, a fixed pool of 10
     * threads and the given HTTP client, plus device and static info read from the context and the
     * cookie fetcher for config.url.
     */
    private RatTracker(Context context, RatHtppClient client, RatConfig config) {
        this(config,
                new RatBackend(
                        new SqlEventDatabase(context, RatTracker.DB_NAME),
                        Executors.newFixedThreadPool(10),
                        client),
                new DeviceUtil(context),
                RatStaticInfo.create(context),
                RpCookieFetcher.getInstance(context, config.url));
    }

    /**
     * Holds the endpoint and numeric IDs; assertInitialized() later rejects IDs of zero or below.
     */
    static class RatConfig {
        final String url;
        final int accountId;
        final int appId;

        RatConfig(String url, int accountId, int appId) {
            // A null or empty URL falls back to the PROD environment URL.
            this.url = TextUtils.isEmpty(url) ? RatEnvironment.PROD.url : url;
            this.accountId = accountId;
            this.appId = appId;
        }
    }

    /**
     * @return singleton rat tracker used to process and track events
     */
    public static RatTracker instance() {
        // Only initialize() sets instance, so calling this before it throws.
        if (instance == null) {
            throw new RuntimeException("RatTracker not initialized");
        }

        return instance;
    }

    public EventDelivery getEventDelivery() {
        return eventDelivery;
    }

    /**
     * Initialize RatTracker.
     *
     * @param context application context
     * @param config  configuration for RatTracker
     * @return instance of RatTracker which is also stored as a singleton
     */
    static RatTracker initialize(Context context, RatConfig config) {
        // Replaces any earlier singleton; assertInitialized() throws IllegalStateException when
        // accountId or appId is not positive.
        instance = new RatTracker(context, new RatHtppClient(config.url), config);
        instance.assertInitialized();
        return instance;
    }

    /**
     * Retrieve RP cookie.
     *
     * @param callback if an RP cookie is available, you will retrieve it in a {@link HttpCookie} object
     */
    @Deprecated
    public void getRpCookie(final Consumer<HttpCookie> callback) {
        // Only non-null cookies reach the callback, and fetch errors are only logged, so the
        // callback may never be invoked.
        rpCookieFetcher.getRpCookie(httpCookie -> {
            if (httpCookie != null) {
                callback.accept(httpCookie);
            }
        }, e -> LOG.warn(e, "Could not retrieve RP cookie"));
    }

    /**
     * Whether or not to track the Advertising ID
     * @param trackAdvertisingIdentifier true if we should send the identifier in the event payload, otherwise false.
     */
    public void trackAdvertisingIdentifier(boolean trackAdvertisingIdentifier) {
        // Read on each process() call, so a change applies to events processed afterward.
        this.trackAdvertisingIdentifier = trackAdvertisingIdentifier;
    }

    /**
     * Convenience method to create an event describing a user-triggered action, which can
     * be executed at any time throughout the app lifecycle.
     *
     * @param name  A general grouping or category to understand the scope of this action, such as
     *              "media" or "signup".
     * @param param Optional extra details describing an action such as text or numeric values.
     * @return A fully configured event.
     */
    public static Event event(String name, Map<String, Object> param) {
        // For example, name "click" yields event "rat.click", which process() handles in its
        // custom-event branch.
        return new Event(RAT_PREFIX + name, param);
    }

    /**
     * The entry point which contains the main pipeline of how an event will move to be sent.
     *
     * @param event    An event containing an action taken by the user such as a button click.
     * @param metaData A wrapper class to pass in other useful information to attach to the event.
     * @return True, if the event wasn't blocked by the library. False, if it was.
     */
    @Override
    public boolean process(Event event, MetaData metaData) {
        // Rechecks the IDs on every call and throws before any payload is built.
        assertInitialized();

        Map<String, Object> rawEvent = new HashMap<>();
        Date now = new Date();

        // The default etype is the raw event name; the _rem_visit and custom branches overwrite
        // it.
        rawEvent.put(RatKey.EVENT, event.name);

        // Each case may add a cp map of extra parameters; names not listed fall to default, which
        // decides whether this tracker handles them at all.
        switch (event.name) {
            case "_rem_install":
                Map<String, Object> installParam = new HashMap<>();
                installParam.put(RatKey.SDK_INFO, staticInfo.sdkInfo);
                installParam.put(RatKey.APP_INFO, staticInfo.appInfo);
                rawEvent.put(RatKey.CP, installParam);
                break;
            case "_rem_launch":
                Map<String, Object> updateParam = new HashMap<>();
                // Day counts come from getCalendarDays, which counts date changes rather than full
                // 24-hour spans.
                updateParam.put(RatKey.DAYS_SINCE_FIRST_USE, RatUtil.getCalendarDays(metaData.initialLaunch, now));
                updateParam.put(RatKey.DAYS_SINCE_LAST_USE, RatUtil.getCalendarDays(metaData.lastLaunch, now));
                rawEvent.put(RatKey.CP, updateParam);
                break;
            case "_rem_update":

                Map<String, Object> launchParam = new HashMap<>();
                launchParam.put(RatKey.PREVIOUS_VERSION, metaData.lastVersion);
                launchParam.put(RatKey.LAUNCHES_SINCE_LAST_UPGRADE, metaData.lastVersionLaunches);
                launchParam.put(RatKey.DAYS_SINCE_LAST_UPGRADE, RatUtil.getCalendarDays(metaData.lastUpdate, now));
                rawEvent.put(RatKey.CP, launchParam);
                break;
            case "_rem_visit":
                // The page ID comes from the page_id parameter, or else from the current
                // activity's class name; it stays null if neither exists.
                String pageId = (String) event.parameters.get("page_id");
                rawEvent.put(RatKey.EVENT, RatKey.PAGE_VISIT);
                Activity activity = metaData.currentActivity;

                if (pageId == null && activity != null) {
                    pageId = activity.getClass().getName();
                }

                rawEvent.put(RatKey.PAGE, pageId);

                // Example: visiting A then B sends B with ref A; the first visit has no ref.
                if (previousPageId != null) {
                    rawEvent.put(RatKey.REFERENCE, previousPageId);
                }

                // Stored even when null, so the visit after an unnamed page carries no ref.
                previousPageId = pageId;

                Map<String, Object> visitParam = new HashMap<>();
                visitParam.put(RatKey.REFERENCE_TYPE, metaData.origin);

                if (activity != null) {
                    visitParam.put(RatKey.TITLE, activity.getTitle());
                }

                rawEvent.put(RatKey.CP, visitParam);

                break;
            case "_rem_login":
                // cp is added only when a login method is set; otherwise the event is sent without
                // one.
                if (metaData.loginMethod != null) {
                    Map<String, Object> loginParam = new HashMap<>();
                    loginParam.put(RatKey.LOGIN_METHOD, metaData.loginMethod.toString());
                    rawEvent.put(RatKey.CP, loginParam);
                }
                break;
            case "_rem_logout":
                if (metaData.logoutMethod != null) {
                    Map<String, Object> logoutParam = new HashMap<>();
                    logoutParam.put(RatKey.LOGOUT_METHOD, metaData.logoutMethod.toString());
                    rawEvent.put(RatKey.CP, logoutParam);
                }
                break;
            // These lifecycle and discover events carry no cp.
            case "_rem_init_launch":
                // fall through intentional
            case "_rem_end_session":
                // fall through intentional
            case "_rem_discover_discoverpage_visit":
                // fall through intentional
            case "_rem_discover_discoverpreview_visit":
                // fall through intentional
            case "_rem_discover_discoverpreview_showmore":
                break;
            case "_rem_discover_discoverpage_tap":
                // fall through intentional
            case "_rem_discover_discoverpreview_tap":
                // cp appears only if prApp was supplied.
                if (event.parameters.containsKey("prApp")) {
                    Map<String, Object> tappedParam = new HashMap<>();
                    tappedParam.put("prApp", event.parameters.get("prApp"));
                    rawEvent.put(RatKey.CP, tappedParam);
                }
                break;
            case "_rem_discover_discoverpage_redirect":
                // fall through intentional
            case "_rem_discover_discoverpreview_redirect":
                // Unlike the tap events, cp is always set here, as an empty map when neither
                // prStoreUrl nor prApp is present.
                Map<String, Object> redirectParam = new HashMap();
                if (event.parameters.containsKey("prStoreUrl")) {
                    redirectParam.put("prStoreUrl", event.parameters.get("prStoreUrl"));
                }
                if (event.parameters.containsKey("prApp")) {
                    redirectParam.put("prApp", event.parameters.get("prApp"));
                }
                rawEvent.put(RatKey.CP, redirectParam);

                break;
            case "_rem_push_notify":
                // The tracking_id parameter is renamed to push_notify_value inside cp.
                if (event.parameters.containsKey("tracking_id")) {
                    Map<String, Object> pushNotifyParam = new HashMap<>();
                    pushNotifyParam.put(RatKey.PUSH_NOTIFY_VALUE, event.parameters.get("tracking_id"));
                    rawEvent.put(RatKey.CP, pushNotifyParam);
                }
                break;
            default:
                // Custom parameters are merged at the top level. They can therefore supply acc,
                // aid and userid, which the code below keeps when valid, while common fields
                // written later replace other matching keys.
                if (event.name.startsWith(RAT_PREFIX)) { // custom event
                    rawEvent.remove(RatKey.EVENT);
                    rawEvent.put(RatKey.EVENT, event.name.substring(RAT_PREFIX.length()));
                    rawEvent.putAll(event.parameters);
                } else if (event.name.charAt(0) == '_') {
                    if (event.parameters.size() > 0) {
                        rawEvent.put(RatKey.CP, event.parameters);
                    }
                } else { // not an event this tracker handles
                    // False means nothing was built, queued or sent.
                    return false;
                }
        }

        // The common fields below are added to every handled event and replace same-named custom
        // keys, except for the cases noted.
        rawEvent.put(RatKey.SESSION_START, staticInfo.dateFormat.format(metaData.sessionStart));
        rawEvent.put(RatKey.SESSION_COOKIE, metaData.sessionId);
        rawEvent.put(RatKey.PERSISTENT_COOKIE, metaData.deviceId);
        rawEvent.put(RatKey.APP_VER, metaData.currentVersion);
        rawEvent.put(RatKey.DEVICE_IDS, deviceIdentifiers(metaData.advertisingId));
        rawEvent.put(RatKey.USER_AGENT, staticInfo.packageName + "/" + metaData.currentVersion);
        // The loc block is added only when a last known location exists.
        if (metaData.lastKnownLocation != null) {
            Map<String, Object> locationParam = new HashMap<>();
            locationParam.put(RatKey.LONGITUDE, metaData.lastKnownLocation.getLongitude());
            locationParam.put(RatKey.LATITUDE, metaData.lastKnownLocation.getLatitude());
            locationParam.put(RatKey.SPEED, metaData.lastKnownLocation.getSpeed());
            locationParam.put(RatKey.ACCURACY, metaData.lastKnownLocation.getAccuracy());
            locationParam.put(RatKey.ALTITUDE, metaData.lastKnownLocation.getAltitude());
            locationParam.put(RatKey.LOCATION_TIME_STAMP, metaData.lastKnownLocation.getTime());

            rawEvent.put(RatKey.LOCATION, locationParam);
        }

        // When advertising tracking is off, the cka key is left out.
        if (trackAdvertisingIdentifier) {
            rawEvent.put(RatKey.ADVERTISING_ID, metaData.advertisingId);
        }

        // A userid from custom parameters takes priority over the metadata user ID.
        if (metaData.userId != null && rawEvent.get(RatKey.USER_ID) == null) {
            rawEvent.put(RatKey.USER_ID, metaData.userId);
        }

        // A reading of -1 is sent as an empty string, as is a network type of -1 below.
        double battery = device.batteryLevel();
        rawEvent.put(RatKey.BATTERY, battery == -1 ? "" : Double.toString(battery));
        rawEvent.put(RatKey.TIME_ZONE_OFFSET, device.timeZoneOffset());
        rawEvent.put(RatKey.RESOLUTION, device.resolution());
        rawEvent.put(RatKey.OS, device.deviceOs());
        rawEvent.put(RatKey.ORIENTATION, device.orientation());
        rawEvent.put(RatKey.CARRIER, device.carrier());
        rawEvent.put(RatKey.DEVICE_LANG, device.deviceLanguage());
        rawEvent.put(RatKey.DEVICE_BRAND, device.name());
        rawEvent.put(RatKey.POWER_STATUS, device.isCharging() ? 1 : 0);
        rawEvent.put(RatKey.ONLINE, device.isOnline());
        rawEvent.put(RatKey.NETWORK_TYPE, device.networkType() == -1 ? "" : device.networkType());
        // Integer division by 1000 truncates; for example, 12999 becomes 12.
        rawEvent.put(RatKey.TIME_STAMP, event.time / 1000);
        rawEvent.put(RatKey.APP_NAME, staticInfo.packageName);
        rawEvent.put(RatKey.MODULE_VERSION, "6.8.0");

        // A valid acc from custom parameters is kept, with a numeric string such as "123" stored
        // as 123; a missing or invalid value falls back to the configured account ID. aid follows
        // the same rule.
        if (!ensureJsonValueIsWholeNumber(rawEvent, RatKey.ACCOUNT)) {
            rawEvent.put(RatKey.ACCOUNT, accountId);
        }

        if (!ensureJsonValueIsWholeNumber(rawEvent, RatKey.AID)) {
            rawEvent.put(RatKey.AID, appId);
        }

        String rawEventPayload = gson.toJson(rawEvent);

        // Checking the flag and queuing under this lock means a payload is either flushed by the
        // cookie callback or sent here, never stranded. Every handled event returns true, whether
        // it was queued or sent.
        synchronized (pendingPayloads) {
            if (loadingRpCookie.get()) {
                pendingPayloads.add(rawEventPayload);
            } else {
                eventDelivery.send(rawEventPayload);
            }

            return true;
        }
    }

    private void assertInitialized() {
        // Both IDs must be positive for the tracker to build payloads.
        if (accountId <= 0) {
            throw new IllegalStateException("Could not load RAT account ID \ud83d\ude22\n"
                    + "See https://docs.analytics.example/android-sdk/analytics-latest/overview-summary.html#Setup");
        }

        if (appId <= 0) {
            throw new IllegalStateException("Could not load RAT application ID \ud83d\ude22\n"
                    + "See https://docs.analytics.example/android-sdk/analytics-latest/overview-summary.html#Setup");
        }
    }

    public String getGuid() {
        return staticInfo.guid;
    }

    /**
     * Groups the advertising ID with the static Android ID and GUID as the deviceid_list value.
     */
    private Map<String, String> deviceIdentifiers(String advertisingId) {
        Map<String, String> deviceIds = new HashMap<>();
        deviceIds.put("advertising_id", advertisingId);
        deviceIds.put("android_id", staticInfo.androidId);
        deviceIds.put("guid", staticInfo.guid);
        return deviceIds;
    }

    /**
     * Returns true when the key holds an Integer or a Long, or a String that Integer.valueOf
     * parses, which is stored back as an Integer. An absent key returns false silently. An
     * unparseable string such as "12.5" or another type such as Double logs a warning and returns
     * false, and the caller then writes its configured default.
     */
    private static boolean ensureJsonValueIsWholeNumber(Map<String, Object> rawEvent, String key) {
        if (!rawEvent.containsKey(key)) {
            return false;
        }
        Object value = rawEvent.get(key);
        if (value instanceof Integer || value instanceof Long) {
            return true;
        }
        if (value instanceof String) {
            try {
                rawEvent.put(key, Integer.valueOf((String) value));
                return true;
            } catch (NumberFormatException e) {
                LOG.warn("The key \"%s\" was set to an invalid value of \"%s\".It must be a value which can be converted to an integer.", key, value);
                return false;
            }
        }
        LOG.warn("The value for key \"%s\" is an invalid type. It must be an integer, long,or a String which can be converted to an integer.", key);
        return false;
    }
}
