// Stand-in for the app's backend (the real server can't be had): a small working server on 127.0.0.1 that answers the app's API posts from backend-data.json.
package jp.sydetor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import jp.sydetor.apps.sydetor.models.AesCipher;
import jp.sydetor.apps.sydetor.models.ApiClient;

public class BackendServer {

    private static BackendServer instance;

    private final HttpServer server;
    private final JsonObject data;
    private final List<JsonObject> received = new ArrayList<>();

    private BackendServer() throws IOException {
        try (Reader reader = new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::answer);
        server.start();
    }

    public static synchronized BackendServer startForApp() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(ApiClient.BASE_PROPERTY, "http://127.0.0.1:" + instance.getPort());
        return instance;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized JsonObject lastReceived(String method) {
        List<JsonObject> list = received(method);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public synchronized List<JsonObject> received(String method) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : received) {
            if (method.equals(text(message, "method"))) {
                list.add(message);
            }
        }
        return list;
    }

    public synchronized void clearReceived() {
        received.clear();
    }

    private synchronized void record(JsonObject message) {
        received.add(message);
    }

    private void answer(HttpExchange exchange) throws IOException {
        JsonObject message = null;
        try {
            String encoded = formField(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "data");
            message = JsonParser.parseString(AesCipher.decrypt(encoded)).getAsJsonObject();
            record(message);
        } catch (RuntimeException e) {
            // missing field, bad Base64, wrong key or not a JSON object
        }
        String method = message == null ? null : text(message, "method");
        JsonElement payload = method == null ? null : payload(method, message);
        JsonObject reply = new JsonObject();
        if (payload != null) {
            reply.addProperty("result", "ok");
            reply.addProperty("method", method);
            reply.addProperty("data", AesCipher.encrypt(payload.toString()));
        } else {
            reply.addProperty("result", "error");
            reply.addProperty("message", message == null ? "bad data" : "unknown method");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(payload != null ? 200 : 400, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement payload(String method, JsonObject message) {
        switch (method) {
            case "start": {
                JsonObject start = new JsonObject();
                start.add("weather", data.get("weather"));
                start.add("hl_data", data.get("hl_data"));
                start.add("android_last_version", data.get("android_last_version"));
                start.add("yosakoi_cell_enable", data.get("yosakoi_cell_enable"));
                return start;
            }
            case "get_entry_list":
                return page(entries("entries", number(message, "type")), message);
            case "get_maps_list":
                return data.get("maps");
            case "get_maps_entry_list":
                return page(entries("maps_entries", number(message, "maps_id")), message);
            case "get_count_event_cal": {
                JsonObject counts = new JsonObject();
                for (JsonElement day : data.getAsJsonArray("event_days")) {
                    counts.add(dateOf(day.getAsJsonObject()), day.getAsJsonObject().get("count"));
                }
                return counts;
            }
            case "get_cal_day_event_list": {
                String wanted = text(message, "day");
                for (JsonElement day : data.getAsJsonArray("event_days")) {
                    if (dateOf(day.getAsJsonObject()).equals(wanted)) {
                        return day.getAsJsonObject().get("events");
                    }
                }
                return new JsonArray();
            }
            case "get_yosakoi_data": {
                JsonObject yosakoi = new JsonObject();
                yosakoi.add("team_list", data.get("team_list"));
                yosakoi.add("place_list", data.get("place_list"));
                return yosakoi;
            }
            case "save_push_token":
            case "save_push_receive":
            case "save_entry_access":
            case "save_feedback":
                return new JsonObject();
            default:
                return null;
        }
    }

    // data.<group>[id] is either an array of entries or {"generate": N, "title": T}.
    private JsonArray entries(String group, int id) {
        String key = String.valueOf(id);
        JsonElement value = data.getAsJsonObject(group).get(key);
        if (value == null) {
            return new JsonArray();
        }
        if (value.isJsonArray()) {
            return value.getAsJsonArray();
        }
        JsonObject spec = value.getAsJsonObject();
        JsonArray generated = new JsonArray();
        for (int i = 1; i <= spec.get("generate").getAsInt(); i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("title", spec.get("title").getAsString() + " " + i);
            entry.addProperty("link", "https://news.example/" + key + "/" + i);
            entry.addProperty("website_name", "サンプル新聞");
            entry.add("img_url", null);
            generated.add(entry);
        }
        return generated;
    }

    // At most "limit" entries, starting at "offset".
    private static JsonArray page(JsonArray all, JsonObject message) {
        int limit = number(message, "limit");
        JsonArray page = new JsonArray();
        for (int i = Math.max(number(message, "offset"), 0); i < all.size() && page.size() < limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static String dateOf(JsonObject day) {
        return LocalDate.now(ZoneId.systemDefault()).plusDays(day.get("offset").getAsInt()).toString();
    }

    private static String text(JsonObject message, String key) {
        JsonElement value = message.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int number(JsonObject message, String key) {
        JsonElement value = message.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static String formField(String body, String name) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        throw new IllegalArgumentException("no " + name + " field");
    }
}
