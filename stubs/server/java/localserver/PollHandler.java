package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the poll API (/eaglesapp/poll/v1/...): the polls and their options come from
 * data/eaglesapp/poll/v1/polls.json; votes are counted here, one per voter and poll, and every
 * answer carries the counts. A voter is the Authorization header, else the poll user hash.
 *  GET  polls?category_id=N   the polls of a category, with counts and the voter's choice
 *  POST poll-users            issues a new poll user hash
 *  POST poll-results          {poll_id, option_id[, poll_user_hash]}: records the vote
 */
public final class PollHandler implements Server.Handler {
    private final Path seed;
    private JsonArray polls;
    /** poll id → (voter → option id) */
    private final Map<Integer, Map<String, Integer>> votes = new HashMap<>();

    public PollHandler(Path data) {
        this.seed = data.resolve("eaglesapp/poll/v1/polls.json");
    }

    @Override
    public synchronized Server.Response handle(Server.Request request) throws IOException {
        if (polls == null) {
            polls = JsonParser.parseString(Files.readString(seed)).getAsJsonObject().getAsJsonArray("polls");
        }
        String path = request.path;
        if (path.endsWith("/poll-users") && request.method.equals("POST")) {
            JsonObject out = envelope();
            out.addProperty("poll_user_hash", UUID.randomUUID().toString());
            return Server.Response.json(200, out.toString());
        }
        if (path.endsWith("/polls") && request.method.equals("GET")) {
            String voter = voter(request, null);
            JsonArray list = new JsonArray();
            String category = request.query.get("category_id");
            for (JsonElement e : polls) {
                JsonObject poll = e.getAsJsonObject();
                if (category == null || category.equals(poll.get("poll_category_id").getAsString())) {
                    list.add(withCounts(poll, voter));
                }
            }
            JsonObject out = envelope();
            out.add("polls", list);
            return Server.Response.json(200, out.toString());
        }
        if (path.endsWith("/poll-results") && request.method.equals("POST")) {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            int pollId = body.get("poll_id").getAsInt();
            int optionId = body.get("option_id").getAsInt();
            JsonObject poll = find(pollId);
            if (poll == null || !hasOption(poll, optionId)) return error(404, "Not found");
            String hash = body.has("poll_user_hash") && !body.get("poll_user_hash").isJsonNull()
                    ? body.get("poll_user_hash").getAsString() : null;
            String voter = voter(request, hash);
            if (voter == null || (poll.get("require_user_id").getAsBoolean() && request.header("Authorization") == null)) {
                return error(401, "Unauthorized");
            }
            if (!inPeriod(poll)) return error(422, "Invalid period");
            Map<String, Integer> pollVotes = votes.computeIfAbsent(pollId, k -> new LinkedHashMap<>());
            if (pollVotes.containsKey(voter) && !poll.get("poll_option_changeable").getAsBoolean()) {
                return error(422, "Already voted");
            }
            pollVotes.put(voter, optionId);
            JsonObject out = envelope();
            out.add("poll", withCounts(poll, voter));
            return Server.Response.json(200, out.toString());
        }
        return null;
    }

    private static String voter(Server.Request request, String hash) {
        String auth = request.header("Authorization");
        if (auth != null && !auth.isEmpty()) return auth;
        if (hash != null && !hash.isEmpty()) return "hash:" + hash;
        String header = request.header("x-fmsp-poll-user-hash");
        return header == null || header.isEmpty() ? null : "hash:" + header;
    }

    /** The poll as served: the seed counts plus the votes counted here, and the voter's choice. */
    private JsonObject withCounts(JsonObject poll, String voter) {
        JsonObject out = poll.deepCopy();
        Map<String, Integer> pollVotes = votes.getOrDefault(poll.get("poll_id").getAsInt(), Map.of());
        int total = 0;
        for (JsonElement e : out.getAsJsonArray("options")) {
            JsonObject option = e.getAsJsonObject();
            int id = option.get("id").getAsInt();
            int count = option.get("number_of_votes").getAsInt();
            for (int chosen : pollVotes.values()) if (chosen == id) count++;
            option.addProperty("number_of_votes", count);
            total += count;
        }
        out.addProperty("total_votes", total);
        Integer selected = voter == null ? null : pollVotes.get(voter);
        out.addProperty("selected_option_id", selected);
        return out;
    }

    private JsonObject find(int pollId) {
        for (JsonElement e : polls) {
            if (e.getAsJsonObject().get("poll_id").getAsInt() == pollId) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean hasOption(JsonObject poll, int optionId) {
        for (JsonElement e : poll.getAsJsonArray("options")) {
            if (e.getAsJsonObject().get("id").getAsInt() == optionId) return true;
        }
        return false;
    }

    private static boolean inPeriod(JsonObject poll) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            Date now = new Date();
            return now.after(f.parse(poll.get("vote_start_datetime").getAsString()))
                    && now.before(f.parse(poll.get("vote_end_datetime").getAsString()));
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonObject envelope() {
        JsonObject out = new JsonObject();
        out.addProperty("status", "Success");
        out.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
        return out;
    }

    private static Server.Response error(int status, String reason) {
        JsonObject out = new JsonObject();
        out.addProperty("status", "Fail");
        out.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
        out.addProperty("error_code", String.valueOf(status));
        JsonArray errors = new JsonArray();
        JsonObject e = new JsonObject();
        e.addProperty("reason_code", reason);
        e.addProperty("message", reason);
        errors.add(e);
        out.add("errors", errors);
        return Server.Response.json(status, new Gson().toJson(out));
    }
}
