/*
 * Stand-in for the trivia service (http://services.trivia-host.example/api/Game.svc/, fixed in
 * trivia/network/TriviaClient): GET /api/Game.svc/questions/{appId} answers the app's question list,
 * {"Questions":[{"Question":..,"Answers":[{"Answer":..},..],"Solution":index},..]}, from the file
 * {appId}/trivia.json of a folder (system property trivia.folder, else stubs/localserver/trivia), or
 * 404 when the app has none.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TriviaServer {

    private static final Pattern QUESTIONS = Pattern.compile("/api/Game\\.svc/questions/(\\d+)\\D*");

    private static volatile File folder;

    private TriviaServer() {
    }

    public static void register() {
        folder = new File(System.getProperty("trivia.folder", "stubs/localserver/trivia"));
        LocalServer.route("services.trivia-host.example", "/api/Game.svc/", TriviaServer::handle);
    }

    /** Where the question files are read from, until the server is started again. */
    public static void setFolder(File questions) {
        folder = questions;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Matcher path = QUESTIONS.matcher(exchange.getRequestURI().getPath());
        File file = path.matches() ? new File(new File(folder, path.group(1)), "trivia.json") : null;
        if (file == null || !file.isFile() || !exchange.getRequestMethod().equals("GET")) {
            LocalServer.send(exchange, 404, "text/plain", "no questions");
            return;
        }
        LocalServer.send(exchange, 200, "application/json", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
