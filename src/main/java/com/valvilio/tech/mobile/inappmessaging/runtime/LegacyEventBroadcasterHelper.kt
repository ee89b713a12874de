/*
 * Broadcasts named events, with an optional data map, inside the app's process through
 * LocalBroadcastManager. setContext must be called first. Until then, or once the context has been
 * garbage-collected, sendEvent silently does nothing.
 */
package com.valvilio.tech.mobile.inappmessaging.runtime

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.Serializable
import java.lang.ref.WeakReference

object LegacyEventBroadcasterHelper {
    /**
     * Held weakly so this singleton does not keep a Context alive.
     */
    private var context: WeakReference<Context>? = null

    fun setContext(context: Context) {
        this.context = WeakReference(context);
    }

    fun sendEvent(eventName: String, data: Map<String, *>?) {
        val contextReference = context ?: return
        val appContext = contextReference.get()
        // An empty event name is dropped in the same way as a missing context.
        if (TextUtils.isEmpty(eventName) || appContext == null) {
            return
        }
        val intent = Intent(Intent.ACTION_INSERT)
        intent.putExtra("event-name", eventName)
        // Reuse the map when it is already a HashMap, otherwise copy it so it can be sent as Serializable
        intent.putExtra(
            "event-data",
            ((data as? HashMap<*, *>) ?: data?.let { HashMap(it) }) as Serializable?
        )
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }
}
