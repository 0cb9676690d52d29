/*
 * Stand-in for the app's web server (which can't be had here): a small working replacement,
 * started in-process by tests and the start run on 127.0.0.1.
 * Answers are computed from /feedserver/feeds.json; favourites are kept in memory.
 */
package feedserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FeedServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern IMAGE_PATH = Pattern.compile("/assets/img/feed/\\d+/([^/]+)");
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private final List<JsonObject> feeds = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private final byte[] placeholder;
    private final HttpServer server;
    private final ExecutorService executor;

    private FeedServer() throws IOException {
        JsonObject data;
        try (Reader in = new InputStreamReader(resource("/feedserver/feeds.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        data.getAsJsonArray("feeds").forEach(e -> feeds.add(e.getAsJsonObject()));
        data.getAsJsonArray("comments").forEach(e -> comments.add(e.getAsJsonObject()));
        try (InputStream in = resource("/feedserver/placeholder.png")) {
            placeholder = in.readAllBytes();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "feedserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static FeedServer start() throws IOException {
        FeedServer feedServer = new FeedServer();
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(feedServer.server::start, "feedserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", e);
        }
        return feedServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Set<String> favourites(String facebookId) {
        Set<String> ids = favourites.get(facebookId);
        return ids == null ? new LinkedHashSet<>() : new LinkedHashSet<>(ids);
    }

    /** The path and query of each request so far, oldest first. */
    public List<String> asked() {
        return asked;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = FeedServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource " + name);
        }
        return in;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            asked.add(exchange.getRequestURI().toString());
            String method = exchange.getRequestMethod();
            boolean post = path.equals("/api/Favourite/feed") || path.equals("/api/Unfavourite/feed");
            boolean get = path.equals("/api/Feed_Get/feeds") || path.equals("/api/FeedSearch/feed")
                    || path.equals("/api/Favourite_Get/feeds") || path.equals("/api/comment/feed_comment");
            Matcher image = IMAGE_PATH.matcher(path);
            boolean isImage = image.matches();
            if (!get && !post && !isImage) {
                sendJson(exchange, 404, error("not found"));
                return;
            }
            if (!method.equals(post ? "POST" : "GET")) {
                sendJson(exchange, 405, error("method not allowed"));
                return;
            }
            if (isImage) {
                sendImage(exchange, image.group(1));
                return;
            }
            Map<String, String> params;
            try {
                params = post
                        ? parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        : parseQuery(exchange.getRequestURI().getRawQuery());
            } catch (IllegalArgumentException e) {
                sendJson(exchange, 400, error("bad encoding"));
                return;
            }
            switch (path) {
                case "/api/Feed_Get/feeds" -> sendJson(exchange, 200, feedList(f -> true, params));
                case "/api/FeedSearch/feed" -> sendJson(exchange, 200, feedList(matcher(params.get("q")), params));
                case "/api/Favourite_Get/feeds" -> {
                    Set<String> ids = favourites(params.getOrDefault("facebook_id", ""));
                    sendJson(exchange, 200, feedList(f -> ids.contains(str(f, "feed_id")), params));
                }
                case "/api/comment/feed_comment" -> sendJson(exchange, 200, commentList(params.get("feed_id")));
                default -> changeFavourite(exchange, path.equals("/api/Favourite/feed"), params);
            }
        }
    }

    private JsonArray feedList(Predicate<JsonObject> filter, Map<String, String> params) {
        int limit = parseLimit(params.get("limit"));
        JsonArray result = new JsonArray();
        feeds.stream()
                .filter(filter)
                .sorted(Comparator.comparing((JsonObject f) -> str(f, "feed_time")).reversed())
                .limit(limit)
                .forEach(f -> result.add(withCommentCount(f)));
        return result;
    }

    private JsonObject withCommentCount(JsonObject feed) {
        String id = str(feed, "feed_id");
        long count = comments.stream().filter(c -> id.equals(str(c, "feed_id"))).count();
        JsonObject copy = feed.deepCopy();
        copy.addProperty("comment", String.valueOf(count));
        return copy;
    }

    private static Predicate<JsonObject> matcher(String query) {
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        return f -> str(f, "feed_title").toLowerCase(Locale.ROOT).contains(q)
                || str(f, "feed_source").toLowerCase(Locale.ROOT).contains(q);
    }

    private JsonArray commentList(String feedId) {
        JsonArray result = new JsonArray();
        comments.stream()
                .filter(c -> str(c, "feed_id").equals(feedId))
                .forEach(c -> result.add(c.deepCopy()));
        return result;
    }

    private void changeFavourite(HttpExchange exchange, boolean add, Map<String, String> params)
            throws IOException {
        String facebookId = params.getOrDefault("facebook_id", "");
        String feedId = params.getOrDefault("feed_id", "");
        if (facebookId.isEmpty()) {
            sendJson(exchange, 400, error("missing facebook_id"));
            return;
        }
        if (feeds.stream().noneMatch(f -> str(f, "feed_id").equals(feedId))) {
            sendJson(exchange, 400, error("unknown feed_id: " + feedId));
            return;
        }
        if (add) {
            favourites.computeIfAbsent(facebookId, k -> ConcurrentHashMap.newKeySet()).add(feedId);
        } else {
            favourites.computeIfPresent(facebookId, (k, ids) -> {
                ids.remove(feedId);
                return ids;
            });
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", add ? "favourited" : "unfavourited");
        answer.addProperty("feed_id", feedId);
        answer.addProperty("facebook_id", facebookId);
        sendJson(exchange, 200, answer);
    }

    private void sendImage(HttpExchange exchange, String name) throws IOException {
        if (feeds.stream().noneMatch(f -> str(f, "feed_image").equals(name))) {
            sendJson(exchange, 404, error("no such image"));
            return;
        }
        send(exchange, 200, "image/png", placeholder);
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int parseLimit(String value) {
        try {
            int limit = Integer.parseInt(value == null ? "" : value.trim());
            return limit < 0 ? Integer.MAX_VALUE : limit;
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, JSON_TYPE, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
