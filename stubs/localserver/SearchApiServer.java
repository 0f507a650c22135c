// Local stand-in for the universal search service that the package's UniversalSearchApiUrl names
// (here https://services.eventsapi.example/api/search/): POST <url>history records a user's search
// ({"searchText": ...}, Citizen token in Authorization, 401 without one); GET <url>popular?limit=N
// answers {"popular":[{"searchText":..,"count":..}]}, the most searched texts first.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SearchApiServer {

    public static final String PREFIX = "/api/search/";

    /** Each recorded search as "token|text", oldest first. */
    private static final List<String> SEARCHES = Collections.synchronizedList(new ArrayList<String>());

    private SearchApiServer() {
    }

    public static void register() {
        SEARCHES.clear();
        LocalServer.route("services.eventsapi.example", PREFIX, SearchApiServer::handle);
    }

    /** The searches recorded since the server started, as "token|text". */
    public static List<String> searches() {
        return new ArrayList<>(SEARCHES);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(PREFIX.length());
        if ("history".equals(action) && "POST".equals(exchange.getRequestMethod())) {
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            if (token == null || token.isEmpty() || "null".equals(token)) {
                LocalServer.send(exchange, 401, "application/json", "{\"error\":\"no token\"}");
                return;
            }
            try {
                String text = new JSONObject(LocalServer.body(exchange)).getString("searchText");
                SEARCHES.add(token + "|" + text);
                LocalServer.send(exchange, 200, "application/json", "{}");
            } catch (JSONException e) {
                LocalServer.send(exchange, 400, "application/json", "{\"error\":\"searchText missing\"}");
            }
        } else if ("popular".equals(action) && "GET".equals(exchange.getRequestMethod())) {
            String query = exchange.getRequestURI().getQuery();
            int limit = query != null && query.matches("limit=\\d+") ? Integer.parseInt(query.substring(6)) : 10;
            LocalServer.send(exchange, 200, "application/json", popular(limit));
        } else {
            LocalServer.send(exchange, 404, "text/plain", "unknown search action " + action);
        }
    }

    private static String popular(int limit) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String search : searches()) {
            String text = search.substring(search.indexOf('|') + 1).toLowerCase();
            counts.merge(text, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray popular = new JSONArray();
        try {
            for (Map.Entry<String, Integer> entry : ranked.subList(0, Math.min(limit, ranked.size()))) {
                popular.put(new JSONObject().put("searchText", entry.getKey()).put("count", entry.getValue()));
            }
            return new JSONObject().put("popular", popular).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
