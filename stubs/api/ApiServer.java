/*
 * Stand-in for the app's web API, which can't be had here: a small HTTP server on this machine
 * that answers APIC's four URLs from data.json beside it, by the posted user_id (task_data,
 * wallet, share_message) or menu_id (wallpaper). An unknown or missing id gets status "fail" with
 * a message. It also serves photo.png, the tasks' picture. Launch starts it.
 */
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {
    private static final Path DIR = Paths.get("stubs", "api");

    private final JsonObject data;
    private final String baseUrl;
    private final HttpServer server;

    public ApiServer(int port) throws IOException {
        data = new Gson().fromJson(new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8), JsonObject.class);
        baseUrl = "http://localhost:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals("photo.png")) {
            send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve(path)));
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject reply;
        switch (path) {
            case "task_data":
            case "wallet":
            case "share_message":
                reply = userReply(path, form.get("user_id"));
                break;
            case "wallpaper":
                reply = wallpaperReply(form.get("menu_id"));
                break;
            default:
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject userReply(String path, String userId) {
        if (userId == null || userId.isEmpty()) {
            return fail("user_id is missing");
        }
        JsonObject user = data.getAsJsonObject("users").getAsJsonObject(userId);
        if (user == null) {
            return fail("No user with id " + userId);
        }
        JsonObject reply;
        if (path.equals("wallet")) {
            reply = user.getAsJsonObject("wallet").deepCopy();
        } else if (path.equals("share_message")) {
            reply = new JsonObject();
            reply.addProperty("message", user.get("share").getAsString());
        } else {
            reply = new JsonObject();
            JsonArray content = new JsonArray();
            JsonArray completed = user.getAsJsonArray("completed");
            for (JsonElement element : data.getAsJsonArray("tasks")) {
                JsonObject task = element.getAsJsonObject().deepCopy();
                task.addProperty("photo", baseUrl + task.get("photo").getAsString());
                task.addProperty("isComplete", completed.contains(task.get("name")) ? "1" : "0");
                content.add(task);
            }
            reply.add("content", content);
        }
        reply.addProperty("status", "success");
        return reply;
    }

    private JsonObject wallpaperReply(String menuId) {
        JsonArray wallpapers = menuId == null ? null : data.getAsJsonObject("menus").getAsJsonArray(menuId);
        if (wallpapers == null) {
            return fail(menuId == null ? "menu_id is missing" : "No menu with id " + menuId);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add("content", wallpapers);
        return reply;
    }

    private static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "fail");
        reply.addProperty("message", message);
        return reply;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
