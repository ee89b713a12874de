package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the maker's shared SDK utility {@code util.TrackingIds} (not in the tree, not
 * served): the hash of a push message that LegacySdkEventReceiver puts after "msg:" in a
 * tracking id, as lower-case SHA-256 hex (the form push's PushAnalytics.sha256Hex gives).
 */
public final class TrackingIds {

    private TrackingIds() {
    }

    /** Returns null when SHA-256 is not available. */
    public static String fromMessage(String message) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(message.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
