// Stand-in for the app's REST backend: numbered routes under /api/, on data held in memory from a seed file (stubs/seed.json).
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Backend {

    /** One numbered route: query parameters and JSON body (empty for GET) in, answer out. */
    public interface Route {
        Object answer(Map<String, String> query, JsonObject body);
    }

    /** An answer sent as it is rather than as JSON (a web page). */
    public record Raw(String type, byte[] bytes) {
    }

    private static final String[] SIGN_IN_KEYS = {"facebookId", "email", "phone"};
    private static final String[] PROFILE_KEYS = {"firstName", "lastName", "sex", "age", "avatar", "dateOfBirth", "source"};

    private final Gson gson = new Gson();
    /** Collections by name ("users", "systemConfig", ...), as loaded from the seed file. */
    final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    /** The shop routes, whose order, call and voucher counts the catalog's shop summary shares. */
    final ShopRoutes shops;
    /** Uploaded and placeholder files (avatars, photos, images, videos) by their path under /api/ (videos: under /301/). */
    final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;

    public Backend(String seedPath) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        routes.put("260", (query, body) -> ok(data.get("systemConfig")));
        routes.put("242", (query, body) -> login(body));
        new StreamServer().register(routes);
        new CatalogRoutes(this).register(routes);
        shops = new ShopRoutes(this);
        shops.register(routes);
    }

    /** Starts serving on 127.0.0.1; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.createContext("/301/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public JsonArray collection(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public JsonObject find(String collection, String key, String value) {
        for (JsonElement element : collection(collection)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    public int nextId(String collection) {
        int max = 0;
        for (JsonElement element : collection(collection)) {
            max = Math.max(max, element.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    public static JsonObject ok(Object contents) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("status", "OK");
        answer.add("contents", new Gson().toJsonTree(contents));
        return answer;
    }

    public static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("status", "ERROR");
        answer.addProperty("errorMessage", message);
        return answer;
    }

    static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    /**
     * 242: update:true with id and token updates that profile; a facebookId, email or phone signs
     * that user in (made on first sign-in, from the temp user when there is one); anything else
     * (only a sex, or nothing on logout) makes a new temp user.
     */
    private Object login(JsonObject body) {
        JsonObject user;
        if (body.has("update") && body.get("update").getAsBoolean()) {
            user = find("users", "id", text(body, "id"));
            if (user == null || !text(user, "token").equals(text(body, "token"))) {
                return error(401, "Invalid user or token");
            }
            copy(body, user, true);
            String avatar = text(body, "avatarFaby");
            if (!avatar.isEmpty()) {
                String path = "files/avatar-" + user.get("id").getAsInt() + "-" + (files.size() + 1) + ".jpg";
                files.put(path, Base64.getMimeDecoder().decode(avatar));
                user.addProperty("avatarFaby", path);
            }
            return ok(user);
        }
        user = null;
        boolean signIn = false;
        for (String key : SIGN_IN_KEYS) {
            if (!text(body, key).isEmpty()) {
                signIn = true;
                user = user != null ? user : find("users", key, text(body, key));
            }
        }
        if (user == null && signIn) {
            JsonObject temp = find("users", "id", text(body, "tempUserId"));
            if (temp != null && !temp.has("facebookId") && !temp.has("email") && !temp.has("phone")) {
                user = temp;
            }
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", nextId("users"));
            user.addProperty("token", UUID.randomUUID().toString());
            collection("users").add(user);
        }
        if (signIn) {
            for (String key : SIGN_IN_KEYS) {
                if (!text(body, key).isEmpty()) {
                    user.addProperty(key, text(body, key));
                }
            }
        }
        copy(body, user, false);
        return ok(user);
    }

    /** Copies the given profile values; kept values stay unless overwrite is set. */
    private static void copy(JsonObject body, JsonObject user, boolean overwrite) {
        for (String key : PROFILE_KEYS) {
            String value = text(body, key);
            if (!value.isEmpty() && !("age".equals(key) && "0".equals(value)) && (overwrite || !user.has(key))) {
                user.add(key, body.get(key));
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        path = path.startsWith("api/") ? path.substring("api/".length()) : path;
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Route route = routes.get(path);
            if (route != null) {
                JsonObject body = new JsonObject();
                if ("POST".equals(exchange.getRequestMethod())) {
                    JsonElement parsed = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                    body = parsed.isJsonObject() ? parsed.getAsJsonObject() : body;
                }
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String headerUser = exchange.getRequestHeaders().getFirst("userId");
                if (headerUser != null) {
                    query.putIfAbsent("userId", headerUser);
                }
                synchronized (this) {
                    Object answer = route.answer(query, body);
                    if (answer instanceof Raw raw) {
                        out = raw.bytes();
                        type = raw.type();
                    } else {
                        out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                    }
                }
            } else if (files.containsKey(path)) {
                out = files.get(path);
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
            } else {
                status = 404;
                out = gson.toJson(error(404, "No route " + path)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = gson.toJson(error(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** Arguments: port (default 8080), seed file (default stubs/seed.json). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend backend = new Backend(args.length > 1 ? args[1] : "stubs/seed.json");
        System.out.println("Stand-in backend on http://127.0.0.1:" + backend.start(port) + "/api/");
    }
}
