/*
 * Turns a Spotify URI into a Web API request and delivers the result as a Playlist through a
 * listener. getPlaylistTracks picks the endpoint from the URI's second colon-separated part:
 * artist URIs fetch top tracks, and user URIs fetch one playlist with its items. The request goes
 * to the shared Volley queue from DataFetcher. Both response paths map each track JSON through
 * parseTrack and call onFinished even when parsing stopped early. Errors before sending and HTTP
 * errors go to onError, with a status code or 0.
 */
package com.bridania.master.radio.spotify;

import android.content.Context;

import com.bridania.master.api.DataFetcher;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.Playlist;
import com.bridania.master.radio.Track;
import com.bridania.master.util.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpotifyApiClient {

    public static final String TAG = SpotifyApiClient.class.getSimpleName();

    public interface OnSpotifyPlaylistListener {
        void onFinished(Playlist playlist);
        void onError(int errorCode);
    }

    public interface OnGetSpotifyUserInfoListener {
        void onFinished();
        void onError(int errorCode);
    }

    public static void getPlaylistTracks(final Context context,
                                         final String uri,
                                         final OnSpotifyPlaylistListener listener) {

        // Rejects null or non-Spotify URIs with code 0 before any request is built.
        if (uri == null || !uri.startsWith("spotify:")) {
            listener.onError(0);
            return;
        }

        SpotifyJsonRequest jsonRequest = null;

        try {
            // uri examples:
            // spotify:artist:7Ln80lUS6He07XvHI8qqHH
            // spotify:user:spotify:playlist:37i9dQZF1DX1jeN6VkSmkY

            String[] splitUri = uri.split("[:]");
            // For spotify:user:spotify:playlist:ID the split gives five parts: index 1 is the
            // type, index 2 the user and index 4 the playlist id. A URI with too few parts throws
            // here and ends in the outer catch as error 0.
            String type = splitUri[1];
            // The country comes from the stored Spotify user, which SpotifyUtils.saveSpotifyUser
            // saves after login.
            String country = PreferencesFactory.getFestUserPreferences().getSpotifyCountryCode();
            String url = null;

            if (type.equals("artist")) {
                /**
                 * Artist uri: fetch the artist's top tracks.
                 */
                url = "https://api.spotify.com/v1/artists/" + splitUri[2] + "/top-tracks?country=" + country + "&market=" + country;

                jsonRequest = new SpotifyJsonRequest(
                        Request.Method.GET,
                        url,
                        null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                Playlist playlist = new Playlist();
                                JSONArray tracks;

                                try {
                                    tracks = jsonObject.getJSONArray("tracks");

                                    ArrayList<Track> list = new ArrayList<>();
                                    for (int i = 0; i < tracks.length(); i++) {
                                        Track track = parseTrack(tracks.getJSONObject(i));
                                        if (track != null) {
                                            list.add(track);
                                        }
                                    }

                                    playlist.trackList = list;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Called even when parsing failed; in this branch the track list
                                // is assigned only after the loop completes, so a failure leaves
                                // the Playlist's default list.
                                listener.onFinished(playlist);
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d(TAG, "Error: " + error.getMessage());
                                // Passes the HTTP status when a response arrived, and 0 when none
                                // did.
                                listener.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
                            }
                        });

            } else if (type.equals("user")) {
                /**
                 * User playlist uri: fetch the playlist with its tracks.
                 */
                url = "https://api.spotify.com/v1/users/" + splitUri[2] + "/playlists/" + splitUri[4] + "?market=" + country;

                jsonRequest = new SpotifyJsonRequest(
                        Request.Method.GET,
                        url,
                        null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                Playlist playlist = new Playlist();
                                JSONArray tracks;

                                try {
                                    JSONObject tracksObject = jsonObject.getJSONObject("tracks");
                                    tracks = tracksObject.getJSONArray("items");

                                    for (int i = 0; i < tracks.length(); i++) {
                                        Track track = parseTrack(tracks.getJSONObject(i).getJSONObject("track"));
                                        if (track != null) {
                                            // Tracks are appended directly to playlist.trackList,
                                            // unlike the artist branch, so tracks parsed before an
                                            // exception are kept.
                                            playlist.trackList.add(track);
                                        }
                                    }

                                    // Metadata is read after the tracks, so a missing field here
                                    // leaves later fields unset while the tracks stay filled.
                                    playlist.id = jsonObject.getString("id");
                                    playlist.name = jsonObject.getString("name");
                                    playlist.description = jsonObject.getString("description");
                                    // The first image in the array is used as the playlist image.
                                    playlist.image = jsonObject.getJSONArray("images").getJSONObject(0).getString("url");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                listener.onFinished(playlist);
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d(TAG, "Error: " + error.getMessage());
                                listener.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
                            }
                        });
            }

            // The request is queued only when a network is available; otherwise the listener gets
            // 0 and nothing is sent.
            if (Utils.hasNetwork(context.getApplicationContext())) {
                DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonRequest);
            } else {
                listener.onError(0);
            }

        } catch (Exception e) {
            // Any exception while building or queueing the request reports 0.
            e.printStackTrace();
            listener.onError(0);
        }
    }

    /**
     * Maps one Spotify track object to a Track, or returns null when is_playable is false so
     * callers skip it. If reading fails, including when is_playable is absent, the partly filled
     * Track is returned instead of null.
     */
    private static Track parseTrack(JSONObject jsonTrack) {
        Track track = new Track();

        try {
            if (!jsonTrack.getBoolean("is_playable")) {
                // skip tracks that are not playable
                return null;
            }

            track.id = jsonTrack.getString("id");
            track.title = jsonTrack.getString("name");
            track.duration = jsonTrack.getLong("duration_ms");
            track.streamUrl = jsonTrack.getString("preview_url");

            // When the track was relinked, the URI under linked_from is used, so the stored URI is
            // the one that was originally requested.
            if (jsonTrack.isNull("linked_from")) {
                track.trackUri = jsonTrack.getString("uri");
            } else {
                track.trackUri = jsonTrack.getJSONObject("linked_from").getString("uri");
            }

            JSONObject album = jsonTrack.getJSONObject("album");

            track.album = album.getString("name");

            // Image index 1 becomes the thumbnail and index 0 the full album art; an album with
            // fewer than two images throws here, leaving album art and artist unset.
            track.thumbnail = album.getJSONArray("images").getJSONObject(1).getString("url");
            track.albumArt = album.getJSONArray("images").getJSONObject(0).getString("url");

            // Only the first listed artist is kept.
            track.artist = jsonTrack.getJSONArray("artists").getJSONObject(0).getString("name");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return track;
    }
}
