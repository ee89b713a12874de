/*
 * Declares the token value through abstract getters and a chained abstract Builder. builder()
 * returns the AutoParcelGson_TokenResult builder, whose build fails with NullPointerException when
 * no access token was set.
 */
package jp.co.valvilio.api.rae.engine.model;

import androidx.annotation.Nullable;

import auto.parcelgson.AutoParcelGson;

/**
 * The token the Engine issues: access token, refresh token and lifetime in seconds.
 */
@AutoParcelGson
public abstract class TokenResult {

    public abstract String getAccessToken();

    @Nullable
    public abstract String getRefreshToken();

    /**
     * 0 when the response had no expires_in.
     */
    public abstract long getExpiresIn();

    public static Builder builder() {
        return new AutoParcelGson_TokenResult.Builder();
    }

    public abstract static class Builder {
        public abstract Builder accessToken(String accessToken);

        public abstract Builder refreshToken(@Nullable String refreshToken);

        public abstract Builder expiresIn(long expiresIn);

        public abstract TokenResult build();
    }
}
