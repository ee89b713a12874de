package com.valvilio.tech.mobile.inappmessaging.runtime;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.Event;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the maker's in-app-messaging runtime, which is not served: it has only the members
 * that the app calls. It shows no messages (that is the service's part); it records its
 * configuration, the display activity and the events it is given in the log (tag "InAppMessaging").
 */
public final class InAppMessaging {
    private static final String TAG = "InAppMessaging";
    public static final Companion Companion = new Companion();
    private static InAppMessaging instance;

    private final String subscriptionKey;
    private final String configUrl;
    private UserInfoProvider userInfoProvider;

    private InAppMessaging(String subscriptionKey, String configUrl) {
        this.subscriptionKey = subscriptionKey;
        this.configUrl = configUrl;
    }

    public static final class Companion {
        private Function1<? super Exception, Unit> errorCallback;

        public void setErrorCallback(Function1<? super Exception, Unit> callback) {
            errorCallback = callback;
        }

        /** Returns false, after handing the error to the error callback, when the key or URL is missing. */
        public boolean configure(Context context, String subscriptionKey, String configUrl, boolean enableTooltipFeature) {
            if (subscriptionKey == null || subscriptionKey.isEmpty() || configUrl == null || configUrl.isEmpty()) {
                if (errorCallback != null) {
                    errorCallback.invoke(new IllegalArgumentException("In-app messaging subscription key or config URL missing"));
                }
                return false;
            }
            instance = new InAppMessaging(subscriptionKey, configUrl);
            Log.i(TAG, "configured with " + configUrl + ", tooltips " + enableTooltipFeature);
            return true;
        }
    }

    public static InAppMessaging instance() {
        if (instance == null) {
            throw new IllegalStateException("In-app messaging is not configured");
        }
        return instance;
    }

    public void setUserInfoProvider(UserInfoProvider provider) {
        userInfoProvider = provider;
        Log.i(TAG, "user info provider " + provider.getClass().getName());
    }

    public void registerMessageDisplayActivity(Activity activity) {
        Log.i(TAG, "display activity " + activity.getClass().getName());
    }

    public void unregisterMessageDisplayActivity() {
        Log.i(TAG, "display activity cleared");
    }

    public void logEvent(Event event) {
        Log.i(TAG, "event " + event.getEventName() + " user " + (userInfoProvider == null ? null : userInfoProvider.provideUserId()));
    }

    public void updateSession() {
        Log.i(TAG, "session updated for " + (userInfoProvider == null ? null : userInfoProvider.provideUserId()));
    }
}
