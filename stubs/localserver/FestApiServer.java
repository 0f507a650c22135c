/*
 * Stand-in for the Fest API (https://services.eventsapi.example/api/, the base that api/FestApiClient
 * fixes): serves each app's content package from package files in a folder, as
 * GET /api/Fest.svc/packages/{appId}?loc=xx and /api/Fest.svc/packages-v2/{appId}?token=..&loc=xx.
 * The folder holds <appId>/<loc>/package.json for one language and <appId>/package.json for all
 * others; it is the system property fest.packages, else stubs/localserver/fest/packages. Each answer
 * carries an ETag made from the file's bytes, and a request whose If-None-Match names the current
 * ETag gets 304 with no body, so the client's HTTP cache sees "no change".
 * POST /api/Fest.svc/{news|artist|event|stage|mappin} with {"EntityId":..,"AppId":..} answers that one
 * record from the app's package, or the text null when the package has none.
 * POST /api/fest.svc/GetDeviceArn with {"deviceToken":..,"udid":..} answers, as text, the push endpoint
 * (an ARN) of the device udid.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FestApiServer {

    public static final String HOST = "services.eventsapi.example";

    private static final Pattern PACKAGE_PATH = Pattern.compile("/api/Fest\\.svc/(packages|packages-v2)/(\\d+)/?",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern ITEM_PATH = Pattern.compile("/api/Fest\\.svc/(news|artist|event|stage|mappin)",
            Pattern.CASE_INSENSITIVE);
    private static final String DEVICE_ARN_PATH = "/api/Fest.svc/GetDeviceArn";
    private static final Pattern LOC_PARAM = Pattern.compile("(?:^|&)loc=([A-Za-z]+)");

    private static volatile File packageFolder = new File(System.getProperty("fest.packages",
            "stubs/localserver/fest/packages"));

    private FestApiServer() {
    }

    public static void register() {
        LocalServer.route(HOST, "/api/", FestApiServer::handle);
    }

    /** Where the package files are read from, at each request. */
    public static void setPackageFolder(File folder) {
        packageFolder = folder;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Matcher packagePath = PACKAGE_PATH.matcher(exchange.getRequestURI().getPath());
        if (packagePath.matches() && exchange.getRequestMethod().equals("GET")) {
            servePackage(exchange, packagePath.group(2), loc(exchange.getRequestURI().getRawQuery()));
        } else if (ITEM_PATH.matcher(exchange.getRequestURI().getPath()).matches()
                && exchange.getRequestMethod().equals("POST")) {
            String model = exchange.getRequestURI().getPath().replaceFirst(".*/", "").toLowerCase();
            JsonObject request = JsonParser.parseString(LocalServer.body(exchange)).getAsJsonObject();
            JsonObject item = findItem(model, request.get("AppId").getAsString(), request.get("EntityId").getAsLong());
            LocalServer.send(exchange, 200, "application/json", String.valueOf(item));
        } else if (DEVICE_ARN_PATH.equalsIgnoreCase(exchange.getRequestURI().getPath())
                && exchange.getRequestMethod().equals("POST")) {
            JsonObject device = JsonParser.parseString(LocalServer.body(exchange)).getAsJsonObject();
            LocalServer.send(exchange, 200, "text/plain", "arn:local:sns:endpoint/GCM/" + device.get("udid").getAsString());
        } else {
            LocalServer.send(exchange, 404, "text/plain", "unknown Fest API call " + exchange.getRequestURI().getPath());
        }
    }

    private static String loc(String query) {
        Matcher loc = LOC_PARAM.matcher(query == null ? "" : query);
        return loc.find() ? loc.group(1).toLowerCase() : null;
    }

    private static void servePackage(HttpExchange exchange, String appId, String loc) throws IOException {
        File appFolder = new File(packageFolder, appId);
        File file = new File(new File(appFolder, loc == null ? "" : loc), "package.json");
        if (loc == null || !file.isFile()) {
            file = new File(appFolder, "package.json");
        }
        if (!file.isFile()) {
            LocalServer.send(exchange, 404, "text/plain", "no package for app " + appId);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String etag = "\"" + sha1(bytes) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            LocalServer.send(exchange, 304, null, null);
        } else {
            LocalServer.send(exchange, 200, "application/json", new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** The package tables that hold each model, and the id key of its records. */
    private static final Map<String, String[]> ITEM_TABLES = new HashMap<>();

    static {
        ITEM_TABLES.put("news", new String[] {"NewsId", "News"});
        ITEM_TABLES.put("artist", new String[] {"ArtistId", "Artists"});
        ITEM_TABLES.put("event", new String[] {"EventId", "Events"});
        ITEM_TABLES.put("stage", new String[] {"StageId", "Stages"});
        ITEM_TABLES.put("mappin", new String[] {"MapPinId", "POI", "EatDrink", "Vendors", "Attractions", "Essentials",
                "VIP", "Assistance"});
    }

    private static JsonObject findItem(String model, String appId, long id) throws IOException {
        File file = new File(new File(packageFolder, appId), "package.json");
        if (!file.isFile()) {
            return null;
        }
        String[] keyAndTables = ITEM_TABLES.get(model);
        List<String> tables = Arrays.asList(keyAndTables).subList(1, keyAndTables.length);
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (Map.Entry<String, JsonElement> member : root.entrySet()) {
            for (JsonElement entry : member.getValue().getAsJsonArray()) {
                for (Map.Entry<String, JsonElement> table : entry.getAsJsonObject().entrySet()) {
                    // map pins may sit in a MapPins wrapper, under their type names
                    boolean wrapper = table.getKey().equals("MapPins") && model.equals("mappin");
                    if (wrapper || tables.contains(table.getKey())) {
                        JsonObject found = wrapper ? findInWrapper(table.getValue().getAsJsonObject(), keyAndTables[0], id)
                                : findInTable(table.getValue(), keyAndTables[0], id);
                        if (found != null) {
                            return found;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static JsonObject findInWrapper(JsonObject wrapper, String key, long id) {
        for (Map.Entry<String, JsonElement> table : wrapper.entrySet()) {
            JsonObject found = table.getKey().equals("MapPinTypes") ? null : findInTable(table.getValue(), key, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JsonObject findInTable(JsonElement table, String key, long id) {
        if (table.isJsonArray()) {
            for (JsonElement record : (JsonArray) table) {
                JsonElement recordId = record.getAsJsonObject().get(key);
                if (recordId != null && recordId.getAsLong() == id) {
                    return record.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
