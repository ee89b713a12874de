package apic;

import com.valvilio.tech.mobile.push.model.FilterType;
import com.valvilio.tech.mobile.push.model.MemberType;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import payload.SetTagsBody;

import pushbackend.PushBackend;

/**
 * Stand-in for the push back-end client library's APIC gateway request (the library is not
 * served): only the members that PushAPICClient calls. Each call is a JSON POST to
 * {@code <domain>/push/<call>} with the user's access token as a Bearer token; an answer other than
 * 2xx throws an IOException, which the push SDK hands to the caller's error listener.
 */
public final class ApicRequest {
    private final Builder config;

    private ApicRequest(Builder config) {
        this.config = config;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void register(SetTagsBody setTags) throws IOException {
        JSONObject body = body();
        PushBackend.put(body, "tags", setTags.getTags());
        PushBackend.put(body, "previous_token_hash", setTags.getLastTokenHash());
        post("register", body);
    }

    public void markHistoryRead(String requestId, String senderId, Date from, Date to) throws IOException {
        post("history/read", historyBody(requestId, senderId, from, to));
    }

    public void markHistoryUnread(String requestId, String senderId, Date from, Date to) throws IOException {
        post("history/unread", historyBody(requestId, senderId, from, to));
    }

    /**
     * Sends the filters as "key=value&..." with DENY=1 and ACCEPT=0 (the form GetDenyTypeResult reads).
     */
    public void setDenyTypes(Map<String, FilterType> denyTypes) throws IOException {
        StringBuilder pushType = new StringBuilder();
        for (Map.Entry<String, FilterType> entry : denyTypes.entrySet()) {
            if (pushType.length() > 0) pushType.append('&');
            pushType.append(entry.getKey()).append('=').append(entry.getValue().getValue());
        }
        JSONObject body = body();
        PushBackend.put(body, "pushtype", pushType.toString());
        post("denytype", body);
    }

    public void unregister() throws IOException {
        post("unregister", body());
    }

    private JSONObject historyBody(String requestId, String senderId, Date from, Date to) {
        JSONObject body = body();
        PushBackend.put(body, "request_id", requestId);
        PushBackend.put(body, "sender_id", senderId);
        PushBackend.put(body, "from", from == null ? null : from.getTime());
        PushBackend.put(body, "to", to == null ? null : to.getTime());
        return body;
    }

    private JSONObject body() {
        JSONObject body = new JSONObject();
        PushBackend.put(body, "client_id", config.clientId);
        PushBackend.put(body, "client_secret", config.clientSecret);
        PushBackend.put(body, "device_id", config.deviceId);
        PushBackend.put(body, "user_id", config.userId);
        PushBackend.put(body, "pnp_type", config.pnpType);
        PushBackend.put(body, "member_type", config.memberType == null ? null : config.memberType.getType());
        return body;
    }

    private void post(String call, JSONObject body) throws IOException {
        PushBackend.post(config.okHttpClient, config.domain, config.accessToken, call, body);
    }

    public static final class Builder {
        private OkHttpClient okHttpClient;
        private String domain;
        private String clientId;
        private String clientSecret;
        private String deviceId;
        private String accessToken;
        private String userId;
        private String pnpType;
        private MemberType memberType;

        public Builder okHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder clientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder pnpType(String pnpType) {
            this.pnpType = pnpType;
            return this;
        }

        public Builder memberType(MemberType memberType) {
            this.memberType = memberType;
            return this;
        }

        public ApicRequest build() {
            return new ApicRequest(this);
        }
    }
}
