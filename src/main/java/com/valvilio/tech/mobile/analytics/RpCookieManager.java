/*
 * Builds a cookie manager whose store saves the rp cookie and can hide RAT cookies from other
 * hosts, layered over the cookie store of the default CookieManager.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

class RpCookieManager extends CookieManager {

    RpCookieManager(String ratEndpoint, Context context) {
        this(CookieHandler.getDefault(), ratEndpoint, context);
    }

    RpCookieManager(CookieHandler cookieHandler, String ratEndpoint, Context context) {
        // If the default handler is not a CookieManager, a fresh in-memory store is wrapped
        // instead; ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that
        // sent them.
        super(new RpCookieStore(cookieHandler instanceof CookieManager ? ((CookieManager) cookieHandler)
                .getCookieStore() : new CookieManager().getCookieStore(), ratEndpoint, context), CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
}
