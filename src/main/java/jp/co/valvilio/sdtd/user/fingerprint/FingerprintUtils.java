/*
 * Creates the module's fingerprint service, choosing which implementation to use from the platform
 * level at run time, so callers use the same call on every device.
 */
package jp.co.valvilio.sdtd.user.fingerprint;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RestrictTo;

import jp.co.valvilio.sdtd.user.LoginService;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FingerprintUtils {

    private FingerprintUtils() {
    }

    /**
     * The biometric service from API 23 on, the service that supports nothing before.
     */
    public static FingerprintService createFingerprintService(Context context, LoginService loginService) {
        // VERSION_CODES.M is API 23; devices below it get the fallback service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new FingerprintServiceImpl(context, loginService);
        }
        return new FingerprintServiceNull();
    }
}
