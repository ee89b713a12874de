package jp.co.valvilio.sdtd.deviceinformation;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

import jp.co.valvilio.sdtd.deviceinformation.internal.ApplicationHolder;
import jp.co.valvilio.sdtd.deviceinformation.internal.PlatformHelpers;

/**
 * Utility class used to get device identification information from a set of the device's settings.
 */
@Deprecated
public class DeviceInformation {

    /** Cached device fingerprint; empty until first computed. */
    private static final StringBuilder FINGERPRINT = new StringBuilder(44);

    /**
     * Retrieves the current {@link Application} which is useful for other @Deprecated methods.
     *
     * @return the current {@link Application}
     */
    @Deprecated
    public static Application getCurrentApplication() {
        // Null until ApplicationHolder's provider has been created for this process.
        return ApplicationHolder.getApplication();
    }

    /**
     * This does nothing.  Does not initialize anything or do anything.  Just does nothing.
     *
     * @param context The current {@link Context}.
     */
    @Deprecated
    public DeviceInformation(Context context) {
    }

    /**
     * Not implemented
     *
     * @return null
     */
    @Deprecated
    @Nullable
    public DeviceInformationType getDeviceInformationType() {
        return null;
    }

    /**
     * Not implemented
     *
     * @return null
     */
    @Deprecated
    @Nullable
    public String getDeviceInformationTypeString() {
        return null;
    }

    /**
     * Not implemented
     *
     * @return null
     */
    @Deprecated
    @Nullable
    public String getDeviceId() {
        // Purposefully returning null
        return null;
    }

    /**
     * Not implemented
     *
     * @return null
     */
    @Deprecated
    @Nullable
    public String getRawDeviceId() {
        return null;
    }

    /**
     * Gets a consistent SHA-256 hash of a set of device settings, computed once per process.
     *
     * @return a SHA-256 hash of the device settings, Base64 encoded with flags 11
     * (URL safe, no padding, no wrap).
     */
    @Deprecated
    public static String getFingerprint() {
        // Only need to determine device fingerprint once per process.
        synchronized (FINGERPRINT) {
            // The lock on FINGERPRINT lets the background loader and early callers race: one
            // computes, the rest wait and read the cached value. An empty buffer means "not yet
            // computed".
            if (FINGERPRINT.length() == 0) {
                // Determine device fingerprint.
                String deviceFingerprint;
                {
                    PlatformHelpers platformHelpers = getPlatformHelpers();
                    Context context = getCurrentApplication();
                    ContentResolver contentResolver = context.getContentResolver();
                    Configuration configuration = context.getResources().getConfiguration();

                    // Sorting the enabled input method IDs with a root-locale collator makes their
                    // order independent of how the system lists them, so the same set always
                    // hashes the same.
                    Collator collator = Collator.getInstance(Locale.ROOT);
                    TreeSet<String> inputMethodIds = new TreeSet<>(collator);
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        List<InputMethodInfo> enabledInputMethods = inputMethodManager.getEnabledInputMethodList();
                        if (enabledInputMethods != null) {
                            for (InputMethodInfo enabledInputMethod : enabledInputMethods) {
                                inputMethodIds.add(enabledInputMethod.getId());
                            }
                        }
                    }

                    // The order and content of this list define the fingerprint. Adding, removing
                    // or reordering an entry changes the hash on every device. Settings that are
                    // absent come back null and are joined as the text "null".
                    List<String> data = Arrays.asList(
                            Build.BOARD,
                            Build.BRAND,
                            Build.DEVICE,
                            Build.HARDWARE,
                            Build.MANUFACTURER,
                            Build.MODEL,
                            Build.PRODUCT,
                            Integer.toString(configuration.mcc),
                            Integer.toString(configuration.mnc),
                            join(inputMethodIds, "\n"),
                            join(platformHelpers.getUserPreferredLanguages(), "\n"),
                            Boolean.toString(DateFormat.is24HourFormat(context)),
                            DateFormat.getLongDateFormat(context).toString(),
                            DateFormat.getTimeFormat(context).toString(),
                            platformHelpers.getAutoTimeSetting(),
                            platformHelpers.getAutoTimeZoneSetting(),
                            platformHelpers.getDeviceName(),
                            Float.toString(configuration.fontScale),
                            Settings.System.getString(contentResolver, "show_password"),
                            Settings.System.getString(contentResolver, "screen_brightness_mode"),
                            Settings.System.getString(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT),
                            Settings.Secure.getString(contentResolver, "tts_default_pitch"),
                            Settings.Secure.getString(contentResolver, "tts_default_rate"),
                            Settings.Secure.getString(contentResolver, "tts_default_synth"),
                            Settings.Secure.getString(contentResolver, "location_mode"));
                    // The separator keeps neighbouring values from merging, so "ab" then "c" and
                    // "a" then "bc" produce different input.
                    deviceFingerprint = join(data, "\n===\n");
                }

                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    // UTF-8 is fixed so that the hash does not depend on the platform default
                    // charset.
                    byte[] hash = digest.digest(deviceFingerprint.getBytes(Charset.forName("UTF-8")));
                    // Flags 11 = URL_SAFE (8) + NO_WRAP (2) + NO_PADDING (1). The 32 hash bytes
                    // encode to 43 characters.
                    String base64Str = Base64.encodeToString(hash, 11);
                    FINGERPRINT.setLength(0);
                    FINGERPRINT.append(base64Str);
                } catch (NoSuchAlgorithmException e) {
                    // Every Java platform is required to provide SHA-256. If this is thrown, the
                    // cache is left empty and a later call tries again.
                    throw new RuntimeException("SHA-256 not available!");
                }
            }
            return FINGERPRINT.toString();
        }
    }

    private static PlatformHelpers getPlatformHelpers() {
        return PlatformHelpers.getInstance();
    }

    /**
     * Returns rep for a device, in the form manufacturer/model.
     *
     * @return a rep used to identify the device
     */
    @Deprecated
    public static String getModelIdentifier() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer + "/" + model;
    }

    /**
     * Not implemented
     *
     * @return null
     */
    @Deprecated
    @Nullable
    public static Location getLastKnownLocation() {
        return null;
    }

    /**
     * Not implemented
     *
     * @return null
     */
    @Deprecated
    @Nullable
    public static String getCkp() {
        return null;
    }

    /**
     * Not implemented
     *
     * @return null
     */
    @Deprecated
    @Nullable
    public static FeatureInfo[] getSystemAvailableFeatures() {
        return null;
    }

    /**
     * Get the user's language preferences list in order of importance in language tag format.
     *
     * @return a list of language tags. Will be in descending order of preferred language(s) for
     * the user.
     */
    @Deprecated
    public static List<String> getUserPreferredLanguages() {
        // This is the same list the fingerprint hashes, in the platform's preference order.
        return getPlatformHelpers().getUserPreferredLanguages();
    }

    /**
     * Device timezone offset.
     *
     * @return {@link TimeZone#getDefault()} {@link TimeZone#getRawOffset()} / -(60 * 1000)
     */
    @Deprecated
    public static int getDeviceTimezoneOffset() {
        TimeZone timezone = TimeZone.getDefault();
        // The raw offset excludes daylight saving and is negated into minutes. UTC+9 gives
        // 32,400,000 ms / -60,000 = -540, so zones east of UTC are negative.
        return timezone.getRawOffset() / -(60 * 1000);
    }

    /**
     * Not implemented
     *
     * @return null
     */
    @Deprecated
    @Nullable
    public static String getCellularOperator() {
        return null;
    }

    /**
     * Not implemented
     *
     * @return null
     */
    @Deprecated
    @Nullable
    public static String getDeviceName() {
        return null;
    }

    /**
     * Not implemented
     *
     * @return null
     */
    @Deprecated
    @Nullable
    public static String getPlatformSpecifier() {
        return null;
    }

    /**
     * Not implemented
     *
     * @return null
     */
    @Deprecated
    @Nullable
    public static String getDataNetworkTechnology() {
        return null;
    }

    /**
     * An empty collection yields "". Null parts are appended as "null" by StringBuilder, which
     * keeps each value's position in the output.
     */
    private static String join(@NonNull Collection<String> parts, @NonNull String separator) {
        boolean isFirst = true;
        StringBuilder joinedParts = new StringBuilder();
        for (String part : parts) {
            if (!isFirst) {
                joinedParts.append(separator);
            }
            joinedParts.append(part);
            isFirst = false;
        }
        return joinedParts.toString();
    }
}
