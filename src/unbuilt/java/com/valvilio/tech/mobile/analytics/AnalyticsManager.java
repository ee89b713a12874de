/*
 * Coordinates the analytics system. init builds one shared instance, which starts lifecycle and
 * legacy event receivers, location, the local cache and the RP cookie fetcher, then registers the
 * trackers built by discovered factories. process builds a fresh MetaData snapshot for each Event
 * and offers the event to every tracker. An advertising-ID lookup runs on a background thread
 * after construction; until it finishes, process only queues events, which are then replayed
 * before the UID cookie is refreshed if web tracking is on. All events share the session ID and
 * start date until onSessionEnd replaces them.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("WeakerAccess")
public final class AnalyticsManager {
    /**
     * Set only by init; instance() returns null until init has run.
     */
    private static AnalyticsManager instance;

    private final Logger log = new Logger();

    private Context context;

    /**
     * Runs the advertising-ID lookup off the calling thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final List<Tracker> trackers = new ArrayList<>();
    private final RpCookieFetcher rpCoookieFetcher;

    private Date sessionStartDate;
    private String sessionId = "";

    ActivityLifecycleObserver activityLifecycleObserver;

    String advertisingId;

    private GeoLocationManager locationManager;

    private LocalCache cache;

    private boolean trackLastKnownLocation = true;
    /**
     * Atomic because the loader's final step reads it on the executor thread while the public
     * setters change it on the caller's thread.
     */
    private final AtomicBoolean trackWeb = new AtomicBoolean(false);
    private WebCookieManager webCookieManager = new WebCookieManager();

    /**
     * Holds events that arrive while the advertising ID loads. Access is synchronized on this
     * collection, together with the loader's clearing of loadingAdvertisingId.
     */
    private final Collection<Event> pendingEvents = new ArrayList<>(10);

    /**
     * True from the start of loadAdvertisingId until its background task finishes; while true,
     * process queues events and the cookie setters skip writing the UID cookie.
     */
    private final AtomicBoolean loadingAdvertisingId = new AtomicBoolean(false);

    /**
     * Builds an instance around a given cookie fetcher without the context-driven setup done by
     * the private constructor.
     */
    AnalyticsManager(final RpCookieFetcher rpCookieFetcher) {
        this.rpCoookieFetcher = rpCookieFetcher;
    }

    private AnalyticsManager(final Context context) {
        // Keeps the application context so the manager does not hold on to a short-lived Activity
        // or Service context.
        this.context = context.getApplicationContext();
        cache = LocalCache.getInstance(context);

        final LegacySdkEventReceiver legacySdkEventReceiver = new LegacySdkEventReceiver(cache);
        legacySdkEventReceiver.start(this.context);

        activityLifecycleObserver = new ActivityLifecycleObserver(this.context);
        activityLifecycleObserver.start(this.context);

        final LegacyEventReceiver legacyEventReceiver = new LegacyEventReceiver();
        legacyEventReceiver.start(this.context);

        locationManager = new GeoLocationManager(this.context);

        sessionId = generateSessionId();
        sessionStartDate = new Date();

        final AppRatBackend appRatBackend = new AppRatBackendManifestConfig(context);

        final String manifestTrackerEndpoint = appRatBackend.ratEndpoint();
        // An empty or missing manifest endpoint falls back to the production URL from
        // RatEnvironment.
        final String ratEndPoint = TextUtils.isEmpty(manifestTrackerEndpoint)
                ? RatEnvironment.PROD.url : manifestTrackerEndpoint;

        rpCoookieFetcher = RpCookieFetcher.getInstance(context, ratEndPoint);

        // Sets the loading flag before returning, so events processed after init are queued until
        // the lookup completes.
        loadAdvertisingId();

        // If two factories build trackers of the same class, add throws, which aborts construction
        // and leaves instance unset.
        final Collection<Tracker.TrackerFactory> factories = Util.discoverTrackerFactories(
            AnalyticsManager.class.getClassLoader());

        // Build through discovered factories
        for (final Tracker.TrackerFactory factory : factories) {
            add(factory.build(this.context));
        }
    }

    /**
     * Builds a manager that only handles web cookies: there is no cookie fetcher, and web tracking
     * starts in the given state.
     */
    AnalyticsManager(final WebCookieManager manager, boolean trackWeb) {
        this.rpCoookieFetcher = null;
        this.webCookieManager = manager;
        this.trackWeb.set(trackWeb);
    }

    /**
     * Retrieve the single instance of this class. You must have already called
     * <pre>{@link AnalyticsManager#init(Context)}</pre>
     *
     * @return The single instance of this class.
     */
    public static AnalyticsManager instance() {
        return instance;
    }

    /**
     * Initialise the analytics system. Must be called at app startup.
     *
     * @param context Application context
     */
    static void init(final Context context) {
        // Replaces any earlier instance; each call repeats the full setup, including new receivers
        // and a new advertising-ID load.
        instance = new AnalyticsManager(context);
    }

    /**
     * Retrieve the Activity Life-cycle observer.
     *
     * @return ActivityLifecycleObserver.
     */
    ActivityLifecycleObserver getActivityLifecycleObserver() {
        return activityLifecycleObserver;
    }

    /**
     * Register for Tracker. Keep in mind that Tracker types must be unique.
     *
     * @param tracker Tracker to be registered.
     */
    public void add(final Tracker tracker) throws IllegalArgumentException {
        // Uniqueness is by exact runtime class: a second instance of the same Tracker class is
        // rejected, but a subclass and its parent can both be registered.
        for (final Tracker t : trackers) {
            if (tracker.getClass().equals(t.getClass())) {
                throw new IllegalArgumentException("Tracker is already added.");
            }
        }
        trackers.add(tracker);
    }

    /**
     * This function retrieves the RAT RP cookie.
     */
    public void getRpCookie(final RpCookieConsumer consumer,
                            final RpCookieErrorListener errorListener) {
        rpCoookieFetcher.getRpCookie(consumer, errorListener);
    }

    /**
     * This function retrieves the RAT RP cookie.
     */
    @Deprecated
    public void getRpCookie(final RpCookieConsumer consumer,
                            final RpCookieFetcher.RpCookieFetchingErrorListener errorListener) {
        // Adapts the newer error callback to the deprecated listener by wrapping the Throwable in
        // a VolleyError that keeps its message and cause; with a null listener, errors are
        // ignored.
        rpCoookieFetcher.getRpCookie(consumer, throwable -> {
            if (errorListener != null) {
                errorListener.onFetchError(new VolleyError(throwable.getMessage(), throwable));
            }
        });
    }

    /**
     * This function indicates whether the RAT cookies obtained when calling {@link AnalyticsManager#getRpCookie(RpCookieConsumer, RpCookieErrorListener)}
     * should or should not be set globally.
     */
    public void setRatCookiesGlobally(final boolean shouldSetCookiesGlobally) {
        rpCoookieFetcher.getCookieStore().shouldSetRatCookiesGlobally(shouldSetCookiesGlobally);
    }

    /**
     * Set application user id.
     *
     * @param userId String.
     */
    public void setUserId(final String userId) {
        // buildMetaData reads the user ID back from the cache for every later event.
        cache.edit().putUserId(userId).apply();
    }

    void process(final Event event) {
        // The check and the enqueue share the lock the loader takes when it clears the flag, so
        // each event is either queued before the replay snapshot or processed directly, never lost
        // in between.
        synchronized (pendingEvents) {
            if (loadingAdvertisingId.get()) {
                pendingEvents.add(event);
                return;
            }
        }

        // Built once per event and shared by all trackers, so every tracker sees the same session,
        // location and launch state.
        final MetaData metaData = buildMetaData();
        // Distribute the event to each tracker to process in their own way
        boolean processed = false;

        log.debug("⚙️ Processing event %s", event.name);

        // Every tracker is offered the event even after another has handled it; processed is true
        // if at least one tracker returned true.
        for (final Tracker tracker : trackers) {
            final boolean status = tracker.process(event, metaData);
            processed = processed || status;
        }

        if (!processed) {
            log.debug("No tracker processed event: %s", event.name);
        }
    }

    void onSessionEnd() {
        // A new session gets a new ID and start date.
        sessionId = generateSessionId();
        sessionStartDate = new Date();
    }

    void clearSessionUidCookie() {
        // Removes the UID cookie for the domain given by the cookie manager's current
        // configuration.
        webCookieManager.removeUidCookie(webCookieManager.cookieConfig.domainForTrackingCookie());
    }

    private String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    private MetaData buildMetaData() {
        MetaData metaData = new MetaData();

        metaData.deviceId = Ckp.deviceIdentifer();
        metaData.sessionStart = sessionStartDate;
        metaData.sessionId = sessionId;
        metaData.currentVersion = getAppVersion();

        metaData.advertisingId = advertisingId;
        // Location is attached only while tracking is on and the location manager reports location
        // enabled; otherwise the field is null.
        metaData.lastKnownLocation = trackLastKnownLocation && locationManager.isLocationEnabled() ? locationManager.getLocationInfo().getLocation() : null;

        ActivityLifecycleObserver.State state = activityLifecycleObserver.state();
        metaData.lastVersion = state.lastVersion;
        metaData.lastVersionLaunches = state.lastVersionLaunches;
        metaData.initialLaunch = state.initialLaunchDate;
        metaData.lastLaunch = state.lastLaunchDate;
        metaData.lastUpdate = state.lastUpdateDate;
        metaData.currentActivity = state.currentPage();

        metaData.loggedIn = cache.isLoggedIn();
        metaData.userId = cache.getUserId();
        metaData.loginMethod = MetaData.LoginMethod.fromString(cache.getLoginMethod());
        metaData.logoutMethod = MetaData.LogoutMethod.fromString(cache.getLogoutMethod());
        boolean externalLaunch = false;

        // Origin is "external" only when the current activity's intent has ACTION_MAIN and targets
        // a class other than the launch activity, such as a MAIN intent aimed at a secondary
        // activity. Every other case, including a missing activity or intent, gives "internal".
        if (metaData.currentActivity != null && metaData.currentActivity.getIntent() != null) {
            final Intent intent = metaData.currentActivity.getIntent();

            final String launchActivity = activityLifecycleObserver.getLaunchActivityName();
            final String targetActivity = Util.readIntentTargetClassName(intent);
            if (!TextUtils.isEmpty(targetActivity)
                    && !launchActivity.equals(targetActivity)
                    && Intent.ACTION_MAIN.equals(intent.getAction())) {
                externalLaunch = true;
            }
        }

        metaData.origin = externalLaunch ? "external" : "internal";

        return metaData;
    }

    public void enableLocation(boolean enable) {
        trackLastKnownLocation = enable;
        // Enabling switches geolocation back on in the shared GeoLocationInfo. Disabling only
        // unregisters the listener; the trackLastKnownLocation flag alone keeps location out of
        // the metadata.
        if (trackLastKnownLocation) {
            locationManager.getLocationInfo().enableGeoLocation(true);
        } else {
            locationManager.unregisterLocationListener();
        }

    }

    public void enablePageViewTracking(boolean enable) {
        activityLifecycleObserver.enablePageViewTracking(enable);
    }

    /**
     * Set cookie configuration that you would like to use.
     *
     * @param cookieConfig cookie configuration.
     */
    public void setCookieConfig(WebCookieConfig cookieConfig) {
        // A null config falls back to WebCookieConfig.DEFAULT.
        WebCookieConfig config = (cookieConfig != null) ? cookieConfig : WebCookieConfig.DEFAULT;

        // While web tracking is off or the advertising ID is still loading, the config is only
        // stored on the cookie manager and no cookie is written now.
        if (trackWeb.get() && !loadingAdvertisingId.get()) {
            webCookieManager.updateUidCookie(config, Ckp.deviceIdentifer(), advertisingId);
        } else {
            webCookieManager.cookieConfig = config;
        }
    }

    /**
     * Enable or disable cookie generator.
     *
     * @param shouldGenerateCookie boolean. Default disabled cookie generator.
     */
    public void enableWebTracking(boolean shouldGenerateCookie) {
        trackWeb.set(shouldGenerateCookie);
        // The cookie is written now only if the advertising ID has already finished loading;
        // otherwise the loader's final step writes it. Disabling removes the UID cookie at once.
        if (trackWeb.get() && !loadingAdvertisingId.get()) {
            // Update cookie if AdvertisingId already loaded.
            webCookieManager.updateUidCookie(null, Ckp.deviceIdentifer(), advertisingId);
        } else if (!trackWeb.get()){
            clearSessionUidCookie();
        }
    }

    // Loads the advertising ID in the background; events arriving meanwhile are queued.
    private void loadAdvertisingId() {
        // The flag is set on the calling thread before the task is submitted, so no event can
        // bypass the queue before loading begins.
        loadingAdvertisingId.set(true);
        executor.submit(() -> {
            try {
                final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                // A failed or null lookup leaves advertisingId null; queued events are still
                // replayed, just without an ID.
                if (info != null) {
                    advertisingId = info.getId();
                }

            } catch (GooglePlayServicesNotAvailableException
                    | GooglePlayServicesRepairableException
                    | IOException
                    | IllegalStateException
                    | NullPointerException e) {
                log.debug(e, "Retrieving Google advertising ID failed");

            } finally {
                // Runs whatever the lookup's outcome, so the queue is always drained and the flag
                // always cleared.
                final List<Event> events;
                synchronized (pendingEvents) {
                    loadingAdvertisingId.set(false);
                    // Copying and clearing under the lock lets the replay run outside it, so
                    // events arriving now are processed directly instead of waiting for the
                    // replay.
                    events = new ArrayList<>(pendingEvents);
                    pendingEvents.clear();
                }

                log.debug("Processing %d Pending Events 🎉!", events.size());
                // An exception from any tracker stops the replay. The remaining events are then
                // discarded.
                try {
                    // The flag is already false, so each replayed event is sent to the trackers on
                    // the executor thread instead of being queued again.
                    for (Event event : events) {
                        process(event);
                    }
                } catch (Exception ex) {
                    log.warn(ex, "💥 %d pending events were dropped from processing. " +
                            "This should not happen, please report " +
                            "it to the analytics SDK team https://sdk-support.example/support", events.size());

                }

                // Runs after the replay, so the cookie is written with the advertising ID as
                // loaded, or null if the lookup failed.
                if (trackWeb.get()) {
                    webCookieManager.updateUidCookie(null, Ckp.deviceIdentifer(), advertisingId);
                }
            }
        });
    }

    /**
     * Returns the empty string when the package lookup fails.
     */
    private String getAppVersion() {
        String version = "";
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            log.warn(e, "Failed to lookup app version");
        }
        return version;
    }
}
