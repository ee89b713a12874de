package jp.co.valvilio.api.rae.engine;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.android.volley.Response;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.api.rae.engine.model.TokenParam;
import jp.co.valvilio.api.rae.engine.model.TokenResult;

/**
 * Client for the Engine API.
 */
public class EngineClient {
    /**
     * Create new {@link Builder} instance to construct a {@link EngineClient}
     * @return {@link Builder} instance ready to use
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Set once by the builder and never null; requests read them when they are constructed.
     */
    @NonNull
    private final String domain;
    @NonNull
    private final String clientId;
    @NonNull
    private final String clientSecret;

    /**
     * Getter for Engine-API client ID.
     * @return {@link String} containing the client ID as configured
     */
    String getClientId() {
        return this.clientId;
    }

    /**
     * Getter for Engine-API client secret.
     * @return {@link String} containing the client secret as configured
     */
    String getClientSecret() {
        return this.clientSecret;
    }

    /**
     * Getter for Engine-API domain.
     * @return {@link String} containing the domain as configured
     */
    String getDomain() {
        return this.domain;
    }

    /**
     * Get a authentication token.
     * @param param parameter of request
     * @param successListener listener on success
     * @param errorListener listener on error
     * @return prepared request instance used to call the AuthAPI
     */
    @CheckResult(suggest = "#queue(com.android.volley.RequestQueue)")
    public BaseRequest<TokenResult> token(@NonNull TokenParam param,
                                                 @NonNull Response.Listener<TokenResult> successListener,
                                                 @NonNull Response.ErrorListener errorListener) {
        // Throws IllegalArgumentException at once if the grant type's required fields are missing.
        // Nothing is sent until the returned request is queued.
        return new TokenRequest(this, param, successListener, errorListener);
    }

    /**
     * Cancel/Expire a authorization token.
     * @param accessToken to be expired (revoked)
     * @param successListener listener on success
     * @param errorListener listener on error
     * @return prepared request instance used to call the AuthAPI
     */
    @CheckResult(suggest = "#queue(com.android.volley.RequestQueue)")
    public BaseRequest<Void> revokeToken(@NonNull String accessToken,
                                         @NonNull Response.Listener<Void> successListener,
                                         @NonNull Response.ErrorListener errorListener) {
        // The client credentials travel in the body together with the token to revoke.
        return new TokenCancelRequest(this, accessToken, successListener, errorListener);
    }

    /**
     * Reached only through Builder.build, which has already rejected nulls.
     */
    private EngineClient(Builder builder) {
        this.domain = builder.domain;
        this.clientId = builder.clientId;
        this.clientSecret = builder.clientSecret;
    }

    /**
     * Builder to create a {@link EngineClient}
     */
    public static class Builder {
        /**
         * Used unless domain is called. clientId and clientSecret have no default and must be
         * set.
         */
        private String domain = "https://auth-api.example";
        private String clientId = null;
        private String clientSecret = null;

        /**
         * Create a new {@link EngineClient} with current values
         * @return new instance based on current values
         * @throws IllegalArgumentException if mandatory values are missing
         */
        public EngineClient build() {
            // Checked in the order domain, ID, secret, and only the first missing value is
            // reported. @NonNull on the setters does not stop a null at run time, so it is caught
            // here.
            if (domain == null) {
                throw new IllegalArgumentException("Domain not set");
            } else if (clientId == null) {
                throw new IllegalArgumentException("Client-Id not set");
            } else if (clientSecret == null) {
                throw new IllegalArgumentException("Client-Secret not set");
            }
            // The strings are read into final fields, so the builder can be changed and built
            // again without affecting earlier clients.
            return new EngineClient(this);
        }

        /**
         * Set the ClientID to use (required)
         * @param clientId to use for this instance
         * @return builder instance for chaining
         */
        public Builder clientId(@NonNull String clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * Set the ClientSecret to use (required)
         * @param clientSecret to use for this instance
         * @return builder instance for chaining
         */
        public Builder clientSecret(@NonNull String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        /**
         * Using this method it is possible to change the domain for all
         * requests the {@link EngineClient} executes.
         *
         * @param domain  the domain
         * @return builder instance for chaining
         */
        public Builder domain(@NonNull String domain) {
            this.domain = domain;
            return this;
        }

        /**
         * Private, so builders come only from EngineClient.builder().
         */
        private Builder() {
        }
    }
}
