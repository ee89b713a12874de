/*
 * Serves feature values from a local cache, logging each hit as an analytics event, and refreshes
 * that cache from a remote fetcher once it has expired. A fetch flows from the fetcher through
 * handleFetchResult and a parser into FetchCallback, then a cache save and SaveCallback.
 * Activation flows from checkAvailability into StatusCallback, then an activate or load. Each path
 * ends in notifySuccess or notifyFailure. These post to a Handler bound to the caller's looper, or
 * call the listener directly when the calling thread has no looper.
 */
package experiment.sync

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.analytics.AvailabilityCallback
import app.analytics.CacheManager
import app.analytics.ConfigFetcher
import app.analytics.ErrorCodeCallback
import app.analytics.EventTracker
import app.analytics.ResponseParser
import app.analytics.ServerRequest
import app.analytics.StringResultListener
import app.analytics.cache.AvailabilityStatus
import app.analytics.feature.Feature
import app.storage.ErrorResponseParser
import listener.OnCompleteListener
import org.json.JSONException
import org.json.JSONObject

class ExperimentRepository(
    internal val featureLocalDataSource: CacheManager,
    private val remoteExperimentDataSource: ConfigFetcher,
    private val experimentParser: ResponseParser<List<Feature>>,
    private val analyticsServices: EventTracker
) : ServerRequest {
    private val tag: String = ExperimentRepository::class.java.name

    // Message codes posted to the caller's looper
    private var errorWhat = 0
    private val successWhat = 1

    /**
     * Returns the cached value for the key. It returns null before any logging on a cache miss, so
     * only hits send the "async" event.
     */
    override fun fetchResponse(featureKey: String): String? {
        // A cache that is not loaded and cannot be loaded yields null. A loaded cache goes on to
        // the lookup.
        if (featureLocalDataSource.isLoaded().not() && featureLocalDataSource.loadConfigSync().not()) return null
        val fetchedFeature = featureLocalDataSource.getEntry(featureKey) ?: return null
        val fcp = HashMap<String, Any>()
        fcp["acc"] = 1664
        fcp["aid"] = 1
        // Campaign, pattern and bandit pattern are stored as strings, while abTestValue and
        // experimentId are put as they are.
        val payload = JSONObject().put("identifier", featureKey)
            .put("phxcampaign", fetchedFeature.campaignId.toString())
            .put("phxpattern", fetchedFeature.patternId.toString())
            .put("abTestValue", fetchedFeature.abTestValue)
            .put("phxexperiment", fetchedFeature.experimentId)
            .put("phxversion", "3.0.0")
            .put("phxbanditpattern", fetchedFeature.banditPattern.toString())
        fcp["cp"] = payload
        analyticsServices.track("async", fcp)
        return fetchedFeature.value
    }

    /**
     * A KPI event goes to the analytics module under the account and app of the content reads'
     * "async" event, with the KPI data as its custom parameters.
     */
    @Throws(JSONException::class)
    override fun sendEvent(eventType: String, kpiData: Map<String, Any>) {
        val cp = JSONObject()
        // An empty kpiData map still sends the event, with an empty cp object.
        for ((key, value) in kpiData) cp.put(key, value)
        analyticsServices.track(eventType, hashMapOf("acc" to 1664, "aid" to 1, "cp" to cp))
    }

    override fun sendRequest(
        apiKey: String?,
        apiEndpoint: String?,
        expirationDurationInSeconds: Int,
        activateOnFetchComplete: Boolean,
        onCompleteListener: OnCompleteListener
    ) {
        // Expired cache goes to the remote fetch. Otherwise activateOnFetchComplete picks the
        // activation path, or true is reported at once on the calling thread without a Handler.
        when {
            // Requests before expiry never hit the network. They either wait on local availability or
            // complete as success at once.
            featureLocalDataSource.isExpired(expirationDurationInSeconds) -> {
                // Built on the calling thread before the fetch goes async, so results return on
                // that thread's looper if it has one.
                val handler = createHandler(onCompleteListener)
                return remoteExperimentDataSource.fetch(
                    apiKey, apiEndpoint,
                    object : ErrorCodeCallback {
                        override fun onResponseCode(code: Int, json: String?) {
                            // Every response code is handled here, including errors such as 404;
                            // only transport failures reach onError.
                            handleFetchResult(code, json, handler, activateOnFetchComplete, onCompleteListener)
                        }

                        override fun onError(error: Throwable) {
                            notifyFailure(handler, onCompleteListener, error)
                        }
                    })
            }
            else -> if (activateOnFetchComplete) fetchExperiments(onCompleteListener)
                else onCompleteListener.onComplete(true)
        }
    }

    /**
     * Code 200 parses the body into features for FetchCallback. Any other code parses the body
     * into a Throwable that ErrorCallback reports as failure.
     */
    private fun handleFetchResult(
        code: Int,
        json: String?,
        handler: Handler?,
        activate: Boolean,
        callback: OnCompleteListener
    ) {
        when (code) {
            200 -> {
                // Taken when parsing starts. SaveCallback later stores it as the last-fetched
                // time.
                val start = System.currentTimeMillis()
                experimentParser.parseAsync(json, FetchCallback(this, activate, start, handler, callback))
            }
            else -> ErrorResponseParser().parseAsync(json, ErrorCallback(this, handler, callback, code))
        }
    }

    /**
     * With a handler, obtainMessage returns a message that is posted, and handleMessage calls
     * onComplete(true) on the looper. With a null handler the chain yields null and the elvis
     * calls the listener directly.
     */
    internal fun notifySuccess(handler: Handler?, callback: OnCompleteListener) {
        handler?.obtainMessage(successWhat).also { it?.sendToTarget() }
            ?: callback.onComplete(true)
    }

    /**
     * The throwable rides in msg.obj, and handleMessage casts it back for onComplete(false,
     * throwable).
     */
    internal fun notifyFailure(handler: Handler?, callback: OnCompleteListener, throwable: Throwable) {
        handler?.obtainMessage(errorWhat, throwable).also { it?.sendToTarget() }
            ?: callback.onComplete(false, throwable)
    }

    /**
     * Skips the network and activates whatever local data is available, reporting through the same
     * Handler scheme.
     */
    override fun fetchExperiments(onCompleteListener: OnCompleteListener) {
        val handler = createHandler(onCompleteListener)
        featureLocalDataSource.checkAvailability(StatusCallback(this, handler, onCompleteListener))
    }

    /**
     * Looper.myLooper() is null on threads without a looper. In that case no Handler exists, and
     * completions run on whichever thread finishes the work.
     */
    fun createHandler(callback: OnCompleteListener): Handler? {
        return Looper.myLooper()?.let {
            object : Handler(it) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    // Messages with any other what value are ignored.
                    when (msg.what) {
                        successWhat -> callback.onComplete(true)
                        errorWhat -> callback.onComplete(
                            false, msg.obj as Throwable
                        )
                    }
                }
            }
        }
    }

    /**
     * Maps the local availability status to an activate, a load or a failure, carrying the handler
     * and listener through to the nested callbacks.
     */
    class StatusCallback(
        private val manager: ExperimentRepository,
        private val handler: Handler?,
        private val callback: OnCompleteListener
    ) : AvailabilityCallback {

        override fun onResult(status: AvailabilityStatus, error: Throwable?) {
            when (status) {
                // AVAILABLE_IN_CACHE_FILE and AVAILABLE_IN_FINAL_DATA_FILE both complete through their listener, which reports success
                // or the error.
                AvailabilityStatus.AVAILABLE_IN_CACHE_FILE ->
                    manager.featureLocalDataSource.activateLatestConfig(RefreshCallback(this))
                AvailabilityStatus.AVAILABLE_IN_FINAL_DATA_FILE ->
                    manager.featureLocalDataSource.loadConfig(ReloadCallback(this))
                // clear() runs first. The failure is then reported whatever clear returns.
                AvailabilityStatus.NOT_AVAILABLE ->
                    manager.featureLocalDataSource.clear()
                        .also {
                            manager.notifyFailure(
                                handler, callback,
                                Throwable(
                                    "This operation could not be performed due to the unavailability of experiments/features data in the internal storage of app. Please try this after calling fetchExperiments() API."
                                )
                            )
                        }
            }
        }

        /**
         * Ends the load of the final data file. Success or error go to the repository's notify
         * methods.
         */
        class ReloadCallback(private val status: StatusCallback) : StringResultListener {
            override fun onSuccess(message: String) = status.manager.notifySuccess(status.handler, status.callback)
            override fun onError(error: Throwable) = status.manager.notifyFailure(status.handler, status.callback, error)
        }

        /**
         * Ends activateLatestConfig from the cache file and reports exactly as ReloadCallback
         * does.
         */
        class RefreshCallback(private val status: StatusCallback) : StringResultListener {
            override fun onSuccess(message: String) = status.manager.notifySuccess(status.handler, status.callback)
            override fun onError(error: Throwable) = status.manager.notifyFailure(status.handler, status.callback, error)
        }
    }
}
