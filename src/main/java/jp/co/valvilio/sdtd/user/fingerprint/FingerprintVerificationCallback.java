package jp.co.valvilio.sdtd.user.fingerprint;

/**
 * Outcome of a fingerprint verification, delivered on the main thread.
 */
public interface FingerprintVerificationCallback {

    void onFingerprintVerificationSuccess();

    void onFingerprintVerificationCancelled();

    void onFingerprintVerificationError(Exception exception);

    /**
     * The fingerprint matched and the login on the server has started.
     */
    void onLoading();

    /**
     * The user chose to verify with the password instead.
     */
    void onUsePasswordVerification();
}
