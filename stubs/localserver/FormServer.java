// Local stand-in for the festival API's form endpoint (a remote server not available here):
// POST /api/Fest.svc/PostForm on services.eventsapi.example. It keeps each posted form (a JSON
// object with the answers under their item ids, plus Uuid and AppId) and answers 200; a body that
// is not a JSON object with an AppId gets 400 and a ResponseMessage, as the app reads it.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FormServer {

    private static final List<String> POSTED = Collections.synchronizedList(new ArrayList<String>());

    private FormServer() {
    }

    public static void register() {
        POSTED.clear();
        LocalServer.route("services.eventsapi.example", "/api/Fest.svc/PostForm", FormServer::handle);
    }

    /** The forms posted since the server started, oldest first. */
    public static List<String> posted() {
        return new ArrayList<>(POSTED);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            LocalServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        String body = read(exchange.getRequestBody());
        try {
            JSONObject form = new JSONObject(body);
            if (!form.has("AppId")) {
                LocalServer.send(exchange, 400, "application/json", "{\"ResponseMessage\":\"AppId is missing\"}");
                return;
            }
        } catch (JSONException e) {
            LocalServer.send(exchange, 400, "application/json", "{\"ResponseMessage\":\"The form is not JSON\"}");
            return;
        }
        POSTED.add(body);
        LocalServer.send(exchange, 200, "application/json", "{\"ResponseMessage\":\"OK\"}");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
