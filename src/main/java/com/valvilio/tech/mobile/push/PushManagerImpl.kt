/*
 * Implements the push manager by handing each request (device registration, cookie fetch, filter
 * setting, message deletion and unregistration) to the client in currentClient and returning that
 * client's Future unchanged. Each call passes the caller's success listener straight through but
 * wraps the error callback so failures go through reportError before reaching errorListener. The
 * secondary constructor builds preferences, a Firebase instance id, a device target and an HTTP
 * client from a Context, and the primary one takes them ready-made. The init block builds two
 * clients from the same arguments, differing only in domain, and selects the RAE one.
 */
package com.valvilio.tech.mobile.push

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.iid.FirebaseInstanceId
import com.valvilio.tech.mobile.push.model.FilterType
import java.util.Date
import java.util.concurrent.Future
import okhttp3.OkHttpClient

/**
 * Every collaborator arrives already built here, so tests can pass fakes for preferences, instance
 * id, device target and HTTP client.
 */
class PushManagerImpl @VisibleForTesting constructor(
        sharedPreferences: SharedPreferences,
        pnpClientId: String,
        pnpClientSecret: String,
        raeDomain: String,
        gcmSenderId: String,
        apicDomain: String,
        firebaseInstanceId: FirebaseInstanceId,
        pushDeviceTarget: PushDeviceTarget,
        okHttpClient: OkHttpClient
) : PushManager() {
    /**
     * Both clients get the same SharedPreferences, credentials, sender id, instance id, device
     * target and OkHttpClient; only the domain differs, raeDomain here and apicDomain below.
     */
    private val raeClient: PushRAEClient
    private val apicClient: PushAPICClient
    private var apiType: PushManager.PushManagerAPIType = PushManager.PushManagerAPIType.PushManagerAPITypeRAE
    /**
     * Declared without an initializer, so it must be assigned in init; it starts as raeClient,
     * matching the initial apiType.
     */
    private var currentClient: PushClientBase
    /**
     * The tag comes from PushManager, not PushManagerImpl, so log lines carry the parent class
     * name.
     */
    private val logger = Logger2(PushManager::class.java.simpleName)

    /**
     * Push notification service.
     *
     * @param context the application context.
     * @param pnpClientId pnp client id.
     * @param pnpClientSecret pnp client secret.
     * @param raeDomain the RAE domain.
     * @param gcmSenderId GCM sender id.
     * @param apicDomain the APIC domain.
     */
    constructor(context: Context, pnpClientId: String, pnpClientSecret: String,
                raeDomain: String, gcmSenderId: String, apicDomain: String)
            : this(context.getSharedPreferences("${context.packageName}.push",
            Context.MODE_PRIVATE),
            pnpClientId,
            pnpClientSecret,
            raeDomain,
            gcmSenderId,
            apicDomain,
            createFirebaseInstance(context, gcmSenderId),
            PushDeviceTarget(),
            OkHttpClient.Builder().build())

    override fun registerDevice(
            token: String,
            userId: String?,
            options: Map<String, Any>?,
            listener: ((String) -> Unit)?,
            errorListener: ((Exception) -> Unit)?
    ): Future<String> {
        logger.info("Registering for push notifications")
        // The fourth argument goes to the client untouched, while the fifth replaces errorListener
        // with a wrapper that routes the failure through reportError.
        return currentClient.registerDevice(
                token,
                userId,
                options,
                listener,
                {
                    exception ->
                    run {
                        reportError(exception!!,
                                { rpCookie ->
                                    registerDevice(
                                            rpCookie!!,
                                            userId,
                                            options,
                                            listener,
                                            errorListener)
                                },
                                errorListener)

                    }
                })
    }

    override fun fetchRpCookie(
            token: String,
            listener: ((String) -> Unit)?,
            errorListener: ((Exception) -> Unit)?
    ): Future<String> {
        // Same delegation as registerDevice: the Future and success callback come straight from
        // the client, and only the error path is wrapped.
        return currentClient.fetchRpCookie(
                token,
                listener,
                {
                    exception ->
                    reportError(exception,
                            { rpCookie ->
                                rpCookie?.also {
                                    fetchRpCookie(it, listener, errorListener)
                                }
                            },
                            errorListener)
                })
    }

    /**
     * Filters are passed as given; an empty map reaches the client unchanged.
     */
    override fun setFilters(
            token: String,
            pushFilter: Map<String, FilterType>,
            listener: (() -> Unit)?,
            errorListener: ((Exception) -> Unit)?
    ): Future<Void?> {
        return currentClient.setFilters(
                token,
                pushFilter,
                listener,
                {
                    exception ->
                    reportError(exception!!, { rpCookie ->
                        setFilters(rpCookie!!, pushFilter, listener, errorListener)
                    }, errorListener)
                })
    }

    /**
     * The optional request id, push type and date bounds are forwarded as nulls when absent,
     * leaving the client to decide what an unbounded delete means.
     */
    override fun deleteMessages(
            token: String,
            requestId: String?,
            pushType: String?,
            registerDateStart: Date?,
            registerDateEnd: Date?,
            listener: (() -> Unit)?,
            errorListener: ((Exception) -> Unit)?
    ): Future<Void?> {
        return currentClient.deleteMessages(
                token,
                requestId,
                pushType,
                registerDateStart,
                registerDateEnd,
                listener,
                {
                    exception ->
                    reportError(exception!!,
                            { rpCookie ->
                                deleteMessages(
                                        rpCookie!!, requestId, pushType, registerDateStart, registerDateEnd,
                                        listener, errorListener)
                            }, errorListener)
                })
    }

    override fun unregisterDevice(
            token: String, listener: (() -> Unit)?,
            errorListener: ((Exception) -> Unit)?): Future<Void?> {
        logger.info("Un-registering for push notifications")
        // Logs before delegating, so the info line appears even when the client later fails.
        return currentClient.unregisterDevice(
                token, listener,
                { exception ->
                    reportError(exception!!,
                            { rpCookie ->
                                unregisterDevice(rpCookie!!, listener, errorListener)
                            }, errorListener)
                })
    }

    /**
     * Calls requestErrorHandler with the error when one was given; with a null handler the failure
     * produces no callback.
     */
    private fun reportError(
            error: Exception,
            rpCookiesHandler: ((String?) -> Unit)?,
            requestErrorHandler: ((Exception) -> Unit)?
    ) {
        requestErrorHandler?.invoke(error)
    }

    companion object {
        /**
         * With zero registered apps it creates the default app from the package name and sender
         * id; otherwise it copies application id, project id and API key from the first app, so
         * only the sender id differs.
         */
        private fun createFirebaseInstance(context: Context, gcmSenderId: String): FirebaseInstanceId {
            val builder = FirebaseOptions.Builder()
                    .setGcmSenderId(gcmSenderId)
            val firebaseApp =
                    if (FirebaseApp.getApps(context).isEmpty()) {
                        // No app yet: initialize the default one with placeholder values.
                        builder.setApplicationId(context.packageName)
                                .setApiKey("none")
                        // Calling initializeApp without a name creates the default app, which is
                        // why this branch is taken only when none exists yet.
                        FirebaseApp.initializeApp(context, builder.build())
                    } else {
                        // Reuse the settings of the first existing app under a separate app name.
                        val app = FirebaseApp.getApps(context)[0]
                        val options = app.options
                        builder.setApplicationId(options.applicationId)
                                .setProjectId(options.projectId)
                                .setApiKey(options.apiKey)
                        // The explicit name keeps this app apart from the existing default one;
                        // Firebase rejects a name that is already registered in the process.
                        FirebaseApp.initializeApp(context, builder.build(), "RAKUTEN_PUSH_SDK")
                    }

            // Binds the instance id to the app just created rather than to the default app's
            // instance.
            return FirebaseInstanceId.getInstance(firebaseApp)
        }
    }

    /**
     * Runs after the property initializers above, so logger and apiType are already set when the
     * clients are built.
     */
    init {
        raeClient = PushRAEClient(sharedPreferences, pnpClientId, pnpClientSecret,
                raeDomain, gcmSenderId, firebaseInstanceId, pushDeviceTarget, okHttpClient)
        apicClient = PushAPICClient(sharedPreferences, pnpClientId, pnpClientSecret,
                apicDomain, gcmSenderId, firebaseInstanceId, pushDeviceTarget, okHttpClient)
        currentClient = raeClient
    }
}
