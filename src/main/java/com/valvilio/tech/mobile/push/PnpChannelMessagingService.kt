/*
 * Receives FCM messages, drops uninstall-tracking payloads and repeats of a collapse key already
 * seen, and passes each remaining message to showNotification for a subclass to display. onCreate
 * builds the channel resolver once when enabled is true. onMessageReceived lazily builds the
 * context and CollapseKeyStore on first use, purges expired keys, records the new key with the
 * current time, then resolves a channel ID and a PendingIntent.
 */
package com.valvilio.tech.mobile.push

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context

import androidx.annotation.WorkerThread

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import payload.ReservedPayload

/**
 * To provide functionality that requires a customized [Notification] object.
 */
@SuppressLint("MissingFirebaseInstanceTokenRefresh")
abstract class PnpChannelMessagingService : FirebaseMessagingService() {
    private var messageStore: CollapseKeyStore? = null
    private var extractor: PnpNotificationChannel? = null
    private var context: Context? = null
    private var pendingIntent: PendingIntent? = null
    private val logger = Logger2(PnpChannelMessagingService::class.java.simpleName)
    /**
     * Read in onCreate and on every message; a subclass must set it to false before onCreate runs
     * to skip channel resolution, and showNotification then receives a null channelId.
     */
    @JvmField
    protected var enabled = true

    init {
        logger.info("Instantiated")
    }

    override fun onCreate() {
        super.onCreate()
        if (extractor == null && enabled) {
            extractor = PnpNotificationChannel(applicationContext)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        logger.info("Received FCM message: %s", message.data)
        // The reserved JSON is parsed only when it is not "{}" (compared ignoring case); a
        // requestType of 1 returns before the collapse key is stored, so such a message leaves
        // nothing in the store.
        message.data["_pnp_reserved"]?.let { reserved ->
            if (!reserved.equals("{}", true)) {
                val trackingMessage = Gson().fromJson(reserved, ReservedPayload::class.java)
                trackingMessage?.let {
                    if (trackingMessage.requestType == 1) {
                        logger.info("Drop notification for uninstall tracking message: %s", reserved)
                        return
                    }
                }
            }
        }
        if (context == null) {
            context = applicationContext
        }
        if (messageStore == null) {
            messageStore = CollapseKeyStore(context!!)
        }
        // Expired entries are purged first so an old collapse key no longer blocks a new message
        // that reuses it.
        messageStore?.removeExpired()
        if (!messageStore?.contains(message.collapseKey)!!) {
            messageStore?.put(message.collapseKey, System.currentTimeMillis().toString())
            val channelId = if (enabled) extractor?.resolveChannelId(message.data) else null
            // The action is "launch_app" followed by the message ID, the prefix OpenCountReceiver
            // checks before starting the launcher activity.
            if (pendingIntent == null) {
                pendingIntent = PushAnalytics.createPendingIntent(
                    context, "launch_app${message.messageId}",
                    message.messageId, message.data
                )
            }
            showNotification(message, channelId, pendingIntent!!)
            // Cleared after each use so the next message builds its own intent.
            pendingIntent = null
        }
    }

    /**
     * Override this method to provide custom notifications.
     *
     * @param message The remote message received.
     * @param channelId The resolved notification channel ID, if any.
     * @param pendingIntent The pending Intent to be used for opening the notification.
     */
    @WorkerThread
    open fun showNotification(message: RemoteMessage, channelId: String?, pendingIntent: PendingIntent) {

    }
}
