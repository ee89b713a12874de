/*
 * Holds the token the Engine issues as an immutable value, filled either by Builder or by Gson
 * through the names access_token, refresh_token and expires_in. The constructor rejects a null
 * access token, so Builder.build throws NullPointerException when accessToken was never set.
 * refreshToken may stay null, and expiresIn defaults to 0.
 */
package jp.co.valvilio.api.rae.engine.model;

import com.google.gson.annotations.SerializedName;

/**
 * Implementation of TokenResult; Gson reads and writes it under the OAuth field names. The access
 * token is required.
 */
final class AutoParcelGson_TokenResult extends TokenResult {
    @SerializedName("access_token") private final String accessToken;
    @SerializedName("refresh_token") private final String refreshToken;
    /**
     * 0 when no lifetime was given, either from the builder's default or from RequestUtils'
     * deserializer when expires_in is absent.
     */
    @SerializedName("expires_in") private final long expiresIn;

    private AutoParcelGson_TokenResult(String accessToken, String refreshToken, long expiresIn) {
        if (accessToken == null) {
            throw new NullPointerException("Null accessToken");
        }
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public long getExpiresIn() {
        return expiresIn;
    }

    @Override
    public String toString() {
        return "TokenResult{accessToken=" + accessToken + ", refreshToken=" + refreshToken
                + ", expiresIn=" + expiresIn + "}";
    }

    /**
     * Unlike TokenParam's builder, build checks nothing itself; a missing access token is caught
     * by the constructor.
     */
    static final class Builder extends TokenResult.Builder {
        private String accessToken;
        private String refreshToken;
        private long expiresIn;

        Builder() {
        }

        @Override
        public TokenResult.Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        @Override
        public TokenResult.Builder refreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        @Override
        public TokenResult.Builder expiresIn(long expiresIn) {
            this.expiresIn = expiresIn;
            return this;
        }

        @Override
        public TokenResult build() {
            return new AutoParcelGson_TokenResult(accessToken, refreshToken, expiresIn);
        }
    }
}
