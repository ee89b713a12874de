/*
 * Holds the last Location handed to it plus an on/off switch for exposing it. Each field getter
 * returns the location's value only while a location is set and the switch is on, otherwise -1.
 * The switch starts on, and turning it off hides the values without dropping the stored Location,
 * which getLocation still returns.
 */
package com.valvilio.tech.mobile.analytics;

import android.location.Location;

/**
 * Class representing the data of a {@link Location}
 */
final class GeoLocationInfo {
    /**
     * Widened to -1.0 for the double and float getters and to -1L for the timestamp.
     */
    private static final int INVALID = -1;

    private boolean enableGeoLoc = true;
    private Location location;

    Location getLocation() {
        return location;
    }

    void setLocation(final Location location) {
        this.location = location;
    }

    double getLatitude() {
        return location != null && enableGeoLoc ? location.getLatitude() : INVALID;
    }

    double getLongitude() {
        return location != null && enableGeoLoc ? location.getLongitude() : INVALID;
    }

    double getAltitude() {
        return location != null && enableGeoLoc ? location.getAltitude() : INVALID;
    }

    float getAccuracy() {
        return location != null && enableGeoLoc ? location.getAccuracy() : INVALID;
    }

    long getTimestamp() {
        return location != null && enableGeoLoc ? location.getTime() : INVALID;
    }

    float getSpeed() {
        return location != null && enableGeoLoc ? location.getSpeed() : INVALID;
    }

    void enableGeoLocation(boolean enableGeoLoc) {
        this.enableGeoLoc = enableGeoLoc;
    }

    boolean isEnableGeoLocation() {
        return enableGeoLoc;
    }
}
