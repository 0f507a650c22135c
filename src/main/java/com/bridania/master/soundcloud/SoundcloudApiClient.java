/*
 * Fetches SoundCloud track lists in the background and turns them into Track objects that callers
 * receive through listener callbacks. Both public methods build a resolve URL and hand it to
 * DownloadTask, which downloads on the thread pool and delivers the body string on the main
 * thread. The body is then passed to parseTracks, which keeps only streamable entries. The client
 * id comes from global preferences and is read once, when the class is initialized.
 */
package com.bridania.master.soundcloud;

import android.content.Context;
import android.os.AsyncTask;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.Track;
import com.bridania.master.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoundcloudApiClient {
    public static final String TAG = "SoundcloudApiClient";

    public static final String SOUNDCLOUD_BASE_RADIO_URL = "http://api.soundcloud.com/resolve.json?url=";

    /**
     * These are built once at class load, so a later change to the stored id is not picked up. The
     * "?" form is appended to each track's stream_url. The "&" form follows the "url=" parameter
     * already in the resolve URL.
     */
    public static final String SOUNDCLOUD_CLIENT_PARAM = "?client_id=" + PreferencesFactory.getGlobalPreferences().getSoundCloudId();
    public static final String SOUNDCLOUD_RADIO_CLIENT_PARAM = "&client_id=" + PreferencesFactory.getGlobalPreferences().getSoundCloudId();

    public static void getUserTracks(Context context, final String userUrl, final OnSoundcloudListener listener) {
        String url;
        if (userUrl.contains("soundcloud.com")){
            url = SOUNDCLOUD_BASE_RADIO_URL + userUrl + SOUNDCLOUD_RADIO_CLIENT_PARAM;
            new DownloadTask(url, new DownloadTask.ResultListener() {
                @Override
                public void onResult(String result) {
                    if (result != null) {
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONArray tracks = json.getJSONArray("tracks");
                            ArrayList<Track> list = parseTracks(tracks);

                            listener.onFinished(list);
                            // Returning here skips onError, so the listener gets exactly one
                            // callback. A null body from a failed download, or any parse
                            // exception, falls through to onError.
                            return;
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    listener.onError();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            url = SOUNDCLOUD_BASE_RADIO_URL + "http://soundcloud.com/" + userUrl + "/tracks" + SOUNDCLOUD_RADIO_CLIENT_PARAM;
            new DownloadTask(url, new DownloadTask.ResultListener() {
                @Override
                public void onResult(String result) {
                    if (result != null) {
                        try {
                            JSONArray json = new JSONArray(result);
                            ArrayList<Track> list = parseTracks(json);

                            listener.onFinished(list);
                            return;
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    listener.onError();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Stops at the first entry that lacks a required field and returns the tracks gathered so far.
     * A bad entry therefore cuts the list short instead of failing the call, and an empty or
     * unparseable array gives an empty list.
     */
    private static ArrayList<Track> parseTracks(JSONArray json) {
        ArrayList<Track> tracks = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject trackJson = json.getJSONObject(i);
                boolean streamable = trackJson.getBoolean("streamable");
                if (streamable) {
                    Track track = new Track();

                    track.duration = trackJson.getLong("duration");
                    track.title = trackJson.getString("title");
                    // The client id is appended so the stream URL can be played directly.
                    track.streamUrl = trackJson.getString("stream_url") + SOUNDCLOUD_CLIENT_PARAM;
                    track.albumArt = trackJson.getString("artwork_url");
                    track.thumbnail = trackJson.getString("artwork_url");

                    JSONObject user_json = trackJson.getJSONObject("user");

                    track.artist = user_json.getString("username");

                    tracks.add(track);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tracks;
    }

    /**
     * Always uses the bare-name form of the URL. Failures are reported as onFinished(false), never
     * through onError. The result is true only when at least one streamable track parses.
     */
    public static void checkIfUserHasTracks(Context context, final String userUrl, final OnSoundcloudHasTracksListener listener) {
        String url = SOUNDCLOUD_BASE_RADIO_URL + "http://soundcloud.com/" + userUrl + "/tracks" + SOUNDCLOUD_RADIO_CLIENT_PARAM;
        new DownloadTask(url, new DownloadTask.ResultListener() {
            @Override
            public void onResult(String result) {
                boolean hasTracks = false;
                if (result != null) {
                    try {
                        JSONArray json = new JSONArray(result);
                        ArrayList<Track> list = parseTracks(json);

                        if (list.size() > 0) hasTracks = true;
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                listener.onFinished(hasTracks);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the raw AsyncTask type. doInBackground runs on a worker thread, and onPostExecute hands
     * the string (or null) to the listener on the main thread.
     */
    private static final class DownloadTask extends AsyncTask {
        private String url;
        private ResultListener listener;

        @Override
        protected void onPostExecute(Object result) {
            String resultStr = (String)result;
            listener.onResult(resultStr);
        }

        DownloadTask(String url, ResultListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // A failed download yields a null result, which every listener above treats as an
            // error.
            InputStream inputStream = Utils.downloadHttps(url);
            if (inputStream != null) {
                return Utils.streamToString(inputStream);
            }
            else return null;
        }

        interface ResultListener {
            void onResult(String result);
        }
    }

    public interface OnSoundcloudListener {
        void onFinished(ArrayList<Track> tracks);
        void onError();
    }

    public interface OnSoundcloudHasTracksListener {
        void onFinished(boolean hasTracks);
        void onError();
    }
}
