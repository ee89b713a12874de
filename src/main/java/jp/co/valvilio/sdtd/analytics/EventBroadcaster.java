package jp.co.valvilio.sdtd.analytics;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands an event of the SDKs to the analytics module: a local broadcast
 * "jp.co.valvilio.sdtd.analytics.ExternalEvent" with the name in "event-name" and the data, if
 * any, as a HashMap in "event-data".
 */
public final class EventBroadcaster {

    private EventBroadcaster() {
    }

    public static void sendEvent(@NonNull Context context, @NonNull String name, @Nullable Map<String, ?> data) {
        Intent intent = new Intent("jp.co.valvilio.sdtd.analytics.ExternalEvent");
        intent.putExtra("event-name", name);
        if (data != null) {
            intent.putExtra("event-data", new HashMap<>(data));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
