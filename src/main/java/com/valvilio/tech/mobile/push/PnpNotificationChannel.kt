/*
 * Registers Android notification channels as soon as it is constructed and picks a channel for
 * each incoming message. The init block first makes sure the fallback channel exists, then reads
 * application metadata for keys starting with "push.channel"; each such key points to a
 * string-array resource whose entries are parsed by position into a NotificationChannelParam and
 * registered. resolveChannelId later returns the message's "_channelId" when a channel with that
 * id is registered, and otherwise the fallback id. It relies on init having run first, because the
 * fallback id it returns is only usable once that channel has been created.
 */
package com.valvilio.tech.mobile.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import com.valvilio.tech.mobile.push.model.NotificationChannelParam

/**
 * Maintains interaction with Android Notification channels.
 */
internal class PnpNotificationChannel(context: Context) {

    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val logger: Logger2 = Logger2(PnpNotificationChannel::class.java.simpleName)

    init {
        // The fallback is created before any metadata channels, and only when it is absent, so the
        // default id returned by resolveChannelId names a real channel once creation succeeds.
        if (!hasChannel(FALLBACK_CHANNEL_ID)) createFallbackChannel()
        loadChannelsFromMetadata(context)
    }

    /**
     * Load channels from the metadata in AndroidManifest.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun loadChannelsFromMetadata(context: Context) {
        // This buffer holds the entries of one metadata key at a time; it is cleared after each
        // key so one array's values never mix into the next parse.
        val channelsList = arrayListOf<String>()
        try {
            val metaData = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData

            metaData?.let {
                for (key in metaData.keySet()) {
                    if (key.startsWith("push.channel")) {
                        // The metadata value under a matching key is read as an int resource id
                        // pointing to a string array.
                        val channels = context.resources.getStringArray(metaData.getInt(key))
                        for (channel in channels) {
                            // Each entry is "label:value"; only the value is kept.
                            val firstColon = channel.indexOf(':') + 1
                            // When an entry has no colon, indexOf gives -1 and firstColon is 0, so
                            // the whole entry is kept; "name:Promotions" becomes "Promotions".
                            channelsList.add(channel.substring(firstColon))
                        }
                        try {
                            // A non-numeric field throws NumberFormatException, a subclass of
                            // IllegalArgumentException, so it is logged here and the loop moves on
                            // to the remaining keys.
                            createChannel(parseChannelConfig(channelsList))
                        } catch (exception: IllegalArgumentException) {
                            logger.error(exception, "Failed to get channel param")
                        }
                        channelsList.clear()
                    }
                }
            }
        } catch (exception: PackageManager.NameNotFoundException) {
            // If the package lookup fails, no metadata channels are created, but the fallback
            // channel from init stays registered.
            logger.error(exception, "Failed to fetch channel properties")
        }
    }

    /**
     * Creates the default fallback channel, used where no other channel applies.
     */
    private fun createFallbackChannel() {
        val fallbackChannel = NotificationChannel(
            FALLBACK_CHANNEL_ID,
            "Default",
            NotificationManager.IMPORTANCE_DEFAULT
        )

        try {
            notificationManager.createNotificationChannel(fallbackChannel)
        } catch (exception: IllegalStateException) {
            logger.error(exception, "Failed to create the fallback channel")
        }
    }

    /**
     * Create channel with specific and unique channel id from the meta data.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(config: NotificationChannelParam) {
        // A config with an empty id or name is skipped without logging and no channel is created.
        if (config.id.isNotEmpty() && config.name.isNotEmpty()) {
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val audioAtt = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()

            NotificationChannel(
                config.id,
                config.name,
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                enableLights(config.canLights())
                lightColor = config.lightColor
                enableVibration(config.canVibrate())
                vibrationPattern = parseVibrationPattern(config.vibrationPattern)
                setShowBadge(config.canShowBadge())
                // This overrides the IMPORTANCE_DEFAULT passed to the constructor with the
                // configured value.
                importance = config.importance
                // With no configured sound, the system default notification sound is used with the
                // same audio attributes.
                if (config.sound == null) {
                    setSound(defaultSoundUri, audioAtt)
                } else {
                    setSound(config.sound, audioAtt)
                }
                // Bubble settings exist only from Android Q, so older devices skip this call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    setAllowBubbles(config.canBubble())
                }
            }.also { notificationManager.createNotificationChannel(it) }
        }
    }

    /**
     * Check if the channel id is already registered in the device.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun hasChannel(channelId: String): Boolean {
        return notificationManager.getNotificationChannel(channelId) != null
    }

    /**
     * Separating each channel config with specific rule so that it could be decoded accordingly.
     */
    @Throws(IllegalArgumentException::class)
    private fun parseChannelConfig(propertyList: List<String>): NotificationChannelParam {
        // Entries are read by position: index 2 as an int, indices 3, 4, 5 and 7 as flags that are
        // true only above zero ("1" is true, "0" and "-1" are false), index 6 as a color, and
        // index 9 as a sound Uri, or null when empty.
        return NotificationChannelParam(
            propertyList[0],
            propertyList[1],
            propertyList[2].toInt(),
            propertyList[3].toInt() > 0,
            propertyList[4].toInt() > 0,
            propertyList[5].toInt() > 0,
            RichPushComponentUtil.parseColor(propertyList[6]),
            propertyList[7].toInt() > 0,
            propertyList[8],
            if (propertyList[9].isNotEmpty()) Uri.parse(propertyList[9]) else null
        )
    }

    private fun parseVibrationPattern(data: String?): LongArray {
        // All whitespace is removed before splitting on commas, so " 0, 250 ,500" becomes [0, 250,
        // 500]; a null pattern gives an empty array.
        return data?.replace(Regex("""\s+"""), "")?.split(",")?.map { it.toLong() }?.toLongArray()
            ?: longArrayOf()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun resolveChannelId(messageData: Map<String, String>?): String {
        val channelId = messageData?.get("_channelId")
        // A missing, empty or unregistered "_channelId" falls through to the fallback id.
        if (channelId != null && channelId.isNotEmpty()) {
            if (hasChannel(channelId)) return channelId
        }
        return FALLBACK_CHANNEL_ID
    }

    companion object {
        private const val FALLBACK_CHANNEL_ID = "FallbackChannelId"
    }
}
