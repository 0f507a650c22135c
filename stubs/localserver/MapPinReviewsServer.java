// Local stand-in for the festival API's map pin reviews (a remote server not available here):
// on services.eventsapi.example, POST /api/MapPin.svc/reviews/add keeps a posted review (a JSON
// object with MapPinId, Rating, ReviewText, ReviewTitle, CreatedOn and, for a menu item, MenuItemID);
// GET /api/MapPin.svc/reviews?vid={MapPinId}&count={n} answers the pin's reviews, newest first, as a
// gzip-compressed {"Reviews":[{MapPinItemId, ReviewDateTime, Rating, Title, ReviewText}]}, as
// ReviewFetcher reads it.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MapPinReviewsServer {

    private static final List<JSONObject> REVIEWS = new ArrayList<>();

    private MapPinReviewsServer() {
    }

    public static void register() {
        synchronized (REVIEWS) {
            REVIEWS.clear();
        }
        LocalServer.route("services.eventsapi.example", "/api/MapPin.svc/reviews", MapPinReviewsServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/MapPin.svc/reviews/add") && "POST".equals(exchange.getRequestMethod())) {
            add(exchange);
        } else if (path.equals("/api/MapPin.svc/reviews") && "GET".equals(exchange.getRequestMethod())) {
            list(exchange);
        } else {
            LocalServer.send(exchange, 404, "text/plain", "unknown reviews call");
        }
    }

    private static void add(HttpExchange exchange) throws IOException {
        try {
            JSONObject posted = new JSONObject(LocalServer.body(exchange));
            int rating = Integer.parseInt(posted.get("Rating").toString());
            if (rating < 1 || rating > 5) {
                LocalServer.send(exchange, 400, "text/plain", "Rating must be 1 to 5");
                return;
            }
            JSONObject review = new JSONObject()
                    .put("MapPinId", Long.parseLong(posted.get("MapPinId").toString()))
                    .put("MapPinItemId", posted.optLong("MenuItemID"))
                    .put("ReviewDateTime", posted.optLong("CreatedOn"))
                    .put("Rating", rating)
                    .put("Title", posted.optString("ReviewTitle"))
                    .put("ReviewText", posted.optString("ReviewText"));
            synchronized (REVIEWS) {
                REVIEWS.add(0, review);
            }
            LocalServer.send(exchange, 200, "application/json", "{}");
        } catch (JSONException | NumberFormatException e) {
            LocalServer.send(exchange, 400, "text/plain", "not a review: " + e.getMessage());
        }
    }

    private static void list(HttpExchange exchange) throws IOException {
        String vid = LocalServer.parameter(exchange, "vid");
        String countParameter = LocalServer.parameter(exchange, "count");
        long vendorId = vid == null ? -1 : Long.parseLong(vid);
        int count = countParameter == null ? Integer.MAX_VALUE : Integer.parseInt(countParameter);
        JSONArray reviews = new JSONArray();
        synchronized (REVIEWS) {
            for (JSONObject review : REVIEWS) {
                if (review.optLong("MapPinId") == vendorId && reviews.length() < count) {
                    reviews.put(review);
                }
            }
        }
        try {
            LocalServer.sendGzip(exchange, new JSONObject().put("Reviews", reviews).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
