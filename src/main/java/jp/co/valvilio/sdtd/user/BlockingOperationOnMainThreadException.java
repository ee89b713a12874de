package jp.co.valvilio.sdtd.user;

/**
 * Thrown when a blocking login, logout or token call is made on the main thread.
 */
public class BlockingOperationOnMainThreadException extends RuntimeException {

    public BlockingOperationOnMainThreadException() {
        super("This operation blocks and must not run on the main thread");
    }
}
