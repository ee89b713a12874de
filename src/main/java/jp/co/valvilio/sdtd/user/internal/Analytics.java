/*
 * Builds analytics events about sign-in and verification and sends them through EventBroadcaster.
 * Each tracker packs its data into a map, usually started with pair, and sends it under a fixed
 * event name. trackSadParrot does the most work: it adds environment flags from the keyguard,
 * power and user managers, plus a stack trace report that compressData deflates and encodes as
 * URL-safe Base64. trackCredentialStrategies reports the Play services state and whether autofill
 * is on as the ways credentials can be filled.
 */
package jp.co.valvilio.sdtd.user.internal;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.UserManagerCompat;

import com.android.volley.AuthFailureError;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import jp.co.valvilio.api.rae.engine.EngineException;
import jp.co.valvilio.sdtd.analytics.EventBroadcaster;

public class Analytics {
    public static final String SOURCE_DEVICE = "device";
    public static final String SOURCE_SMART_LOCK = "smart-lock";

    public static final String RESULT_FAILED = "failed";
    public static final String RESULT_CANCELED = "canceled";
    public static final String RESULT_FINGERPRINT = "fingerprint";
    public static final String RESULT_PASSWORD = "password";

    @Nullable
    private static String compressData(byte[] bytes) {
        // Uses BEST_COMPRESSION with the zlib header kept (nowrap false); the Deflater holds
        // native memory, which is why end() runs in finally.
        Deflater compressor = new Deflater(Deflater.BEST_COMPRESSION, false);
        // The streams are nested so bytes are deflated first, then Base64-encoded with URL-safe
        // letters and no padding or line breaks, then collected in baos.
        try (
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Base64OutputStream baseOut = new Base64OutputStream(baos, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                DeflaterOutputStream compOut = new DeflaterOutputStream(baseOut, compressor);
        ) {
            compOut.write(bytes);
            // close() writes the remaining deflate and Base64 output before the buffer is read.
            compOut.close();
            // Base64 output is plain ASCII, so reading it as UTF-8 yields the same characters.
            return new String(baos.toByteArray(), Charset.forName("UTF-8"));
        } catch (IOException e) {
            // On an I/O error the caller gets null and leaves the report out of the event.
            return null;
        } finally {
            compressor.end();
        }
    }

    private static String formatStackTrace(StackTraceElement[] stackTrace) {
        StringBuilder buf = new StringBuilder();
        for (StackTraceElement e : stackTrace) {
            // Each frame becomes one line with a leading space, e.g. " Foo.bar(Foo.java:10)\n".
            buf.append(" ").append(e).append("\n");
        }

        return buf.toString();
    }

    /**
     * Retrieve compact list of true flags describing environment
     *
     * @param context Context to check systemService
     */
    @NonNull
    static String getEnvironmentFlags(@NonNull Context context) {
        // Flags are appended in a fixed order, each with a "+", e.g. a locked, secured device
        // whose screen is off gives "+keylocked+screenlocked+secure+noninteractive"; an empty
        // string means no flag is set.
        StringBuilder b = new StringBuilder();

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null) {
            if (km.isKeyguardLocked()) {
                b.append("+keylocked");
            }
            if (km.isDeviceLocked()) {
                b.append("+screenlocked");
            }
            if (km.isDeviceSecure()) {
                b.append("+secure");
            }
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null && !pm.isInteractive()) {
            b.append("+noninteractive");
        }

        if (UserManagerCompat.isUserUnlocked(context)) {
            b.append("+userunlocked");
        }

        return b.toString();
    }

    @NonNull
    private static Map<String, Object> pair(@NonNull String key, @NonNull Object value) {
        // Returns a mutable HashMap so callers can add more entries to the event.
        HashMap<String, Object> h = new HashMap<>();
        h.put(key, value);
        return h;
    }

    /**
     * Track whether Smart Lock / password manager is available
     *
     * @param context Context to send
     */
    static void trackCredentialStrategies(@NonNull Context context) {
        ApplicationInfo appInfo = Utils.getApplicationInfo(context, PackageManager.GET_META_DATA);
        // Missing app info or meta-data becomes an empty Bundle, so the lookup below simply finds
        // no entry.
        Bundle metaData = appInfo == null || appInfo.metaData == null ? new Bundle() : appInfo.metaData;
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();

        String smartLockStrategy;
        // Play services status is matched by number; any status other than the two handled leaves
        // Smart Lock out of the event.
        switch (gApi.isGooglePlayServicesAvailable(context)) {
            case 0: // ConnectionResult.SUCCESS
                // An "asset_statements" meta-data entry makes the strategy site-associated;
                // without it the strategy is standalone.
                if (metaData.get("asset_statements") == null) {
                    smartLockStrategy = "standalone";
                } else {
                    smartLockStrategy = "site-associated";
                }
                break;

            case 2: // ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                smartLockStrategy = "outdated";
                break;

            default:
                smartLockStrategy = null;
                break;
        }

        HashMap<String, Object> strategies = new HashMap<>();
        if (smartLockStrategy != null) {
            strategies.put("smart-lock", smartLockStrategy);
        }
        if (Utils.isAutofillEnabled(context)) {
            strategies.put("password-manager", true);
        }

        // The strategies map is sent even when empty, nested under the single key "strategies".
        EventBroadcaster.sendEvent(context, "_rem_credential_strategies",
                pair("strategies", strategies));
    }

    public static void trackSadParrot(@NonNull Context context, @NonNull String message, @Nullable Map<String, Object> extras, @Nullable Throwable cause) {
        // The event starts with the message and environment flags; extras are added last, so an
        // extra with the same key replaces message, flags, thrown, because or report.
        Map<String, Object> event = pair("message", message);
        event.put("flags", getEnvironmentFlags(context));
        StringBuilder reportBuilder = new StringBuilder();
        if (cause != null) {
            event.put("thrown", cause.getClass().getSimpleName());
            event.put("because", cause.getLocalizedMessage());
            // Walks the whole cause chain, writing each throwable's text and frames in turn, while
            // thrown and because describe only the outermost one.
            while (cause != null) {
                reportBuilder.append(cause);
                reportBuilder.append("\n");
                reportBuilder.append(formatStackTrace(cause.getStackTrace()));
                cause = cause.getCause();
            }
        } else {
            // With no cause, the current thread's own trace is reported instead; a trace of three
            // frames or fewer is kept whole.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Skip the frames of the stack trace lookup itself
            if (stackTrace.length > 3) {
                stackTrace = Arrays.copyOfRange(stackTrace, 3, stackTrace.length);
            }
            reportBuilder.append(formatStackTrace(stackTrace));
        }

        String report = reportBuilder.toString();
        // The report is encoded as UTF-8 and compressed; if compression fails, the event is sent
        // without a report.
        report = compressData(report.getBytes(Charset.forName("UTF-8")));
        if (report != null) {
            event.put("report", report);
        }
        if (extras != null) {
            event.putAll(extras);
        }

        EventBroadcaster.sendEvent(context, "_rem_sad_parrot", event);
    }

    public static void trackSsoCredentialSource(@NonNull Context context, String source) {
        EventBroadcaster.sendEvent(context, "_rem_sso_credential_found", pair("source", source));
    }

    public static void trackUnsuccessfulLogin(@NonNull Context context, @NonNull String manual,
                                              @Nullable Exception exception) {
        // Only Volley AuthFailureError is tracked; null or any other exception sends nothing.
        if (!(exception instanceof AuthFailureError)) {
            return;
        }

        AuthFailureError ex = (AuthFailureError) exception;
        Map<String, Object> event = pair("type", manual);
        Throwable cause = ex.getCause();

        // The error code and message are added only when the failure wraps an EngineException;
        // otherwise the event carries just the type.
        if (cause instanceof EngineException) {
            event.put("rae_error", ((EngineException) cause).getErrorCode());
            event.put("rae_error_message", ex.getCause().getMessage());
        }

        EventBroadcaster.sendEvent(context, "_rem_login_failure", event);
    }

    /**
     * Track when user verification ends
     *
     * @param context Context to send
     * @param result  Result of the verification
     */
    public static void trackVerificationEnded(@NonNull Context context, String result) {
        EventBroadcaster.sendEvent(context, "_rem_user_verification_end", pair("result", result));
    }

    /**
     * Track when user verification is invoked
     *
     * @param context Context to send
     */
    public static void trackVerificationStarted(@NonNull Context context) {
        // Sent with no payload at all.
        EventBroadcaster.sendEvent(context, "_rem_user_verification_start", null);
    }
}
