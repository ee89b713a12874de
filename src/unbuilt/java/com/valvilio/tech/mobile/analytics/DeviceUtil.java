package com.valvilio.tech.mobile.analytics;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Util class used for retrieving device information, such as name, battery level, network type
 * etc.
 */
final class DeviceUtil {

    // 3G threshold for the link bandwidth, in Kbps
    private static final int _3G_THRESHOLD = 10000;

    private final Logger log = new Logger();
    private final Context context;
    private final boolean canAccessNetworkState;
    private final AtomicReference<NetworkCapabilities> netCapabilities =
            new AtomicReference<>(null);
    private final AtomicBoolean isNetworkAvailable = new AtomicBoolean(false);

    /**
     * Takes the provided context and starts monitoring the network.
     *
     * @param context the context to use for device inspection
     */
    DeviceUtil(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context may not be null");

        }
        this.context = context.getApplicationContext();
        // Checked once at construction. Without the permission no callback is registered, so
        // networkType always returns UNKNOWN and isOnline always returns false.
        this.canAccessNetworkState =
                PackageManager.PERMISSION_GRANTED == this.context.getPackageManager()
                        .checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                                this.context.getPackageName());
        createNetworkCallback();
    }

    /**
     * Retrieve current network capabilities on supported devices.
     */
    private void createNetworkCallback() {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (canAccessNetworkState) {
            // Transport types in one request are alternatives, so either Wi-Fi or cellular
            // networks match.
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                            .build(),
                    new ConnectivityManager.NetworkCallback() {
                        private final Set<Network> availableNetworks = new HashSet<>();

                        @Override
                        public void onCapabilitiesChanged(final Network network,
                                                          final NetworkCapabilities capabilities) {
                            super.onCapabilitiesChanged(network, capabilities);
                            // The whole capabilities object is replaced, never merged.
                            netCapabilities.set(capabilities);
                        }

                        @Override
                        public void onLost(final Network network) {
                            super.onLost(network);
                            availableNetworks.remove(network);
                            if (!availableNetworks.isEmpty()) {
                                netCapabilities.set(connectivityManager.getNetworkCapabilities(
                                        availableNetworks.iterator().next()));
                                return;
                            }
                            // When no network remains, clearing the capabilities makes
                            // networkType return UNKNOWN until another network reports in.
                            isNetworkAvailable.set(false);
                            netCapabilities.set(null);
                        }

                        @Override
                        public void onAvailable(final Network network) {
                            super.onAvailable(network);
                            availableNetworks.add(network);
                            isNetworkAvailable.set(true);
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                // Below API level 26 the capabilities are read directly when the network becomes available.
                                netCapabilities.set(connectivityManager.getNetworkCapabilities(network));
                            }
                        }
                    });
        }
    }

    /**
     * Set network capabilities.
     *
     * @param networkCapabilities NetworkCapabilities
     */
    void setNetWorkCapabilities(NetworkCapabilities networkCapabilities) {
        netCapabilities.set(networkCapabilities);
    }

    /**
     * Current information on device name
     *
     * @return the device name
     */
    String name() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // Avoids repeating the maker's name. For example, "Acme" with model "Acme X1" gives "Acme
        // X1", and "Acme" with model "X1" gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Current information on device charging status. This device is considered to be charging
     * when Battery is full or is charging.
     *
     * @return true if is charging, false otherwise
     */
    boolean isCharging() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver just reads the sticky ACTION_BATTERY_CHANGED broadcast without
        // registering anything.
        final Intent batteryStatus = context.registerReceiver(null, filter);
        final int status = batteryStatus != null
                ? batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;

        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Current information on device orientation
     *
     * @return device orientation.
     */
    int orientation() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm != null ? wm.getDefaultDisplay() : null;
        if (disp != null) {
            // A square display counts as landscape.
            return disp.getWidth() < disp.getHeight() ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
        }
        return Orientation.UNKNOWN;
    }

    /**
     * Current information on the current device network
     *
     * @return device network
     */
    String carrier() {
        final TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service or a null operator name both give "".
        String carrier = manager != null ? manager.getNetworkOperatorName() : "";
        return carrier != null ? carrier : "";
    }

    /**
     * Current information on device Android version
     *
     * @return device Android version
     */
    String deviceOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Current information on device screen resolution
     *
     * @return device resolution.
     */
    String resolution() {
        int width = 0;
        int height = 0;
        final WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
        if (display != null) {
            width = display.getWidth();
            height = display.getHeight();
        }
        // Gives "0x0" when no display is available.
        return Integer.toString(width) + "x" + Integer.toString(height);
    }

    /**
     * Current information on device battery level
     *
     * @return device battery level, or -1 if the level could not be determined
     */
    double batteryLevel() {
        final Intent intent =
                this.context.registerReceiver(null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        double batteryLevel = -1;
        double level = -1.0;
        int scale = -1;
        if (intent != null) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        // For example, level 45 and scale 50 give 90.0. A missing extra or a non-positive scale
        // leaves -1.
        if (level >= 0 && scale > 0) {
            batteryLevel = level * 100 / scale;
        }

        return batteryLevel;
    }

    /**
     * Current device language
     *
     * @return device language.
     */
    String deviceLanguage() {
        return this.context.getResources().getConfiguration().locale.toString();
    }

    /**
     * Current device Time Zone
     *
     * @return device Time zone offset in hours
     */
    Float timeZoneOffset() {
        final long now = Calendar.getInstance().getTimeInMillis();
        // Uses the offset in effect right now, including daylight saving. For example, 19800000 ms
        // gives 5.5.
        return Calendar.getInstance().getTimeZone().getOffset(now) / (1000.0f * 60 * 60);
    }

    /**
     * Network availability
     *
     * @return true if a network is available, false otherwise
     */
    boolean isOnline() {
        return isNetworkAvailable.get();
    }

    /**
     * Check the internet connection's type from the current network capabilities. Cellular
     * connections are classified by their link downstream bandwidth
     * ({@link NetworkCapabilities#getLinkDownstreamBandwidthKbps()}).
     *
     * @return the internet connection's type
     */

    int networkType() {
        if (canAccessNetworkState && netCapabilities.get() != null) {
            int networkType = NetworkType.UNKNOWN;
            // Wi-Fi wins when a network reports both transports.
            if (netCapabilities.get().hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                networkType = NetworkType.WIFI;
            } else if (netCapabilities.get().hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // For cellular network, we have to look at the mobile network type 4 or 3G.
                networkType = netCapabilities.get().getLinkDownstreamBandwidthKbps() <= _3G_THRESHOLD ?
                        NetworkType._3G :
                        NetworkType._4G;
            }
            return networkType;
        } else {
            log.debug("Application does not have ACCESS_NETWORK_STATE Permission");
            return NetworkType.UNKNOWN;
        }
    }

    /**
     * Possible Network types
     */
    interface NetworkType {
        int UNKNOWN = -1;
        int WIFI = 1;
        int _3G = 3;
        int _4G = 4;
    }

    /**
     * Possible orientations.
     */
    interface Orientation {
        int UNKNOWN = 0;
        int PORTRAIT = 1;
        int LANDSCAPE = 2;
    }
}
