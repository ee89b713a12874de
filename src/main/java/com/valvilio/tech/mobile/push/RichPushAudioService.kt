/*
 * Runs a foreground service that keeps one audio player and one parsed AudioContentParam per
 * notification id, in two maps keyed by that id. An ACTION_AUDIO_CREATE intent carries the
 * parameters as JSON; they are parsed, the service enters the foreground, and a new player is
 * stored and started. Play and pause actions carry the id as a suffix after their prefix.
 * routeAudioAction calls play with the stored parameters, then routeNotificationAction resumes or
 * pauses the same player. Delete and stop actions release that player and clear its cached images,
 * and the service stops once no players remain. The notificationId field is shared between these
 * steps and is rewritten by each create, play or pause intent.
 */
package com.valvilio.tech.mobile.push

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.annotation.VisibleForTesting
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.valvilio.tech.mobile.push.model.richcomponent.AudioContentParam

/**
 * This class handles Audio Service when a push notification with audio file is received.
 */
open class RichPushAudioService @VisibleForTesting constructor(
    private val audioPlayers: MutableMap<String, RichPushAudioPlayer>? = HashMap(),
    private val audioContentParams: MutableMap<String, AudioContentParam>? = HashMap(),
    private var notificationId: String? = null,
    private var context: Context? = null,
    private var audioPlayer: RichPushAudioPlayer? = null
) : Service() {

    companion object {
        const val AUDIO_CONTENT_PARAM = "AudioContentParam"
        const val NOTIFICATION_ID = "NotificationId"
        const val ACTION_AUDIO_PLAY = "AudioPlay"
        const val ACTION_AUDIO_PAUSE = "AudioPause"
        const val ACTION_AUDIO_CREATE = "AudioCreate"
        const val ACTION_DELETE_NOTIFICATION = "DeleteNotification"
        const val ACTION_STOP_FOREGROUND_SERVICE = "StopForegroundService"
        const val AUDIO_URL = "AudioUrl"
        const val IS_FOREGROUND_SERVICE_STARTED = "IsForegroundServiceStarted"
    }

    /**
     * Built only on the first create intent and reused for every later startForeground call.
     */
    private var notification: Notification? = null
    private var iconId: Int = 0
    @VisibleForTesting
    var testIntent: Intent? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * The steps run in order. The create branch fills both maps before routeAudioAction reads
     * them. routeAudioAction may rewrite notificationId from the action suffix before
     * routeNotificationAction compares the action with it. START_STICKY lets the system restart
     * the service with a null intent, and that intent is skipped.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (context == null) context = applicationContext
        intent?.also {
            if (it.action != null) {
                if (it.action == ACTION_AUDIO_CREATE) {
                    val audioContentParam = Gson().fromJson(
                        it.getStringExtra(AUDIO_CONTENT_PARAM),
                        AudioContentParam::class.java
                    )
                    notificationId = audioContentParam.notificationId.toString()
                    iconId = audioContentParam.iconId!!
                    if (notification == null)
                        notification =
                            NotificationCompat.Builder(context!!, audioContentParam.channelId!!)
                                .setPriority(NotificationCompat.PRIORITY_MIN)
                                .setSmallIcon(R.drawable.push_tranparent_icon).build()
                    startForeground(1, notification)
                    // Gives the parameters to routeAudioAction, which runs later in onStartCommand
                    // and looks them up by notificationId.
                    audioContentParams?.put(notificationId!!, audioContentParam)
                    ensureAudioPlayer(audioContentParam)
                    if (audioPlayers != null) {
                        // put returns any earlier player for the same id, which is released.
                        // Clearing the field makes the next create intent build a fresh player.
                        audioPlayers.put(notificationId!!, audioPlayer!!)?.release()
                        audioPlayer = null
                    }
                }
                routeAudioAction(it.action)
                testIntent = it
                routeNotificationAction(it.action, notificationId)
            }
        }
        return START_STICKY
    }

    /**
     * Builds a player only when none is pending and notificationId is non-null. Otherwise
     * audioPlayer stays null, and the non-null assertion at the caller throws.
     */
    private fun ensureAudioPlayer(audioContentParam: AudioContentParam) {
        if (audioPlayer == null) {
            val playIntent = Intent("AudioPlay")
            playIntent.putExtra("AudioPlay", Gson().toJson(audioContentParam.messageData))
            audioPlayer = notificationId?.let {
                RichPushAudioPlayer(
                    this,
                    it,
                    playIntent,
                    "MutedChannelId",
                    iconId,
                    audioContentParam.url
                )
            }
        }
    }

    /**
     * Examples: "AudioPlay42" gives "42" and "AudioPause42" gives "42". Any action that does not
     * start with AudioPlay is cut by the AudioPause length. A null action throws
     * NullPointerException.
     */
    private fun extractNotificationId(action: String?): String {
        action!!
        return if (action.startsWith(ACTION_AUDIO_PLAY))
            action.substring(ACTION_AUDIO_PLAY.length)
        else
            action.substring(ACTION_AUDIO_PAUSE.length)
    }

    private fun routeAudioAction(action: String?) {
        if (action.equals(ACTION_AUDIO_CREATE, true)) {
            // After a create intent, notificationId holds the id that was just stored, so the new
            // player starts right away.
            val param = audioContentParams!![notificationId]
            if (param != null)
                audioPlayers?.get(notificationId)?.play(param)
        } else
            if (action?.contains(ACTION_AUDIO_PLAY) == true || action?.contains(
                    ACTION_AUDIO_PAUSE
                ) == true
            ) {
                try {
                    notificationId = extractNotificationId(action)
                    if (audioContentParams?.get(notificationId!!) != null) {
                        val param = audioContentParams[notificationId!!]
                        if (param != null)
                            audioPlayers?.get(notificationId!!)?.play(param)
                    }
                } catch (e: NumberFormatException) {
                    throw IllegalArgumentException(
                        "Failed to fetch notificationId from action",
                        e
                    )
                }
            }
    }

    private fun routeNotificationAction(action: String?, id: String?) {
        when {
            // Matches only when the action equals the prefix followed by the current
            // notificationId, ignoring case.
            action.equals(ACTION_AUDIO_PLAY + id, true) -> {
                if (audioPlayers!![id] != null) audioPlayers[id]?.resume()
            }
            action.equals(ACTION_AUDIO_PAUSE + id, true) -> {
                if (audioPlayers!![id] != null) audioPlayers[id]?.pause()
            }
            action!!.contains(ACTION_DELETE_NOTIFICATION) || action.contains(
                ACTION_STOP_FOREGROUND_SERVICE
            ) -> {
                // Example: "DeleteNotification42" gives "42", which removes the cache keys
                // "banner42" and "extended42".
                val notId =
                    if (action.contains(ACTION_DELETE_NOTIFICATION)) action.substring(ACTION_DELETE_NOTIFICATION.length) else action.substring(
                        ACTION_STOP_FOREGROUND_SERVICE.length
                    )
                ImageCache.remove("banner" + notId)
                ImageCache.remove("extended" + notId)
                if (!audioPlayers.isNullOrEmpty() && audioPlayers[notId] != null) {
                    audioPlayers[notId]?.release()
                    audioPlayers.remove(notId)
                    // Once the last player is removed, the muted channel that the players used is
                    // deleted and the service stops.
                    if (audioPlayers.isEmpty()) {
                        RichPushNotificationBuilder.deleteChannel(
                            context!!,
                            "MutedChannelId"
                        )
                        stopSelf()
                        stopForeground(true)
                    }
                }
            }
        }
    }
}
