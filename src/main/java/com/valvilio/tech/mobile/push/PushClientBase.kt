package com.valvilio.tech.mobile.push

import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import com.google.firebase.iid.FirebaseInstanceId
import com.valvilio.tech.mobile.push.model.FilterType
import java.io.IOException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.Future

abstract class PushClientBase {
    /**
     * Either callback may be null, so callers must null-check before invoking it.
     */
    class ListenerPair(val successListener: (() -> Unit)?, val errorListener: ((Exception) -> Unit)?)

    private val logger = Logger2(PushManager::class.java.simpleName)
    private lateinit var pnpCache: SharedPreferences
    private var pnpClientId: String? = null
    private var gcmSenderId: String? = null
    /**
     * Like pnpCache, this is lateinit; init() must run before any cache or token access, or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var firebaseInstanceId: FirebaseInstanceId
    /**
     * Registers a cookie listener on the given target and requests its RP cookie.
     * The received cookie is cached; when it is absent while the device is already
     * registered, the RP cookie is fetched again.
     *
     * @param pushDeviceTarget - target that delivers the RP cookie.
     */
    fun fetchRpCookies(pushDeviceTarget: PushDeviceTarget) {
        pushDeviceTarget.setCookieListener(object : PushDeviceTarget.CookieListener{
            override fun onRpCookie(rpCookie: String?) {
                PushUtil.executeTask(Callable {
                    // May throw IOException, which this Callable does not catch itself.
                    val token = getFcmToken()
                    // The cookie is stored before the check, so a null cookie replaces the cached
                    // one; putString with null removes the key.
                    putPnpString("rat.last_registered_rp_cookie", rpCookie)
                    val userId = getPnpString("fcm.last_registered_user_id")
                    // The user ID passed in is the stored one, so the user-ID half of
                    // isTokenRegistered always matches here and only the token comparison decides.
                    if (isTokenRegistered(userId, token, getPnpString("fcm.last_registered_token"))
                        && rpCookie == null
                    ) { // if RP Cookie is known to be null or absent AND the device is known to be registered
                        // then there is nothing to do more than checking that it still is
                        fetchRpCookie(token, null, null)
                    }
                }, {
                    logger.info("Successfully checked device registration")
                }, { e ->
                    logger.error(e, "Error while checking registration")
                })
            }
        })
        // The listener is set first so the result of this fetch reaches onRpCookie.
        pushDeviceTarget.fetchRpCookie()
    }

    fun getPnpBoolean(key: String): Boolean {
        // A missing key reads as false.
        return pnpCache.getBoolean(key, false)
    }

    @Throws(IOException::class)
    fun getFcmToken(): String {
       // Gives "" when no sender ID is set, without touching firebaseInstanceId, and also when
       // getToken yields null.
       return gcmSenderId?.let { senderId -> firebaseInstanceId.getToken(senderId, "FCM") } ?: ""
    }

    fun getPnpString(key: String): String? {
        // Null when the key is absent.
        return pnpCache.getString(key, null)
    }

    fun init(
        sharedPreferences: SharedPreferences,
        firebaseInstanceId: FirebaseInstanceId,
        gcmSenderId: String,
        pnpClientId: String
    ) {
        pnpCache = sharedPreferences
        gcmSenderId.let { sender ->
            this.gcmSenderId = sender
        }
        this.firebaseInstanceId = firebaseInstanceId
        this.pnpClientId = pnpClientId
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null userId matches when none is stored. A
     * null registeredFcmToken never matches, because currentFcmToken is non-null.
     */
    fun isTokenRegistered(
        userId: String?,
        currentFcmToken: String,
        registeredFcmToken: String?
    ): Boolean =
        TextUtils.equals(userId, getPnpString("fcm.last_registered_user_id"))
                && TextUtils.equals(
            registeredFcmToken,
            currentFcmToken
        )

    /**
     * Registers the device to PNP
     * @param fcmToken - the token issued by FCM
     * @param userId - Authenticated user ID
     * @param tags - optional tags to set to the the device.
     * @param successListener - a function to execute on completion of a successful request
     * @param errorListener - a function to execute on completion of a failed request
     */
    abstract fun registerDevice(fcmToken: String, userId: String?, tags: Map<String, Any>?,
                        successListener: ((String) -> Unit)?, errorListener: ((Exception) -> Unit)?): Future<String>

    /**
     * Fetches the RP Cookie.
     *
     * Intended for PnP internal use only.
     *
     * @param fcmToken FCM Token.
     */
    internal abstract fun fetchRpCookie(
        fcmToken: String,
        successListener: ((String) -> Unit)?, errorListener: ((Exception) -> Unit)?
    ): Future<String>

    /**
     * Sets the filter to the device.
     * @param fcmToken - the token issued by FCM
     * @param filters a map representing the filters to be applied.
     * @param successListener - a function to execute on completion of a successful request
     * @param errorListener - a function to execute on completion of a failed request
     */
    abstract fun setFilters(fcmToken: String, filters: Map<String, FilterType>,
                    successListener: (() -> Unit)?, errorListener: ((Exception) -> Unit)?): Future<Void?>

    /**
     * Unregisters a given device associated to the client PNP Project
     * @param fcmToken - the token issued by FCM
     * @param successListener - a function to execute on completion of a successful request
     * @param errorListener - a function to execute on completion of a failed request
     */
    abstract fun unregisterDevice(
        fcmToken: String,
        successListener: (() -> Unit)?, errorListener: ((Exception) -> Unit)?
    ): Future<Void?>

    /**
     * Deletes messages sent by the API to a registered device for a given message type
     * @param fcmToken - the token issued by FCM
     * @param userId - Authenticated user ID
     * @param messageType - The message type for deletion request
     * @param startDate - The start date that need to be sent for deleting messages
     * @param endDate - The end date that need to be sent for deleting messages
     * @param successListener - a function to execute on completion of a successful request
     * @param errorListener - a function to execute on completion of a failed request
     */
    abstract fun deleteMessages(fcmToken: String, userId: String?, messageType: String?,
                        startDate: Date?, endDate: Date?, successListener: (() -> Unit)?, errorListener: ((Exception) -> Unit)?): Future<Void?>

    fun putPnpString(key: String, value: String?) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        pnpCache.edit()?.putString(key, value)?.apply()
    }

    fun computeTokenHash(fcmToken: String): String? {
        return try {
            val sha256 = MessageDigest.getInstance("SHA-256")
            Base64.encodeToString(
                sha256.digest("$pnpClientId@android:$fcmToken".toByteArray(charset = Charset.defaultCharset())),
                Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE
            )
        } catch (e: NoSuchAlgorithmException) {
            null
        }
    }
}
