/*
 * Talks to the APIC push back end: each operation builds a fresh ApicRequest from the stored
 * client ID, secret, domain and member type plus the current FCM token. Public methods run the
 * private worker-thread logic through PushUtil.executeTask and report through optional success and
 * error callbacks. Their success callbacks write the PNP strings fcm.last_registered_token,
 * fcm.last_registered_user_id and fcm.did_unregister_once. Later calls read these to skip a repeat
 * registration, to decide whether to unregister, and to pick the user ID for filter and history
 * requests.
 */
package com.valvilio.tech.mobile.push

import android.content.SharedPreferences
import android.text.TextUtils

import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread

import apic.ApicRequest

import com.google.firebase.iid.FirebaseInstanceId
import com.valvilio.tech.mobile.push.model.FilterType
import com.valvilio.tech.mobile.push.model.MemberType

import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.Future

import okhttp3.OkHttpClient

import payload.SetTagsBody

/**
 * The test-visible primary constructor takes firebaseInstanceId second; the secondary constructor
 * takes it sixth and only reorders the arguments.
 */
class PushAPICClient @VisibleForTesting constructor(
    sharedPreferences: SharedPreferences,
    firebaseInstanceId: FirebaseInstanceId,
    pnpClientId: String,
    pnpClientSecret: String,
    apicDomain: String,
    gcmSenderId: String,
    private val pushDeviceTarget: PushDeviceTarget,
    private val okHttpClient: OkHttpClient
    ) : PushClientBase() {

    private val logger = Logger2(PushManager::class.java.simpleName)

    // Back-end API Client ID
    private val clientId: String
    private var clientSecret: String?

    // APIC Domain
    private var apicDomain: String? = null
    /**
     * Every request built here carries this value, and nothing in this class changes it from
     * NON_MEMBER.
     */
    private var memberType = MemberType.NON_MEMBER

    constructor(
        sharedPreferences: SharedPreferences,
        pnpClientId: String,
        pnpClientSecret: String,
        apicDomain: String,
        gcmSenderId: String,
        firebaseInstanceId: FirebaseInstanceId,
        pushDeviceTarget: PushDeviceTarget,
        okHttpClient: OkHttpClient
    ): this(
        sharedPreferences,
        firebaseInstanceId,
        pnpClientId,
        pnpClientSecret,
        apicDomain,
        gcmSenderId,
        pushDeviceTarget,
        okHttpClient
    )

    init {
        // Base state is set up from the preferences, instance ID, sender ID and client ID first;
        // the credentials and domain are then assigned before fetchRpCookies, so any request it
        // reaches through this class's overrides finds them set.
        init(
            sharedPreferences,
            firebaseInstanceId,
            gcmSenderId,
            pnpClientId
        )

        clientId = pnpClientId
        this.clientSecret = pnpClientSecret
        this.apicDomain = apicDomain

        fetchRpCookies(pushDeviceTarget)
        logger.info("Instantiated")
    }

    private fun buildApicRequest(
        okHttpClient: OkHttpClient,
        deviceId: String,
        accessToken: String,
        userId: String?
    ): ApicRequest {
        // pnpType is fixed to "apic"; a null userId is passed through, as the unregister path
        // does.
        return ApicRequest.builder()
            .okHttpClient(okHttpClient)
            .domain(apicDomain)
            .clientId(clientId)
            .clientSecret(clientSecret)
            .deviceId(deviceId)
            .accessToken(accessToken)
            .userId(userId)
            .pnpType("apic")
            .memberType(memberType)
            .build()
    }

    /**
     * Register for push notifications.
     * @param accessToken The access token of the given user.
     * @param userId The user's ID
     * @param options Optional custom options.
     */
    @Throws(Exception::class)
    @WorkerThread
    private fun registerDevice(
        accessToken: String,
        userId: String?,
        options: Map<String, Any>?
    ): String {

        val deviceId = getFcmToken()
        val lastRegisteredToken = getPnpString("fcm.last_registered_token")
        // When isTokenRegistered returns true for this user and token, no request is sent, and the
        // same token is still returned so the caller stores it again.
        if (isTokenRegistered(userId, deviceId, lastRegisteredToken)) {
            logger.info("Device is already registered, so no further action is required")
            return deviceId
        }

        val setTagsBodyBuilder = SetTagsBody.builder()
        setTagsBodyBuilder.tags(
            pushDeviceTarget.buildSetTagsJson(
                options,
                getPnpString("rat.last_registered_rp_cookie")
            )
        )
        // The hash of the previous token is sent only when one is stored; on a first registration
        // the body carries just the tags.
        if (lastRegisteredToken != null) {
            setTagsBodyBuilder.lastTokenHash(computeTokenHash(lastRegisteredToken))
        }

        buildApicRequest(
            okHttpClient,
            deviceId, accessToken, userId
        )
            .register(setTagsBodyBuilder.build())
        logger.info("Successfully registered for push notifications")
        return deviceId
    }

    private fun setReadStatus(
        accessToken: String,
        messageId: String?,
        isRead: Boolean,
        senderId: String?,
        startDate: Date?,
        endDate: Date?,
        callback: PushClientBase.ListenerPair
    ): Future<Void?> {
        // The user ID comes from the last successful registration, not from the caller, so after
        // unregisterDevice stores null for it the request is built with that stored value.
        return PushUtil.executeTask<Void?>(
            Callable<Void?> {
                logger.info("Setting history status for $messageId to ${if (isRead) "read" else "unread"}")
                val r = buildApicRequest(
                    okHttpClient, getFcmToken(),
                    accessToken, getPnpString("fcm.last_registered_user_id")
                )
                if (isRead) {
                    r.markHistoryRead(messageId, senderId, startDate, endDate)
                } else {
                    r.markHistoryUnread(messageId, senderId, startDate, endDate)
                }
                null
            },
            {
                logger.info("Successfully set history status.")
                callback.successListener?.invoke()
            },
            { e: Exception ->
                logger.error(e, "Failed to set history status.")
                callback.errorListener?.invoke(e)
            })

    }

    @Throws(Exception::class)
    @WorkerThread
    private fun unregisterDevice(accessToken: String): Void? {
        val deviceId = getFcmToken()
        var lastRegisteredToken = getPnpString("fcm.last_registered_token")
        // forceUnregister is true only when neither the unregister flag nor a last token is
        // stored, that is, when this client has recorded no registration and no unregistration. A
        // ClassCastException means the flag was stored as a boolean and is read that way; any
        // other failure is rethrown.
        val forceUnregister = try {
            try {
                getPnpString("fcm.did_unregister_once") == null && lastRegisteredToken == null
            } catch (e: ClassCastException) {
                // The flag may have been stored as a boolean
                !getPnpBoolean("fcm.did_unregister_once") && lastRegisteredToken == null
            }
        } catch (e: Throwable) {
            if (lastRegisteredToken == null) {
                logger.info("Current registration state is unknown: forcing un-registration")
            }
            throw e
        }
        // Example: a fresh install with no stored values forces the call with the current token.
        // After a successful unregister the flag is "yes" and the token null, so the else branch
        // logs "Not registered". A stored token that differs from the current FCM token also sends
        // nothing.
        if (forceUnregister) {
            // Unknown registration state: treat the current token as registered so it gets unregistered
            logger.info("Current registration state is unknown: forcing un-registration")
            lastRegisteredToken = deviceId
        }
        if (TextUtils.equals(deviceId, lastRegisteredToken)) {
            logger.info("Unregistering FCM token $deviceId")
            buildApicRequest(
                okHttpClient,
                deviceId, accessToken, userId = null
            )
                .unregister()
            logger.info("Successfully unregistered")
        } else {
            logger.info("Not registered")
        }
        return null
    }

    /**
     * Register for push notifications.
     *
     * @param token The access token of the given user.
     * @param listener Callback to indicate success.
     * @param errorListener Callback to retrieve exception.
     */
    override fun registerDevice(
        token: String,
        userId: String?,
        options: Map<String, Any>?,
        listener: ((String) -> Unit)?,
        errorListener: ((Exception) -> Unit)?): Future<String> {
        logger.info("Registering for push notifications")
        // On success the returned FCM token and the user ID are stored; these are what the private
        // registerDevice compares next time and what history and filter requests use.
        return PushUtil.executeTask<String>(
            Callable<String> { registerDevice(token, userId, options) },
            { it: String ->
                putPnpString("fcm.last_registered_token", it)
                putPnpString("fcm.last_registered_user_id", userId)
                listener?.invoke(it)
            },
            { e: Exception -> logger.error(e, "Failed to register for push notifications.")
                errorListener?.invoke(e)
            })
    }

    /**
     * Same as a registration with no user ID and no options; the string delivered to the listener
     * is the FCM token.
     */
    override fun fetchRpCookie(
        token: String,
        listener: ((String) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<String> = registerDevice(token, null, null, listener, errorListener)

    override fun setFilters(
        token: String,
        pushFilter: Map<String, FilterType>,
        listener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Void?> {
        return PushUtil.executeTask<Void?>(
            Callable<Void?> {
                logger.info("Setting deny types.")
                // The filter map is passed to setDenyTypes unchanged.
                buildApicRequest(
                    okHttpClient,
                    getFcmToken(), token, getPnpString("fcm.last_registered_user_id")).setDenyTypes(pushFilter)
                null
            },
            {
                logger.info("Successfully set deny types.")
                listener?.invoke()
            },
            {
                logger.error(it, "Failed to set deny types.")
                errorListener?.invoke(it)
            })
    }

    /**
     * Deleting is done by marking the selected messages read through setReadStatus.
     */
    override fun deleteMessages(
        token: String,
        messageId: String?,
        senderId: String?,
        startDate: Date?,
        endDate: Date?,
        listener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Void?> = setReadStatus(token, messageId, true, senderId, startDate, endDate, PushClientBase.ListenerPair(listener, errorListener))

    /**
     * Un-register for push notifications.
     * @param token The access token of the given user.
     * @param listener Callback to indicate success.
     * @param errorListener Callback to retrieve exception.
     */
    override fun unregisterDevice(
        token: String,
        listener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Void?> {
        logger.info("Un-registering for push notifications")
        // Only on success are the token and user ID cleared and the flag set to "yes", so a later
        // unregister without a new registration is not forced; on failure the stored state is left
        // as it was.
        return PushUtil.executeTask<Void?>(
            Callable<Void?> { unregisterDevice(token) },
            {
                putPnpString("fcm.last_registered_token", null)
                putPnpString("fcm.last_registered_user_id", null)
                putPnpString("fcm.did_unregister_once", "yes")
                listener?.invoke()
            },
            {
                logger.error(it, "Failed to unregister.")
                errorListener?.invoke(it)
            })
    }
}
