/*
 * Fingerprint service for setups without support: it always reports no support, fails every start
 * at once with UnsupportedOperationException on the caller's thread, and stopping does nothing.
 */
package jp.co.valvilio.sdtd.user.fingerprint;

import android.os.Bundle;

import androidx.annotation.RestrictTo;
import androidx.fragment.app.FragmentActivity;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class FingerprintServiceNull implements FingerprintService {
    @Override
    public boolean isFingerprintSupported() {
        return false;
    }

    @Override
    public void startAuthentication(FragmentActivity activity, final String userId, Bundle configuration, final FingerprintVerificationCallback listener) {
        listener.onFingerprintVerificationError(new UnsupportedOperationException());
    }

    @Override
    public void stopAuthentication() {
    }
}
