/*
 * Plain stand-in for Facebook's Graph API (https://graph.facebook.com/, a sign-in service that cannot be had
 * here), for the calls the app makes through the Facebook SDK: GET /{version}/me and /{version}/{user-id}
 * (the user's fields: id, name, first_name, last_name, email), and GET /{version}/me/friends (the user's
 * friends as {"data":[{"id","name"}]}). The user is the one whose access token the request carries. Other
 * calls (the SDK's app settings and event logging) get an empty object.
 * It also answers the SDK's login dialog (https://m.facebook.com/{version}/dialog/oauth, loaded in its WebView)
 * as the signed-in user, with no login page: a redirect to the dialog's redirect_uri whose fragment carries
 * access_token, expires_in, signed_request (whose payload names user_id) and the dialog's state.
 * The users come from a JSON file (system property facebook.users, else stubs/localserver/facebook-users.json):
 * [{"id":..,"first_name":..,"last_name":..,"token":..,"friends":[ids..]},..]; the first user with a token is
 * the signed-in one.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FacebookGraphServer {

    public static final String HOST = "graph.facebook.com";
    public static final String DIALOG_HOST = "m.facebook.com";

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> USERS = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> FRIENDS = new ConcurrentHashMap<>();
    /** The signed-in user's token: the login dialog's answer. */
    private static String signedIn;

    private FacebookGraphServer() {
    }

    public static void register() {
        TOKENS.clear();
        USERS.clear();
        FRIENDS.clear();
        signedIn = null;
        for (JsonElement element : LocalServer.dataFile("facebook.users", "stubs/localserver/facebook-users.json")
                .getAsJsonArray()) {
            JsonObject fields = element.getAsJsonObject();
            List<String> friendIds = new ArrayList<>();
            for (JsonElement friendId : fields.getAsJsonArray("friends")) {
                friendIds.add(friendId.getAsString());
            }
            String token = fields.has("token") ? fields.get("token").getAsString() : null;
            addUser(token, fields.get("id").getAsString(), fields.get("first_name").getAsString(),
                    fields.get("last_name").getAsString(), friendIds);
            if (signedIn == null) {
                signedIn = token;
            }
        }
        LocalServer.route(HOST, "/", FacebookGraphServer::handle);
        LocalServer.route(DIALOG_HOST, "/", FacebookGraphServer::dialog);
    }

    /** A user signed in with token (null for none), named first and last, with these friends (user ids). */
    private static void addUser(String token, String id, String firstName, String lastName, List<String> friendIds) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("name", firstName + " " + lastName);
        user.addProperty("first_name", firstName);
        user.addProperty("last_name", lastName);
        user.addProperty("email", firstName.toLowerCase() + "@example.com");
        USERS.put(id, user);
        FRIENDS.put(id, friendIds);
        if (token != null) {
            TOKENS.put(token, id);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // drop the API version: /v3.2/me/friends -> [me, friends]
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/v\\d+\\.\\d+", "").replaceFirst("^/", "").split("/");
        String token = LocalServer.parameter(exchange, "access_token");
        String me = token == null ? null : TOKENS.get(token);
        String userId = "me".equals(path[0]) ? me : path[0];
        JsonObject user = userId == null ? null : USERS.get(userId);
        if ("me".equals(path[0]) && user == null) {
            error(exchange, "Invalid OAuth access token.");
        } else if (user == null) {
            LocalServer.send(exchange, 200, "application/json", "{}");
        } else if (path.length == 1) {
            LocalServer.send(exchange, 200, "application/json", fields(user, LocalServer.parameter(exchange, "fields")).toString());
        } else if (path.length == 2 && path[1].equals("friends")) {
            JsonArray data = new JsonArray();
            for (String friendId : FRIENDS.get(userId)) {
                data.add(fields(USERS.get(friendId), "id,name"));
            }
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            LocalServer.send(exchange, 200, "application/json", answer.toString());
        } else {
            LocalServer.send(exchange, 404, "application/json", "{}");
        }
    }

    /** GET /{version}/dialog/oauth: signs the signed-in user in, redirecting to redirect_uri with the token. */
    private static void dialog(HttpExchange exchange) throws IOException {
        String redirect = LocalServer.parameter(exchange, "redirect_uri");
        if (!exchange.getRequestURI().getPath().endsWith("/dialog/oauth") || redirect == null || signedIn == null) {
            LocalServer.send(exchange, 404, "text/plain", "No such dialog or no signed-in user");
            return;
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("algorithm", "HMAC-SHA256");
        payload.addProperty("issued_at", System.currentTimeMillis() / 1000);
        payload.addProperty("user_id", TOKENS.get(signedIn));
        // signature.payload; the SDK reads the payload only
        String signedRequest = "stand-in." + Base64.getEncoder().withoutPadding()
                .encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        String state = LocalServer.parameter(exchange, "state");
        exchange.getResponseHeaders().set("Location", redirect + "#access_token=" + URLEncoder.encode(signedIn, "UTF-8")
                + "&expires_in=5184000&signed_request=" + URLEncoder.encode(signedRequest, "UTF-8")
                + (state == null ? "" : "&state=" + URLEncoder.encode(state, "UTF-8")));
        exchange.sendResponseHeaders(302, -1);
    }

    private static JsonObject fields(JsonObject user, String fields) {
        JsonObject answer = new JsonObject();
        for (String field : (fields == null ? "id,name" : fields).split(",")) {
            if (user.has(field)) {
                answer.add(field, user.get(field));
            }
        }
        return answer;
    }

    private static void error(HttpExchange exchange, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", 190);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        LocalServer.send(exchange, 400, "application/json", answer.toString());
    }
}
