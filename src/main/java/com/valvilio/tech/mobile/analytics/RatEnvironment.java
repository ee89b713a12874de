package com.valvilio.tech.mobile.analytics;

/**
 * The RAT environment.
 */
public enum RatEnvironment {
    /**
     * Points to the production environment.
     */
    PROD("https://rat.analytics.example/"),
    /**
     * Points to the staging environment.
     */
    STG("https://stg.rat.analytics.example/");

    /** Url endpoint for the specific environment. */
    public final String url;

    /**
     * Each constant carries the base URL that requests for its environment go to.
     */
    RatEnvironment(String url) {
        this.url = url;
    }
}
