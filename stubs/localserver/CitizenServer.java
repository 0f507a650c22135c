/*
 * Stand-in for the Citizen identity (sign-in) service at https://api.example/users/<CitizenAppId>/:
 * a plain in-memory user store. It creates anonymous and Facebook users (any access token is taken
 * as given), issues tokens (JWTs with "sub" and "exp", HMAC-signed with a key made at start) and
 * refreshes them, and stores each user's push tokens. Only a user's newest unexpired token passes
 * "citizen-token"; other tokens get 403. Refresh takes any token issued here (401 otherwise).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CitizenServer {

    static final long TOKEN_SECONDS = 3600;

    private static final class User {
        final String id = UUID.randomUUID().toString();
        boolean anonymous;
        String deviceToken;
        String adId;
        String currentToken;
        long expires;
        final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    }

    private static Map<String, User> users;
    private static Map<String, User> issued;
    private static Map<String, User> facebookUsers;
    private static byte[] key;

    private CitizenServer() {
    }

    public static void register() {
        users = new ConcurrentHashMap<>();
        issued = new ConcurrentHashMap<>();
        facebookUsers = new ConcurrentHashMap<>();
        key = new byte[32];
        new SecureRandom().nextBytes(key);
        LocalServer.route("api.example", "/users/", CitizenServer::handle);
    }

    /** The push tokens stored for a Citizen user id, by type (empty for an unknown user). */
    public static Map<String, String> pushTokens(String userId) {
        User user = users.get(userId);
        return user == null ? new HashMap<>() : new HashMap<>(user.pushTokens);
    }

    /** The id of the user whose newest unexpired token this is, or null. */
    public static String userId(String token) {
        User user = current(token);
        return user == null ? null : user.id;
    }

    private static User current(String token) {
        User user = token == null ? null : issued.get(token);
        return user == null || !token.equals(user.currentToken) || user.expires < System.currentTimeMillis() / 1000 ? null : user;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // /users/<appId>/<action>
        String[] path = exchange.getRequestURI().getPath().split("/", 4);
        String action = path.length == 4 ? path[3] : "";
        if (!"POST".equals(exchange.getRequestMethod())) {
            LocalServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        Map<String, String> form = form(LocalServer.body(exchange));
        String token = exchange.getRequestHeaders().getFirst("citizen-token");
        User user;
        switch (action) {
            case "anonymous":
                user = new User();
                user.anonymous = true;
                user.deviceToken = form.get("device_token");
                user.adId = form.get("ad_id");
                users.put(user.id, user);
                sendToken(exchange, user);
                return;
            case "facebook":
                String accessToken = form.get("access_token");
                if (accessToken == null || accessToken.isEmpty()) {
                    LocalServer.send(exchange, 400, "text/plain", "access_token missing");
                    return;
                }
                user = facebookUsers.computeIfAbsent(accessToken, t -> new User());
                user.deviceToken = form.get("device_token");
                users.put(user.id, user);
                sendToken(exchange, user);
                return;
            case "token/refresh":
                user = token == null ? null : issued.get(token);
                if (user == null) {
                    LocalServer.send(exchange, 401, "text/plain", "unknown token");
                } else {
                    sendToken(exchange, user);
                }
                return;
            case "push_tokens":
                user = current(token);
                if (user == null) {
                    LocalServer.send(exchange, 403, "text/plain", "token expired or replaced");
                    return;
                }
                String pushToken = form.get("token");
                if (pushToken == null || pushToken.isEmpty() || form.get("type") == null) {
                    LocalServer.send(exchange, 400, "text/plain", "token and type required");
                    return;
                }
                user.pushTokens.put(form.get("type"), pushToken);
                LocalServer.send(exchange, 204, null, null);
                return;
            default:
                LocalServer.send(exchange, 404, "text/plain", "no such call: " + action);
        }
    }

    /** Issues a new token for user; it replaces the user's earlier ones for all calls but refresh. */
    private static void sendToken(HttpExchange exchange, User user) throws IOException {
        long expires = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        String payload = "{\"sub\":\"" + user.id + "\",\"exp\":" + expires + ",\"jti\":\"" + UUID.randomUUID() + "\"}";
        String unsigned = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64(payload.getBytes(StandardCharsets.UTF_8));
        String token;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            token = unsigned + "." + base64(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        synchronized (user) {
            user.currentToken = token;
            user.expires = expires;
        }
        issued.put(token, user);
        LocalServer.send(exchange, 200, "application/json",
                "{\"token\":\"" + token + "\",\"anonymous\":" + user.anonymous + "}");
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
