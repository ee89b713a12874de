package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push back-end (the RAE and APIC push endpoints the push module's clients call):
 * POST /push/register, /push/denytype, /push/history/read, /push/history/unread, /push/unregister,
 * each a flat JSON body with the FCM token as device_id and the user's access token as a Bearer
 * token. Devices are kept in memory by FCM token with their user, tags, filters (pushtype "key=1|0",
 * 1 = deny) and the request ids marked read. GET /push/devices lists them.
 */
public final class PushHandler implements Server.Handler {
    private static final class Device {
        String userId;
        String tags;
        final Map<String, Integer> filters = new LinkedHashMap<>();
        final List<String> read = new ArrayList<>();
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();

    @Override
    public synchronized Server.Response handle(Server.Request request) {
        if (request.method.equals("GET") && request.path.equals("/push/devices")) {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<String, Device> e : devices.entrySet()) {
                Device d = e.getValue();
                StringBuilder filters = new StringBuilder();
                for (Map.Entry<String, Integer> f : d.filters.entrySet()) {
                    filters.append(filters.length() > 0 ? "," : "").append(quote(f.getKey())).append(':').append(f.getValue());
                }
                StringBuilder read = new StringBuilder();
                for (String rid : d.read) read.append(read.length() > 0 ? "," : "").append(quote(rid));
                json.append(json.length() > 1 ? "," : "").append(quote(e.getKey())).append(":{\"user_id\":").append(quote(d.userId))
                        .append(",\"tags\":").append(quote(d.tags)).append(",\"filters\":{").append(filters)
                        .append("},\"read\":[").append(read).append("]}");
            }
            return Server.Response.json(200, json.append('}').toString());
        }
        if (!request.method.equals("POST")) return null;
        String auth = request.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            return Server.Response.json(401, "{\"error\":\"invalid_token\"}");
        }
        Map<String, String> body = parseFlat(request.body);
        String token = body.get("device_id");
        if (token == null || token.isEmpty()) return Server.Response.json(400, "{\"error\":\"device_id\"}");
        String call = request.path.substring("/push/".length());
        if (call.equals("register")) {
            Device device = devices.computeIfAbsent(token, t -> new Device());
            device.userId = body.get("user_id");
            device.tags = body.get("tags");
            return Server.Response.json(200, "{}");
        }
        Device device = devices.get(token);
        if (device == null) return Server.Response.json(404, "{\"error\":\"device_not_registered\"}");
        switch (call) {
            case "denytype":
                device.filters.clear();
                for (Map.Entry<String, String> e : Server.parseQuery(body.get("pushtype")).entrySet()) {
                    device.filters.put(e.getKey(), Integer.parseInt(e.getValue()));
                }
                break;
            case "history/read":
                if (!device.read.contains(body.get("request_id"))) device.read.add(body.get("request_id"));
                break;
            case "history/unread":
                device.read.remove(body.get("request_id"));
                break;
            case "unregister":
                devices.remove(token);
                break;
            default:
                return null;
        }
        return Server.Response.json(200, "{}");
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A flat JSON object's members as strings (numbers and booleans as written, null as null). */
    static Map<String, String> parseFlat(String json) {
        Map<String, String> out = new LinkedHashMap<>();
        int[] at = {json.indexOf('{') + 1};
        while (true) {
            skip(json, at);
            if (at[0] >= json.length() || json.charAt(at[0]) != '"') return out;
            String key = string(json, at);
            skip(json, at);
            at[0]++; // ':'
            skip(json, at);
            String value;
            if (json.charAt(at[0]) == '"') {
                value = string(json, at);
            } else {
                int end = at[0];
                while (end < json.length() && ",}".indexOf(json.charAt(end)) < 0) end++;
                value = json.substring(at[0], end).trim();
                at[0] = end;
                if (value.equals("null")) value = null;
            }
            out.put(key, value);
            skip(json, at);
            if (at[0] < json.length() && json.charAt(at[0]) == ',') at[0]++;
        }
    }

    private static void skip(String json, int[] at) {
        while (at[0] < json.length() && Character.isWhitespace(json.charAt(at[0]))) at[0]++;
    }

    private static String string(String json, int[] at) {
        StringBuilder out = new StringBuilder();
        for (int i = at[0] + 1; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                at[0] = i + 1;
                return out.toString();
            }
            if (c == '\\') {
                char n = json.charAt(++i);
                if (n == 'u') {
                    out.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    out.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n == 'b' ? '\b' : n == 'f' ? '\f' : n);
                }
            } else {
                out.append(c);
            }
        }
        throw new IllegalArgumentException("unterminated string");
    }
}
