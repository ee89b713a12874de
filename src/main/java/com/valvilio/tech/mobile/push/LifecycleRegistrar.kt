package com.valvilio.tech.mobile.push

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.annotation.RestrictTo

/**
 * Hooks callbacks for our process.
 *
 * This class hooks an activity lifecycle callbacks, to catch different states of current
 * activity in the process of our context, so our process can response to a proper flow.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class LifecycleRegistrar {
    private val callbacks = ActivityCallbacks()

    /**
     * context.applicationContext must be an Application, or the cast throws.
     */
    fun register(context: Context) {
        val application = context.applicationContext as Application
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    internal inner class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            val intent = activity.intent
            val action = intent.action

            // Here we check whether it meets our expectation to require our callback,
            // such as if it has "launch_app" in it.
            if (action != null && (action.contains("MAIN").not()) && action.contains("launch_app")) {
                val notificationId: String? = action.let {
                    // Banner launches carry the id as a string extra keyed by the full action plus
                    // "notification_id".
                    if (it.contains("banner_containerlaunch_app")) {
                        activity.intent.getStringExtra(
                                it + "notification_id"
                        )
                    } else {
                        // Strip the action prefix to get the notification id.
                        val prefix =
                                if (it.contains("com.valvilio.tech.mobile.push.rich.media_action")) "com.valvilio.tech.mobile.push.rich.media_action" else "com.valvilio.tech.mobile.push.rich.button_01_action"
                        // For example,
                        // "com.valvilio.tech.mobile.push.rich.media_actionlaunch_app42" gives "42".
                        // Any action without media_action is cut by the length of the button_01
                        // prefix.
                        stripPrefix(it, prefix + "launch_app")
                    }
                }

                // The message is stored even when notificationId is null, since only the cancel
                // below needs an id.
                RichPushComponentUtil.storeRichPushMessage(
                    activity,
                    activity.intent,
                    notificationId
                )
                if (notificationId != null) {
                    RichPushComponentUtil.cancelNotification(activity ,RichPushComponentUtil.parseNotificationId(notificationId))
                }
            }
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}

        /**
         * Drops the first strip.length characters without checking that they match. A str shorter
         * than that gives null.
         */
        private fun stripPrefix(str: String?, strip: String): String? {
            if (str == null || str.length < strip.length) return null
            return str.substring(strip.length)
        }
    }
}
