/*
 * Stand-in for the Parse server the app's Parse SDK talks to (https://parseapi.back4app.com/, fixed in
 * MyApplication): keeps the objects the app saves, in memory, by class, and answers the REST calls the
 * Parse Android SDK makes for them: POST /classes/{class} (create), PUT /classes/{class}/{id} (update),
 * DELETE /classes/{class}/{id} and GET /classes/{class}?where={..} (find, with
 * equality and $in constraints); the SDK sends a GET or DELETE as a POST whose body names the method
 * (_method) and carries the parameters. Objects carry objectId, createdAt and updatedAt as Parse gives them.
 * It starts with the objects other users' apps saved, read from a JSON file (system property parse.objects, else
 * stubs/localserver/parse-objects.json): {"ClassName":[{fields..},..],..}.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class ParseServer {

    public static final String HOST = "parseapi.back4app.com";

    /** Class name to its objects by object id. */
    private static final Map<String, Map<String, JsonObject>> CLASSES = new LinkedHashMap<>();

    private ParseServer() {
    }

    public static void register() {
        synchronized (CLASSES) {
            CLASSES.clear();
        }
        for (Map.Entry<String, JsonElement> parseClass : LocalServer.dataFile("parse.objects",
                "stubs/localserver/parse-objects.json").getAsJsonObject().entrySet()) {
            for (JsonElement fields : parseClass.getValue().getAsJsonArray()) {
                create(parseClass.getKey(), fields.getAsJsonObject());
            }
        }
        LocalServer.route(HOST, "/classes/", ParseServer::handle);
    }

    /** Stores an object as a client's create would; returns its object id. */
    public static String create(String className, JsonObject fields) {
        synchronized (CLASSES) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            JsonObject object = fields.deepCopy();
            String now = now();
            object.addProperty("objectId", id);
            object.addProperty("createdAt", now);
            object.addProperty("updatedAt", now);
            objects(className).put(id, object);
            return id;
        }
    }

    /** The stored objects of a class (copies). */
    public static List<JsonObject> stored(String className) {
        synchronized (CLASSES) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject object : objects(className).values()) {
                list.add(object.deepCopy());
            }
            return list;
        }
    }

    private static Map<String, JsonObject> objects(String className) {
        return CLASSES.computeIfAbsent(className, name -> new LinkedHashMap<>());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/classes/".length()).split("/");
        String className = path[0];
        String id = path.length > 1 ? path[1] : null;
        String method = exchange.getRequestMethod();
        JsonObject body = method.equals("POST") || method.equals("PUT") ? body(exchange) : new JsonObject();
        if (body.has("_method")) {
            // the SDK posts a GET or DELETE with its parameters in the body, naming the method
            method = body.remove("_method").getAsString();
        }
        synchronized (CLASSES) {
            Map<String, JsonObject> objects = objects(className);
            JsonObject object = id == null ? null : objects.get(id);
            if (id != null && object == null) {
                error(exchange, 404, 101, "Object not found.");
            } else if (method.equals("POST") && id == null) {
                JsonObject created = new JsonObject();
                String newId = create(className, apply(new JsonObject(), body));
                created.addProperty("objectId", newId);
                created.add("createdAt", objects.get(newId).get("createdAt"));
                LocalServer.send(exchange, 201, "application/json", created.toString());
            } else if (method.equals("PUT") && id != null) {
                apply(object, body).addProperty("updatedAt", now());
                JsonObject updated = new JsonObject();
                updated.add("updatedAt", object.get("updatedAt"));
                LocalServer.send(exchange, 200, "application/json", updated.toString());
            } else if (method.equals("DELETE") && id != null) {
                objects.remove(id);
                LocalServer.send(exchange, 200, "application/json", "{}");
            } else if (method.equals("GET")) {
                find(exchange, objects.values(), body);
            } else {
                error(exchange, 400, 107, "Unsupported call " + method + " " + exchange.getRequestURI().getPath());
            }
        }
    }

    /** The where constraint comes in the query string, or in the body of an overridden POST. */
    private static void find(HttpExchange exchange, Iterable<JsonObject> objects, JsonObject body) throws IOException {
        JsonElement where = body.get("where");
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("where=")) {
                where = JsonParser.parseString(URLDecoder.decode(parameter.substring(6), "UTF-8"));
            }
        }
        if (where != null && where.isJsonPrimitive()) {
            where = JsonParser.parseString(where.getAsString());
        }
        JsonArray results = new JsonArray();
        for (JsonObject object : objects) {
            if (where == null || matches(object, where.getAsJsonObject())) {
                results.add(object);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        LocalServer.send(exchange, 200, "application/json", answer.toString());
    }

    /** Equality on each key, or {"$in":[..]}. */
    private static boolean matches(JsonObject object, JsonObject where) {
        for (Map.Entry<String, JsonElement> constraint : where.entrySet()) {
            JsonElement value = object.get(constraint.getKey());
            JsonElement wanted = constraint.getValue();
            if (wanted.isJsonObject() && wanted.getAsJsonObject().has("$in")) {
                if (value == null || !wanted.getAsJsonObject().getAsJsonArray("$in").contains(value)) {
                    return false;
                }
            } else if (!wanted.equals(value)) {
                return false;
            }
        }
        return true;
    }

    /** Sets the posted fields on the object; a {"__op":"Delete"} field is removed. */
    private static JsonObject apply(JsonObject object, JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonObject() && value.getAsJsonObject().has("__op")
                    && "Delete".equals(value.getAsJsonObject().get("__op").getAsString())) {
                object.remove(field.getKey());
            } else {
                object.add(field.getKey(), value);
            }
        }
        return object;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String body = LocalServer.body(exchange);
        return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("error", message);
        LocalServer.send(exchange, status, "application/json", error.toString());
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
