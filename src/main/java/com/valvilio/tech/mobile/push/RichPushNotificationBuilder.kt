/*
 * Builds and posts custom-layout notifications whose click handler and dismissal start
 * RichPushAudioService. The nested Builder is used in steps: createChannel ensures the channel
 * exists, setupBuilder creates the NotificationCompat.Builder, and the set methods fill in the
 * RemoteViews. build then hands the id and builder to a RichPushNotificationBuilder. That object
 * posts with buildNotification, or with buildNotificationWithDeleteIntent so that dismissing the
 * notification also sends an intent to the service. setActionIntent must run before
 * setClickPendingIntent, because the click handler reuses the PendingIntent it stored.
 */
package com.valvilio.tech.mobile.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import java.security.SecureRandom

internal class RichPushNotificationBuilder {

    class Builder(private val context: Context) {
        private var builder: NotificationCompat.Builder? = null
        private var deleteIntent: PendingIntent? = null
        /**
         * Stays 0 unless setNotificationId is called, so such notifications share id 0 and replace
         * one another.
         */
        private var notificationId = 0

        fun build(): RichPushNotificationBuilder {
            return RichPushNotificationBuilder(context, notificationId, builder)
        }

        fun createChannel(channelId: String?): Builder {
            @NotificationManager.Importance
            val importance = NotificationManager.IMPORTANCE_LOW
            // NotificationChannel requires API 26 (O) or later.
            val mChannel = NotificationChannel(
                channelId, "MutedChannel", importance
            )

            // The channel is created only when no channel with this id exists, so an existing
            // channel keeps its settings.
            if (!isChannelCreated(context, channelId)) {
                lookupNotificationManager(context)
                        .createNotificationChannel(mChannel)
            }

            return this
        }

        fun setupBuilder(
                contentView: RemoteViews?,
                bigContentView: RemoteViews?,
                channelId: String,
                smallIconId: Int
        ): Builder {
            // -1 selects the library's default small icon.
            val resource =
                if (smallIconId == -1) R.drawable.push_notification_small_icon else smallIconId
            // setAutoCancel removes the notification when its content is tapped.
            builder = NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(resource)
                    .setCustomContentView(contentView)
                    .setCustomBigContentView(bigContentView)
                    .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    .setGroup(SecureRandom().toString())
                    .setAutoCancel(true)

            return this
        }

        fun setClickPendingIntent(contentView: RemoteViews?, viewId: Int): Builder {
            // Does nothing until setActionIntent has stored a PendingIntent, and then uses the
            // latest one stored. The local pendingIntent copy lets the compiler treat the var as
            // non-null.
            if (contentView != null && deleteIntent != null) {
                val pendingIntent = deleteIntent
                if (pendingIntent != null) {
                    contentView.setOnClickPendingIntent(viewId, pendingIntent)
                }
            }

            return this
        }

        fun setTitle(contentView: RemoteViews?, viewId: Int, title: String?): Builder {
            if (contentView != null) {
                contentView.setTextViewText(viewId, title)
            }

            return this
        }

        fun setImageResource(contentView: RemoteViews?, viewId: Int, id: Int): Builder {
            contentView?.setImageViewResource(viewId, id)

            return this
        }

        fun setNotificationId(notificationId: Int): Builder {
            this.notificationId = notificationId
            return this
        }

        fun setActionIntent(bundle: Bundle?, actionName: String?, pendingIntentFlag: Int): Builder {
            val serviceIntent = Intent(context, RichPushAudioService::class.java)
            serviceIntent.action = actionName
            bundle?.let {
                serviceIntent.putExtras(bundle)
            }
            // The request code is 0 for every call, so these PendingIntents differ only by action
            // and target. If pendingIntentFlag includes FLAG_UPDATE_CURRENT, a second call with
            // the same action replaces the extras of the first.
            deleteIntent =
                PendingIntent.getService(context, 0, serviceIntent, pendingIntentFlag)

            return this
        }

        fun setImage(
                contentView: RemoteViews?,
                viewId: Int,
                bitmap: Bitmap?,
                resourceId: Int
        ): Builder {
            if (contentView != null) {
                // A bitmap takes precedence; with no bitmap, the resource id is shown instead.
                if (bitmap != null) {
                    contentView.setImageViewBitmap(viewId, bitmap)
                } else {
                    contentView.setImageViewResource(viewId, resourceId)
                }
            }

            return this
        }

        fun setProgress(
                bigContentView: RemoteViews?,
                progressbar: Int,
                audioDuration: Int,
                currentPosition: Int
        ): Builder {
            // Sets a determinate bar that runs from 0 to audioDuration, positioned at
            // currentPosition.
            bigContentView?.setProgressBar(
                progressbar,
                audioDuration,
                currentPosition,
                false
            )

            return this
        }
    }

    private val context: Context
    private val notificationId: Int
    /**
     * Null when setupBuilder was never called on the Builder.
     */
    private val notificationBuilder: NotificationCompat.Builder?

    constructor(context: Context, notificationId: Int, notificationBuilder: NotificationCompat.Builder?) {
        this.context = context
        this.notificationId = notificationId
        this.notificationBuilder = notificationBuilder
    }

    fun buildNotification() {
        val notificationManager: NotificationManager =
            lookupNotificationManager(context)
        // Posting with the same id replaces an earlier notification that has that id.
        notificationManager.notify(notificationId, notificationBuilder?.build())
    }

    fun buildNotificationWithDeleteIntent() {
        val notificationManager: NotificationManager =
            lookupNotificationManager(context)

        notificationManager.notify(
            notificationId,
            notificationBuilder?.setDeleteIntent(buildDeleteIntent(notificationId))?.build()
        )
    }

    private fun buildDeleteIntent(notificationId: Int): PendingIntent {
        val serviceIntent = Intent(context, RichPushAudioService::class.java)
        // The action carries the id, e.g. DeleteNotification42 for id 42. Each notification
        // therefore gets a distinct PendingIntent even though every request code is 0.
        serviceIntent.action = "DeleteNotification$notificationId"

        return PendingIntent.getService(
            context, 0,
            serviceIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    companion object {
        private fun lookupNotificationManager(context: Context) =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        /**
         * getNotificationChannel exists only from API 26, hence the annotation.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        private fun isChannelCreated(context: Context, channelId: String?): Boolean {
            val notificationManager: NotificationManager = lookupNotificationManager(context)
            val notificationChannel = notificationManager.getNotificationChannel(channelId)

            return notificationChannel != null
        }

        fun builder(context: Context): Builder {
            return Builder(context)
        }

        fun deleteChannel(context: Context, channelId: String) {
            // Deletes the channel only when it exists.
            if (isChannelCreated(context, channelId)) {
                val notificationManager = lookupNotificationManager(context)
                notificationManager.deleteNotificationChannel(channelId)
            }
        }
    }
}
