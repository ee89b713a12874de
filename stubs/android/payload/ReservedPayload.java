package payload;

/**
 * Stand-in for the push back-end client library's model of the `_pnp_reserved` data field of a
 * push message (the library is not served), read with Gson. requestType 1 marks an
 * uninstall-tracking message.
 */
public final class ReservedPayload {
    private int requestType;

    public int getRequestType() {
        return requestType;
    }
}
