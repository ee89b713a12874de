/*
 * Builds the broadcast PendingIntent that sends a notification tap to OpenCountReceiver, and
 * records opens as a "_rem_push_notify" analytics event with a single tracking_id attribute. That
 * id is chosen by priority: rid, then notification_id, then a SHA-256 hex hash of the message
 * body, then a hash of the title. Plain and rich notifications differ only in where body and title
 * come from: the data map itself or the parsed "_rich_template".
 */
package com.valvilio.tech.mobile.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.annotation.RestrictTo
import com.google.gson.Gson
import com.valvilio.tech.mobile.analytics.Event
import com.valvilio.tech.mobile.push.model.richcomponent.Template
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Class for handling the tracking and creation of push performance tracking.
 */

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object PushAnalytics {

    /**
     * SDK pushes internal analytics event name.
     */
    private const val EVENT_NAME: String = "_rem_push_notify"

    /**
     * SDK pushes TRACKING ID field name.
     */
    private const val TRACKING_ID_KEY: String = "tracking_id"

    /**
     * Create a pending intent for OpenCountReceiver which will track push opens.
     */
    fun createPendingIntent(
        context: Context?,
        actionName: String,
        notificationId: String?,
        messageData: Map<String, String>?
    ): PendingIntent {
        val intent = Intent(context, OpenCountReceiver::class.java)
        intent.action = actionName
        // The serialized data is stored under the action name itself, and the id under the action
        // name plus "notification_id", so a reader needs the same action name to find both extras.
        intent.putExtra(actionName, Gson().toJson(messageData, MutableMap::class.java))
        intent.putExtra("${actionName}notification_id", notificationId)
        // Request code 0 with FLAG_UPDATE_CURRENT means intents that differ only in extras share
        // one PendingIntent, and the latest extras replace earlier ones.
        return PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Convert string to hash of sha-256
     */
    @SuppressFBWarnings("BAD_HEXA_CONVERSION")
    fun sha256Hex(value: String?): String? {
        return value?.let {
            try {
                val digest = MessageDigest.getInstance("SHA-256")
                val hash = digest.digest(it.toByteArray(Charset.forName("utf-8")))
                val hexString = StringBuilder()
                for (b in hash) {
                    // Kotlin bytes are signed, so masking maps them to 0..255; single-digit
                    // results get a leading zero (10 gives "a", written "0a"), giving 64 hex
                    // characters in total.
                    val hex = Integer.toHexString(0xff and b.toInt())
                    if (hex.length == 1) hexString.append('0')
                    hexString.append(hex)
                }
                hexString.toString()
            } catch (exception: NoSuchAlgorithmException) {
                Logger2(PushAnalytics::class.java.simpleName)
                    .warn(exception, "SHA-256 not available, aborting hash")
                // Returning null makes the tracking methods return without sending an event.
                null
            }
        }
    }

    fun trackNotificationOpen(data: Map<String, String>) {
        // For {"notification_id":"42","message":"Hi"} the value is "nid:42"; if message and title
        // are both absent, sha256Hex returns null and the elvis returns early.
        val value = when {
            data["rid"] != null -> "rid:${data["rid"]}"
            data["notification_id"] != null -> "nid:${data["notification_id"]}"
            data["message"] != null -> sha256Hex(data["message"])?.let { "msg:$it" }
            else -> sha256Hex(data["title"])?.let { "title:$it" }
        } ?: return
        val attributes = hashMapOf<String, Any>(TRACKING_ID_KEY to value)
        Event(EVENT_NAME, attributes).track()
    }

    fun trackRichNotificationOpen(data: Map<String, String>) {
        // In rich notifications, banner text02 plays the role of the message and text01 the role
        // of the title in the priority chain below.
        val template = Gson().fromJson(data["_rich_template"], Template::class.java)

        val value = when {
            data["rid"] != null -> "rid:${data["rid"]}"
            data["notification_id"] != null -> "nid:${data["notification_id"]}"
            template.banner?.text02 != null ->
                sha256Hex(template.banner?.text02?.content)?.let { "msg:$it" }
            else -> sha256Hex(template.banner?.text01?.content)?.let { "title:$it" }
        } ?: return
        val attributes = hashMapOf<String, Any>(TRACKING_ID_KEY to value)
        Event(EVENT_NAME, attributes).track()
    }
}
