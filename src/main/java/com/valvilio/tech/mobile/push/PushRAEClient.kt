/*
 * Registers and unregisters this device's FCM token with the RAE service, marks messages read or
 * unread, and sets deny-type filters. Each public method hands its work to PushUtil.executeTask,
 * which runs a Callable on one shared worker thread and posts the success or error listener to the
 * main looper. Each call builds a fresh RaeClient through buildRequest. The methods share state
 * through the base-class pnp string store: the last registered token, the last registered user id
 * and the "unregistered once" flag. These values are written only in success callbacks.
 */
package com.valvilio.tech.mobile.push

import android.content.SharedPreferences
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.google.firebase.iid.FirebaseInstanceId
import com.valvilio.tech.mobile.push.model.FilterType
import okhttp3.OkHttpClient
import raeapi.RaeClient
import raemodel.RegistrationRequest
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.Future

/**
 * RAE implementation of [PushClientBase].
 * Every API call is executed in background on a single worker (non-UI) thread,
 * and its listeners are invoked on the main thread.
 *
 * @param sharedPreferences to hold current push notification data, e.g. fcm token.
 * @param firebaseInstanceId to fetch fcm token.
 * @param pnpClientId to be used as RAE client ID.
 * @param pnpClientSecret to be used as RAE client secret.
 * @param raeDomain to set RAE domain.
 * @param gcmSenderId the sender ID used for FCM.
 * @param pushDeviceTarget to set target for push notification.
 * @param okHttpClient to manage http requests.
 */
class PushRAEClient @VisibleForTesting internal constructor(
    sharedPreferences: SharedPreferences,
    firebaseInstanceId: FirebaseInstanceId,
    private val pnpClientId: String,
    private var pnpClientSecret: String,
    private var raeDomain: String,
    gcmSenderId: String,
    private val pushDeviceTarget: PushDeviceTarget,
    private val okHttpClient: OkHttpClient
) : PushClientBase() {

    /**
     * Public constructor that takes firebaseInstanceId after gcmSenderId and passes every argument
     * to the internal primary constructor in that constructor's order.
     */
    constructor(
        sharedPreferences: SharedPreferences,
        pnpClientId: String,
        pnpClientSecret: String,
        raeDomain: String,
        gcmSenderId: String,
        firebaseInstanceId: FirebaseInstanceId,
        pushDeviceTarget: PushDeviceTarget,
        okHttpClient: OkHttpClient
    ) : this(
        sharedPreferences,
        firebaseInstanceId,
        pnpClientId,
        pnpClientSecret,
        raeDomain,
        gcmSenderId,
        pushDeviceTarget,
        okHttpClient
    )

    /**
     * Tagged with PushManager's simple name, so log lines from this class appear under that tag.
     */
    private val logger: Logger2 = Logger2(PushManager::class.java.simpleName)

    /**
     * Kotlin runs initializers in declaration order, so logger must stay declared above this
     * block, or it would still be null when logger.info runs here.
     */
    init {
        init(sharedPreferences, firebaseInstanceId, gcmSenderId, pnpClientId)
        fetchRpCookies(pushDeviceTarget)
        logger.info("Instantiated")
    }

    /**
     * The okHttpClient parameter shadows the property of the same name, and every caller passes
     * the property. The FCM token becomes the device id, and userId defaults to null.
     */
    private fun buildRequest(
        okHttpClient: OkHttpClient,
        fcmToken: String,
        accessToken: String,
        userId: String? = null
    ) = RaeClient.builder()
        .okHttpClient(okHttpClient)
        .domain(raeDomain)
        .clientId(pnpClientId)
        .clientSecret(pnpClientSecret)
        .deviceId(fcmToken)
        .accessToken(accessToken)
        .userId(userId)
        .authType("rae")
        .build()

    /**
     * Returns the current FCM token, which registerDevice's success callback then stores as the
     * last registered token.
     */
    @WorkerThread
    private fun doRegister(
        accessToken: String,
        userId: String?,
        options: Map<String, Any>?
    ): String {
        val fcmToken = getFcmToken()
        val previousFcmToken = getPnpString("fcm.last_registered_token")
        // Returns early with no network call when the base class reports this user and token pair
        // as already registered. The success callback still runs and rewrites the stored values.
        if (isTokenRegistered(userId, fcmToken, previousFcmToken)) {
            logger.info("Device is already registered, so no further action is required")
            return fcmToken
        }

        val lastRegisteredCookie = getPnpString("rat.last_registered_rp_cookie")
        val builder = RegistrationRequest.builder()
        builder.tags(pushDeviceTarget.buildSetTagsJson(options, lastRegisteredCookie))
        // A previous token hash is sent only when a token was stored before, so a first
        // registration sends none.
        previousFcmToken?.let {
            builder.previousTokenHash(computeTokenHash(previousFcmToken))
        }
        // If register throws, the log line and return below are skipped, and executeTask routes
        // the exception to the error listener, so the stored token stays unchanged.
        buildRequest(okHttpClient, fcmToken, accessToken, userId).register(builder.build())
        logger.info("Successfully registered for push notifications")
        return fcmToken
    }

    /**
     * isHide selects the call: true marks the matching messages as read, and false marks them as
     * unread. The user id comes from the stored last registration, which is null after a
     * successful unregister.
     */
    private fun setReadStatus(
        accessToken: String,
        messageId: String?,
        isHide: Boolean,
        messageType: String?,
        creationTimeFrom: Date?,
        creationTimeTo: Date?,
        callback: PushClientBase.ListenerPair
    ): Future<Void?> {
        return PushUtil.executeTask<Void?>(
            Callable {
                logger.info("Setting history status for $messageId to ${if (isHide) "read" else "unread"}")
                val request = buildRequest(
                    okHttpClient,
                    getFcmToken(),
                    accessToken,
                    getPnpString("fcm.last_registered_user_id")
                )
                if (isHide) {
                    request.markAsRead(
                        messageId,
                        messageType,
                        creationTimeFrom,
                        creationTimeTo
                    )
                } else {
                    request.markAsUnread(
                        messageId,
                        messageType,
                        creationTimeFrom,
                        creationTimeTo
                    )
                }
                // The Callable must return something, so it returns null for Void?.
                return@Callable null
            },
            {
                logger.info("Successfully set history status.")
                callback.successListener?.invoke()
            },
            {
                logger.error(it, "Failed to set history status.")
                callback.errorListener?.invoke(it)
            }
        )
    }

    /**
     * Decides whether an unregister call is needed by comparing the current token with the stored
     * one. A missing record is treated as "state unknown".
     */
    @WorkerThread
    private fun doUnregister(accessToken: String): Void? {
        val fcmToken = getFcmToken()
        var previousRegisteredToken = getPnpString("fcm.last_registered_token")
        // The "unregistered once" flag may have been stored as a boolean by older versions.
        val isStateKnown = try {
            try {
                // The state is known when the flag exists as a string or a token is stored. A
                // ClassCastException here means the flag was stored as a boolean, so it is read
                // again that way.
                getPnpString("fcm.did_unregister_once") != null || previousRegisteredToken != null
            } catch (_: ClassCastException) {
                getPnpBoolean("fcm.did_unregister_once") || previousRegisteredToken != null
            }
        } catch (e: Throwable) {
            if (previousRegisteredToken == null) {
                logger.info("Current registration state is unknown: forcing un-registration")
            }
            throw e
        }
        // When nothing is stored at all, the current token is assumed to be registered. For
        // example, with no stored token and no flag, previousRegisteredToken becomes fcmToken, the
        // check below passes, and unregister is forced.
        if (!isStateKnown) {
            logger.info("Current registration state is unknown: forcing un-registration")
            previousRegisteredToken = fcmToken
        }

        // TextUtils.equals treats two nulls as equal. If the stored token is "A" and the current
        // one is "B", no call is made, yet the success callback still clears the stored state.
        if (TextUtils.equals(fcmToken, previousRegisteredToken)) {
            logger.info("Unregistering FCM token $fcmToken")
            // No user id is passed, so the request's userId stays at its null default.
            buildRequest(
                okHttpClient,
                fcmToken,
                accessToken
            ).unregister()
            logger.info("Successfully unregistered")
        } else {
            logger.info("Not registered")
        }

        return null
    }

    /**
     * token is the access token, not the FCM token. The stored values change only when the main
     * thread runs the success callback, after the worker task has finished.
     */
    override fun registerDevice(
        token: String,
        userId: String?,
        options: Map<String, Any>?,
        listener: Function1<String, Unit>?,
        errorListener: Function1<Exception, Unit>?
    ): Future<String> {
        logger.info("Registering for push notifications")
        return PushUtil.executeTask<String>(
            Callable {
                doRegister(token, userId, options)
            },
            {
                putPnpString("fcm.last_registered_token", it)
                putPnpString("fcm.last_registered_user_id", userId)
                listener?.invoke(it)
            },
            {
                logger.error(it, "Failed to register for push notifications.")
                errorListener?.invoke(it)
            }
        )
    }

    /**
     * Delegates to registerDevice with no user id or options, so a success stores a null user id
     * and hands the FCM token to the listener.
     */
    override fun fetchRpCookie(
        token: String,
        listener: Function1<String, Unit>?,
        errorListener: Function1<Exception, Unit>?
    ): Future<String> {
        return registerDevice(token, null, null, listener, errorListener)
    }

    /**
     * Sends the whole filter map as deny types, signed with the stored user id and the current FCM
     * token.
     */
    override fun setFilters(
        token: String,
        pushFilter: Map<String, FilterType>,
        listener: Function0<Unit>?,
        errorListener: Function1<Exception, Unit>?
    ): Future<Void?> {
        return PushUtil.executeTask<Void?>(
            Callable {
                logger.info("Setting deny types.")
                val request = buildRequest(
                    okHttpClient,
                    getFcmToken(),
                    token,
                    getPnpString("fcm.last_registered_user_id")
                )
                request.setDenyTypes(pushFilter)
                return@Callable null
            },
            {
                logger.info("Successfully set deny types.")
                listener?.invoke()
            },
            {
                logger.error(it, "Failed to set deny types.")
                errorListener?.invoke(it)
            }
        )
    }

    /**
     * Does not delete anything directly: it marks the matching messages as read through
     * setReadStatus and wraps both listeners in a ListenerPair.
     */
    override fun deleteMessages(
        token: String,
        messageId: String?,
        messageType: String?,
        creationTimeFrom: Date?,
        creationTimeTo: Date?,
        listener: Function0<Unit>?,
        errorListener: Function1<Exception, Unit>?
    ): Future<Void?> = setReadStatus(
        token,
        messageId,
        true, // mark as read
        messageType,
        creationTimeFrom,
        creationTimeTo,
        PushClientBase.ListenerPair(
            listener,
            errorListener
        )
    )

    /**
     * After any successful pass, including the "Not registered" case, this clears the token and
     * user id and stores the flag as the string "yes", which is the form the first check in
     * doUnregister reads.
     */
    override fun unregisterDevice(
        token: String,
        listener: Function0<Unit>?,
        errorListener: Function1<Exception, Unit>?
    ): Future<Void?> {
        logger.info("Un-registering for push notifications")
        return PushUtil.executeTask<Void?>(
            Callable {
                doUnregister(token)
            },
            {
                putPnpString("fcm.last_registered_token", null)
                putPnpString("fcm.last_registered_user_id", null)
                putPnpString("fcm.did_unregister_once", "yes")
                listener?.invoke()
            },
            {
                logger.error(it, "Failed to unregister.")
                errorListener?.invoke(it)
            }
        )
    }
}
