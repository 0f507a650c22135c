/*
 * Loads KML overlays onto the map from the map configuration's KML setting, which holds either a
 * JSON array of URLs or one plain URL. updatePath starts one KmlLoadTask per URL; each task opens
 * its URL and parses it into a KmlLayer in the background, then adds the layer to the map in
 * onPostExecute on the main thread. Tasks run independently, so one failed URL does not stop the
 * others.
 */
package com.bridania.master.map.pro.path;

import android.app.Activity;
import android.os.AsyncTask;

import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.util.Utils;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class ProPathMapFragment extends ProFestMapFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Takes the activity as the root map fragment's Callback type and stores it in the
        // inherited mCallback field.
        mCallback = castActivity(ProRootMapFragment.Callback.class);
    }

    public static ProPathMapFragment newInstance() {
        return new ProPathMapFragment();
    }

    @Override
    public void updatePath() {

        final String gKmlUrls = getMapConfiguration().getKmlUrls();

        JSONArray kmlUrls = null;
        try {
            kmlUrls = new JSONArray(gKmlUrls);
        } catch (JSONException e) {
            // not a JSON array: treat the value as a single URL
            KmlLoadTask kmlLoadTask = new KmlLoadTask(gKmlUrls);
            Utils.executeSafely(kmlLoadTask, new Void[0]);
        }

        if (kmlUrls != null) {
            // An element that getString can't read is logged and skipped; the remaining URLs still
            // load.
            for (int i = 0; i < kmlUrls.length(); i++) {
                try {
                    KmlLoadTask kmlLoadTask = new KmlLoadTask(kmlUrls.getString(i));
                    Utils.executeSafely(kmlLoadTask, new Void[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private final class KmlLoadTask extends AsyncTask<Void, Void, KmlLayer> {
        String url;

        KmlLoadTask(String url) {
            this.url = url;
        }

        @Override
        protected final KmlLayer doInBackground(Void... params) {
            return loadLayer();
        }

        @Override
        protected final void onPostExecute(KmlLayer layer) {
            super.onPostExecute(layer);
            // A null layer means loading failed or the fragment was detached, and nothing is added
            // then; adding happens here because a GoogleMap is changed only on the main thread.
            if (layer != null) {
                try {
                    layer.addLayerToMap();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
        }

        private KmlLayer loadLayer() {
            KmlLayer layer = null;
            try {
                final Activity activity = getActivity();
                // Needs the fragment to still be attached: getActivity() is null after detach, and
                // no layer is loaded then.
                if (activity == null) {
                    return null;
                }
                final InputStream inputStream = new URL(url).openStream();
                // The KmlLayer constructor reads and parses the whole stream; the layer is drawn
                // only later, when onPostExecute calls addLayerToMap.
                layer = new KmlLayer(getMap(), inputStream, activity.getApplicationContext());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return layer;
        }

    }

}
