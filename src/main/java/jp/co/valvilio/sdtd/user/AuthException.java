package jp.co.valvilio.sdtd.user;

/**
 * A login, account or token operation that failed for a reason other than the network.
 */
public class AuthException extends Exception {

    public AuthException(String message) {
        super(message);
    }

    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
