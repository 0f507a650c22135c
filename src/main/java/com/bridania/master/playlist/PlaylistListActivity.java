package com.bridania.master.playlist;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.filefetcher.AssetFile;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.util.LanguageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of Spotify playlists from a playlist file ("file_name" extra; folder "playlists" on the
 * asset host, or the app's assets): {"playlists": [{"name": ..., "uri": ...}, ...]}. A tap plays
 * the playlist in the Spotify player.
 */
public class PlaylistListActivity extends BaseActivity {

    public static final String EXTRA_FILE_NAME = "file_name";
    static final String FOLDER = "playlists";

    private final List<String> names = new ArrayList<>();
    private final List<String> uris = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, AudioPlayerActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("data", uris.get(position));
            startActivity(intent);
        });
        setContentView(listView);

        AssetFile assetFile = new AssetFile();
        assetFile.setAppId(PreferencesFactory.getGlobalPreferences().getActiveAppId());
        assetFile.setFileName(getIntent().getStringExtra(EXTRA_FILE_NAME));
        assetFile.setAssetsFolder(FOLDER);
        assetFile.setS3FolderName(FOLDER);
        assetFile.setLanguageCode(LanguageUtils.getBestMatchLanguage());
        new PlaylistLoadTask(this, assetFile).execute();
    }

    void showPlaylists(String json) {
        names.clear();
        uris.clear();
        if (json != null) {
            try {
                JSONArray playlists = new JSONObject(json).getJSONArray("playlists");
                for (int i = 0; i < playlists.length(); i++) {
                    JSONObject playlist = playlists.getJSONObject(i);
                    names.add(playlist.getString("name"));
                    uris.add(playlist.getString("uri"));
                }
            } catch (Exception e) {
                // a broken file shows the playlists read before the fault
                e.printStackTrace();
                names.subList(uris.size(), names.size()).clear();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static final class PlaylistLoadTask extends AsyncTask<Void, Void, String> {
        private final PlaylistListActivity activity;
        private final AssetFile assetFile;

        PlaylistLoadTask(PlaylistListActivity activity, AssetFile assetFile) {
            this.activity = activity;
            this.assetFile = assetFile;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return FileFetcher.getJsonFile(activity.getApplicationContext(), assetFile);
        }

        @Override
        protected void onPostExecute(String json) {
            if (!activity.isFinishing()) {
                activity.showPlaylists(json);
            }
        }
    }
}
