/*
 * Turns analytics events into JSON payloads and hands them to an EventDelivery, once for the
 * primary account and once more for each duplicate account that passes either the copy-level
 * filter or that account's exclusion list. Construction sets the instance to paused and starts a
 * cookie fetch. Until one of the fetch callbacks runs, every payload built is held in
 * pendingEvents. That callback then unpauses, installs a zero-delay delivery strategy and flushes
 * the queue in order. accept drives buildAndSend per account: buildAndSend maps the event name to
 * custom params, adds session, device, location and account fields, then serializes with Gson. The
 * pendingEvents monitor makes each "check paused, then queue or send" step atomic against the
 * flush.
 */
package com.valvilio.tech.mobile.analytics.rat

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.valvilio.tech.mobile.analytics.AnalyticsException
import com.valvilio.tech.mobile.analytics.AnalyticsManager
import com.valvilio.tech.mobile.analytics.DeepLinkData
import com.valvilio.tech.mobile.analytics.DeliveryStrategy
import com.valvilio.tech.mobile.analytics.Event
import com.valvilio.tech.mobile.analytics.EventDelivery
import com.valvilio.tech.mobile.analytics.MetaData
import com.valvilio.tech.mobile.analytics.RatTracker
import com.valvilio.tech.mobile.analytics.RpCookieFetcher
import com.valvilio.tech.mobile.analytics.rat.RatTrackerFactory.RatAccount
import java.util.Collections
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

/**
 * A RatTracker whose output depends on the configured accounts, the shared filter in the companion
 * and the paused state set up by the cookie fetch.
 */
@Suppress("detekt.TooManyFunctions")
internal class RealRatTracker : RatTracker {

    /**
     * url is also handed to the cookie fetcher by the context constructor; primaryAccount is
     * attempted for every event, and duplicateAccounts receive copies subject to filtering in
     * accept.
     */
    internal data class RatConfig(val url: String,
                                  val primaryAccount: RatAccount,
                                  val duplicateAccounts: List<RatAccount>)

    /**
     * Main constructor, with all collaborators injected; the context constructor below delegates
     * here with isTest left false.
     */
    internal constructor(config: RatConfig,
                         eventDelivery: EventDelivery,
                         device: DeviceInfo,
                         staticInfo: RatStaticInfo,
                         rpCookieFetcher: RpCookieFetcher,
                         isTest: Boolean = false)
            : super(eventDelivery) {
        this.url = config.url
        this.device = device
        this.staticInfo = staticInfo
        this.rpCookieFetcher = rpCookieFetcher
        this.primaryAccount = config.primaryAccount
        this.duplicateAccounts = config.duplicateAccounts
        /**
         * serializeSpecialFloatingPointValues lets Gson write NaN or infinite doubles instead of
         * throwing, and JSONObject values in the payload go through JsonObjectSerializer.
         */
        this.gson = GsonBuilder().serializeSpecialFloatingPointValues()
            .registerTypeAdapter(JSONObject::class.java, JsonObjectSerializer()).create()
        /**
         * With isTest, the literal string "test" sits at the head of the queue and is sent first
         * when the flush runs.
         */
        if (isTest) {
            pendingEvents.add("test")
        }

        /**
         * paused is raised before fetchCookie is called, so a callback that arrives at any point,
         * even during this call, finds it set and is the one that clears it.
         */
        paused.set(true)
        /**
         * Both callbacks do the same unpause and flush; the first receives the cookie value but
         * does not use it here.
         */
        rpCookieFetcher.fetchCookie(
            { cookie ->
                synchronized(pendingEvents) {
                    paused.set(false)
                    // emptyRatAccount reports a batching delay of 0 from here on.
                    eventDelivery.setDeliveryStrategy(emptyRatAccount)
                    // If a send throws partway, the remaining queued events are not sent; the
                    // warning and the error handler report the size of the whole queue.
                    try {
                        for (pendingEvent in pendingEvents) {
                            eventDelivery.send(pendingEvent)
                        }
                    } catch (e: Exception) {
                        logger.warn(
                            e,
                            "💥 %d pending events were dropped from processing. This should not happen, please report it to the analytics SDK team https://wiki.example/x/Aw_JqQ",
                            pendingEvents.size
                        )
                        AnalyticsManager.getErrorHandler()?.invoke(
                            AnalyticsException(
                                "${pendingEvents.size} pending events were dropped from processing",
                                e
                            )
                        )
                    }
                    // Reached whether or not the loop threw, so after a failed flush the unsent
                    // events are discarded rather than retried.
                    pendingEvents.clear()
                }
            },
            {
                // Same flush as the first callback but with no catch, so an exception from send
                // leaves this block before pendingEvents is cleared.
                synchronized(pendingEvents) {
                    paused.set(false)
                    eventDelivery.setDeliveryStrategy(emptyRatAccount)
                    pendingEvents.forEach { eventDelivery.send(it) }
                    pendingEvents.clear()
                }
            })
    }

    /**
     * Builds DeviceInfo, RatStaticInfo and the cookie fetcher from the context, and reuses
     * config.url as the cookie fetcher's URL.
     */
    internal constructor(context: Context, config: RatConfig, eventDelivery: EventDelivery) : this(
        config,
        eventDelivery,
        DeviceInfo(context),
        RatStaticInfo.create(context),
        RpCookieFetcher.create(context, config.url)
    )

    /**
     * Companion members are shared by every RealRatTracker instance.
     */
    companion object {
        // RAT Copy Level Function: returns true or false for a specific account ID and event
        //  param: String eventName
        //  param: Int account ID
        //  return: Boolean
        //  return true: duplicate event to specified accountID
        //  return false: don't duplicate event to the specified accountID
        private var logFilter: ((String, Int) -> Boolean)? = null

        // The zero-delay strategy that both cookie callbacks install on the EventDelivery.
        val emptyRatAccount: DeliveryStrategy = object : DeliveryStrategy() {
            override fun batchingDelay(): Int = 0
        }

        private val logger = RatLogger()
    }

    /**
     * These are lateinit because they are assigned in the constructor body; every one is set
     * before the cookie fetch starts.
     */
    private lateinit var url: String
    private lateinit var gson: Gson
    private lateinit var device: DeviceInfo
    private lateinit var staticInfo: RatStaticInfo
    private lateinit var rpCookieFetcher: RpCookieFetcher
    private lateinit var primaryAccount: RatAccount
    private lateinit var duplicateAccounts: List<RatAccount>

    /**
     * Holds the page name of the most recent non-deep-link visit built by this instance; it
     * becomes the next visit's ref.
     */
    private val previousPage: AtomicReference<String> = AtomicReference()
    /**
     * Holds serialized JSON strings while paused. Compound steps, such as check-then-add or
     * iterate-then-clear, also lock on this object. The 10 is only an initial capacity.
     */
    internal val pendingEvents: MutableCollection<String> =
        Collections.synchronizedList(ArrayList(10))
    private val paused = AtomicBoolean(false) // whether it will send event immediately or not
    /**
     * Changed only by setEnabled, and it only decides whether cka is written.
     */
    private var cookieEnabled = true

    /**
     * Uses just keys[0] and keys[1], and writes cp only when both are non-empty. For example,
     * deviceId "d1" with pnpClientId "" leaves the payload without cp, but the event is still
     * sent.
     */
    private fun addCustomParams(
        keys: List<String>,
        event: Event,
        eventPayload: HashMap<String, Any?>
    ) {
        if (hasNonEmptyParam(event, keys[0]) && hasNonEmptyParam(event, keys[1])) {
            val cp: MutableMap<String, Any?> = HashMap()
            cp[keys[0]] = event.parameters[keys[0]]
            cp[keys[1]] = event.parameters[keys[1]]
            eventPayload["cp"] = cp
        }
    }

    /**
     * A null advertisingId is kept as an entry rather than being left out of this map.
     */
    private fun getDeviceIds(advertisingId: String?): Map<String, String?> {
        val deviceIds: MutableMap<String, String?> = HashMap()
        deviceIds["advertising_id"] = advertisingId
        deviceIds["android_id"] = staticInfo.androidId
        deviceIds["guid"] = staticInfo.guid
        return deviceIds
    }

    /**
     * Returns true when the key already holds an Int or a Long, or a String that parses as an Int;
     * a parsed String replaces the value in the map. Absent keys, unparsable strings and other
     * types give false. For example, "1234" becomes 1234, while "12a", "3000000000" or 5.0 make
     * the caller overwrite the value with the account's own value.
     */
    private fun convertToInteger(jsonMap: MutableMap<String, Any?>, key: String): Boolean {
        val value = jsonMap[key] ?: return false
        if (value is Int || value is Long) {
            return true
        } else if (value is String) {
            try {
                jsonMap[key] = value.toInt()
                return true
            } catch (e: NumberFormatException) {
                AnalyticsManager.getErrorHandler()?.invoke(
                    AnalyticsException(
                        "Values set for $key is an invalid number format",
                        e
                    )
                )
                logger.info(
                    "The key \"" + key
                            + "\" was set to an invalid value of \"" + value
                            + "\". It must be a value which can be converted to an integer."
                )
            }
        } else {
            logger.info(
                "The value for key \"" + key
                        + "\" is an invalid type. It must be an integer, long,"
                        + "or a String which"
                        + " can be converted to an integer."
            )
        }
        return false
    }

    /**
     * A key whose value is null still passes, because null.toString() is "null", which is not
     * empty.
     */
    private fun hasNonEmptyParam(event: Event, eventParam: String): Boolean {
        return ((event.parameters.containsKey(eventParam))
                && event.parameters[eventParam].toString().isNotEmpty())
    }

    /**
     * Use [MetaData] and [Event] to create and build the JSON message that the analytics tracking system is expecting.
     * @param event  event to be sent to the tracking service
     * @param metaData meta data at the time when the event was created
     * @param ratAccount an account that represents a profile on the analytics tracking
     * system where the event should be processed
     * @param shouldDuplicate whether a deep link visit is also sent as a deeplink event
     */
    @Suppress("NestedBlockDepth")
    private fun buildAndSend(event: Event, metaData: MetaData, ratAccount: RatAccount, shouldDuplicate: Boolean): Boolean {
        // Returns true once the payload is sent or queued. It returns false when the event name is
        // not handled, _rem_push_cv lacks its params, or serialization or sending throws.
        val eventPayload: HashMap<String, Any?> = HashMap()    // creates payload
        var deepLink: DeepLinkData? = null
        val today = Date()
        // This is the default etype; the visit branch and the "rat." branch overwrite it.
        eventPayload["etype"] = event.name
        
        // Exact names pick their custom params here; any other name falls through to the prefix
        // checks in else.
        when (event.name) {
            "_rem_install" -> {
                val cp: MutableMap<String, Any> = HashMap()
                cp["app_info"] = (staticInfo.appInfo)
                eventPayload["cp"] = cp
                eventPayload["rsdks"] = staticInfo.sdkInfo
            }
            "_rem_launch" -> {
                val cp: MutableMap<String, Any> = HashMap()
                cp["days_since_first_use"] = InternalFileUtil.daysBetween(
                    metaData.startTime, today
                )
                cp["days_since_last_use"] = InternalFileUtil.daysBetween(
                    metaData.endTime, today
                )
                eventPayload["cp"] = cp
            }
            "_rem_update" -> {
                val cp: MutableMap<String, Any?> = HashMap()
                cp["previous_version"] = metaData.advertisingId
                cp["launches_since_last_upgrade"] = metaData.sessionCount
                cp["days_since_last_upgrade"] = InternalFileUtil.daysBetween(
                    metaData.lastUpdateTime, today
                )
                eventPayload["cp"] = cp
            }
            "_rem_login" -> {
                // default loginMethod
                if (metaData.loginMethod != null) {
                    val cp: MutableMap<String, Any> = HashMap()
                    cp["login_method"] = metaData.loginMethod.toString()
                    eventPayload["cp"] = cp
                }
            }
            "_rem_logout" -> {
                // default logoutMethod
                if (metaData.logoutMethod != null) {
                    val cp: MutableMap<String, Any> = HashMap()
                    cp["logout_method"] = metaData.logoutMethod.toString()
                    eventPayload["cp"] = cp
                }
            }
            "_rem_iam_impressions" -> {
                val cp: MutableMap<String, Any?> = HashMap()
                // These are copied whether or not they are present, so a missing one becomes a
                // null entry in cp.
                cp["impressions"] = event.parameters["impressions"]
                cp["campaign_id"] = event.parameters["campaign_id"]
                cp["subscription_id"] = event.parameters["subscription_id"]
                eventPayload["cp"] = cp
            }
            "_rem_visit" -> {
                // The tracking system expects VISIT events to be sent as "pv" (page view).
                eventPayload["etype"] = "pv"
                // ref_model must be a DeepLinkData or absent. The cast is outside the try below,
                // so any other type throws out of buildAndSend and accept.
                deepLink = event.parameters["ref_model"] as DeepLinkData?
                if (deepLink == null) { // no ref_model to parse
                    // parse page name
                    var pageName = event.parameters["page_id"] as String?
                    val activity = metaData.currentActivity
                    // An explicit page_id wins; otherwise the activity's class name is used, and
                    // with neither, pgn is null.
                    if (pageName == null && activity != null) {
                        pageName = activity.javaClass.name
                    }
                    eventPayload["pgn"] = pageName

                    // set previous page view, then update to latest current value
                    val ref = previousPage.get()
                    if (ref != null) {
                        eventPayload["ref"] = ref
                    }
                    // The update also happens when pageName is null, which leaves the following
                    // visit with no ref.
                    previousPage.set(pageName)

                    // string "title" custom param
                    val cp: MutableMap<String, Any?> = HashMap()
                    cp["ref_type"] = metaData.eventName
                    if (activity != null && activity.title != null) {
                        cp["title"] = activity.title
                    }
                    eventPayload["cp"] = cp
                } else {
                    // A deep link visit reports the linking package as ref and leaves previousPage
                    // unchanged. Its non-null deepLink also triggers the deeplink copy after
                    // serialization.
                    eventPayload["ref"] = deepLink.packageName

                    // string "ref_type" custom param fixed to external
                    val cp: MutableMap<String, Any?> = HashMap()
                    cp["ref_type"] = "external"

                    // string "ref_link" custom param
                    if (deepLink.link.isNotEmpty()) {
                        cp["ref_link"] = deepLink.link
                    }

                    // string "ref_comp" custom param
                    if (deepLink.comp.isNotEmpty()) {
                        cp["ref_comp"] = deepLink.comp
                    }

                    // add possible user custom params attached to deep link
                    val deepLinkParams = deepLink.customParams
                    if (deepLinkParams != null) {
                        // Merged last, so a deep link custom param named ref_type, ref_link or
                        // ref_comp replaces the value set above.
                        cp.putAll(deepLinkParams)
                    }

                    eventPayload["cp"] = cp
                }
            }
            "_rem_discover_discoverpage_tap",
            "_rem_discover_discoverpreview_tap" -> {
                // Only containsKey is checked, so a prApp that is present but null is still
                // copied.
                if (event.parameters.containsKey("prApp")) {
                    val cp: MutableMap<String, Any?> = HashMap()
                    cp["prApp"] =
                        event.parameters["prApp"]
                    eventPayload["cp"] = cp
                }
            }
            "_rem_discover_discoverpage_redirect",
            "_rem_discover_discoverpreview_redirect" -> {
                // Unlike the tap events, cp is always set here, even when it is an empty map.
                val cp: MutableMap<String, Any?> = HashMap()
                if (event.parameters.containsKey("prApp")) {
                    cp["prApp"] =
                        event.parameters["prApp"]
                }
                if (event.parameters.containsKey("prStoreUrl")) {
                    cp["prStoreUrl"] =
                        event.parameters["prStoreUrl"]
                }
                eventPayload["cp"] = cp
            }
            "_rem_push_notify" -> {
                // Without a non-empty tracking_id the event is still sent, just without cp.
                if (this.hasNonEmptyParam(event, "tracking_id")) {
                    val pushNotifyParams: MutableMap<String, Any?> = HashMap()
                    pushNotifyParams["push_notify_value"] =
                        event.parameters["tracking_id"]
                    eventPayload["cp"] = pushNotifyParams
                }
            }
            "_rem_push_received" -> {
                if (this.hasNonEmptyParam(event, "tracking_id")) {
                    val pushNotifyReceivedParams: MutableMap<String, Any?> = HashMap()
                    pushNotifyReceivedParams["push_notify_value"] =
                        event.parameters["tracking_id"]
                    if (event.parameters.containsKey("push_request_id")) {
                        pushNotifyReceivedParams["push_request_id"] =
                            event.parameters["push_request_id"]
                    }
                    eventPayload["cp"] = pushNotifyReceivedParams
                }
            }
            "_rem_push_cv" -> {
                // This is the only named event that is rejected outright when its params are
                // missing or empty.
                if (this.hasNonEmptyParam(event, "push_request_id")
                    && this.hasNonEmptyParam(event, "push_cv_action")
                ) {
                    val pushCVParams: MutableMap<String, Any?> = HashMap()
                    pushCVParams["push_request_id"] =
                        event.parameters["push_request_id"]
                    pushCVParams["push_cv_action"] =
                        event.parameters["push_cv_action"]
                    eventPayload["cp"] = pushCVParams
                }else return false
            }
            "_rem_push_auto_register" -> {
                val autoRegisterParams = listOf(
                    "deviceId",
                    "pnpClientId"
                )
                this.addCustomParams(autoRegisterParams, event, eventPayload)
            }
            "_rem_push_auto_unregister" -> {
                val autoRegisterParams = listOf(
                    "deviceId",
                    "pnpClientId"
                )
                this.addCustomParams(autoRegisterParams, event, eventPayload)
            }
            "_rem_init_launch",
            "_rem_end_session",
            "_rem_discover_discoverpage_visit",
            "_rem_discover_discoverpreview_visit",
            "_rem_discover_discoverpreview_showmore" -> {
                // events without custom params
            }
            else -> when {
                // replace removes every occurrence of "rat.", not only the prefix, so
                // "rat.a.rat.b" becomes the etype "a.b".
                event.name.startsWith("rat.") -> {
                    eventPayload.remove("etype")
                    eventPayload["etype"] = event.name.replace("rat.", "")
                    // Parameters are merged after etype is set, so a parameter named etype, acc,
                    // aid, userid or valrovio overrides or pre-empts the values filled in below.
                    eventPayload.putAll(event.parameters)
                }
                // Any other name starting with "_" has its parameters forwarded unchanged as cp,
                // provided there is at least one parameter.
                event.name[0] == '_' -> {
                    if (event.parameters.isNotEmpty()) {
                        eventPayload["cp"] = event.parameters
                    }
                }
                else -> {
                    // A name with neither prefix builds nothing and is reported as not accepted.
                    return false
                }
            }
        }

        // The format object belongs to staticInfo and every call formats through it, so calls take
        // turns on its own lock.
        synchronized(staticInfo.dateFormat) {
            eventPayload["ltm"] =
                staticInfo.dateFormat.format(metaData.sessionStart)
        }
        eventPayload["cks"] = metaData.deviceId // metadata. deviceId
        eventPayload["ckp"] = metaData.campaignId // ^^  campaignId
        eventPayload["app_ver"] = metaData.country // ^^  country
        eventPayload["deviceid_list"] = getDeviceIds(metaData.pageName) // ^^ pageName
        val packageName = staticInfo.packageName
        @Suppress("HardCodedStringLiteral")
        eventPayload["ua"] = "$packageName/${metaData.country}"

        val location = metaData.location
        // loc is written only when metaData has a location.
        if (location != null) {
            val loc: MutableMap<String, Any> = HashMap()
            loc["long"] = location.longitude
            loc["lat"] = location.latitude
            loc["speed"] = location.speed
            loc["accu"] = location.accuracy
            loc["altitude"] = location.altitude
            loc["tms"] = location.time
            eventPayload["loc"] = loc
        }
        // setEnabled(false) drops only this field; the rest of the event is still sent.
        if (cookieEnabled) {
            eventPayload["cka"] = metaData.pageName
        }
        // A userid already merged in by a "rat." event wins over metaData.userId.
        if (metaData.userId != null && eventPayload["userid"] == null) {
            eventPayload["userid"] = metaData.userId
        }

        // Device parameters to add before converting to json
        val battery = device.getBatteryPercentage()

        // -1.0 is sent as an empty string and any other value as its toString, so 42.0 becomes
        // "42.0".
        eventPayload["mbat"] = if ((battery == -1.0)) "" else battery.toString()
        eventPayload["tzo"] = device.getTimeZoneOffsetHours()
        eventPayload["res"] = device.getScreenSize()
        eventPayload["mos"] = device.getOsVersion()
        eventPayload["mori"] = device.getScreenOrientation()
        eventPayload["dln"] = device.getLocale()
        eventPayload["model"] = device.getDeviceModel()
        eventPayload["powerstatus"] = if (device.isCharging()) 1 else 0
        eventPayload["online"] = device.isNetworkReady()
        eventPayload["mcn"] = device.getCarrierName()
        eventPayload["mcnd"] = device.getSecondaryCarrierName()

        val connectionType = device.getCellularGeneration()
        // Here and for mnetwd, -1 is sent as an empty string and any other value as the integer
        // itself.
        eventPayload["mnetw"] = if (connectionType == -1) "" else connectionType

        val cellularGeneration = device.getSecondaryCellularGeneration()
        eventPayload["mnetwd"] = if (cellularGeneration == -1) "" else cellularGeneration

        // Integer division turns milliseconds into whole seconds, so 12345678 becomes 12345.
        eventPayload["ts1"] = event.time / 1000
        eventPayload["app_name"] = staticInfo.packageName // package name of app
        eventPayload["ver"] = "9.0.0"

        // An acc supplied by a "rat." event survives only if it converts to an integer; otherwise
        // the account being built for supplies it. The same holds for aid below.
        if (!this.convertToInteger(eventPayload, "acc")) {
            eventPayload["acc"] = ratAccount.accountId
        }
        if (!this.convertToInteger(eventPayload, "aid")) {
            eventPayload["aid"] = ratAccount.applicationId
        }

        // A valrovio supplied by a "rat." event is kept, and an empty sourceScreen adds nothing.
        if (!metaData.sourceScreen.isNullOrEmpty() && eventPayload["valrovio"] == null) {
            @Suppress("HardCodedStringLiteral")
            eventPayload["valrovio"] = metaData.sourceScreen
        }

        // Only serialization and delivery are guarded; an exception from building the payload
        // above propagates to the caller.
        try {
            val json: String = gson.toJson(eventPayload)

            // The deeplink copy happens only for the primary account, because accept passes false
            // for duplicates. The same map is changed after json was produced, so the first string
            // keeps the original etype, acc and aid.
            if (deepLink != null && shouldDuplicate) {
                eventPayload["etype"] = "deeplink"
                eventPayload["acc"] = deepLink.acc
                eventPayload["aid"] = deepLink.aid
                val jsonDeepLink: String = gson.toJson(eventPayload)

                // Both strings are queued or sent under one lock, so they stay adjacent, in order,
                // relative to any flush.
                synchronized(pendingEvents) {
                    if (paused.get()) {
                        pendingEvents.add(json)
                        pendingEvents.add(jsonDeepLink)
                    } else {
                        getEventDelivery().send(json) // message queued for this particular event
                        getEventDelivery().send(jsonDeepLink)
                    }
                }
            } else {
                synchronized(pendingEvents) {
                    if (paused.get()) {
                        pendingEvents.add(json)
                    } else {
                        getEventDelivery().send(json)
                    }
                }
            }
            return true
        } catch (e: Exception) {
            // A failure is reported to the error handler and logged, and the method then returns
            // false.
            AnalyticsManager.getErrorHandler()?.invoke(
                AnalyticsException("The ${event.name} event is discarded due to " +
                        "unexpected payload creation issue.", e)
            )
            logger.debug(
                e,
                "The " +
                        "${event.name} event is discarded due to unexpected payload creation issue."
            )
        }
        return false
    }

    /**
     * The primary account is always attempted, and duplicates are attempted regardless of its
     * result. The return is true only when every attempted build succeeded; a duplicate that the
     * filter or list skips counts as success. For example, a primary success with every duplicate
     * skipped returns true.
     */
    override fun accept(event: Event, metaData: MetaData): Boolean {
        val acceptedMainAccount = buildAndSend(
            event, metaData, primaryAccount,true
        )
        // check copy level functionality
        val filter = logFilter
        var acceptedDuplicateAccounts = true

        // When a filter is set, each account's nonDuplicatedEvents list is ignored.
        if (filter != null) { // check duplicate events with specified log filter
            duplicateAccounts.forEach {
                if (filter(event.name, it.accountId)) {
                    if (!buildAndSend(event, metaData, it, false)) {
                        acceptedDuplicateAccounts = false
                    }
                }
            }
        } else { // check duplicate events with account level duplicated events list
            duplicateAccounts.forEach {
                // Each account lists event names it must not receive copies of; every other name
                // is copied.
                if (!it.nonDuplicatedEvents.contains(event.name)) {
                    if (!buildAndSend(event, metaData, it, false)) {
                        acceptedDuplicateAccounts = false
                    }
                }
            }
        }

        return acceptedMainAccount && acceptedDuplicateAccounts
    }

    /**
     * Takes effect for payloads built after the call, and only controls whether cka is included.
     */
    override fun setEnabled(enabled: Boolean) {
        cookieEnabled = enabled
    }
}
