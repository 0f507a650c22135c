// Local stand-in for the Spotify services the player calls, pointed here by the hosts file: the
// account service's sign-in (GET https://accounts.spotify.com/authorize: redirects to redirect_uri
// with a one-time code for a known client id), the app's token swap service
// (POST https://spotify-api.example/v1/<appId>/swap with code=, and /refresh with refresh_token=, which the player
// also sends to spotify-api.bridania.com),
// and the Web API (https://api.spotify.com/v1/: me, users/<user>/playlists/<id>,
// artists/<id>/top-tracks; answers gzip when asked, Bearer token required). One listener account
// ("festfan", premium). The known client ids and the playlists' tracks are read at start from a file
// (-Dspotify.catalog, default stubs/localserver/spotify-catalog.json): {"clients":[ids], "tracks":
// [{"user","playlist","name","artist","duration"}]}, each track added to spotify:user:<user>:playlist:<playlist>.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class SpotifyServer {

    private static final Set<String> CLIENTS = new HashSet<>();
    private static final Set<String> CODES = new HashSet<>();
    private static final Map<String, String> REFRESH_TOKENS = new HashMap<>();
    private static final Set<String> ACCESS_TOKENS = new HashSet<>();
    private static final Map<String, List<JSONObject>> PLAYLISTS = new LinkedHashMap<>();

    private SpotifyServer() {
    }

    public static synchronized void register() throws IOException {
        CLIENTS.clear();
        CODES.clear();
        REFRESH_TOKENS.clear();
        ACCESS_TOKENS.clear();
        PLAYLISTS.clear();
        File file = new File(System.getProperty("spotify.catalog", "stubs/localserver/spotify-catalog.json"));
        if (file.isFile()) {
            try {
                JSONObject catalog = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                JSONArray clients = catalog.getJSONArray("clients");
                for (int i = 0; i < clients.length(); i++) {
                    CLIENTS.add(clients.getString(i));
                }
                JSONArray tracks = catalog.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    addTrack(track.getString("user"), track.getString("playlist"), track.getString("name"),
                            track.getString("artist"), track.getLong("duration"));
                }
            } catch (JSONException e) {
                throw new IOException(file + ": " + e.getMessage(), e);
            }
        }
        LocalServer.route("accounts.spotify.com", "/authorize", SpotifyServer::authorize);
        LocalServer.route("spotify-api.example", "/v1/", SpotifyServer::swap);
        LocalServer.route("spotify-api.bridania.com", "/v1/", SpotifyServer::swap);
        LocalServer.route("api.spotify.com", "/v1/", SpotifyServer::webApi);
    }

    /** Makes every access token given so far expire; refresh tokens stay good. */
    public static synchronized void expireAccessTokens() {
        ACCESS_TOKENS.clear();
    }

    /** Adds a playable track to the playlist spotify:user:{user}:playlist:{playlist}. */
    private static void addTrack(String user, String playlist, String name, String artist, long durationMs) {
        List<JSONObject> tracks = PLAYLISTS.computeIfAbsent(user + "/" + playlist, key -> new ArrayList<>());
        String id = playlist + (tracks.size() + 1);
        try {
            JSONArray images = new JSONArray().put(new JSONObject().put("url", "")).put(new JSONObject().put("url", ""));
            tracks.add(new JSONObject().put("id", id).put("name", name).put("duration_ms", durationMs)
                    .put("is_playable", true).put("preview_url", "https://api.spotify.com/preview/" + id)
                    .put("uri", "spotify:track:" + id).put("linked_from", JSONObject.NULL)
                    .put("album", new JSONObject().put("name", playlist).put("images", images))
                    .put("artists", new JSONArray().put(new JSONObject().put("name", artist))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String redirect = query.get("redirect_uri");
        if (!CLIENTS.contains(query.get("client_id")) || redirect == null || !"code".equals(query.get("response_type"))) {
            LocalServer.send(exchange, 400, "text/plain", "INVALID_CLIENT");
            return;
        }
        String code = UUID.randomUUID().toString();
        CODES.add(code);
        exchange.getResponseHeaders().set("Location", redirect + "?code=" + URLEncoder.encode(code, "UTF-8"));
        exchange.sendResponseHeaders(302, -1);
    }

    private static synchronized void swap(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(LocalServer.body(exchange));
        try {
            if (path.endsWith("/swap") && CODES.remove(form.get("code"))) {
                String access = UUID.randomUUID().toString();
                String refresh = UUID.randomUUID().toString();
                ACCESS_TOKENS.add(access);
                REFRESH_TOKENS.put(refresh, access);
                LocalServer.send(exchange, 200, "application/json", new JSONObject().put("access_token", access)
                        .put("refresh_token", refresh).put("token_type", "Bearer").put("expires_in", 3600).toString());
            } else if (path.endsWith("/refresh") && REFRESH_TOKENS.containsKey(form.get("refresh_token"))) {
                String access = UUID.randomUUID().toString();
                ACCESS_TOKENS.remove(REFRESH_TOKENS.put(form.get("refresh_token"), access));
                ACCESS_TOKENS.add(access);
                LocalServer.send(exchange, 200, "application/json", new JSONObject().put("access_token", access)
                        .put("expires_in", 3600).toString());
            } else {
                LocalServer.send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static synchronized void webApi(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !ACCESS_TOKENS.contains(authorization.replaceFirst("^Bearer ", ""))) {
            LocalServer.send(exchange, 401, "application/json", "{\"error\":{\"status\":401,\"message\":\"Invalid access token\"}}");
            return;
        }
        String[] path = exchange.getRequestURI().getPath().replaceFirst("/$", "").split("/");
        try {
            JSONObject answer = null;
            if (path.length == 3 && "me".equals(path[2])) {
                answer = new JSONObject().put("id", "festfan").put("display_name", "Fest Fan").put("product", "premium")
                        .put("country", "NO").put("email", "festfan@example.com");
            } else if (path.length == 6 && "users".equals(path[2]) && "playlists".equals(path[4])
                    && PLAYLISTS.containsKey(path[3] + "/" + path[5])) {
                JSONArray items = new JSONArray();
                for (JSONObject track : PLAYLISTS.get(path[3] + "/" + path[5])) {
                    items.put(new JSONObject().put("track", track));
                }
                answer = new JSONObject().put("id", path[5]).put("name", path[5]).put("description", "")
                        .put("images", new JSONArray().put(new JSONObject().put("url", "")))
                        .put("tracks", new JSONObject().put("items", items));
            } else if (path.length == 5 && "artists".equals(path[2]) && "top-tracks".equals(path[4])) {
                JSONArray tracks = new JSONArray();
                for (List<JSONObject> playlist : PLAYLISTS.values()) {
                    for (JSONObject track : playlist) {
                        if (path[3].equals(track.getJSONArray("artists").getJSONObject(0).getString("name"))) {
                            tracks.put(track);
                        }
                    }
                }
                answer = new JSONObject().put("tracks", tracks);
            }
            if (answer == null) {
                LocalServer.send(exchange, 404, "application/json", "{\"error\":{\"status\":404,\"message\":\"Not found.\"}}");
            } else {
                sendJson(exchange, answer.toString());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Sends JSON, gzip-encoded when the client accepts it. */
    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept == null || !accept.contains("gzip")) {
            LocalServer.send(exchange, 200, "application/json", json);
            return;
        }
        LocalServer.sendGzip(exchange, json);
    }

    private static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }
}
