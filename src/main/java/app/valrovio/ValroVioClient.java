/*
 * Holds a domain and an optional token set through its Builder and hands them to each request it
 * creates. The request is returned unsent, so the caller must add it to a Volley RequestQueue.
 */
package app.valrovio;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;

import com.android.volley.Response;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.api.rae.idinformation.model.GetEncryptedValroVioResult;

public class ValroVioClient {
    private final String domain;
    private String token;

    public static Builder builder() {
        return new Builder();
    }

    String getToken() {
        return this.token;
    }

    String getDomain() {
        return this.domain;
    }

    @CheckResult(suggest = "#queue(com.android.volley.RequestQueue)")
    public BaseRequest<GetEncryptedValroVioResult> getEncryptedValroVio(Response.Listener<GetEncryptedValroVioResult> listener, Response.ErrorListener errorListener) {
        // Each call builds a fresh request that copies the domain and token into its base and
        // header when constructed.
        return new EncryptedValroVioRequest(this, listener, errorListener);
    }

    private ValroVioClient(Builder builder) {
        this.domain = builder.domain;
        this.token = builder.token;
    }

    public static class Builder {
        private String domain;
        private String token;

        /**
         * The domain starts at a default, so build fails only after domain(null). The token may
         * stay null.
         */
        private Builder() {
            this.domain = "https://api.example";
            this.token = null;
        }

        public Builder accessToken(@Nullable String token) {
            this.token = token;
            return this;
        }

        /**
         * The client copies both fields, so later changes to this builder do not affect clients
         * already built.
         */
        public ValroVioClient build() {
            if (this.domain == null) {
                throw new IllegalArgumentException("Domain not set");
            }
            return new ValroVioClient(this);
        }

        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }
    }
}
