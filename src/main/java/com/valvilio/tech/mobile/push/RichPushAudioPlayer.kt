/*
 * Streams audio from a URL through a MediaPlayer and mirrors its state in a custom notification
 * built from RemoteViews. play binds the banner and extended views from AudioContentParam. resume
 * starts playback, or defers it until async preparation finishes, then posts PlaybackTicker, which
 * calls updateProgress every second through the shared handler. pause, completion and release stop
 * that loop; pause and completion also redraw the notification with a Play control. The fields
 * position, duration, prepared, startWhenPrepared and completed carry state between the
 * MediaPlayer listeners and the public calls, and every redraw renders into the views that play
 * last bound.
 */
package com.valvilio.tech.mobile.push

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.widget.RemoteViews
import com.valvilio.tech.mobile.push.model.richcomponent.AudioContentParam
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class RichPushAudioPlayer(
    private val context: Context,
    private val notificationId: String,
    private val intent: Intent,
    private var chanelId: String?,
    private var smallIconId: Int,
    url: String?
) {
    /**
     * Bound to the looper of the thread that constructs the player; the ticker reposts itself here
     * until its callbacks are removed.
     */
    internal val handler = Handler()
    private val logger = Logger2(RichPushAudioPlayer::class.java.simpleName)
    private var player: MediaPlayer? = null
    private var notificationBuilder = RichPushNotificationBuilder.builder(context)
    /**
     * Both values are in milliseconds as reported by MediaPlayer. updateProgress refreshes them
     * and completion resets position to 0.
     */
    private var duration = 0
    private var position = 0
    private var bannerViews: RemoteViews? = null
    private var extendedViews: RemoteViews? = null
    private var completed = false
    private var prepared = false
    /**
     * Set when resume runs before preparation finishes; the prepared listener consumes it and
     * pause clears it.
     */
    private var startWhenPrepared = false
    private val progressTicker = PlaybackTicker(this@RichPushAudioPlayer)

    init {
        // A null url leaves player null, so later calls still redraw the notification but never
        // touch audio.
        initPlayer(url)
    }

    /**
     * Show notification with basic media player.
     * @param label text label for media control.
     * @param deleteAction defines the action that will be performed upon notification get cleared.
     */
    private fun showNotification(label: String, deleteAction: String) {
        // A label of "Play", in any case, shows the play icon and any other label shows pause.
        // Unless completed, the bar runs one tick ahead: position 4000 and duration 10000 give
        // 00:04, 00:10 and a bar at 5000 of 10000.
        notificationBuilder
            .setImageResource(
                extendedViews,
                R.id.playback,
                if (label.equals("Play", true)) R.drawable.push_icon_play
                else R.drawable.push_icon_pause
            )
            .setTitle(
                extendedViews,
                R.id.progress_start_text,
                formatTime(if (position < duration) {
                    // Clamps the start text so it never passes the end text; position 10200 with
                    // duration 10000 shows 00:10.
                    position.toLong()
                } else {
                    duration.toLong()
                })
            )
            .setTitle(extendedViews, R.id.progress_end_text, formatTime(duration.toLong()))
            .setProgress(extendedViews, R.id.progressbar, duration, if (completed) position else position + 1000)
            .setActionIntent(null, deleteAction, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            .setClickPendingIntent(extendedViews, R.id.playback)
            .createChannel(chanelId!!)
            .setupBuilder(bannerViews, extendedViews, chanelId!!, smallIconId)
            .setNotificationId(RichPushComponentUtil.parseNotificationId(notificationId))
            .build()
            .buildNotificationWithDeleteIntent()
    }

    /**
     * Format the time to a normal minutes:seconds. Format: mm:ss
     */
    @SuppressLint("SimpleDateFormat")
    private fun formatTime(milliseconds: Long): String {
        val formatter = SimpleDateFormat("mm:ss", Locale.getDefault())
        // GMT+0 makes the date format render elapsed time instead of local clock time. Minutes
        // wrap past 59, so 3725000 ms prints 02:05.
        formatter.timeZone = TimeZone.getTimeZone("GMT+0")
        return formatter.format(Date(milliseconds))
    }

    /**
     * Initialize the audio stream.
     * @param url a streaming audio url.
     */
    private fun initPlayer(url: String?) {
        when (url) {
            null -> return
            else -> {
                player = MediaPlayer()
                with(player) {
                    this?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    try {
                        this?.setDataSource(url)
                        // Registered before prepareAsync so that finishing preparation always
                        // reaches this listener.
                        this?.setOnPreparedListener {
                            prepared = true
                            if (startWhenPrepared) {
                                startWhenPrepared = false
                                it.start()
                            }
                        }
                        this?.prepareAsync() // prepare async to not block main thread
                        // Resets position and marks completed, so the redraw shows the bar at 0
                        // without the one-tick offset, and clears the ticker.
                        this?.setOnCompletionListener {
                            position = 0
                            completed = true
                            handler.removeCallbacksAndMessages(null)
                            showNotification("Play", "AudioPlay" + notificationId)
                        }
                    } catch (e: IOException) {
                        // On either failure the player is released and nulled, which makes later
                        // playback calls skip audio.
                        logger.error(e, "Failed to initialized media player")
                        this?.release()
                        player = null
                    } catch (e: IllegalArgumentException) {
                        logger.error(e, "Failed to set data source")
                        this?.release()
                        player = null
                    }
                }
            }
        }
    }

    /**
     * Template 1: Bind banner view.
     */
    private fun bindBanner(param: AudioContentParam) {
        // Without a banner, bannerViews keeps its previous value.
        val banner = param.banner ?: return

        // Get custom layout according to the template id
        val bannerLayoutId =
            RichPushComponentUtil.getTemplateLayoutId(banner.id)

        bannerViews = RemoteViews(context.packageName, bannerLayoutId)

        // Add artwork
        bannerViews?.setImageViewBitmap(
            R.id.image_media_01,
            ImageCache.get("banner" + notificationId)
        )
        RichPushComponentUtil.setTextComponent(bannerViews, banner.text01, R.id.text_01)
        RichPushComponentUtil.setTextComponent(bannerViews, banner.text02, R.id.text_02)
    }

    /**
     * Template 2: A player image or
     * replay video including play audio timeline .
     */
    private fun bindExtended(param: AudioContentParam) {
        val extended = param.extended ?: return

        // Get custom layout according to the template id
        val extendedLayoutId =
            RichPushComponentUtil.getTemplateLayoutId(extended.id)

        val views = RemoteViews(context.packageName, extendedLayoutId)

        extendedViews = views
        // The media controller is made visible only in the extended layout, which holds the
        // playback button and progress views.
        views.setViewVisibility(R.id.media_controller, View.VISIBLE)

        extended.media01
            ?.background
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                extendedViews?.setInt(
                    R.id.media_01,
                    "setBackgroundColor",
                    RichPushComponentUtil.parseColor(it)
                )
            }

        // Add artwork
        extendedViews?.setImageViewBitmap(
            R.id.image_media_01,
            ImageCache.get("extended" + notificationId)
        )
        RichPushComponentUtil.setTextComponent(views, extended.text01, R.id.text_01)
        RichPushComponentUtil.setTextComponent(views, extended.text02, R.id.text_02)
        RichPushComponentUtil.setExtendedButtons(
            context, views, extended, param.messageData!!,
            RichPushComponentUtil.parseNotificationId(notificationId)
        )
    }

    /**
     * Update audio playback progress.
     */
    internal fun updateProgress() {
        // Ticks that arrive before preparation finishes, or while the player is not playing,
        // change nothing.
        if (player == null || player?.isPlaying == false) return

        position = player?.currentPosition!!
        duration = player?.duration!!

        // Always draws the pause icon and the one-tick offset, and leaves the delete action that
        // showNotification set unchanged.
        notificationBuilder
            .setImageResource(extendedViews, R.id.playback, R.drawable.push_icon_pause)
            .setTitle(
                extendedViews,
                R.id.progress_start_text,
                formatTime(if (position < duration) {
                    position.toLong()
                } else {
                    duration.toLong()
                })
            )
            .setTitle(extendedViews, R.id.progress_end_text, formatTime(duration.toLong()))
            .setProgress(extendedViews, R.id.progressbar, duration, position + 1000)
            .createChannel(chanelId!!)
            .setupBuilder(bannerViews, extendedViews, chanelId!!, smallIconId)
            .setNotificationId(RichPushComponentUtil.parseNotificationId(notificationId))
            .build()
            .buildNotificationWithDeleteIntent()
    }

    /**
     * Pause the audio stream.
     */
    fun pause() {
        // The notification is redrawn only if audio was actually playing; the deferred start and
        // ticker are cleared either way.
        if (player != null && player?.isPlaying!!) {
            player?.pause()
            showNotification("Play", "AudioPlay" + notificationId)
        }
        startWhenPrepared = false
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Resume the audio stream.
     */
    fun resume() {
        // Before preparation this only arms startWhenPrepared. The notification and ticker start
        // right away, so the first ticks are skipped until playback begins.
        if (prepared) player?.start() else startWhenPrepared = true
        RichPushComponentUtil.storeRichPushMessage(context, intent, notificationId)
        showNotification("Pause", "AudioPause" + notificationId)
        handler.post(progressTicker);
    }

    /**
     * Release the audio player.
     */
    fun release() {
        // Removes only the ticker from the handler, and nulls the views so later redraws have
        // nothing bound.
        if (player != null) {
            player?.release()
            player = null
        }
        bannerViews = null
        extendedViews = null
        handler.removeCallbacks(progressTicker);
    }

    /**
     * Bind the notification views for the audio stream.
     */
    fun play(audioContentParam: AudioContentParam) {
        // Clears completed so progress uses the one-tick offset again; it binds views only and
        // does not start audio.
        completed = false
        bindBanner(audioContentParam)
        bindExtended(audioContentParam)
    }

    companion object
}
