package localserver;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's token endpoint (POST engine/token), the guest grant only: the guest login
 * (GuestUserData) sends client_id, grant_type and scope in the query string with no user name, and
 * gets a new bearer token. Other requests fall through (null).
 */
public final class TokenHandler implements Server.Handler {

    @Override
    public Server.Response handle(Server.Request request) {
        if (!request.method.equals("POST")) return null;
        Map<String, String> params = request.query;
        if (params.containsKey("username") || params.get("client_id") == null || params.get("client_id").isEmpty()) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        return Server.Response.json(200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"scope\":\""
                + params.getOrDefault("scope", "") + "\"}");
    }
}
