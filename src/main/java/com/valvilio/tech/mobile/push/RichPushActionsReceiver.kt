package com.valvilio.tech.mobile.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings

@SuppressFBWarnings(value = ["SIC_INNER_SHOULD_BE_STATIC_ANON", "ANDROID_BROADCAST"])
class RichPushActionsReceiver : BroadcastReceiver() {

    /**
     * Drops the first type.length characters without checking that action starts with type. For
     * example, "com.valvilio.tech.mobile.push.rich.button_01_actioncallback7" with the callback
     * prefix gives "7". A shorter action throws StringIndexOutOfBoundsException.
     */
    private fun stripPrefix(action: String?, type: String): String? = action?.substring(type.length)

    private fun sendCallbackBroadcast(context: Context, action: String?, uuid: String?, notificationId: String?) {
        // Keeps everything before "callback" and appends the id. For example,
        // "...button_01_actioncallback7" becomes "...button_01_action7". The uuid goes in an extra
        // keyed by that same string.
        val callbackTemplate = action?.substring(0, action.indexOf("callback")) + notificationId
        context.sendBroadcast(Intent(callbackTemplate).also { it.putExtra(callbackTemplate, uuid) })
    }

    // Receives events when the user clicks on the rich buttons: launches the linked url, sends a manual callback
    // broadcast for callback buttons and stores the Rich Push message.
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        action?.also {
            when {
                // The first matching branch wins, and each test is a substring search on the whole
                // action, id suffix included.
                it.contains("link") -> {
                    // If action is link, then attempt to launch intent to the stored URI string.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        // The URI extra is keyed by the full action plus "uri".
                        val uriString = intent.getStringExtra(action + "uri")
                        uriString?.also { uri ->
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(uri)).also { view ->
                                    view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                            )
                            // The CLOSE_SYSTEM_DIALOGS broadcast, will close the notification tray after clicking on button.
                            context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                        }
                        RichPushComponentUtil.storeRichPushMessage(
                            context,
                            intent,
                            this.stripPrefix(action, "com.valvilio.tech.mobile.push.rich.button_01_actionlink")
                        )
                    }
                }
                it.contains("callback") -> {
                    // If action is callback, then manually launch broadcast to the registered intent filter.
                    val notificationId =
                        this.stripPrefix(action, "com.valvilio.tech.mobile.push.rich.button_01_actioncallback")
                    RichPushComponentUtil.storeRichPushMessage(context, intent, notificationId)
                    notificationId?.also {
                        // The uuid extra is keyed by the full action string.
                        val uuid = intent.getStringExtra(action)
                        sendCallbackBroadcast(context, action, uuid, it)
                    }
                }
                it.contains("open_count") -> RichPushComponentUtil.storeRichPushMessage(
                    context,
                    intent,
                    this.stripPrefix(action, "com.valvilio.tech.mobile.push.rich.media_actionopen_count")
                )
                it.contains("launch_app") -> {
                    // Media and button launch actions use different prefixes, so the prefix
                    // decides how many characters are stripped before the id.
                    val type =
                        if (action.contains("com.valvilio.tech.mobile.push.rich.media_action"))
                            "com.valvilio.tech.mobile.push.rich.media_action"
                        else "com.valvilio.tech.mobile.push.rich.button_01_action"
                    val notificationId =
                        this.stripPrefix(action, type + "launch_app")
                    RichPushComponentUtil.storeRichPushMessage(
                        context,
                        intent,
                        notificationId
                    )
                    // The message is stored on every version, but only versions below S launch the
                    // app and close the tray here.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        // If action is launch_app, then launch app and close notification which opened the application.
                        val packageName = context.packageName
                        context.packageManager.getLaunchIntentForPackage(packageName)?.also { i ->
                            context.startActivity(Intent(i).also {
                                it.putExtra("launch_app", notificationId)
                                // NEW_TASK is required to start an activity from a non-activity
                                // context. CLEAR_TOP and SINGLE_TOP reuse an existing top instance
                                // instead of stacking a new one.
                                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            })
                        }
                        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                        notificationId?.also { id ->
                            RichPushComponentUtil.cancelNotification(
                                context,
                                RichPushComponentUtil.parseNotificationId(id)
                            )
                        }
                    }
                }
            }
        }
    }
}
