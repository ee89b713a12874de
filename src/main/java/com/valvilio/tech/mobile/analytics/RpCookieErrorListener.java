package com.valvilio.tech.mobile.analytics;

/**
 * Error Listener for RP cookie fetch operations.
 */
public interface RpCookieErrorListener {
    /**
     * Error handler to process any errors generated during rp cookie fetch operation.
     *
     * @param e the exception containing the error.
     */
    void onFetchError(Exception e);
}
