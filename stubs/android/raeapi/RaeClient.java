package raeapi;

import com.valvilio.tech.mobile.push.model.FilterType;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import pushbackend.PushBackend;

import raemodel.RegistrationRequest;

/**
 * Stand-in for the push back-end client library's RAE client (the library is not served): only the
 * members that PushRAEClient calls. Each call is a JSON POST to {@code <domain>/push/<call>} with
 * the user's access token as a Bearer token; an answer other than 2xx throws an IOException, which
 * the push SDK hands to the caller's error listener.
 */
public final class RaeClient {
    private final Builder config;

    private RaeClient(Builder config) {
        this.config = config;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void register(RegistrationRequest request) throws IOException {
        JSONObject body = body();
        PushBackend.put(body, "tags", request.getTags());
        PushBackend.put(body, "previous_token_hash", request.getPreviousTokenHash());
        post("register", body);
    }

    public void markAsRead(String requestId, String pushType, Date from, Date to) throws IOException {
        post("history/read", historyBody(requestId, pushType, from, to));
    }

    public void markAsUnread(String requestId, String pushType, Date from, Date to) throws IOException {
        post("history/unread", historyBody(requestId, pushType, from, to));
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

    private JSONObject historyBody(String requestId, String pushType, Date from, Date to) {
        JSONObject body = body();
        PushBackend.put(body, "request_id", requestId);
        PushBackend.put(body, "push_type", pushType);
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
        PushBackend.put(body, "auth_type", config.authType);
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
        private String authType;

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

        public Builder authType(String authType) {
            this.authType = authType;
            return this;
        }

        public RaeClient build() {
            return new RaeClient(this);
        }
    }
}
