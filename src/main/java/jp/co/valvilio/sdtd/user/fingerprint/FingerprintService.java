package jp.co.valvilio.sdtd.user.fingerprint;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * Verifies the logged-in user by fingerprint and then logs in again with the stored account.
 */
public interface FingerprintService {

    boolean isFingerprintSupported();

    /**
     * Shows the fingerprint prompt; the outcome goes to the callback.
     *
     * @param configuration extras of the verification screen ("message" is shown in the prompt)
     */
    void startAuthentication(FragmentActivity activity, String userId, @Nullable Bundle configuration,
                             FingerprintVerificationCallback callback);

    void stopAuthentication();
}
