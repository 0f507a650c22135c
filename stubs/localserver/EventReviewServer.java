/*
 * Stand-in for the Fest API's event reviews (https://services.eventsapi.example/api/Event.svc/, the
 * server host that GlobalPreferences.getServerHost names). POST /api/Event.svc/reviews/add takes one
 * review as JSON ({"EventId","AppId","Rating","ReviewTitle","ReviewText","Udid","CreatedOn"}, sent as
 * text/plain) and keeps it; a body without EventId or Rating gets 400.
 * GET /api/Event.svc/reviews?vid={eventId}&count={n} answers the event's newest n reviews, gzip
 * compressed, as {"Reviews":[{"EventId","Rating","ReviewTitle","ReviewText","ReviewDateTime"}],
 * "AverageRating":..} (the average over all of the event's reviews, 0 with none).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EventReviewServer {

    private static final Pattern VID = Pattern.compile("(?:^|&)vid=(\\d+)");
    private static final Pattern COUNT = Pattern.compile("(?:^|&)count=(\\d+)");

    /** The posted reviews, oldest first. */
    private static final List<JsonObject> REVIEWS = new ArrayList<>();

    private EventReviewServer() {
    }

    public static void register() {
        synchronized (REVIEWS) {
            REVIEWS.clear();
        }
        LocalServer.route(FestApiServer.HOST, "/api/Event.svc/reviews", EventReviewServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/Event.svc/reviews/add") && exchange.getRequestMethod().equals("POST")) {
            add(exchange);
        } else if (path.equals("/api/Event.svc/reviews") && exchange.getRequestMethod().equals("GET")) {
            list(exchange, exchange.getRequestURI().getRawQuery());
        } else {
            LocalServer.send(exchange, 404, "text/plain", "unknown event review call " + path);
        }
    }

    private static void add(HttpExchange exchange) throws IOException {
        JsonObject review;
        try {
            review = JsonParser.parseString(LocalServer.body(exchange)).getAsJsonObject();
            review.get("EventId").getAsLong();
            review.get("Rating").getAsInt();
        } catch (RuntimeException e) {
            LocalServer.send(exchange, 400, "text/plain", "a review needs an EventId and a Rating");
            return;
        }
        synchronized (REVIEWS) {
            REVIEWS.add(review);
        }
        LocalServer.send(exchange, 200, "application/json", "{\"ResponseMessage\":\"OK\"}");
    }

    private static void list(HttpExchange exchange, String query) throws IOException {
        Matcher vid = VID.matcher(query == null ? "" : query);
        if (!vid.find()) {
            LocalServer.send(exchange, 400, "text/plain", "vid is missing");
            return;
        }
        long eventId = Long.parseLong(vid.group(1));
        Matcher count = COUNT.matcher(query);
        int limit = count.find() ? Integer.parseInt(count.group(1)) : Integer.MAX_VALUE;

        JsonArray reviews = new JsonArray();
        double sum = 0;
        int all = 0;
        synchronized (REVIEWS) {
            for (int i = REVIEWS.size() - 1; i >= 0; i--) {
                JsonObject posted = REVIEWS.get(i);
                if (posted.get("EventId").getAsLong() != eventId) {
                    continue;
                }
                all++;
                sum += posted.get("Rating").getAsInt();
                if (reviews.size() < limit) {
                    JsonObject review = new JsonObject();
                    review.addProperty("EventId", eventId);
                    review.addProperty("Rating", posted.get("Rating").getAsInt());
                    review.add("ReviewTitle", posted.get("ReviewTitle"));
                    review.add("ReviewText", posted.get("ReviewText"));
                    review.add("ReviewDateTime", posted.get("CreatedOn"));
                    reviews.add(review);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("Reviews", reviews);
        answer.addProperty("AverageRating", all == 0 ? 0 : sum / all);
        LocalServer.sendGzip(exchange, answer.toString());
    }
}
