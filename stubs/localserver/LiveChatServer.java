// Local stand-in for the live chat service that the package's LiveChat URLs name (here under
// https://services.eventsapi.example/api/livechat/): GET serves the chat page, with the file input whose
// tap opens the app's photo chooser; POST upload-request
// ({"file_name","content_type"}, citizen-token header) answers where to PUT the photo and where it
// will be shown ({"upload_url","file_url"}); PUT uploads/<name> keeps the bytes, GET gives them back;
// POST photo ({"image_url"}) posts a kept photo to the chat. GET getPushSettings?app_id= lists the chat's
// push notification kinds with the token's Citizen user's choice ({"push_notifications":[{"id","label",
// "enabled"}]}, all on until saved); POST setPushSettings?app_id= ({"notifications":[ids]}) keeps the ids it
// names as the ones on.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LiveChatServer {

    public static final String PREFIX = "/api/livechat/";
    private static final String HOST = "services.eventsapi.example";

    private static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();
    private static final List<String> POSTED = Collections.synchronizedList(new ArrayList<String>());
    /** The chat's push notification kinds, id to label. */
    private static final Map<String, String> PUSH_KINDS = new LinkedHashMap<>();
    /** The ids a user saved as on, by "appId/userId". */
    private static final Map<String, Set<String>> PUSH_SETTINGS = new ConcurrentHashMap<>();

    static {
        PUSH_KINDS.put("messages", "New messages in the chat");
        PUSH_KINDS.put("replies", "Replies to my messages");
        PUSH_KINDS.put("photos", "Photos posted to the chat");
    }

    private LiveChatServer() {
    }

    public static void register() {
        UPLOADS.clear();
        POSTED.clear();
        PUSH_SETTINGS.clear();
        LocalServer.route(HOST, PREFIX, LiveChatServer::handle);
    }

    /** The photo PUT under this upload name, or null. */
    public static byte[] upload(String name) {
        return UPLOADS.get(name);
    }

    /** The photo URLs posted to the chat, oldest first. */
    public static List<String> postedPhotos() {
        return new ArrayList<>(POSTED);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String method = exchange.getRequestMethod();
        String token = exchange.getRequestHeaders().getFirst("citizen-token");
        try {
            if (action.isEmpty() && "GET".equals(method)) {
                LocalServer.send(exchange, 200, "text/html", "<html><body><h1>Live chat</h1>"
                        + "<label>Send a photo <input type=\"file\" accept=\"image/*\"></label></body></html>");
            } else if (action.startsWith("uploads/") && "PUT".equals(method)) {
                UPLOADS.put(action.substring(8), read(exchange.getRequestBody()));
                LocalServer.send(exchange, 200, "text/plain", "stored");
            } else if (action.startsWith("uploads/") && "GET".equals(method) && UPLOADS.containsKey(action.substring(8))) {
                byte[] bytes = UPLOADS.get(action.substring(8));
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            } else if (token == null || token.isEmpty() || "null".equals(token)) {
                LocalServer.send(exchange, 401, "application/json", "{\"error\":\"no token\"}");
            } else if ("getPushSettings".equals(action) && "GET".equals(method)
                    || "setPushSettings".equals(action) && "POST".equals(method)) {
                pushSettings(exchange, token);
            } else if ("upload-request".equals(action) && "POST".equals(method)) {
                String name = new JSONObject(LocalServer.body(exchange)).getString("file_name");
                String url = "https://" + HOST + PREFIX + "uploads/" + name;
                LocalServer.send(exchange, 200, "application/json",
                        new JSONObject().put("upload_url", url).put("file_url", url).toString());
            } else if ("photo".equals(action) && "POST".equals(method)) {
                String url = new JSONObject(LocalServer.body(exchange)).getString("image_url");
                if (!url.contains(PREFIX + "uploads/") || !UPLOADS.containsKey(url.substring(url.lastIndexOf('/') + 1))) {
                    LocalServer.send(exchange, 400, "application/json", "{\"error\":\"no such upload\"}");
                    return;
                }
                POSTED.add(url);
                LocalServer.send(exchange, 200, "application/json", "{\"status\":\"posted\"}");
            } else {
                LocalServer.send(exchange, 404, "text/plain", "unknown live chat action " + action);
            }
        } catch (JSONException e) {
            LocalServer.send(exchange, 400, "application/json", "{\"error\":\"bad request\"}");
        }
    }

    private static void pushSettings(HttpExchange exchange, String token) throws IOException, JSONException {
        String user = CitizenServer.userId(token);
        if (user == null) {
            LocalServer.send(exchange, 403, "application/json", "{\"error\":\"token expired or replaced\"}");
            return;
        }
        String appId = LocalServer.parameter(exchange, "app_id");
        String key = (appId == null ? "" : appId) + "/" + user;
        if ("POST".equals(exchange.getRequestMethod())) {
            JSONArray ids = new JSONObject(LocalServer.body(exchange)).getJSONArray("notifications");
            Set<String> on = new HashSet<>();
            for (int i = 0; i < ids.length(); i++) {
                on.add(ids.getString(i));
            }
            PUSH_SETTINGS.put(key, on);
            LocalServer.send(exchange, 200, "application/json", new JSONObject().put("notifications", ids).toString());
            return;
        }
        Set<String> on = PUSH_SETTINGS.getOrDefault(key, PUSH_KINDS.keySet());
        JSONArray kinds = new JSONArray();
        for (Map.Entry<String, String> kind : PUSH_KINDS.entrySet()) {
            kinds.put(new JSONObject().put("id", kind.getKey()).put("label", kind.getValue())
                    .put("enabled", on.contains(kind.getKey())));
        }
        LocalServer.send(exchange, 200, "application/json", new JSONObject().put("push_notifications", kinds).toString());
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
