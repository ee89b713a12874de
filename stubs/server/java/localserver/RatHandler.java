package localserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the analytics (RAT) collector that the analytics module's RATEndpoint meta-data
 * names (/rat).
 * POST /rat: a batch "cpkg_none=[event,…]" (text/plain) is stored as received.
 * GET /rat: the module's rp-cookie fetch; answers with a new "rp" cookie (Set-Cookie).
 * GET /rat/events: the batches stored so far, as a JSON array of the arrays received.
 */
public final class RatHandler implements Server.Handler {
    private static final String FIELD = "cpkg_none=";

    private final List<String> batches = new ArrayList<>();

    @Override
    public synchronized Server.Response handle(Server.Request request) {
        if (request.path.equals("/rat/events") && request.method.equals("GET")) {
            return Server.Response.json(200, "[" + String.join(",", batches) + "]");
        }
        if (!request.path.equals("/rat") && !request.path.equals("/rat/")) return null;
        if (request.method.equals("POST")) {
            String body = request.body;
            if (!body.startsWith(FIELD)) return Server.Response.json(400, "{\"error\":\"no cpkg_none\"}");
            String batch = body.substring(FIELD.length()).trim();
            if (!batch.startsWith("[")) batch = URLDecoder.decode(batch, StandardCharsets.UTF_8);
            if (!batch.startsWith("[") || !batch.endsWith("]")) {
                return Server.Response.json(400, "{\"error\":\"cpkg_none is no array\"}");
            }
            batches.add(batch);
            return Server.Response.json(200, "{}");
        }
        if (request.method.equals("GET")) {
            String rp = UUID.randomUUID().toString().replace("-", "");
            Server.Response response = Server.Response.json(200, "{}");
            response.headers.put("Set-Cookie", "rp=" + rp + "; Path=/; Max-Age=31536000");
            return response;
        }
        return null;
    }
}
