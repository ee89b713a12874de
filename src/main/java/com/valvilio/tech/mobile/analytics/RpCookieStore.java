/*
 * Wraps another CookieStore and passes every call through, while copying the cookie named rp (any
 * case) into private shared preferences so it outlives the process. The constructor puts any saved
 * rp cookie back into the wrapped store, so a restart restores it before the first request. Reads
 * through get can leave out rp and rat_v cookies for hosts other than the RAT endpoint's host,
 * depending on a flag that starts true. A cookie is saved as Gson JSON, together with the URI it
 * was added under.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class RpCookieStore implements CookieStore {

    private static final String KEY_COOKIE_STORE = "rakuten_analytics_cookie_store";
    private static final String KEY_RP_COOKIE = "rp_cookie";
    private static final String KEY_RP_COOKIE_URL = "rp_cookie_URL";
    private static final String RATV_COOKIE_NAME = "rat_v";
    private static final String RP_COOKIE_NAME = "rp";

    private final CookieStore cookieStore;
    private final SharedPreferences preferences;
    private final String ratHost;
    private final Gson gson;
    /**
     * Starts true, so until it is set to false every host receives the RAT cookies.
     */
    private boolean shouldSetRatCookiesGlobally = true;

    RpCookieStore(CookieStore cookieStore, String ratEndpoint, Context appContext) {
        this.cookieStore = cookieStore;
        gson = new Gson();
        preferences = appContext.getSharedPreferences(KEY_COOKIE_STORE, Context.MODE_PRIVATE);
        // Only the host part of the endpoint is kept, and get compares it with each URI's host by
        // exact, case-sensitive equality.
        ratHost = URI.create(ratEndpoint).getHost();

        String rpCookie = preferences.getString(KEY_RP_COOKIE, null);
        String rpCookieURL = preferences.getString(KEY_RP_COOKIE_URL, null);

        // Both keys are written and removed together, but both are absent on first run or after
        // removeAll, and then nothing is restored.
        if (rpCookie != null && rpCookieURL != null) {
            cookieStore.add(URI.create(rpCookieURL), gson.fromJson(rpCookie, HttpCookie.class));
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {

        // Each new rp cookie overwrites the saved one, so only the latest rp cookie and its URI
        // survive a restart.
        if (cookie.getName().equalsIgnoreCase(RP_COOKIE_NAME)) {
            //save Rp Cookie to preferences as well
            preferences.edit().putString(KEY_RP_COOKIE_URL, uri.toString())
                    .putString(KEY_RP_COOKIE, gson.toJson(cookie)).apply();
        }

        cookieStore.add(uri, cookie);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        List<HttpCookie> httpCookies = cookieStore.get(uri);
        // When the flag is true, or the request goes to the RAT host, the wrapped store's list is
        // returned unchanged.
        if (shouldSetRatCookiesGlobally || uri.getHost().equals(ratHost)) {
            return httpCookies;
        }
        return removeRatCookies(httpCookies);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return cookieStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return cookieStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // The saved copy is cleared whenever any cookie named rp is removed, whatever URI is
        // passed.
        if (cookie.getName().equalsIgnoreCase(RP_COOKIE_NAME)) {
            preferences.edit()
                    .remove(KEY_RP_COOKIE)
                    .remove(KEY_RP_COOKIE_URL)
                    .apply();
        }
        return cookieStore.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        // Clears every key in this preferences file, not only the two rp keys.
        preferences.edit().clear().apply();
        return cookieStore.removeAll();
    }

    /**
     * Set whether the Rp and rat_v cookies are returned for hosts other than the RAT host.
     * <p>
     * If this value is set to false, {@link #get(URI)} leaves these cookies out for any URI
     * whose host is not the RAT host.
     *
     * @param shouldSetRatCookiesGlobally whether the RAT cookies are returned for all hosts
     */
    public void shouldSetRatCookiesGlobally(boolean shouldSetRatCookiesGlobally) {
        this.shouldSetRatCookiesGlobally = shouldSetRatCookiesGlobally;
    }

    /**
     * Returns a new list and leaves the wrapped store alone; for example, cookies rp, rat_v and
     * sid give just sid.
     */
    private List<HttpCookie> removeRatCookies(List<HttpCookie> oldCookies) {
        List<HttpCookie> newCookies = new ArrayList<>();
        for (HttpCookie cookie : oldCookies) {
            String name = cookie.getName();
            if (!RP_COOKIE_NAME.equalsIgnoreCase(name) && !RATV_COOKIE_NAME.equalsIgnoreCase(name)) {
                newCookies.add(cookie);
            }
        }
        return newCookies;
    }
}
