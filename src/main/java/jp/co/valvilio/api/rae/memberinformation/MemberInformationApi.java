/*
 * Holds the domain and access token that each member information request copies when it is
 * created, and hands out those requests. Instances come only from Builder, which starts from a
 * default domain and rejects a null one in build(). getName returns a request that is not yet
 * queued; the CheckResult hint points the caller to queue it. Each request reads the token in its
 * constructor, so setAccessToken affects only requests created after the call.
 */
package jp.co.valvilio.api.rae.memberinformation;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;

import com.android.volley.Response;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.api.rae.memberinformation.model.GetNameResult;

public class MemberInformationApi {

    /**
     * Not final because setAccessToken can replace it after construction.
     */
    private String accessToken;
    private final String domain;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getAccessToken() {
        return accessToken;
    }

    String getDomain() {
        return domain;
    }

    @CheckResult(suggest = "#queue(com.android.volley.RequestQueue)")
    public BaseRequest<GetNameResult> getName(
            final Response.Listener<GetNameResult> responseListener,
            final Response.ErrorListener errorListener) {
        return new GetNameRequest(this, responseListener, errorListener);
    }

    /**
     * Requests already built keep the Authorization header they were given.
     */
    public void setAccessToken(@Nullable String accessToken) {
        this.accessToken = accessToken;
    }

    private MemberInformationApi(final Builder builder) {
        this.domain = builder.domain;
        this.accessToken = builder.accessToken;
    }

    public static class Builder {

        /**
         * Used unless domain is called. domain(null) makes build() throw.
         */
        private String domain = "https://api.example";

        private String accessToken = null;

        private Builder() {}

        public MemberInformationApi build() {
            // The check sits in build() and not in domain(), so a null passed to domain() fails
            // only when the instance is made.
            if (domain == null) {
                throw new IllegalArgumentException("Domain not set");
            }

            return new MemberInformationApi(this);
        }

        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }
    }

}
