package localserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the ticket site's past-ticket calls. The member's tickets are the flat objects of
 * the data file ticket/past.json (a "tickets" array, newest first). POST ticket/list with
 * {"page","limit"} answers that page of them with "total_tickets"; POST ticket/details with
 * {"venue_id","start_on"} answers the tickets (with their seat fields) of that venue and start.
 * Answers come in the site's {"success":true,"result":...} envelope.
 */
final class TicketHandler implements Server.Handler {
    private static final Pattern TICKET = Pattern.compile("\\{[^{}]*\\}");

    private final Path file;

    TicketHandler(Path data) {
        this.file = data.resolve("ticket/past.json");
    }

    @Override
    public Server.Response handle(Server.Request request) throws IOException {
        if (!"POST".equals(request.method)) return null;
        List<String> tickets = new ArrayList<>();
        Matcher ticket = TICKET.matcher(Files.readString(file));
        while (ticket.find()) tickets.add(ticket.group());
        if (request.path.endsWith("/ticket/list")) {
            int page = Math.max(1, number(request.body, "page", 1));
            int limit = Math.max(1, number(request.body, "limit", 10));
            int from = Math.min(tickets.size(), (page - 1) * limit);
            int to = Math.min(tickets.size(), from + limit);
            return answer("{\"total_tickets\":" + tickets.size()
                    + ",\"tickets\":[" + String.join(",", tickets.subList(from, to)) + "]}");
        }
        if (request.path.endsWith("/ticket/details")) {
            List<String> found = new ArrayList<>();
            for (String t : tickets) {
                if (t.contains("\"venue_id\":\"" + text(request.body, "venue_id") + "\"")
                        && t.contains("\"start_on\":\"" + text(request.body, "start_on") + "\"")) {
                    found.add(t);
                }
            }
            return answer("[" + String.join(",", found) + "]");
        }
        return null;
    }

    /** The ticket site's envelope. */
    private static Server.Response answer(String result) {
        return Server.Response.json(200, "{\"success\":true,\"result\":" + result + "}");
    }

    private static int number(String body, String key, int otherwise) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\\d+)").matcher(body == null ? "" : body);
        return m.find() ? Integer.parseInt(m.group(1)) : otherwise;
    }

    private static String text(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body == null ? "" : body);
        return m.find() ? m.group(1) : "";
    }
}
