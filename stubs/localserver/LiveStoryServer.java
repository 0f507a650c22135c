// Local stand-in for the live story page that the package's LiveStoryUrl names (here
// https://services.eventsapi.example/api/livestory/): GET ?device_id= serves a plain page with the links the app's
// live story screen acts on, a share link (share_message, share_url) and the Facebook sign-in
// (timeline-facebook-login).
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class LiveStoryServer {

    public static final String PREFIX = "/api/livestory/";

    private LiveStoryServer() {
    }

    public static void register() {
        LocalServer.route(FestApiServer.HOST, PREFIX, LiveStoryServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            LocalServer.send(exchange, 405, "text/plain", "GET only");
            return;
        }
        String page = "https://" + FestApiServer.HOST + PREFIX;
        LocalServer.send(exchange, 200, "text/html", "<html><body><h1>Live Story</h1>"
                + "<p><a href=\"" + page + "?share_message=Live%20at%20the%20festival&share_url=" + page + "\">Share</a></p>"
                + "<p><a href=\"" + page + "timeline-facebook-login\">Log in with Facebook</a></p></body></html>");
    }
}
