/*
 * Builds the RemoteViews content of rich push notifications (text styling, button styling and
 * click targets) and records when such a notification is opened. setExtendedButtons drives each
 * visible button through styleButton and then setButtonClickIntent. That method picks one of three
 * click targets from the action type and whether the device runs Android 12 (S) or later: a
 * broadcast to RichPushActionsReceiver, a direct ACTION_VIEW activity, or a restart of the app's
 * launch activity. Each action string is a prefix, then the action kind, then the notification id.
 * The message data travels as JSON under an extra keyed by that same string, which
 * storeRichPushMessage reads back.
 */
package com.valvilio.tech.mobile.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.ColorInt
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valvilio.tech.mobile.push.model.richcomponent.Button
import com.valvilio.tech.mobile.push.model.richcomponent.Extended
import com.valvilio.tech.mobile.push.model.richcomponent.Text
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.io.File
import java.io.IOException
import java.lang.reflect.Type

/**
 * Utility methods for rich push notification display and TypeToken for Rich Message.
 */
@SuppressFBWarnings
internal object RichPushComponentUtil {

    private val logger = Logger2(RichPushComponentUtil::class.java.simpleName)

    /**
     * Subclassing TypeToken keeps the Map<String, String> generic type at runtime, so Gson can
     * turn the JSON extra back into a typed map in storeRichPushMessage.
     */
    internal class MessageDataTypeToken : TypeToken<Map<String, String>>()

    /**
     * Copies the asset into cacheDir under the same name, replacing any earlier copy, and returns
     * that path. It returns null when fileName is null or when opening or copying throws
     * IOException.
     */
    internal fun copyAssetToCache(context: Context, fileName: String?): String? {
        if (fileName != null) {
            val file = File(context.cacheDir, fileName)
            try {
                // The nested use blocks close both streams even when copyTo throws.
                context.assets.open(fileName).use { input ->
                    file.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                return file.path
            } catch (e: IOException) {
                logger.error(e, "Failed to fetch media file from assets folder")
            }
        }
        return null
    }

    /**
     * The action and the extra key are both actionName, so the receiver finds the payload by the
     * intent's own action. Every PendingIntent here uses request code 0, so they differ only by
     * action. With FLAG_UPDATE_CURRENT, a later call with the same action replaces the earlier
     * extras. Because the action includes the notification id, two notifications do not share one
     * PendingIntent.
     */
    internal fun createBroadcastIntent(context: Context?, actionName: String?, messageData: String?): PendingIntent {
        val intent = Intent(context, RichPushActionsReceiver::class.java)
        intent.action = actionName
        intent.putExtra(actionName, messageData)
        return PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Utility method to parse the specified color string.
     * @param colorString Refers to the color string
     */
    @ColorInt
    internal fun parseColor(colorString: String?): Int {
        // Any exception, including one from a null or malformed string, yields Color.WHITE. For
        // example, "#FF0000" gives opaque red, while "notacolor" gives white.
        val parsedColor: Int
        parsedColor = try {
            Color.parseColor(colorString)
        } catch (e: Exception) {
            logger.error(e, "Failed to parse color", e)
            Color.WHITE
        }
        return parsedColor
    }

    /**
     * getIdentifier returns 0 when the package has no drawable of that name.
     */
    internal fun getDrawableResId(context: Context, resourceName: String?) =
        context.resources.getIdentifier(resourceName, "drawable", context.packageName)

    /**
     * makeRestartActivityTask targets the component of the app's launch intent and clears its
     * existing task. The JSON payload goes under actionName, and the notification id goes under
     * actionName + "notification_id".
     */
    internal fun createLaunchActivityIntent(context: Context, actionName: String, messageData: Map<String, String>, notificationId: String?): PendingIntent {
        val intent = Intent.makeRestartActivityTask(
            Intent(context.packageManager.getLaunchIntentForPackage(context.packageName)).component
        )
        intent.action = actionName
        intent.putExtra(actionName, Gson().toJson(messageData, Map::class.java))
        intent.putExtra(actionName + "notification_id", notificationId)
        return PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * "42" returns 42. "abc" or "" throws NumberFormatException, which is logged, and the method
     * returns -1.
     */
    internal fun parseNotificationId(notificationId: String): Int {
        val notificationIdInt: Int
        notificationIdInt = try {
            notificationId.toInt()
        } catch (exception: NumberFormatException) {
            logger.error(exception, "Failed to parse notification id.", exception)
            -1 // default not set id.
        }
        return notificationIdInt
    }

    internal fun getRawResId(context: Context, resourceName: String?) =
        context.resources.getIdentifier(resourceName, "raw", context.packageName)

    /**
     * Maps a size keyword to a size that setTextComponent applies in sp. For example, "large"
     * gives 13.0, and null or any unlisted keyword gives 11.0.
     */
    internal fun getTextSize(expectedSize: String?): Double {
        return when (expectedSize) {
            "xsmall" -> 7.0
            "small" -> 9.0
            "large" -> 13.0
            "xlarge" -> 15.0
            else -> 11.0
        }
    }

    /**
     * Three extended templates have a separate layout on S and later. Unknown or null ids give -1,
     * which is not a valid layout id.
     */
    internal fun getTemplateLayoutId(templateId: String?): Int {
        return when (templateId) {
            "template_banner_01" -> R.layout.push_template_banner_01
            "template_banner_02" -> R.layout.push_template_banner_02
            "template_extended_01" -> if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) R.layout.push_template_extended_01 else R.layout.push_template_extended_01_v_12
            "template_extended_02" -> if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) R.layout.push_template_extended_02 else R.layout.push_template_extended_02_v_12
            "template_extended_03" -> R.layout.push_template_extended_03
            "template_extended_04" -> if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) R.layout.push_template_extended_04 else R.layout.push_template_extended_04_v_12
            else -> -1
        }
    }

    /**
     * Builds the click target for one button. For example, prefix "…button_01_action", type "link"
     * and id 7 give the action "…button_01_actionlink7".
     */
    private fun setButtonClickIntent(
        context: Context,
        views: RemoteViews,
        buttonId: Int,
        button: Button?,
        actionString: String,
        messageData: Map<String, String>,
        notificationId: Int
    ) {
        // This check also lets button be used without a safe call below. It covers both a missing
        // button and a missing action type.
        if (null != button?.action?.type) {
            val buttonAction = button.action
            when (buttonAction?.type) {
                "link" -> {
                    // Below S, a link goes through a broadcast that carries the uri under
                    // "<action>uri". From S on, the uri is opened directly as an activity.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        views.setOnClickPendingIntent(
                            buttonId, createActionBroadcast(
                                context,
                                "$actionString${"link"}$notificationId",
                                buttonAction?.uri,
                                messageData
                            )
                        )
                    } else {
                        views.setOnClickPendingIntent(
                            buttonId,
                            createViewIntent(context, buttonAction?.uri)
                        )
                    }
                }
                "callback" -> {
                    // A callback always goes to the receiver as a broadcast with the JSON payload,
                    // whatever the API level.
                    views.setOnClickPendingIntent(
                        buttonId,
                        createBroadcastIntent(
                            context,
                            "$actionString${"callback"}$notificationId",
                            Gson().toJson(messageData, Map::class.java)
                        )
                    )
                }
                else -> {
                    // Any type other than "link" or "callback" launches the app.
                    views.setOnClickPendingIntent(
                        buttonId,
                        createLaunchAppIntent(context, actionString, messageData, notificationId)
                    )
                }
            }
        } else {
            // With no button or no action type, the click falls back to launching the app.
            views.setOnClickPendingIntent(
                buttonId,
                createLaunchAppIntent(context, actionString, messageData, notificationId)
            )
        }
    }

    /**
     * A click that launches the app: below S through the launch_app broadcast, from S on the
     * launch activity itself, since an activity may no longer be started from such a receiver.
     */
    private fun createLaunchAppIntent(
        context: Context,
        actionString: String,
        messageData: Map<String, String>,
        notificationId: Int
    ): PendingIntent =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            createBroadcastIntent(
                context,
                "$actionString${"launch_app"}$notificationId",
                Gson().toJson(messageData, Map::class.java)
            )
        } else {
            // A null notification id is passed, so the "notification_id" extra is null on this
            // path.
            createLaunchActivityIntent(
                context,
                "$actionString${"launch_app"}$notificationId",
                messageData,
                null
            )
        }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside an activity
     * context. These PendingIntents differ by data URI, so two buttons with the same uri share
     * one.
     */
    private fun createViewIntent(context: Context, uri: String?): PendingIntent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * The receiver reads the link under "<action>uri" and the message JSON under the action
     * itself.
     */
    private fun createActionBroadcast(
        context: Context,
        actionName: String,
        uri: String?,
        messageData: Map<String, String>
    ): PendingIntent {

        val intent = Intent(context, RichPushActionsReceiver::class.java)
        intent.action = actionName
        intent.putExtra("${actionName}uri", uri)
        intent.putExtra(actionName, Gson().toJson(messageData, Map::class.java))
        return PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Type must match exactly ("bold", "italic" or "bold|italic"), and anything else gives NORMAL.
     * For example, ("Hi", "bold") gets a BOLD span over indices 0 to 2. Null text gives an empty
     * string with no span.
     */
    internal fun buildStyledText(text: String?, type: String?): CharSequence {
        val styledText = SpannableString(text ?: "")
        val styleFlag = when (type) {
            "bold" -> Typeface.BOLD
            "italic" -> Typeface.ITALIC
            "bold|italic" -> (Typeface.BOLD_ITALIC)
            else -> Typeface.NORMAL
        }
        text?.let {
            styledText.setSpan(
                StyleSpan(styleFlag), 0
                , it.length
                , SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return styledText
    }

    /**
     * Removes the notification and then asks RichPushAudioService, through an action tagged with
     * the same id, to stop the service tied to it.
     */
    internal fun cancelNotification(context: Context, notificationId: Int) {
        val manger = context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manger.cancel(notificationId)

        val intent = Intent(context, RichPushAudioService::class.java)
        intent.action = "StopForegroundService$notificationId"
        context.startService(intent)
    }

    /**
     * The label and visibility are set before the style check, so a button with no style still
     * appears with its layout's default look.
     */
    private fun styleButton(views: RemoteViews, button: Button?, buttonId: Int, buttonTextId: Int) {
        views.setTextViewText(buttonTextId, button?.label)
        views.setViewVisibility(buttonId, View.VISIBLE)

        if (null == button?.style) {
            return
        }

        // "light" and "dark" set a rounded background and a contrasting text color. Any other
        // non-null style draws the button as underlined text with no background.
        when (button.style) {
            "light" -> {
                views.setInt(buttonTextId, "setBackgroundResource", R.drawable.push_round_button_light)
                views.setTextColor(buttonTextId, Color.BLACK)
            }
            "dark" -> {
                views.setInt(buttonTextId, "setBackgroundResource", R.drawable.push_round_button_dark)
                views.setTextColor(buttonTextId, Color.WHITE)
            }
            else -> {
                if (!button.color.isNullOrEmpty()) {
                    views.setTextColor(buttonTextId, parseColor(button.color))
                }
                // setPaintFlags replaces the text view's paint flags with UNDERLINE_TEXT_FLAG
                // alone.
                views.setInt(buttonTextId, "setPaintFlags", Paint.UNDERLINE_TEXT_FLAG)
                views.setInt(buttonTextId, "setBackgroundResource", 0)
            }
        }
    }

    /**
     * Only buttons whose isVisible is true are styled and wired. Other buttons keep their layout's
     * default visibility. Each button has its own prefix, so action strings never collide across
     * buttons of one notification.
     */
    internal fun setExtendedButtons(
        context: Context,
        customBigContentView: RemoteViews,
        extended: Extended,
        messageData: Map<String, String>,
        notificationId: Int
    ) {
        if (extended.button01?.isVisible == true) {
            styleButton(customBigContentView, extended.button01, R.id.button_01, R.id.button_text_01)
            setButtonClickIntent(
                context,
                customBigContentView,
                R.id.button_01,
                extended.button01,
                "com.valvilio.tech.mobile.push.rich.button_01_action",
                messageData,
                notificationId
            )
        }

        if (extended.button02?.isVisible == true) {
            styleButton(customBigContentView, extended.button02, R.id.button_02, R.id.button_text_02)
            setButtonClickIntent(
                context,
                customBigContentView,
                R.id.button_02,
                extended.button02,
                "com.valvilio.tech.mobile.push.rich.button_02_action",
                messageData,
                notificationId
            )
        }

        if (extended.button03?.isVisible == true) {
            styleButton(customBigContentView, extended.button03, R.id.button_03, R.id.button_text_03)
            setButtonClickIntent(
                context,
                customBigContentView,
                R.id.button_03,
                extended.button03,
                "com.valvilio.tech.mobile.push.rich.button_03_action",
                messageData,
                notificationId
            )
        }
    }

    internal fun setTextComponent(
        views: RemoteViews?,
        text: Text?,
        titleTextId: Int
    ) {
        // Style, size and color are applied independently. The content is written only when a
        // style is present. An empty color string is skipped and keeps the layout's color.
        if (views != null && text != null) {
            text.style?.let { views.setTextViewText(titleTextId, buildStyledText(text.content, it)) }
            text.size?.let { views.setTextViewTextSize(titleTextId, TypedValue.COMPLEX_UNIT_SP, getTextSize(it).toFloat()) }
            text.color?.let { if (it.isNotEmpty()) views.setTextColor(titleTextId, parseColor(text.color)) }
        }
    }

    /**
     * Records a notification open once per collapse key. An intent with no action is ignored, and
     * a null context throws at the !! below.
     */
    internal fun storeRichPushMessage(context: Context?, intent: Intent, notificationCollapseKey: String?) {
        intent.action?.let { action ->
            val messageDataTypeToken: Type = MessageDataTypeToken().type

            val collapseKeyStore = CollapseKeyStore(context!!)

            // A stored timestamp means this collapse key was already handled. A null key always
            // counts as unhandled.
            val lastHandledTime = if (notificationCollapseKey != null && collapseKeyStore[notificationCollapseKey] != null) {
                collapseKeyStore[notificationCollapseKey]!!.toLong()
            } else {
                -1L
            }
            val showMessage = lastHandledTime == -1L
            // The payload is read from the extra named by the action, the same key that the intent
            // builders above use.
            val messageData: Map<String, String>? =
                Gson().fromJson(intent.getStringExtra(action), messageDataTypeToken)

            if (messageData != null && showMessage) {
                // A "_rich_template" key marks a rich notification, so the open is tracked as a
                // rich open. Otherwise it is tracked as a plain open.
                if (messageData.containsKey("_rich_template"))
                    PushAnalytics.trackRichNotificationOpen(messageData)
                else
                    PushAnalytics.trackNotificationOpen(messageData)

                // Expired entries are removed before the check, so a key whose entry has expired
                // gets a fresh timestamp. For example, a first intent with key "k" is tracked and
                // stored. A second intent with "k" before expiry finds the stored value and is not
                // tracked.
                collapseKeyStore.removeExpired()
                if (!collapseKeyStore.contains(notificationCollapseKey))
                    collapseKeyStore.put(notificationCollapseKey, System.currentTimeMillis().toString())
            }
        }
    }
}
