/*
 * Static helpers for UI and platform checks: reading application info, showing an error dialog,
 * hiding the soft keyboard, reading optional text from a Bundle, and checking autofill and Google
 * Play services. Autofill checks go through a detector chosen once, when the class loads, from the
 * device's API level, so callers need no version check of their own.
 */
package jp.co.valvilio.sdtd.user.internal;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.gms.common.GoogleApiAvailability;

import jp.co.valvilio.sdtd.user.R;

import lombok.SneakyThrows;
import lombok.experimental.UtilityClass;

@UtilityClass
public final class Utils {

    /**
     * On API 26 and up the real AutofillManager check is used; below it a stub that always answers
     * false, so the class that uses AutofillManager is never built on older devices.
     */
    private static final AutofillDetectorBase AUTOFILL_DETECTOR =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new AutofillDetector()
                    : new AutofillDetectorUnavailable();

    /** Get {@link ApplicationInfo} object for current application. */
    @Nullable
    @SneakyThrows
    public static ApplicationInfo getApplicationInfo(Context appContext, int flags) {
        final Context applicationContext = appContext.getApplicationContext();
        final PackageManager packageManager = appContext.getPackageManager();
        // @SneakyThrows lets PackageManager's checked NameNotFoundException escape without a
        // throws clause, so a caller with an unknown package gets that exception rather than null.
        return packageManager.getApplicationInfo(applicationContext.getPackageName(), flags);
    }

    public static void showError(final Context context, final CharSequence message) {
        final AlertDialog alertDialog =
                new AlertDialog.Builder(context)
                        .setTitle(R.string.user__error_title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();

        alertDialog.show();

        // The positive button is fetched after show(), because the dialog builds its buttons when
        // shown; fetching it earlier can give null and fail on setTextColor.
        final Button closeButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        closeButton.setTextColor(Color.WHITE);
    }

    public static void showError(final Context context, @StringRes int messageId) {
        showError(context, context.getText(messageId));
    }

    public static boolean isAutofillEnabled(@NonNull Context context) {
        return AUTOFILL_DETECTOR.isAutofillEnabled(context);
    }

    /**
     * Hides the keyboard for the window of each given view; with no views, or when the input
     * service is unavailable, nothing happens.
     */
    public static void hideSoftInput(final Context context, final View... views) {
        final InputMethodManager input =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (input != null) {
            for (final View view : views) {
                input.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Returns null both for a null bundle and for a missing key.
     */
    @Nullable
    public static CharSequence charSequence(
            @Nullable Bundle bundle, @NonNull String key) {
        if (bundle == null) {
            return null;
        }
        return bundle.getCharSequence(key);
    }

    /**
     * Falls back to defaultValue when the bundle is null or when the key is absent.
     */
    @NonNull
    public static CharSequence charSequence(
            @Nullable Bundle bundle,
            @NonNull String key,
            @NonNull CharSequence defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        return bundle.getCharSequence(key, defaultValue);
    }

    public static boolean isSmartLockSupported(Context context) {
        // Only a status of 0 from isGooglePlayServicesAvailable counts as supported; every other
        // code gives false.
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int result = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // 0 means Google Play services are available
        return result == 0;
    }

    private interface AutofillDetectorBase {
        boolean isAutofillEnabled(@NonNull Context context);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static class AutofillDetector implements AutofillDetectorBase {
        @Override
        public boolean isAutofillEnabled(@NonNull Context context) {
            // getSystemService may return null, which counts as autofill disabled.
            AutofillManager autofillManager = context.getSystemService(AutofillManager.class);
            return autofillManager != null && autofillManager.isEnabled();
        }
    }

    private static class AutofillDetectorUnavailable implements AutofillDetectorBase {
        @Override
        public boolean isAutofillEnabled(@NonNull Context context) {
            return false;
        }
    }
}
