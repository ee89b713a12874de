package com.valvilio.tech.mobile.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.VolleyError;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;

/**
 * This class fetches Rp cookie from Rat server.
 * <p>
 * It also sets its cookie management manager as the default CookieManager in the application.
 */
public class RpCookieFetcher {

    private static final Logger LOG = new Logger();
    private static final String RP_COOKIE_NAME = "rp";
    /**
     * Shared instance, created once under the class lock in getInstance.
     */
    private static RpCookieFetcher instance;

    private final RpCookieManager cookieManager;
    private RatHtppClient client;
    private String ratEndpoint;

    private RpCookieFetcher(Context appContext, String ratEndpoint) {
        // A null client makes the other constructor build its own default RatHtppClient for the
        // endpoint.
        this((RatHtppClient) null, new RpCookieManager(ratEndpoint, appContext), ratEndpoint);
    }

    RpCookieFetcher(RatHtppClient client, RpCookieManager rpCookieManager, String ratEndpoint) {
        this.ratEndpoint = ratEndpoint;
        this.cookieManager = rpCookieManager;
        // This replaces the process-wide default CookieHandler, so every java.net connection reads
        // and writes cookies through the RpCookieStore. getRpCookieFromStore reads from this
        // default, not from the field.
        CookieHandler.setDefault(this.cookieManager);
        if (client == null) {
            this.client = new RatHtppClient(ratEndpoint, true, 10000);
        } else {
            this.client = client;
        }
    }

    /**
     * Use this  method to get an instance of the {@link RpCookieFetcher}.
     *
     * @param appContext  The application context. This is necessary to be able to save the Rp Cookie
     *                    to the preference file.
     * @param ratEndpoint The Rakuten Analytics endpoint URL as a string.
     * @return the shared instance of {@link RpCookieFetcher}, created on the first call.
     */
    @NonNull
    public static RpCookieFetcher getInstance(@NonNull Context appContext,
                                              @NonNull String ratEndpoint) {
        // The class lock ensures concurrent first calls create only one instance. Later calls
        // ignore their arguments, so the first context and endpoint are used for good.
        synchronized (RpCookieFetcher.class) {
            if (instance == null) {
                instance = new RpCookieFetcher(appContext, ratEndpoint);
            }
        }
        return instance;
    }

    /**
     * Call this methods to get Rp cookie.
     * <p>
     * This method will get the Rp cookie if it is present in the cookie store of the default
     * {@link CookieManager}. Otherwise a call to Rat will provide a new Rp cookie.
     *
     * @param consumer      a {@link RpCookieConsumer} that defines the action to be executed when
     *                      a valid Rp cookie is available.
     * @param errorListener a {@link RpCookieErrorListener} that defines the action to be executed
     *                      when an error is triggered while fetching the Rp cookie.
     */
    public void getRpCookie(@NonNull RpCookieConsumer consumer,
                            @Nullable RpCookieErrorListener errorListener) {

        // The store is checked first, so a persisted or earlier rp cookie avoids a network
        // request.
        HttpCookie cookie = getRpCookieFromStore();

        if (cookie == null) {
            loadRpCookieFromRat(consumer, errorListener);
        } else {
            consumer.accept(cookie);
        }
    }

    RpCookieStore getCookieStore() {
        return (RpCookieStore) cookieManager.getCookieStore();
    }

    private void loadRpCookieFromRat(@NonNull final RpCookieConsumer consumer,
                                     final RpCookieErrorListener errorListener) {

        // The response body is ignored. The cookie is read back from the store after the request,
        // so the consumer gets null if no rp cookie was stored by then.
        client.get(response -> {
                    HttpCookie cookie = getRpCookieFromStore();
                    if (consumer != null) {
                        consumer.accept(cookie);
                    }
                }, error -> {
                    LOG.debug("Rp cookie loading failed", error);
                    if (errorListener != null) {
                        errorListener.onFetchError(error);
                    }
                }
        );
    }

    @Nullable
    private HttpCookie getRpCookieFromStore() {
        // If the default handler is no longer a CookieManager, no cookie is found and null is
        // returned.
        java.net.CookieHandler ch = java.net.CookieHandler.getDefault();
        if (ch instanceof CookieManager) {
            CookieManager cm = (CookieManager) ch;
            CookieStore cookieStore = cm.getCookieStore();

            // Names match case-insensitively, and the first match for the endpoint URI wins.
            for (HttpCookie cookie : cookieStore.get(URI.create(ratEndpoint))) {
                if (cookie.getName().equalsIgnoreCase(RP_COOKIE_NAME)) {
                    return cookie;
                }
            }
        }
        return null;
    }

    @Deprecated
    public interface RpCookieFetchingErrorListener {
        void onFetchError(@NonNull VolleyError error);
    }
}
