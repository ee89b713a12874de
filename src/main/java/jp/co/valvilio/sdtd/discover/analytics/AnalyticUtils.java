package jp.co.valvilio.sdtd.discover.analytics;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helpers that read device state and pack values into JSONObjects. The insert helpers
 * drop absent values (null or empty strings and objects, negative numbers), so a missing field is
 * omitted rather than sent as a sentinel.
 */
class AnalyticUtils {
    private static final String TAG = AnalyticUtils.class.getSimpleName();
    private static final int NETWORK_TYPE_NOT_FOUND = -1;

    /**
     * Get the JSON representation of Map<String, String>
     *
     * @param map Data in Map format
     * @return Converted JSON object or null if the map is null or empty
     */
    public JSONObject getJSONMap(Map<String, String> map) {
        if (map != null && map.size() > 0) {
            JSONObject jsonObj = new JSONObject();

            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                try {
                    // Entries with an empty key or value are skipped. If every entry is skipped,
                    // the result is an empty object, not null; the JSONObject insert helper then
                    // omits it.
                    if (key.length() > 0 && value.length() > 0) {
                        jsonObj.put(key, value);
                    }
                } catch(JSONException e) {
                    Log.e(TAG, "JSONException occurred!", e);
                }
            }

            return jsonObj;
        }

        return null;
    }

    /**
     * Pack data into a JSON object with key value. If the value is null or empty, the data
     * won't be inserted into the JSON structure.
     *
     * @param json  JSON object
     * @param key   Key to identify the JSON object
     * @param value String value
     */
    public void insertJSONData(JSONObject json, String key, String value) {
        if (value != null && value.length() > 0) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);
            }
        }
    }

    /**
     * Pack data into a JSON object with key value. If the value is negative, the data
     * won't be inserted into the JSON structure.
     *
     * @param json  JSON object
     * @param key   Key to identify the JSON object
     * @param value Integer value
     */
    public void insertJSONData(JSONObject json, String key, int value) {
        // Negative values, such as the -1 "not found" results below, are omitted, while zero is
        // kept.
        if (value >= 0) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);
            }
        }
    }

    /**
     * Pack data into a JSON object with key value. If the value is negative, the data
     * won't be inserted into the JSON structure.
     *
     * @param json  JSON object
     * @param key   Key to identify the JSON object
     * @param value Long value
     */
    public void insertJSONData(JSONObject json, String key, long value) {
        if (value >= 0) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);
            }
        }
    }

    /**
     * Pack data into a JSON object with key value. If the value is negative, the data
     * won't be inserted into the JSON structure.
     *
     * @param json  JSON object
     * @param key   Key to identify the JSON object
     * @param value Float value
     */
    public void insertJSONData(JSONObject json, String key, float value) {
        if (value >= 0) {
            try {
                // Widening a float exposes its binary error: 9.5f stays 9.5, but 5.3f becomes
                // 5.300000190734863. Infinity passes the check, but put() rejects it and it is
                // only logged.
                json.put(key, (double) value);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);
            }
        }
    }

    /**
     * Pack data into a JSON object with key value. If the value is negative, the data
     * won't be inserted into the JSON structure.
     *
     * @param json  JSON object
     * @param key   Key to identify the JSON object
     * @param value Double value
     */
    public void insertJSONData(JSONObject json, String key, double value) {
        // NaN fails the >= 0 test, so it is omitted like a negative value.
        if (value >= 0) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);
            }
        }
    }

    /**
     * Pack data into a JSON object with key value.
     *
     * @param json  JSON object
     * @param key   Key to identify the JSON object
     * @param value Boolean value
     */
    public void insertJSONData(JSONObject json, String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
    }

    /**
     * Pack data into a JSON object with key value. If the value is null or empty, the data
     * won't be inserted into the JSON structure.
     *
     * @param json  JSON object
     * @param key   Key to identify the JSON object
     * @param value JSON object
     */
    public void insertJSONData(JSONObject json, String key, JSONObject value) {
        // An empty object is omitted, so an event without custom fields sends no entry for them.
        if (value != null && value.length() > 0) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);
            }
        }
    }

    /**
     * Convert the <code>double</code> value into a String
     *
     * @param value The <code>double</code> value to be converted into a String
     * @return The String value of the original <code>double</code>, or an empty String for -1
     */
    public String convertDoubleToString(double value) {
        // -1 is the "unknown" result of getBatteryLevel. Mapping it to "" makes the String insert
        // helper drop it, while 57.0 becomes "57.0".
        return (value == -1) ? "" : Double.toString(value);
    }

    /**
     * Get the current timestamp
     *
     * @return Current time in milliseconds.
     */
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Get the current timestamp
     *
     * @return Current time in seconds.
     */
    public long currentTimeSeconds() {
        // Integer division truncates, e.g. 1999 ms gives 1 second.
        return currentTimeMillis() / 1000;
    }

    /**
     * Get the time zone offset value
     *
     * @return The time zone offset in hours.
     */
    public Float getTimeZoneOffset() {
        // The offset includes daylight saving at the current instant. 3.6E06 is milliseconds per
        // hour: UTC+9 gives 32400000 / 3.6E06 = 9.0 and UTC+5:30 gives 5.5. Zones west of UTC give
        // negative values, which the float insert helper drops.
        TimeZone tz = Calendar.getInstance().getTimeZone();
        // milliseconds in an hour
        return tz.getOffset(currentTimeMillis()) / 3.6E06F;
    }

    /**
     * Generate an UUID
     *
     * @return A string of the UUID in the format of 8-4-4-4-12 which is total of 36 characters
     */
    public String UUID() {
        return java.util.UUID.randomUUID().toString();
    }

    /**
     * Get the current date
     *
     * @param dateFormat The Date and Time format
     * @return Formatted date
     */
    public String formatCurrentDate(String dateFormat) {
        // Locale.JAPAN fixes digits and names whatever the device locale is; the time zone stays
        // the device default. A new formatter is built per call because SimpleDateFormat is not
        // synchronized.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.JAPAN);
        return dateFormatter.format(new Date(currentTimeMillis()));
    }

    /**
     * Return the package name which is the uniquely identifies the application across the entire
     * system
     *
     * @param context Application Context
     * @return Package ID
     */
    public String getAppId(Context context) {
        return context.getPackageName();
    }

    /**
     * Get application version
     *
     * @param context Application Context
     * @return Application Version
     */
    public String getAppVersion(Context context) {
        // Stays "" when the package info cannot be found.
        String appVersion = "";
        try {
            appVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    /**
     * Get the current module version
     *
     * @return Module Version
     */
    public String getModuleVersion() {
        return "3.1.1";
    }

    /**
     * Get currently connected network type
     *
     * @param context Application Context
     * @return 1 = WIFI, 2 = 2G, 3 = 3G, -1 = not found
     */
    public int getNetworkType(Context context) {
        PackageManager pm = context.getPackageManager();
        ConnectivityManager connectivityManager = null;
        NetworkInfo networkInfo = null;

        // Without ACCESS_NETWORK_STATE the network is not queried and -1 is returned.
        if (pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }

        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes not listed here, e.g. NETWORK_TYPE_LTE, fall through to -1, as
                // do non-Wi-Fi, non-mobile networks.
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return 3;
                }
            }
        }
        return NETWORK_TYPE_NOT_FOUND;
    }

    /**
     * Checks if network is connected or not
     *
     * @param context Application Context
     * @return true  - if network is connected
     *         false - if network disconnected
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connection still being set up counts as connected.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Get height and width resolution of display
     *
     * @param context Application Context
     * @return A string standing for width and height in the format "width" x "height"
     */
    public String getResolution(Context context) {
        // Without a context or display the result is "0x0". Otherwise it is the default display
        // size in pixels, e.g. "1080x1920".
        int width = 0;
        int height = 0;

        Display d = null;
        if(context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            d = wm.getDefaultDisplay();
        }
        if(d != null) {
            width = d.getWidth();
            height = d.getHeight();
        }
        return Integer.toString(width) + "x" + Integer.toString(height);
    }

    /**
     * Get the device language in the format ISO 639-1-ISO 3166-1-variant
     *
     * @param context The Application Context
     * @return device language in the format ISO 639-1-ISO 3166-1-variant
     */
    public String getDeviceLanguage(Context context) {
        String lang = "";

        if (context != null) {
            // Locale.toString() joins parts with underscores, e.g. "ja_JP".
            lang = context.getResources().getConfiguration().locale.toString();
        }

        return lang;
    }

    /**
     * Gets whether the device is in charging state
     *
     * @param context Application Context
     * @return true  - if device is charging
     *         false - if device battery is not charging
     */
    public boolean isCharging(Context context) {
        // Passing a null receiver only reads the sticky battery broadcast once; nothing stays
        // registered. A FULL status also counts as charging.
        Intent intent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * Get the current OS name
     *
     * @return OS name
     */
    public String getDeviceOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Get the Device brand name
     *
     * @return Device Brand
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The prefix check is case-sensitive, so the brand is never repeated in exact case:
        // "Maker" with model "Maker One" gives "Maker One", and with "M1" gives "Maker M1".
        if (model.startsWith(manufacturer)) {
            return model;
        }

        return manufacturer + " " + model;
    }

    /**
     * Get the network carrier's name
     *
     * @param context Application Context
     * @return The name of carrier. If not available return "unknown"
     */
    public String getCarrier(Context context) {
        TelephonyManager manager = (context != null) ? (TelephonyManager)
            context.getSystemService(Context.TELEPHONY_SERVICE) : null;
        String carrierName = manager.getNetworkOperatorName();

        // Only null is replaced. An empty name is kept and then omitted by the insert helper.
        if (carrierName == null) {
            carrierName = "unknown";
        }

        return carrierName;
    }

    /**
     * Get the current orientation
     *
     * @param context Application Context
     * @return Portrait = 1, Landscape = 2, 0 if the display is unavailable
     */
    public int getOrientation(Context context) {
        Display display = null;
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            display = wm.getDefaultDisplay();
        }
        if (display != null) {
            int w = display.getWidth();
            int h = display.getHeight();
            // A square display (w == h) counts as landscape.
            return (w < h) ? 1 : 2;
        }
        return 0;
    }

    /**
     * Get current <code>BatteryLevel</code>
     *
     * @param context Application context
     * @return Current battery level as percentage. -1 if battery level is undeterminable.
     */
    public double getBatteryLevel(Context context) {
        Intent intent = null;
        double batteryLevel = -1;

        if(context != null) {
            intent = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        // calculate percentage of battery level
        if (intent != null) {
            int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Level is scaled to a percentage, e.g. level 45 with scale 50 gives 90.0. The guard
            // avoids division by zero and keeps -1 when either extra is missing.
            if (currentLevel >= 0 && scale > 0) {
                batteryLevel = currentLevel * 100.0 / scale;
            }
        }
        return batteryLevel;
    }

    /**
     * Get a device id. Tries the telephony ids first, then the serial number and finally the
     * MAC address of a Wi-Fi interface.
     *
     * @param context The Application Context
     * @return A String representing the Device ID
     */
    private String getDeviceIdEx(Context context) {
        // Sources are tried in a fixed order, and the first non-null one wins: telephony ids (only
        // with READ_PHONE_STATE), then the serial number, then the Wi-Fi MAC address.
        String id = null;
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();

        // TelephonyManager is only available on telephony device, such as mobile phone.
        if (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, pkgName) ==
                PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tMgr = (TelephonyManager)context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (tMgr != null) {
                id = tMgr.getDeviceId(); // IMEI
                if (id == null) {
                    id = tMgr.getSubscriberId(); // IMSI
                }
                if (id == null) {
                    id = tMgr.getSimSerialNumber(); // ICCID
                }
            }
        }
        if (id != null) {
            return id;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            id = Build.SERIAL; // Serial Number (API Level >= 9)
        }

        if (id != null) {
            return id;
        }

        // Get MAC Address as last resort
        ConnectivityManager cMgr = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cMgr != null) {
            NetworkInfo[] netInfo = cMgr.getAllNetworkInfo();
            // The MAC address is read only once a TYPE_WIFI entry is seen and ACCESS_WIFI_STATE is
            // held. The loop stops at the first non-null id.
            for (NetworkInfo info : netInfo) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (pm.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, pkgName) ==
                            PackageManager.PERMISSION_GRANTED) {
                        WifiManager wMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wInfo = wMgr.getConnectionInfo();
                        id = wInfo.getMacAddress();
                    }
                }
                if (id != null) {
                    return id;
                }
            }
        }
        return id;
    }

    /**
     * Using MD5 algorithm, return the hex digest of the id that identifies the device
     * @param context The Application Context
     * @return A String representing the Digest Value
     */
    public String getDeviceId(Context context) {
        // Only the MD5 digest of the id is returned, never the raw id, as 32 lowercase hex
        // characters.
        String imei = getDeviceIdEx(context);
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(imei.getBytes());
            byte[] digest = md.digest();

            StringBuffer hexString = new StringBuffer();

            for (int i=0; i<digest.length; i++) {
                // Masking with 0xFF turns a signed byte into 0..255, so -1 gives "ff" rather than
                // "ffffffff". The padding below turns 0x0A into "0a" and keeps two characters per
                // byte.
                String hex = Integer.toHexString(0xFF & digest[i]);
                while(hex.length() < 2){
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            return hexString.toString();
        }
        catch(NoSuchAlgorithmException e)
        {
            Log.d("DeviceInformation", e.toString());
        }
        return null;
    }
}
