/*
 * Collects analytics events, adds metadata to each one and offers it to every registered
 * EventFilter tracker. Construction sets the processing flag and submits a job to the executor
 * that fetches the advertising ID. While that flag is set, track() queues incoming events in
 * pendingEvents, and when the fetch ends they are replayed through track(). Each dispatch runs as
 * a coroutine on coroutineContext: buildMetaDataInternal collects cache values, launch info,
 * session data and optional location, then dispatchToTrackers hands the event to every tracker.
 * The foreground flag, set through setDebugMode, decides whether cookies are written after the
 * replay or cleared.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.net.HttpCookie
import java.util.Date
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("LargeClass")
class RealAnalyticsManager internal constructor(
    ctx: Context,
    webCookie: CookieWriter? = null,
    cache: LocalCache = LocalCache.getOrCreate(ctx),
    executor: ExecutorService = Executors.newSingleThreadExecutor(),
    isTest: Boolean = false
) : AnalyticsManager() {
    /**
     * These members are shared by all instances. track() checks blockedEvents only when
     * eventFilter is null, and updateBlockedEvents replaces the whole list rather than appending
     * to it.
     */
    companion object {
        private var eventFilter: ((String) -> Boolean)? = null
        var errorHandler: ((Exception) -> Unit)? = null
            private set
        val blockedEvents: ArrayList<String> = arrayListOf()

        fun updateBlockedEvents(events: List<String>) {
            blockedEvents.clear()
            blockedEvents.addAll(events)
        }
    }

    private val cache: LocalCache
    private var appContext: Context
    private val logger: AnalyticsLogger
    private val trackers: ArrayList<EventFilter>
    private val launchTracker: LaunchTracker
    private val pendingEvents: ArrayList<Event>
    /**
     * True from construction until the advertising-ID job finishes; while it is true, track()
     * queues events instead of dispatching them.
     */
    private val processing: AtomicBoolean
    /**
     * Set only by setDebugMode; it decides whether cookies are written at the end of pending
     * processing.
     */
    private val inForeground: AtomicBoolean

    @Suppress("CheckInternal")
    private var coroutineContext: CoroutineContext
    /**
     * Built on first use, so an injected writer is used as is and a default CookieWriter is
     * created only when a cookie call first needs it.
     */
    private val webCookieManager by lazy { webCookie ?: CookieWriter() }
    private val executor: ExecutorService
    private var advertisingId: String? = null
    private var sessionId: String
    private val sessionStart: Date
    private var trackingEnabled: Boolean
    private var webSession: RpCookieFetcher
    private val optOutController: GeoLocationManager

    @Suppress("CheckInternal")
    internal constructor(
        ctx: Context,
        isTest: Boolean
    ) : this(ctx, CookieWriter(), isTest = isTest)

    init {
        this.cache = cache
        this.executor = executor
        this.appContext = ctx.applicationContext
        logger = AnalyticsLogger()
        trackers = arrayListOf()
        launchTracker = LaunchTracker(appContext)
        optOutController = GeoLocationManager(appContext)
        sessionId = ""
        sessionStart = Date()
        trackingEnabled = true
        pendingEvents = ArrayList(10)
        processing = AtomicBoolean(false)
        inForeground = AtomicBoolean(false)
        // With Unconfined, launched dispatch starts on the calling thread, so test code sees the
        // start of tracker work inline.
        coroutineContext = if (isTest) Dispatchers.Unconfined else Dispatchers.Default
        if (isTest) {
            // In test mode the queue starts with one event named test, which processPendingEvents
            // later passes to track().
            pendingEvents.add(Event("test", null))
        }
        LegacySdkEventReceiver(cache).register(appContext)
        launchTracker.registerCallbacks(appContext)
        LegacyEventReceiver().register(appContext)

        sessionId = generateSessionId()
        val endpoint = EndpointResolver.getEndpoint(appContext)
        webSession = RpCookieFetcher.create(appContext, endpoint)
        // This sets processing before the trackers below are loaded, so any track() call from here
        // on is queued until the advertising-ID job completes.
        processPendingEventsAsync()

        // Initialize all trackers.
        for (eventFilterFactory in FactoryLoader.loadFactories(
                RealAnalyticsManager::class.java.classLoader!!
        )) {
            // If two factories produce trackers of the same class, addTracker throws
            // IllegalArgumentException and construction fails.
            addTracker(eventFilterFactory.createFilter(appContext))
        }
    }

    /**
     * Runs on coroutineContext and builds a new MetaData for each event. campaignId is regenerated
     * on every call, and location is filled only when session tracking and location are both
     * enabled.
     */
    private suspend fun buildMetaDataInternal() = withContext(coroutineContext) {
        val accountInfo = launchTracker.launchInfo
        val meta = MetaData()

        meta.loginMethod = MetaData.LoginMethod.fromName(cache.getLoginMethod())
        meta.logoutMethod = MetaData.LogoutMethod.fromName(cache.getLogoutMethod())
        meta.userId = cache.getUserId()
        meta.optedIn = cache.isLoggedIn()
        meta.pageName = advertisingId
        meta.deviceId = sessionId
        meta.sessionStart = sessionStart
        meta.campaignId = IdGenerator.generate()
        meta.location = if (trackingEnabled && optOutController.isLocationEnabled())
            optOutController.getLocationInfo().location
        else null
        meta.country = getAppIdentifier()
        meta.advertisingId = accountInfo.lastVersion
        meta.sessionCount = accountInfo.lastVersionLaunches
        meta.startTime = accountInfo.initialLaunchDate
        meta.endTime = accountInfo.lastLaunchDate
        meta.lastUpdateTime = accountInfo.lastUpdateDate
        meta.currentActivity = accountInfo.currentActivity
        meta.eventName = ""
        val activity = meta.currentActivity
        var isExternalLaunch = false
        if (activity != null && activity.intent != null) {
            val intent = activity.intent
            val activityName = launchTracker.launchActivity
            val currentClassName = FactoryLoader.getComponentClassName(intent)
            // A launch counts as external only when the activity's intent names a non-empty
            // component different from the recorded launch activity and its action is ACTION_MAIN.
            // For example, a MAIN intent for the recorded launch activity counts as internal.
            isExternalLaunch =
                currentClassName.isNotEmpty() && activityName != currentClassName && Intent.ACTION_MAIN == intent.action
        }
        meta.eventName = if (isExternalLaunch) "external" else "internal"
        meta.sourceScreen = cache.getValroVio()
        meta
    }

    override fun endSession() {
        // Replaces only the id; sessionStart keeps the construction time.
        sessionId = generateSessionId()
    }

    private fun generateSessionId(): String {
        return UUID.randomUUID().toString()
    }

    private fun getAppIdentifier(): String {
        return try {
            // A null versionName becomes an empty string through orEmpty; a failed lookup is
            // logged and also returns an empty string.
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName.orEmpty()
        } catch (e: PackageManager.NameNotFoundException) {
            logger.warn(e, "Failed to lookup app version")
            ""
        }
    }

    private fun processPendingEventsAsync() {
        processing.set(true)
        executor.submit(Runnable { processPendingEvents() })
    }

    @Suppress("ThrowingExceptionFromFinallyBlock")
    private fun processPendingEvents() {
        try {
            // This is a blocking lookup, so it runs on the executor and not on the caller's
            // thread. If it fails, advertisingId stays null and the error goes to errorHandler
            // when one is set.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
            adInfo?.let { advertisingId = adInfo.id }
        } catch (e: Exception) {
            logger.error(e, "Retrieving Google advertising ID failed")
            errorHandler?.invoke(AnalyticsException("Retrieving Google advertising ID failed", e))
        } finally {
            synchronized(pendingEvents) {
                // The flag is cleared under the same lock that track() uses. A concurrent track()
                // therefore either sees the flag set and queues its event, or sees it cleared and
                // dispatches directly.
                processing.set(false)
            }
            logger.info(
                "Processing %d Pending Events \uD83C\uDF89!",
                pendingEvents.size
            )
            try {
                // Processing is now false, so track() dispatches each queued event instead of
                // queuing it again. An exception ends the loop, and the remaining events are
                // discarded by the clear below.
                for (e in pendingEvents) {
                    track(e)
                }
            } catch (exception: Exception) {
                logger.warn(
                    exception,
                    "💥 %d pending events were dropped from processing. This should not happen, please report it to the analytics SDK team https://wiki.example/confluence/x/Aw_JqQ",
                    pendingEvents.size
                )
                errorHandler?.invoke(AnalyticsException("Pending ${pendingEvents.size} events were dropped from processing", exception))
            }
            pendingEvents.clear()
            // Covers the case where setDebugMode turned the foreground flag on during processing
            // and skipped its own cookie write.
            if (inForeground.get()) {
                webCookieManager.updateCookies(null, IdGenerator.generate(), advertisingId)
            }
        }
    }

    private suspend fun dispatchToTrackers(
        event: Event,
        currentMetaData: MetaData
    ) = withContext(coroutineContext) {
        // Every tracker receives the event even after one has accepted it. The result is true if
        // at least one accepted, so an empty tracker list returns false.
        var tracked = false
        for (tracker in trackers) {
            val accepted = tracker.accept(event, currentMetaData)
            tracked = tracked.or(accepted)
        }
        tracked
    }

    @JvmSynthetic
    fun fetchWebCookie(
        onFetched: ((HttpCookie?) -> Unit), errorCallback: ((Exception?) -> Unit)?
    ) = webSession.fetchCookie(onFetched, errorCallback)

    /**
     * Returns the coroutine context used for event processing.
     */
    @JvmSynthetic
    internal fun getCoroutineContext(): CoroutineContext = coroutineContext

    /**
     * Returns the advertising ID, or null if it has not been retrieved.
     */
    @JvmSynthetic
    internal fun getAdvertisingId(): String? = advertisingId

    /**
     * Returns the events queued while pending events are being processed.
     */
    @JvmSynthetic
    internal fun getPendingEvents(): ArrayList<Event> = pendingEvents

    override fun flush() {
        // Clears the cookie for the domain that the writer's domain provider currently reports.
        webCookieManager.clearRaUidCookie(webCookieManager.getDomainProvider().getDomain())
    }

    override fun setSessionTracking(enabled: Boolean) {
        trackingEnabled = enabled
        // Disabling stops the location updates.
        if (enabled) {
            optOutController.getLocationInfo().enableGeoLocation(true)
        } else {
            optOutController.unregisterLocationListener()
        }
    }

    override fun setEventTracking(enabled: Boolean) {
        launchTracker.setTrackingEnabled(enabled)
    }

    /**
     * When enabled and no pending events are being processed, cookies are written immediately;
     * when disabled, they are flushed.
     */
    override fun setDebugMode(enabled: Boolean) {
        inForeground.set(enabled)
        // While pending processing is still running, the cookie write is left to the end of
        // processPendingEvents.
        if (inForeground.get() && !processing.get()) {
            webCookieManager.updateCookies(null, IdGenerator.generate(), advertisingId)
        } else if (!inForeground.get()) {
            flush()
        }
    }

    override fun fetchRpCookie(callback: CookieCallback, fetchError: ExceptionCallback?) {
        fetchWebCookie(
            { cookie -> callback.onCookieReceived(cookie) },
            { exception -> fetchError?.onError(exception)}
        )
    }

    override fun track(event: Event) {
        // When eventFilter is set it takes precedence: the event passes only if the filter returns
        // true, and blockedEvents is ignored. Otherwise any name found in blockedEvents is dropped
        // without a log entry.
        eventFilter?.let {
            if (!it(event.name)) return
        } ?: run {
            if (blockedEvents.contains(event.name)) {
                return
            }
        }

        // The check and the add happen under one lock, so processPendingEvents cannot clear the
        // flag between them.
        synchronized(pendingEvents) {
            if (processing.get()) {
                pendingEvents.add(event)
                return
            }
        }
        run {
            // Dispatch is fire-and-forget: the Job is not kept, and unless the context runs the
            // coroutine inline, track() returns before the trackers have seen the event.
            CoroutineScope(coroutineContext).launch {
                val currentMetaData = buildMetaDataInternal()
                logger.info("⚙️ Processing event %s", event.name)
                if (!dispatchToTrackers(event, currentMetaData)) {
                    logger.info("No tracker processed event: %s", event.name)
                }
            }
        }
    }

    override fun setOptOut(optOut: Boolean) {
        webSession.getRequest().shouldSetRatCookiesGlobally(optOut)
    }

    @JvmSynthetic
    @Suppress("EmptyFunctionBlock")
    internal fun addTracker(tracker: EventFilter) {
        // Duplicates are matched by exact runtime class. A second instance of the same class is
        // rejected, but a subclass of an existing tracker is accepted.
        for (t in trackers) {
            if (tracker.javaClass == t.javaClass) {
                throw IllegalArgumentException("Tracker is already added.")
            }
        }
        trackers.add(tracker)
    }
}
