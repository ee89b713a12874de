package com.valvilio.tech.mobile.analytics;

import java.net.HttpCookie;

/**
 * Callback interface used to retrieve an RP cookie.
 */
public interface RpCookieConsumer {
    /**
     * Handler for retrieved RP cookie. Caution: RP cookie may be null.
     *
     * @param cookie the retrieved RP cookie or null.
     */
    void accept(HttpCookie cookie);
}
