// Local stand-in for the festival API's push registration (a remote server not available here):
// POST /api/Fest.svc/registrationDevice on services.eventsapi.example. It keeps the latest
// registration of each device (the posted JSON: Tags, Enabled, DeviceToken, Udid, Service, AppId,
// Lang) under its Udid and answers 200; a body that is not a JSON object with a Udid gets 400.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushRegistrationServer {

    private static final Map<String, JSONObject> DEVICES = new ConcurrentHashMap<>();

    private PushRegistrationServer() {
    }

    public static void register() {
        DEVICES.clear();
        LocalServer.route(FestApiServer.HOST, "/api/Fest.svc/registrationDevice", PushRegistrationServer::handle);
    }

    /** The latest registration posted for the device, or null. */
    public static JSONObject registration(String udid) {
        return DEVICES.get(udid);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            LocalServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        try {
            JSONObject device = new JSONObject(LocalServer.body(exchange));
            DEVICES.put(device.getString("Udid"), device);
            LocalServer.send(exchange, 200, "application/json", "true");
        } catch (JSONException e) {
            LocalServer.send(exchange, 400, "text/plain", "not a device registration: " + e.getMessage());
        }
    }
}
