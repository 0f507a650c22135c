// Local stand-in for the presence (proximity rules) server, a remote service not available here:
// https://presence.example/expositions/{id}/configurations answers GET with the configurations file
// (see setConfigurationFile; an ETag from its bytes, 304 when If-None-Match names it),
// .../logs keeps each POSTed log (JSON with rules, groups and reactions) and answers 200, and
// .../live_messages/{reactionId} answers PUT with that reaction from the file, or 204 when it
// has none.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PresenceServer {

    public static final String HOST = "presence.example";

    private static final Pattern PATH = Pattern.compile("/expositions/(\\d+)/(configurations|logs|live_messages/(\\d+))/?");
    private static final List<JSONObject> LOGS = Collections.synchronizedList(new ArrayList<JSONObject>());
    private static volatile File configurations = new File("stubs/localserver/presence/configurations.json");

    private PresenceServer() {
    }

    public static void register() {
        LOGS.clear();
        LocalServer.route(HOST, "/", PresenceServer::handle);
    }

    /** The file whose JSON ({"configurations":{"rules":[..],"groups":[..],"reactions":[..]}}) is served. */
    public static void setConfigurationFile(File file) {
        configurations = file;
    }

    /** The logs posted since the server started, oldest first. */
    public static List<JSONObject> logs() {
        return new ArrayList<>(LOGS);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        String method = exchange.getRequestMethod();
        if (!path.matches()) {
            LocalServer.send(exchange, 404, "text/plain", "unknown presence call " + exchange.getRequestURI().getPath());
        } else if (path.group(2).equals("configurations") && method.equals("GET")) {
            serveConfigurations(exchange);
        } else if (path.group(2).equals("logs") && method.equals("POST")) {
            try {
                LOGS.add(new JSONObject(LocalServer.body(exchange)));
                LocalServer.send(exchange, 200, "application/json", "{}");
            } catch (JSONException e) {
                LocalServer.send(exchange, 400, "text/plain", "the log is not JSON");
            }
        } else if (path.group(3) != null && method.equals("PUT")) {
            JSONObject reaction = findReaction(Long.parseLong(path.group(3)));
            if (reaction == null) {
                LocalServer.send(exchange, 204, null, null);
            } else {
                LocalServer.send(exchange, 200, "application/json", reaction.toString());
            }
        } else {
            LocalServer.send(exchange, 405, "text/plain", method + " not allowed here");
        }
    }

    private static void serveConfigurations(HttpExchange exchange) throws IOException {
        if (!configurations.isFile()) {
            LocalServer.send(exchange, 404, "text/plain", "no configurations");
            return;
        }
        byte[] bytes = Files.readAllBytes(configurations.toPath());
        String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(bytes)) + "\"";
        exchange.getResponseHeaders().set("Etag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            LocalServer.send(exchange, 304, null, null);
        } else {
            LocalServer.send(exchange, 200, "application/json", new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static JSONObject findReaction(long id) throws IOException {
        try {
            JSONArray reactions = new JSONObject(new String(Files.readAllBytes(configurations.toPath()), StandardCharsets.UTF_8))
                    .getJSONObject("configurations").optJSONArray("reactions");
            for (int i = 0; reactions != null && i < reactions.length(); i++) {
                if (reactions.getJSONObject(i).optLong("id") == id) {
                    return reactions.getJSONObject(i);
                }
            }
        } catch (JSONException | java.nio.file.NoSuchFileException e) {
            // no such reaction
        }
        return null;
    }
}
