package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA ads SDK's {@code ImaSdkSettings} (not served by the registry): the
 * settings handed to the ads loader; only the language is set by the app.
 */
public class ImaSdkSettings {

    private String language = "en";

    public void setLanguage(String language) {
        this.language = language;
    }
}
