package localserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the games endpoint (GET config/games.json?p=...): of the games in the data file
 * config/games.json (a "result" array of flat objects) it answers those whose "Date" (yyyyMMdd)
 * starts with p, so p=yyyyMM gives a month, p=yyyy a year and p=yyyyMMdd one day. Without p the
 * whole file is served.
 */
final class GamesHandler implements Server.Handler {
    private static final Pattern GAME = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern DATE = Pattern.compile("\"Date\"\\s*:\\s*\"(\\d+)\"");

    private final Path file;

    GamesHandler(Path data) {
        this.file = data.resolve("config/games.json");
    }

    @Override
    public Server.Response handle(Server.Request request) throws IOException {
        String p = request.query.get("p");
        if (!"GET".equals(request.method) || p == null) return null;
        StringBuilder result = new StringBuilder();
        Matcher game = GAME.matcher(Files.readString(file));
        while (game.find()) {
            Matcher date = DATE.matcher(game.group());
            if (date.find() && date.group(1).startsWith(p.trim())) {
                result.append(result.length() > 0 ? "," : "").append(game.group());
            }
        }
        return Server.Response.json(200, "{\"result\":[" + result + "]}");
    }
}
