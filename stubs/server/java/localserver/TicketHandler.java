package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the ticket site (ticket/login, logout, list, details, transfer/history, transfer,
 * resale, revoke, confirm, reject, paper). The member's tickets come from the data file
 * ticket/tickets.json: "tickets" (current), "past" (the games already attended, shown by My
 * Memories) and "paper" arrays of ticket details. A ticket's "start_on" is given, or made from
 * "start_day" (the day counted from today) and the times "start_time", "open_time"; likewise
 * "resale_start_day", "resale_end_day" give the resale window. List type "C" pages the current
 * tickets from today on, type "P" the past ones, newest first. Login opens a session for the
 * member's OpenID; logout ends it. State is kept per ticket in memory: a transfer makes a link and
 * holds the ticket until it is confirmed, rejected or revoked; a confirmed transfer moves it to the
 * transfer history; resale lists it; a paper ticket is exchanged once for an e-ticket.
 */
final class TicketHandler implements Server.Handler {
    private final Map<String, JsonObject> tickets = new LinkedHashMap<>();
    private final Map<String, JsonObject> past = new LinkedHashMap<>();
    private final Map<String, JsonObject> paper = new LinkedHashMap<>();
    private final Map<String, String> state = new ConcurrentHashMap<>();
    private final Map<String, String> transferDates = new ConcurrentHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    TicketHandler(Path data) {
        Path file = data.resolve("ticket/tickets.json");
        if (!Files.isRegularFile(file)) return;
        JsonObject root;
        try {
            root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        for (JsonElement e : root.getAsJsonArray("tickets")) put(tickets, e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("past")) put(past, e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("paper")) put(paper, e.getAsJsonObject());
    }

    /** The backend's dates are Japan time. */
    private static final java.util.TimeZone JAPAN = java.util.TimeZone.getTimeZone("Asia/Tokyo");

    private static SimpleDateFormat japan(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(JAPAN);
        return format;
    }

    /** The day so many days from today, as yyyy-MM-dd. */
    private static String day(JsonObject t, String key) {
        Calendar day = Calendar.getInstance(JAPAN);
        day.add(Calendar.DAY_OF_MONTH, t.has(key) ? t.remove(key).getAsInt() : 0);
        return japan("yyyy-MM-dd").format(day.getTime());
    }

    private static void put(Map<String, JsonObject> into, JsonObject t) {
        if (!t.has("start_on")) {
            String date = day(t, "start_day");
            String time = t.has("start_time") ? t.remove("start_time").getAsString() : "18:00:00";
            t.addProperty("start_on", date + " " + time);
            if (t.has("open_time")) t.addProperty("open_on", date + " " + t.remove("open_time").getAsString());
        }
        // The resale window, when the ticket has one, in days from today too.
        if (t.has("resale_start_day")) t.addProperty("resale_start_on", day(t, "resale_start_day") + " 00:00:00");
        if (t.has("resale_end_day")) t.addProperty("resale_end_on", day(t, "resale_end_day") + " 00:00:00");
        into.put(t.get("ticket_id").getAsString(), t);
    }

    private static Server.Response ok(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        if (key != null) out.add(key, value);
        return Server.Response.json(200, out.toString());
    }

    private static Server.Response error(String code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.addProperty("error_code", code);
        out.addProperty("error_msg", message);
        return Server.Response.json(400, out.toString());
    }

    private static String decodedTicketId(Server.Request request) {
        String id = request.query.get("ticket_id");
        return id == null ? null : new String(Base64.getDecoder().decode(id));
    }

    @Override
    public synchronized Server.Response handle(Server.Request request) throws IOException {
        String path = request.path.replaceFirst("^/ticket/", "");
        String token = request.header("TokenID");
        if (path.equals("login")) {
            if (token == null || token.isEmpty()) return error("ER1001", "ログインできませんでした");
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            return ok("login_token", new JsonPrimitive(session));
        }
        if (path.equals("logout")) {
            // Sent with the OpenID, as login is: the stand-in has one member, whose sessions end.
            if (token == null || sessions.isEmpty()) return error("ER1001", "ログインし直してください");
            sessions.clear();
            return ok(null, null);
        }
        if (token == null || !sessions.contains(token)) return error("ER1001", "ログインし直してください");
        JsonObject body = request.body.isEmpty() ? new JsonObject() : JsonParser.parseString(request.body).getAsJsonObject();
        switch (path) {
            case "list": return list(body);
            case "details": return details(body);
            case "transfer/history": return history(body);
            case "transfer": return transfer(decodedTicketId(request));
            case "revoke": return revoke(decodedTicketId(request));
            case "confirm": return confirm(decodedTicketId(request));
            case "reject": return reject(decodedTicketId(request));
            case "resale": return resale(body.get("ticket_id").getAsString());
            case "paper": return exchange(body.get("qr_code").getAsString());
            default: return null;
        }
    }

    private String stateOf(String id) {
        return state.getOrDefault(id, "owned");
    }

    /** The member's tickets: owned, received, or held by a transfer not yet confirmed. */
    private List<JsonObject> held() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : tickets.values()) {
            if (!stateOf(t.get("ticket_id").getAsString()).equals("transferred")) out.add(t);
        }
        return out;
    }

    private Server.Response list(JsonObject body) {
        int page = body.has("page") ? body.get("page").getAsInt() : 1;
        int limit = body.has("limit") ? body.get("limit").getAsInt() : 10;
        boolean past = body.has("type") && body.get("type").getAsString().equals("P");
        String today = japan("yyyy-MM-dd").format(Calendar.getInstance(JAPAN).getTime());
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject t : past ? this.past.values() : held()) {
            String start = t.get("start_on").getAsString();
            if (!past && start.compareTo(today) < 0) continue;
            String key = t.get("venue_id").getAsString() + "|" + start;
            JsonObject item = groups.get(key);
            if (item == null) {
                item = new JsonObject();
                for (String f : new String[] {"start_on", "open_on", "performance_abbreviated_title", "performance_subtitle", "venue_id"}) {
                    if (t.has(f)) item.add(f, t.get(f));
                }
                item.addProperty("tickets_count", 0);
                item.addProperty("unmapped_users_ticket_count", 0);
                groups.put(key, item);
            }
            item.addProperty("tickets_count", item.get("tickets_count").getAsInt() + 1);
            if (!t.has("user_mapped") || !t.get("user_mapped").getAsBoolean()) {
                item.addProperty("unmapped_users_ticket_count", item.get("unmapped_users_ticket_count").getAsInt() + 1);
            }
        }
        List<JsonObject> items = new ArrayList<>(groups.values());
        items.sort(Comparator.comparing((JsonObject i) -> i.get("start_on").getAsString()));
        if (past) java.util.Collections.reverse(items);
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(items.size(), page * limit); i++) pageItems.add(items.get(i));
        JsonObject result = new JsonObject();
        result.addProperty("total_tickets", items.size());
        result.add("tickets", pageItems);
        return ok("result", result);
    }

    private JsonObject detail(JsonObject t) {
        JsonObject d = t.deepCopy();
        String s = stateOf(t.get("ticket_id").getAsString());
        if (s.equals("transferring")) d.addProperty("transfer_enabled", false);
        if (s.equals("received")) d.addProperty("transfer_enabled", false);
        if (s.equals("resale")) d.addProperty("resale_status", 1);
        return d;
    }

    private boolean inGroup(JsonObject t, JsonObject body) {
        return t.get("venue_id").getAsString().equals(body.get("venue_id").getAsString())
                && t.get("start_on").getAsString().equals(body.get("start_on").getAsString());
    }

    private Server.Response details(JsonObject body) {
        if (body.has("utid")) {
            for (JsonObject p : paper.values()) {
                if (p.get("utid").getAsString().equals(body.get("utid").getAsString())) return ok("result", p);
            }
            return error("ER701", "この紙チケットは読み取れません");
        }
        if (body.has("ticket_id")) {
            JsonObject t = tickets.get(body.get("ticket_id").getAsString());
            if (t == null) return error("ER601", "チケットが見つかりません");
            return ok("result", detail(t));
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : held()) if (inGroup(t, body)) out.add(detail(t));
        for (JsonObject t : past.values()) if (inGroup(t, body)) out.add(t);
        return ok("result", out);
    }

    private Server.Response history(JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonObject t : tickets.values()) {
            String id = t.get("ticket_id").getAsString();
            if (stateOf(id).equals("transferred") && inGroup(t, body)) {
                JsonObject d = t.deepCopy();
                d.addProperty("transfer_date", transferDates.get(id));
                out.add(d);
            }
        }
        return ok("result", out);
    }

    private Server.Response transfer(String id) {
        if (!tickets.containsKey(id)) return error("ER601", "チケットが見つかりません");
        if (!stateOf(id).equals("owned")) return error("ER602", "このチケットは分配できません");
        state.put(id, "transferring");
        return ok("dynamic_link", new JsonPrimitive("http://127.0.0.1:8089/receive-ticket?ticket_id="
                + Base64.getEncoder().encodeToString(id.getBytes())));
    }

    private Server.Response revoke(String id) {
        if (!tickets.containsKey(id)) return error("ER601", "チケットが見つかりません");
        if (!stateOf(id).equals("transferring")) return error("ER603", "分配は取り消されています");
        state.put(id, "owned");
        return ok(null, null);
    }

    /** The receiver's answer to a pending transfer: each refusal has its own code. */
    private Server.Response pending(String id) {
        JsonObject t = tickets.get(id);
        if (t == null) return error("ER601", "チケットが見つかりません");
        switch (stateOf(id)) {
            case "transferring": break;
            case "transferred": case "received": return error("ER602", "このチケットは受け取り済みです");
            case "rejected": return error("ER604", "このチケットは受け取りを拒否されています");
            case "resale": return error("ER607", "このチケットはリセールに出品されています");
            default: return error("ER603", "分配は取り消されています");
        }
        if (t.has("gate_entry_at") && !t.get("gate_entry_at").isJsonNull()) return error("ER606", "このチケットは入場済みです");
        String today = japan("yyyy-MM-dd").format(Calendar.getInstance(JAPAN).getTime());
        if (t.get("start_on").getAsString().compareTo(today) < 0) return error("ER605", "試合は終了しています");
        return null;
    }

    private Server.Response confirm(String id) {
        Server.Response refused = pending(id);
        if (refused != null) return refused;
        // The stand-in has one member: the sender's ticket moves to the transfer history and the
        // receiver's copy is a new ticket.
        state.put(id, "transferred");
        transferDates.put(id, japan("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance(JAPAN).getTime()));
        JsonObject received = tickets.get(id).deepCopy();
        String receivedId = id + "R";
        received.addProperty("ticket_id", receivedId);
        received.addProperty("utid", received.get("utid").getAsString() + "R");
        tickets.put(receivedId, received);
        state.put(receivedId, "received");
        return ok("ticket_id", new JsonPrimitive(receivedId));
    }

    private Server.Response reject(String id) {
        Server.Response refused = pending(id);
        if (refused != null) return refused;
        state.put(id, "rejected");
        return ok(null, null);
    }

    private Server.Response resale(String id) {
        if (!tickets.containsKey(id)) return error("ER601", "チケットが見つかりません");
        if (!stateOf(id).equals("owned")) return error("ER607", "このチケットはリセールに出せません");
        state.put(id, "resale");
        return ok("httplink", new JsonPrimitive("http://127.0.0.1:8089/resale?ticket_id=" + id));
    }

    private Server.Response exchange(String utid) {
        for (JsonObject p : paper.values()) {
            if (!p.get("utid").getAsString().equals(utid)) continue;
            String id = p.get("ticket_id").getAsString();
            if (tickets.containsKey(id)) return error("ER702", "この紙チケットは引き換え済みです");
            tickets.put(id, p.deepCopy());
            return ok("ticket_id", new JsonPrimitive(id));
        }
        return error("ER701", "この紙チケットは読み取れません");
    }
}
