package jp.co.valvilio.sdtd.user.fingerprint;

/**
 * A fingerprint verification failed; its message is shown to the user as it is.
 */
public class FingerprintException extends Exception {

    public FingerprintException(String message) {
        super(message);
    }
}
