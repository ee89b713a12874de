package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1.
 * GET serves the data file at the same path under stubs/server/data (a path without an extension
 * is looked up as PATH.json). Endpoints that change state are Handlers registered in HANDLERS, by
 * path prefix. Every request is kept, and GET /_requests lists them (method, path, body) as JSON.
 *
 * Run: java -cp target/test-classes localserver.Server [port] [data dir]   (default 8089, stubs/server/data)
 */
public final class Server {
    public static final int DEFAULT_PORT = 8089;

    /** A stateful endpoint: returns the response, or null to fall back to the data file. */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }

        /** The body's form fields (application/x-www-form-urlencoded). */
        public Map<String, String> form() {
            return parseQuery(body);
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Path data;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;

    public Server(Path data) {
        this.data = data.toAbsolutePath().normalize();
    }

    public Server on(String pathPrefix, Handler handler) {
        handlers.put(pathPrefix, handler);
        return this;
    }

    public Path data() {
        return data;
    }

    public Server start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** The requests received so far, as "METHOD path body" lines. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request request = new Request(exchange.getRequestMethod(), uri.getPath(), parseQuery(uri.getRawQuery()),
                    exchange.getRequestHeaders(), body);
            if (!request.path.equals("/_requests")) {
                requests.add(request.method + " " + uri + (body.isEmpty() ? "" : " " + body));
            }
            Response response = respond(request);
            for (Map.Entry<String, String> h : response.headers.entrySet()) {
                exchange.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        } finally {
            exchange.close();
        }
    }

    Response respond(Request request) throws IOException {
        if (request.path.equals("/_requests")) {
            StringBuilder json = new StringBuilder("[");
            for (String r : requests()) {
                json.append(json.length() > 1 ? "," : "").append('"').append(r.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            return Response.json(200, json.append("]").toString());
        }
        // The latest registered first, so that a test's one-off handler stands before the area's own.
        List<Map.Entry<String, Handler>> latestFirst = new ArrayList<>(handlers.entrySet());
        Collections.reverse(latestFirst);
        for (Map.Entry<String, Handler> e : latestFirst) {
            if (request.path.startsWith(e.getKey())) {
                Response response = e.getValue().handle(request);
                if (response != null) return response;
            }
        }
        Path file = file(request.path);
        if (file == null) {
            return Response.json(404, "{\"error\":\"not_found\"}");
        }
        return new Response(200, contentType(file), Files.readAllBytes(file));
    }

    /** The data file for a path, or null. */
    public Path file(String path) {
        Path p = data.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!p.startsWith(data)) return null;
        if (Files.isRegularFile(p)) return p;
        Path json = Paths.get(p + ".json");
        return Files.isRegularFile(json) ? json : null;
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return out;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** The server with the app's stateful endpoints registered. */
    public static Server create(Path data) {
        Server server = new Server(data);
        LoginHandler login = new LoginHandler(data);
        server.on("/engine/", login);
        server.on("/challenge/", login);
        server.on("/login", login);
        server.on("/member/login", new MemberLoginHandler(login));
        server.on("/member/userinfo", login);
        server.on("/eaglesapp/poll/v1/", new PollHandler(data));
        server.on("/config/games.json", new GamesHandler(data));
        server.on("/push/", new PushHandler());
        server.on("/rat", new RatHandler());
        server.on("/ticket/", new TicketHandler(data));
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data").toAbsolutePath().normalize();
        create(data).start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/ serving " + data);
    }
}
