// Local stand-in for the SoundCloud API (http://api.soundcloud.com, pointed here by the hosts file):
// GET /resolve.json?url=<soundcloud.com page>&client_id=.. resolves a playlist page
// (https://soundcloud.com/<user>/sets/<name>) to the playlist with its "tracks", and a user's
// tracks page (http://soundcloud.com/<user>/tracks) to the array of their tracks; GET
// /tracks/<id>/stream sends the track's audio bytes. The tracks and playlists are read at start from a
// file (-Dsoundcloud.tracks, default stubs/localserver/soundcloud-tracks.json): an array of
// {"user","set","title","duration"} (duration in ms), each track added to https://soundcloud.com/<user>/sets/<set>.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SoundCloudServer {

    private static final String HOST = "api.soundcloud.com";

    /** Track id to track JSON, and playlist path ("user/sets/name") to its track ids. */
    private static final Map<Integer, JSONObject> TRACKS = new LinkedHashMap<>();
    private static final Map<String, List<Integer>> PLAYLISTS = new LinkedHashMap<>();

    private SoundCloudServer() {
    }

    public static synchronized void register() throws IOException {
        TRACKS.clear();
        PLAYLISTS.clear();
        File file = new File(System.getProperty("soundcloud.tracks", "stubs/localserver/soundcloud-tracks.json"));
        if (file.isFile()) {
            try {
                JSONArray tracks = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    addTrack(track.getString("user"), track.getString("set"), track.getString("title"), track.getLong("duration"));
                }
            } catch (JSONException e) {
                throw new IOException(file + ": " + e.getMessage(), e);
            }
        }
        LocalServer.route(HOST, "/", SoundCloudServer::handle);
    }

    /** Adds a streamable track by user to the playlist https://soundcloud.com/{user}/sets/{set}. */
    private static void addTrack(String user, String set, String title, long durationMs) {
        int id = TRACKS.size() + 1;
        try {
            TRACKS.put(id, new JSONObject().put("id", id).put("kind", "track").put("title", title)
                    .put("duration", durationMs).put("streamable", true)
                    .put("stream_url", "http://" + HOST + "/tracks/" + id + "/stream")
                    .put("artwork_url", "").put("user", new JSONObject().put("username", user)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        PLAYLISTS.computeIfAbsent(user + "/sets/" + set, key -> new ArrayList<>()).add(id);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null || !query.contains("client_id=")) {
            LocalServer.send(exchange, 401, "application/json", "{\"errors\":[{\"error_message\":\"401 - Unauthorized\"}]}");
        } else if ("/resolve.json".equals(path)) {
            String page = URLDecoder.decode(query.replaceFirst("^.*?url=", "").replaceFirst("&client_id=.*$", ""), "UTF-8");
            String resource = page.replaceFirst("^https?://soundcloud.com/", "");
            try {
                if (PLAYLISTS.containsKey(resource)) {
                    LocalServer.send(exchange, 200, "application/json", new JSONObject().put("kind", "playlist")
                            .put("permalink_url", page).put("tracks", tracks(PLAYLISTS.get(resource))).toString());
                } else if (resource.endsWith("/tracks")) {
                    String user = resource.substring(0, resource.length() - 7);
                    List<Integer> ids = new ArrayList<>();
                    for (Map.Entry<Integer, JSONObject> track : TRACKS.entrySet()) {
                        if (user.equals(track.getValue().getJSONObject("user").getString("username"))) {
                            ids.add(track.getKey());
                        }
                    }
                    LocalServer.send(exchange, 200, "application/json", tracks(ids).toString());
                } else {
                    LocalServer.send(exchange, 404, "application/json", "{\"errors\":[{\"error_message\":\"404 - Not Found\"}]}");
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else if (path.matches("/tracks/\\d+/stream") && TRACKS.containsKey(Integer.valueOf(path.split("/")[2]))) {
            byte[] audio = new byte[16384];
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, audio.length);
            exchange.getResponseBody().write(audio);
        } else {
            LocalServer.send(exchange, 404, "application/json", "{\"errors\":[{\"error_message\":\"404 - Not Found\"}]}");
        }
    }

    private static JSONArray tracks(List<Integer> ids) {
        JSONArray tracks = new JSONArray();
        for (int id : ids) {
            tracks.put(TRACKS.get(id));
        }
        return tracks;
    }
}
