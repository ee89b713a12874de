/*
 * Turns the install event into a RAT payload and hands it to an event delivery queue as a JSON
 * string. Only events named _rem_install are handled; they are renamed to _rem_internal_install
 * and get fixed account and app ids, the app version, the OS release, the package name and the
 * static SDK info. The production constructor wires a SQLite-backed RatBackend with a ten-thread
 * pool to an HTTP client for the given endpoint. Delivery is scheduled with no delay as soon as
 * the tracker is built.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

final class SdkTracker implements Tracker {

    private interface SdkRatKey {
        String EVENT = "etype";
        String SDK_INFO = "sdk_info";
        String APP_INFO = "app_info";
        String CP = "cp";
        String APP_VER = "app_ver";
        String OS = "mos";
        String TIME_STAMP = "ts1";
        String APP_NAME = "app_name";
        String MODULE_VERSION = "ver";
        String ACCOUNT = "acc";
        String AID = "aid";
    }

    private static final long ACCOUNT_ID = 477;
    private static final long APP_ID = 1;

    // RAT event name
    private static final String APP_INTERNAL_INSTALL = "_rem_internal_install";

    private static final String DB_NAME = "database_analytics_sdk";

    private final SdkStaticInfo staticInfo;

    private final EventDelivery eventDelivery;

    private final Gson gson;

    private SdkTracker(@NonNull Context context, @NonNull RatHtppClient httpClient) {
        this(new RatBackend(new SqlEventDatabase(context, DB_NAME),
                        Executors.newFixedThreadPool(10),
                        httpClient),
                SdkStaticInfo.create(context));
    }

    SdkTracker(@NonNull EventDelivery eventDelivery,
               SdkStaticInfo staticInfo) {
        this.eventDelivery = eventDelivery;
        this.staticInfo = staticInfo;

        // The JSONObject adapter lets nested JSONObject values serialise as JSON, and turning off
        // HTML escaping keeps characters such as < and = literal instead of writing them as
        // unicode escapes.
        gson = new GsonBuilder()
                .registerTypeAdapter(JSONObject.class, new JsonObjectSerializer())
                .disableHtmlEscaping()
                .create();

        // deliver events without a batching delay
        eventDelivery.scheduleDelivery(SchedulingStrategy.NO_DELAY);
    }

    static SdkTracker initialize(@NonNull Context context, @NonNull String ratEndpoint) {
        return new SdkTracker(context,
                new RatHtppClient(ratEndpoint));
    }

    @Override
    public boolean process(@NonNull Event event, @NonNull MetaData metaData) {
        Map<String, Object> trackingEvent = new HashMap<>();

        // Any other event name falls through to return false, which tells the caller this tracker
        // did not handle it.
        if ("_rem_install".equals(event.name)) {
            trackingEvent.put(SdkRatKey.EVENT, APP_INTERNAL_INSTALL);

            Map<String, Object> cp = new HashMap<>();
            cp.put(SdkRatKey.SDK_INFO, staticInfo.sdkInfo);
            cp.put(SdkRatKey.APP_INFO, staticInfo.appInfo);
            trackingEvent.put(SdkRatKey.CP, cp);

            trackingEvent.put(SdkRatKey.APP_VER, metaData.currentVersion);
            trackingEvent.put(SdkRatKey.OS, "Android " + Build.VERSION.RELEASE);
            // Event time is in milliseconds and is sent in whole seconds by integer division; for
            // example, 5999 ms becomes 5.
            trackingEvent.put(SdkRatKey.TIME_STAMP, event.time / 1000L);
            trackingEvent.put(SdkRatKey.APP_NAME, staticInfo.packageName);
            trackingEvent.put(SdkRatKey.MODULE_VERSION, "6.8.0");
            trackingEvent.put(SdkRatKey.ACCOUNT, ACCOUNT_ID);
            trackingEvent.put(SdkRatKey.AID, APP_ID);
            eventDelivery.send(gson.toJson(trackingEvent));
            return true;
        }
        return false;
    }

    static String getEndpointUrl(String endpoint) {
        // A null or empty endpoint falls back to the production RAT URL.
        return TextUtils.isEmpty(endpoint) ? RatEnvironment.PROD.url : endpoint;
    }
}
