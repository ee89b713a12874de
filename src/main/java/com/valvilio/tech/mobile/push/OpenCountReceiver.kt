package com.valvilio.tech.mobile.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings

@SuppressFBWarnings(value = ["SIC_INNER_SHOULD_BE_STATIC_ANON", "ANDROID_BROADCAST"])
class OpenCountReceiver : BroadcastReceiver() {
    // Open Count Intent
    override fun onReceive(context: Context, intent: Intent) {
        // Extras are keyed by the action itself: action "launch_app7" reads
        // "launch_app7notification_id". An intent with no action is ignored.
        intent.action?.let { action ->
            val notificationId = intent.getStringExtra("${action}notification_id")

            // Store RM
            RichPushComponentUtil.storeRichPushMessage(context, intent, notificationId)

            // Start activity if build version is only less than 31 and the given action starts with launch_app
            if (Build.VERSION.SDK_INT < 31 && action.startsWith("launch_app")) {
                // Starting the launcher activity and closing the shade only happen below API 31.
                context.startActivity(Intent(context.packageManager.getLaunchIntentForPackage(context.packageName)))
                // Hide notification list
                context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))

                // Cancel notification
                if (notificationId != null) {
                    // The notification is cancelled only when an ID extra came with the intent.
                    RichPushComponentUtil.cancelNotification(context, RichPushComponentUtil.parseNotificationId(notificationId))
                }
            }
        }
    }
}
