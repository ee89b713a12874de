/*
 * Immutable token record from Lombok @Value; non-null fields are checked in the constructor, and
 * equality uses only tokenId and token.
 */
package jp.co.valvilio.sdtd.user.tokencache;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@EqualsAndHashCode(of = {"tokenId", "token"})
public class TokenData {

    @NonNull private final String tokenId;
    @NonNull private final String token;
    @NonNull private final String tokenData;
    private final long validUntil;

    // A token counts as expired from the exact millisecond validUntil is reached.
    public boolean isExpired() {
        return System.currentTimeMillis() >= validUntil;
    }

    @Override
    public String toString() {
        return "TokenData{tokenId='" + tokenId + "', token='" + token + "', tokenData='" + tokenData
                + "', validUntil=" + validUntil + "}";
    }
}
