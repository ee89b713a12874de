/*
 * Identifies the running app and the device. getApplicationTag joins the package name and version
 * name. getDeviceId takes the first non-null identifier found by getDeviceIdEx along a fixed chain
 * of sources and turns it into a lowercase hex MD5 digest. It returns null when no source yields a
 * value or MD5 is unavailable.
 */
package jp.co.valvilio.sdtd.versiontracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Util {
    private static final String TAG = Util.class.getSimpleName();

    /**
     * Looks up the app's own package, so NameNotFoundException is treated as impossible; the
     * result is for example "com.example.app:1.2".
     */
    public static String getApplicationTag(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return context.getPackageName() + ":" + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // This should not happen
            throw new AssertionError(e);
        }
    }

    /**
     * Generate device ID
     *
     * @param context Android context
     * @return 32 char string
     */
    public static String getDeviceId(Context context) {
        // A null raw identifier passes straight through as a null device ID.
        String deviceIdEx = getDeviceIdEx(context);
        if (deviceIdEx == null) {
            return null;
        }
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(deviceIdEx.getBytes());
            byte[] digest = digester.digest();
            StringBuffer buf = new StringBuffer();
            // Each byte is masked to 0..255 and left-padded to two hex digits, so the 16 digest
            // bytes give 32 characters; for example byte -1 becomes "ff" and byte 10 becomes "0a".
            for (int i = 0; i < digest.length; ++i) {
                String s = Integer.toHexString(digest[i] & 0xFF);
                while (s.length() < 2) {
                    s = "0" + s;
                }
                buf.append(s);
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, e.toString());
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    @TargetApi(9)
    private static String getDeviceIdEx(Context context) {
        String deviceId = null;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        if (packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE, packageName) ==
                PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
                if (deviceId == null) {
                    deviceId = telephonyManager.getSubscriberId();
                }
                if (deviceId == null) {
                    deviceId = telephonyManager.getSimSerialNumber();
                }
            }
        }
        if (deviceId != null) {
            return deviceId;
        }
        // Any non-null serial ends the chain, so the network, Bluetooth and settings sources are
        // reached only when it is null.
        if (Build.SERIAL != null) {
            return Build.SERIAL;
        }
        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo[] infoArray = connManager.getAllNetworkInfo();
            // Only Wi-Fi entries can set deviceId here, so the loop returns at the first Wi-Fi
            // entry whose MAC is non-null and otherwise falls through.
            for (NetworkInfo ni : infoArray) {
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (packageManager.checkPermission(
                            Manifest.permission.ACCESS_WIFI_STATE, packageName) ==
                            PackageManager.PERMISSION_GRANTED) {
                        deviceId = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                                .getConnectionInfo().getMacAddress();
                    }
                }
                if (deviceId != null) {
                    return deviceId;
                }
            }
        }
        if (packageManager.checkPermission(Manifest.permission.BLUETOOTH, packageName) ==
                PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                deviceId = bluetoothAdapter.getAddress();
            }
            if (deviceId != null) {
                return deviceId;
            }
        }
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId != null) {
            return deviceId;
        }
        // System.getProperty returns null when the key is unset, and in that case getDeviceId also
        // returns null.
        return System.getProperty("ro.serialno");
    }
}
