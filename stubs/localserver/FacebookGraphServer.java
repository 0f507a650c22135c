/*
 * Plain stand-in for Facebook's Graph API (https://graph.facebook.com/, a sign-in service that cannot be had
 * here), for the calls the app makes through the Facebook SDK: GET /{version}/me and /{version}/{user-id}
 * (the user's fields: id, name, first_name, last_name, email), and GET /{version}/me/friends (the user's
 * friends as {"data":[{"id","name"}]}). The user is the one whose access token the request carries; users,
 * their tokens and friends are set with addUser. Other calls (the SDK's app settings and event logging) get
 * an empty object.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FacebookGraphServer {

    public static final String HOST = "graph.facebook.com";

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> USERS = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> FRIENDS = new ConcurrentHashMap<>();

    private FacebookGraphServer() {
    }

    public static void register() {
        TOKENS.clear();
        USERS.clear();
        FRIENDS.clear();
        LocalServer.route(HOST, "/", FacebookGraphServer::handle);
    }

    /** A user signed in with token (null for none), named first and last, with these friends (user ids). */
    public static void addUser(String token, String id, String firstName, String lastName, String... friendIds) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("name", firstName + " " + lastName);
        user.addProperty("first_name", firstName);
        user.addProperty("last_name", lastName);
        user.addProperty("email", firstName.toLowerCase() + "@example.com");
        USERS.put(id, user);
        FRIENDS.put(id, new ArrayList<>(Arrays.asList(friendIds)));
        if (token != null) {
            TOKENS.put(token, id);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // drop the API version: /v3.2/me/friends -> [me, friends]
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/v\\d+\\.\\d+", "").replaceFirst("^/", "").split("/");
        String token = parameter(exchange, "access_token");
        String me = token == null ? null : TOKENS.get(token);
        String userId = "me".equals(path[0]) ? me : path[0];
        JsonObject user = userId == null ? null : USERS.get(userId);
        if ("me".equals(path[0]) && user == null) {
            error(exchange, "Invalid OAuth access token.");
        } else if (user == null) {
            LocalServer.send(exchange, 200, "application/json", "{}");
        } else if (path.length == 1) {
            LocalServer.send(exchange, 200, "application/json", fields(user, parameter(exchange, "fields")).toString());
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

    private static String parameter(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith(name + "=")) {
                return URLDecoder.decode(parameter.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }
}
