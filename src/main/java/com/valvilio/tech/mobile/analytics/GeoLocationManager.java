/*
 * Tracks the device location for analytics. On construction, and whenever no location is stored
 * yet, it re-reads the fine and coarse location permissions. It then registers one shared listener
 * with the network provider (coarse permission) and, if that gave no last-known fix, with GPS
 * (fine permission). The last-known fix seeds GeoLocationInfo, and later fixes arrive through the
 * listener on the main looper and overwrite it. unregisterLocationListener detaches the listener
 * from every provider at once.
 */
package com.valvilio.tech.mobile.analytics;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

@SuppressLint("MissingPermission")
final class GeoLocationManager {
    private static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;

    private final Context context;
    private final LocationManager locationManager;
    private final GeoLocationInfo geoLocationInfo;
    private final AnalyticsLogger log = new AnalyticsLogger();
    /**
     * Results of the last checkPermissions call, compared against PERMISSION_GRANTED; they go
     * stale until the next call refreshes them.
     */
    private int checkFineLocationPermission;
    private int checkCoarseLocationPermission;

    /**
     * One listener instance is used for every provider, which is why a single removeUpdates call
     * in unregisterLocationListener stops all of them.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            // Each new fix replaces the stored one, whichever provider sent it.
            geoLocationInfo.setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    GeoLocationManager(final Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geoLocationInfo = new GeoLocationInfo();
        // Starting here means a fix may already be requested before any caller asks for one.
        start();
    }

    @SuppressLint("MissingPermission")
    GeoLocationInfo getLocationInfo() {
        // A missing location triggers another start, so a permission granted or a provider enabled
        // after construction is picked up on a later call.
        if (geoLocationInfo.getLocation() == null) start();
        return geoLocationInfo;
    }

    @SuppressLint("MissingPermission")
    private void start() {
        checkPermissions();
        Location passiveLocation = null;

        if (checkCoarseLocationPermission == PERMISSION_GRANTED) {
            passiveLocation = requestUpdatesFromProvider(LocationManager.NETWORK_PROVIDER);
            // The stored location may be set to null here when the provider has no last-known fix.
            geoLocationInfo.setLocation(passiveLocation);
        } else {
            log.debug("Application does not have ACCESS_COARSE_LOCATION permission");
        }

        if (checkFineLocationPermission == PERMISSION_GRANTED) {
            // GPS is consulted only when the network gave no fix; for example, with coarse denied
            // but fine granted, passiveLocation stays null and GPS is tried.
            if (passiveLocation == null) {
                Location gpsLocation = requestUpdatesFromProvider(LocationManager.GPS_PROVIDER);
                geoLocationInfo.setLocation(gpsLocation);
            }
        } else {
            log.debug("Application does not have ACCESS_FINE_LOCATION permission");
        }
    }

    @SuppressLint("MissingPermission")
    private Location requestUpdatesFromProvider(final String provider) {
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(provider)) {
                // 1000 * 60 * 10 = 600000 ms (ten minutes) as the minimum time between updates,
                // with 10 metres as the minimum distance.
                int maxTtl = 1000 * 60 * 10;
                float minimalDifference = 10;
                locationManager.requestLocationUpdates(provider, maxTtl, minimalDifference, listener, Looper.getMainLooper());
                // Returns the cached fix immediately, possibly null, while future fixes come
                // through the listener.
                return locationManager.getLastKnownLocation(provider);
            }

            // Reached only when the provider is disabled; a null manager returns null without
            // logging.
            log.debug("Provider %s not enabled", provider);
        }

        return null;
    }

    void unregisterLocationListener() {
        try {
            if (null != locationManager) {
                locationManager.removeUpdates(listener);
            }
        } catch (RuntimeException e) {
            log.warn(e, "Application does not support Location Service permission");
        }
    }

    boolean isLocationEnabled() {
        checkPermissions();
        // && binds tighter than ||, so this is true when coarse is granted and the network is
        // enabled, or when fine is granted and GPS is enabled.
        return checkCoarseLocationPermission == PERMISSION_GRANTED
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || checkFineLocationPermission == PERMISSION_GRANTED
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void checkPermissions() {
        checkFineLocationPermission = context.getPackageManager()
                .checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName());
        checkCoarseLocationPermission = context.getPackageManager()
                .checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName());
    }
}
