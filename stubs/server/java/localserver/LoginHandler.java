package localserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the sign-in service behind the login module and the guest login: the token
 * endpoint (password, client-credentials (guest) and refresh grants), token revocation, GetName,
 * GetEncryptedEasyId, the members site's user info (OpenID) and the anti-bot challenge. Users and passwords come from login/users.json in
 * the data folder. Tokens live in memory; a revoked token is refused from then on. No client
 * secret is checked.
 */
public final class LoginHandler implements Server.Handler {
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*}");
    private static final Pattern BODY_TOKEN = Pattern.compile("\"access_token\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

    /** A live token: the user it was issued to (null for a guest) and its refresh token. */
    private static final class Grant {
        final String username;
        final String refreshToken;

        Grant(String username, String refreshToken) {
            this.username = username;
            this.refreshToken = refreshToken;
        }
    }

    /** Each user's fields (username, password, and the name fields GetName answers with). */
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Map<String, Grant> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();

    public LoginHandler(Path data) {
        Path file = data.resolve("login/users.json");
        try {
            if (Files.isRegularFile(file)) {
                Matcher object = OBJECT.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (object.find()) {
                    Map<String, String> user = new LinkedHashMap<>();
                    Matcher field = FIELD.matcher(object.group());
                    while (field.find()) user.put(field.group(1), field.group(2));
                    users.put(user.get("username"), user);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + file, e);
        }
    }

    @Override
    public synchronized Server.Response handle(Server.Request request) {
        String path = request.path;
        if (path.endsWith("/engine/token")) return token(params(request));
        if (path.endsWith("/engine/token_cancel")) {
            Grant grant = accessTokens.remove(params(request).get("access_token"));
            if (grant != null && grant.refreshToken != null) refreshTokens.remove(grant.refreshToken);
            return Server.Response.json(200, "{}");
        }
        if (path.contains("/MemberInformation/GetName/")) {
            Grant grant = bearer(request);
            if (grant == null || grant.username == null) return invalidToken();
            StringBuilder name = new StringBuilder();
            users.get(grant.username).forEach((key, value) -> {
                if (key.equals("username") || key.equals("password")) return;
                name.append(name.length() == 0 ? "{" : ",").append('"').append(key).append("\":\"").append(value).append('"');
            });
            return Server.Response.json(200, name.append('}').toString());
        }
        if (path.contains("/IdInformation/GetEncryptedEasyId/")) {
            Grant grant = bearer(request);
            if (grant == null || grant.username == null) return invalidToken();
            String id = UUID.nameUUIDFromBytes(grant.username.getBytes(StandardCharsets.UTF_8)).toString();
            return Server.Response.json(200, "{\"valroVio\":\"" + id + "\"}");
        }
        if (path.equals("/member/userinfo")) {
            Grant grant = bearer(request);
            if (grant == null || grant.username == null) return invalidToken();
            String id = UUID.nameUUIDFromBytes(("openid:" + grant.username).getBytes(StandardCharsets.UTF_8)).toString();
            return Server.Response.json(200, "{\"openId\":\"" + id + "\"}");
        }
        if (path.endsWith("/c") && request.method.equals("POST")) {
            // Challenge type 0 asks for no proof of work.
            return Server.Response.json(200, "{\"result\":{\"ctype\":0,\"cid\":\"" + UUID.randomUUID() + "\"}}");
        }
        return null;
    }

    /** Whether the password is the user's (the members site checks the same accounts). */
    synchronized boolean knows(String username, String password) {
        Map<String, String> user = users.get(username);
        return user != null && user.get("password").equals(password);
    }

    private Server.Response token(Map<String, String> form) {
        String grantType = form.getOrDefault("grant_type", "");
        switch (grantType) {
            case "password": {
                Map<String, String> user = users.get(form.get("username"));
                if (user == null || !user.get("password").equals(form.get("password"))) {
                    return error("invalid_grant", "username or password is wrong");
                }
                return issue(form.get("username"), true);
            }
            case "client_credentials":
                return issue(null, false);
            case "refresh_token": {
                String username = refreshTokens.remove(form.get("refresh_token"));
                if (username == null) return error("invalid_grant", "refresh token is invalid");
                accessTokens.values().removeIf(g -> username.equals(g.username) && form.get("refresh_token").equals(g.refreshToken));
                return issue(username, true);
            }
            default:
                return error("unsupported_grant_type", "grant type is not supported");
        }
    }

    private Server.Response issue(String username, boolean refresh) {
        String access = UUID.randomUUID().toString();
        String refreshToken = refresh ? UUID.randomUUID().toString() : null;
        accessTokens.put(access, new Grant(username, refreshToken));
        if (refreshToken != null) refreshTokens.put(refreshToken, username);
        return Server.Response.json(200, "{\"access_token\":\"" + access + "\","
                + (refreshToken != null ? "\"refresh_token\":\"" + refreshToken + "\"," : "")
                + "\"token_type\":\"BEARER\",\"expires_in\":3600}");
    }

    /**
     * The grant of the request's "Authorization: OAuth2 TOKEN" header, or of the access_token that
     * the app's own name request sends in its JSON body; null if neither holds a live token.
     */
    private Grant bearer(Server.Request request) {
        String auth = request.header("Authorization");
        if (auth != null && auth.startsWith("OAuth2 ")) return accessTokens.get(auth.substring("OAuth2 ".length()));
        Matcher token = BODY_TOKEN.matcher(request.body);
        return token.find() ? accessTokens.get(token.group(1)) : null;
    }

    /** Form fields from the body and the query string (the guest login sends them as a query). */
    private static Map<String, String> params(Server.Request request) {
        Map<String, String> params = new HashMap<>(request.query);
        params.putAll(request.form());
        return params;
    }

    private static Server.Response error(String code, String description) {
        return Server.Response.json(400, "{\"error\":\"" + code + "\",\"error_description\":\"" + description + "\"}");
    }

    private static Server.Response invalidToken() {
        return Server.Response.json(401, "{\"error\":\"invalid_token\",\"error_description\":\"token is invalid\"}");
    }
}
