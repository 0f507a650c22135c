/*
 * Stand-in for the Fest API's schedule sync (POST https://services.eventsapi.example/api/Fest.svc/schedule/sync,
 * the path lineup/ScheduleUtils posts to): keeps each account's schedule in memory. A post names the account
 * (Username, Password) and carries the schedule changes (SchedulePackets: EventId, IsScheduled); they are
 * applied to that account's schedule, and the answer lists it as {"UserEvents":[..],"ResponseMessage":".."}.
 * An unknown account or a wrong password gets 401. The accounts at start come from a JSON file (system property
 * schedule.sync.accounts, else stubs/localserver/schedule-sync-accounts.json):
 * [{"Username":..,"Password":..,"UserEvents":[..]},..].
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ScheduleSyncServer {

    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    private static final Map<String, Set<Long>> SCHEDULES = new ConcurrentHashMap<>();

    private ScheduleSyncServer() {
    }

    public static void register() {
        PASSWORDS.clear();
        SCHEDULES.clear();
        for (JsonElement account : LocalServer.dataFile("schedule.sync.accounts",
                "stubs/localserver/schedule-sync-accounts.json").getAsJsonArray()) {
            JsonObject fields = account.getAsJsonObject();
            Set<Long> events = new LinkedHashSet<>();
            for (JsonElement eventId : fields.getAsJsonArray("UserEvents")) {
                events.add(eventId.getAsLong());
            }
            PASSWORDS.put(text(fields.get("Username")), text(fields.get("Password")));
            SCHEDULES.put(text(fields.get("Username")), events);
        }
        LocalServer.route(FestApiServer.HOST, "/api/Fest.svc/schedule/sync", ScheduleSyncServer::handle);
    }

    /** The account's schedule as the server holds it. */
    public static Set<Long> schedule(String username) {
        return new LinkedHashSet<>(SCHEDULES.get(username));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            LocalServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        JsonObject request = JsonParser.parseString(LocalServer.body(exchange)).getAsJsonObject();
        String username = text(request.get("Username"));
        String password = text(request.get("Password"));
        if (username == null || password == null || !password.equals(PASSWORDS.get(username))) {
            LocalServer.send(exchange, 401, "application/json", "{\"ResponseMessage\":\"Unknown user name or password\"}");
            return;
        }
        Set<Long> schedule = SCHEDULES.get(username);
        synchronized (schedule) {
            JsonElement packets = request.get("SchedulePackets");
            if (packets != null && packets.isJsonArray()) {
                for (JsonElement packet : packets.getAsJsonArray()) {
                    long eventId = packet.getAsJsonObject().get("EventId").getAsLong();
                    if (packet.getAsJsonObject().get("IsScheduled").getAsBoolean()) {
                        schedule.add(eventId);
                    } else {
                        schedule.remove(eventId);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            JsonArray userEvents = new JsonArray();
            for (Long eventId : schedule) {
                userEvents.add(eventId);
            }
            answer.add("UserEvents", userEvents);
            answer.addProperty("ResponseMessage", "Synced");
            LocalServer.send(exchange, 200, "application/json", answer.toString());
        }
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
