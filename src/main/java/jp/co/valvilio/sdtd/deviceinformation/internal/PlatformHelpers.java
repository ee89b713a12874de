/*
 * Reads Android settings for device identification through one process-wide instance. initialize
 * must run before getInstance returns anything but null, and it always builds PlatformHelpers25,
 * whose only change is reading the device name from global settings. The constructor reads the
 * Android ID once and keeps it with its MD5 form in LegacyIds, so later calls do not re-read it.
 * The other getters read settings or locales on each call.
 */
package jp.co.valvilio.sdtd.deviceinformation.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.LocaleListCompat;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import jp.co.valvilio.sdtd.deviceinformation.DeviceInformationType;

/**
 * Reads device settings used for device identification.
 */
public class PlatformHelpers {

    public static class LegacyIds {

        /**
         * Set by the caller alongside the id: the outer constructor passes ANDROID_ID with a
         * non-empty id and null otherwise.
         */
        @Nullable
        public final DeviceInformationType deviceInformationType;
        /** Plain text representation of from one of the a set of device information types. */
        @Nullable
        public final String rawDeviceId;
        /** A MD5 representation of the {@link PlatformHelpers.LegacyIds#rawDeviceId}. */
        @Nullable
        public final String deviceId;

        LegacyIds(@Nullable String id, @Nullable DeviceInformationType deviceInformationType) {
            String idHashed;
            // With a null id, both stored ids end up null and no digest is computed.
            if (id != null) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    byte[] hash = digest.digest(id.getBytes(Charset.forName("UTF-8")));
                    // Signum +1 makes BigInteger read the 16 digest bytes as non-negative, and
                    // %032x pads with leading zeros, so a digest starting 0x00 0x0f still prints
                    // as "000f..." and stays 32 hex digits.
                    idHashed = String.format("%032x", new BigInteger(+1, hash));
                } catch (NoSuchAlgorithmException e) {
                    // Without MD5, deviceId becomes null while rawDeviceId still keeps the plain
                    // id.
                    idHashed = null;
                }
            } else {
                idHashed = null;
            }

            deviceId = idHashed;
            rawDeviceId = id;
            this.deviceInformationType = deviceInformationType;
        }
    }

    /**
     * Null until initialize runs; a second initialize replaces it with a new instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static PlatformHelpers instance;
    @NonNull
    protected final Context context;
    private final LegacyIds legacyIds;

    public static PlatformHelpers getInstance() {
        return instance;
    }

    /**
     * Package-private; ApplicationHolder calls it from onCreate with the application.
     */
    static void initialize(Context context) {
        instance = new PlatformHelpers25(context);
    }

    /**
     * Private, so only the nested PlatformHelpers25 can extend this class.
     */
    private PlatformHelpers(@NonNull Context context) {
        this.context = context;

        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // isEmpty is true for both null and "", so a missing Android ID gives LegacyIds with every
        // field null.
        if (TextUtils.isEmpty(androidId)) {
            legacyIds = new LegacyIds(null, null);
        } else {
            legacyIds = new LegacyIds(androidId, DeviceInformationType.ANDROID_ID);
        }
    }

    public LegacyIds getLegacyIds() {
        return legacyIds;
    }

    @Nullable TelephonyManager getTelephonyManager() {
        return null;
    }

    @Nullable
    public String getAutoTimeSetting() {
        return Settings.System.getString(context.getContentResolver(), Settings.System.AUTO_TIME);
    }

    @Nullable
    public String getAutoTimeZoneSetting() {
        return Settings.System.getString(context.getContentResolver(), Settings.System.AUTO_TIME_ZONE);
    }

    @Nullable
    public String getWifiSleepPolicySetting() {
        return null;
    }

    @Nullable
    public String getCellularOperator() {
        return null;
    }

    @Nullable
    public String getDeviceName() {
        return null;
    }

    @Nullable
    public String getPlatformSpecifier() {
        return null;
    }

    @Nullable
    public String getDataNetworkTechnology() {
        return null;
    }

    @Nullable
    public FeatureInfo[] getSystemAvailableFeatures() {
        return null;
    }

    @Nullable
    public Location getLastKnownLocation() {
        return null;
    }

    /**
     * Get a list of language tags parsed from the default locale list, where each tag is
     * delimited by a {@code ,}.
     *
     * @return a list of language tags
     */
    public List<String> getUserPreferredLanguages() {
        // A tag string such as "en-US,ja-JP" becomes the list [en-US, ja-JP]; Arrays.asList
        // returns a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(LocaleListCompat.getAdjustedDefault().toLanguageTags().split(","));
    }

    /**
     * Reads the device name from the global settings.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static class PlatformHelpers25 extends PlatformHelpers {
        PlatformHelpers25(Context context) {
            super(context);
        }

        @Nullable
        @Override
        public String getDeviceName() {
            // Reads Settings.Global.DEVICE_NAME, which exists from API 25; an unset value comes
            // back null.
            return Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
    }
}
