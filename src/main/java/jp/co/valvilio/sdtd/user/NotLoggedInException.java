package jp.co.valvilio.sdtd.user;

/**
 * The operation needs a logged-in user, or the login could not be kept.
 */
public class NotLoggedInException extends AuthException {

    public NotLoggedInException() {
        super("Not logged in");
    }

    public NotLoggedInException(String message) {
        super(message);
    }

    public NotLoggedInException(String message, Throwable cause) {
        super(message, cause);
    }
}
