package localserver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the members site's form login (POST member/login with u, p): issues a session for
 * the account and answers as the site does, with a redirect to the fanclub login page carrying the
 * session cookie for its domain. The same account keeps its session; an unknown account or a wrong
 * password gets 401.
 */
public final class MemberLoginHandler implements Server.Handler {
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final LoginHandler accounts;

    public MemberLoginHandler(LoginHandler accounts) {
        this.accounts = accounts;
    }

    @Override
    public Server.Response handle(Server.Request request) {
        if (!"POST".equals(request.method)) return null;
        String account = request.form().getOrDefault("u", "");
        if (!accounts.knows(account, request.form().get("p"))) return Server.Response.json(401, "{\"error\":\"no_account\"}");
        String session = sessions.computeIfAbsent(account, a -> UUID.randomUUID().toString());
        Server.Response response = new Server.Response(302, "text/plain", new byte[0]);
        response.headers.put("Location", "http://127.0.0.1:" + Server.DEFAULT_PORT + "/fanclub/login");
        response.headers.put("Set-Cookie", "fc_session=" + session + "; Path=/; Domain=127.0.0.1");
        return response;
    }
}
