package com.bridania.master.map.pro;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Base of the "pro" maps: a MapView (R.id.map_view in the subclass's layout) showing one map
 * configuration (argument "map_configuration", else the app's festival map), with the subclass's pin manager (pins and their
 * categories, listed in the right drawer's pin caddy) and overlay manager (the map's own tiles).
 * The arguments "ModelType" ("Stage"/"POI"), "ModelId" and "show_location" focus one pin.
 */
public abstract class ProRootMapFragment extends BaseFragment implements OnMapReadyCallback,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapLongClickListener {

    /** Implemented by the activities that host a pro map. */
    public interface Callback {
    }

    public static final String ARG_MAP_CONFIGURATION = "map_configuration";
    public static final String ARG_MODEL_TYPE = "ModelType";
    public static final String ARG_MODEL_ID = "ModelId";
    public static final String ARG_SHOW_LOCATION = "show_location";

    private static final String STATE_OVERLAY = "overlay_state";

    protected Callback mCallback;
    /** The pin caddy row of the saved pins, once the user toggled it. */
    protected View mSavedView;

    private MapConfiguration mapConfiguration;
    private MapView mapView;
    private GoogleMap map;
    private ProPinManager pinManager;
    private ProOverlayManager overlayManager;
    private Parcelable overlayState;
    private boolean pinsLoaded;
    private boolean locationShown;
    private PinLoadTask pinLoadTask;

    protected abstract ProPinManager createProPinManager();

    protected abstract ProOverlayManager createProOverlayManager();

    protected abstract boolean shouldShowOverlay();

    protected abstract void onOverlayClosed();

    /** Opens the info window of the pin the arguments name; true when there was one. */
    protected abstract boolean showMarkerInfoWindow();

    protected abstract boolean hasSaveEnabled();

    protected abstract float getInitialZoom();

    protected abstract LatLng getInitialLatLng();

    protected abstract void onMapZoomChanged(CameraPosition position);

    protected abstract void updatedSavedPinView();

    protected abstract void clearSlidePinCaddy();

    protected abstract void updateSlidePinCaddy();

    /** The map view exists. */
    public abstract void onMapCreated();

    /** The map finished drawing. */
    public abstract void onMapLoaded();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            mapConfiguration = args.getParcelable(ARG_MAP_CONFIGURATION);
        }
        if (mapConfiguration == null) {
            // placed without a configuration (not from the map tab): the app's festival map
            mapConfiguration = MapConfiguration.getActiveMapConfiguration(MapConfiguration.ConfigurationType.ProFest);
        }
        if (savedInstanceState != null) {
            overlayState = savedInstanceState.getParcelable(STATE_OVERLAY);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = (MapView) view.findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (getActivity() == null) {
            return;
        }
        map = googleMap;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(getInitialLatLng(), getInitialZoom()));
        map.setOnCameraChangeListener(this);
        map.setOnMapLoadedCallback(this);
        map.setOnInfoWindowClickListener(this);
        map.setOnMapLongClickListener(this);

        pinManager = createProPinManager();
        overlayManager = createProOverlayManager();
        overlayManager.init(map.getCameraPosition().zoom);
        if (overlayState != null) {
            overlayManager.restoreInstanceState(overlayState);
        }

        onMapCreated();
        refreshMapData();

        if (shouldShowOverlay()) {
            showMapTutorial();
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (overlayManager != null) {
            overlayManager.onCameraChange(position);
        }
        if (pinManager != null) {
            pinManager.updatePositioningValues(position, map.getProjection().getVisibleRegion());
            if (pinsLoaded) {
                onMapZoomChanged(position);
            }
        }
    }

    public GoogleMap getMap() {
        return map;
    }

    public ProPinManager getPinManager() {
        return pinManager;
    }

    public MapConfiguration getMapConfiguration() {
        return mapConfiguration;
    }

    public String getModelType() {
        return getArguments() != null ? getArguments().getString(ARG_MODEL_TYPE) : null;
    }

    public long getModelId() {
        return getArguments() != null ? getArguments().getLong(ARG_MODEL_ID, -1) : -1;
    }

    /** The pin caddy in the host's right drawer, made on first use. */
    public View getDrawerRight() {
        View drawer = getActivity().findViewById(R.id.pin_caddy_drawer);
        if (drawer == null && getActivity() instanceof BaseActivity) {
            drawer = ((BaseActivity) getActivity()).setDrawerRight(R.layout.map_pin_caddy_drawer, null);
        }
        return drawer;
    }

    /** Draws a path (KML) over the map; maps without one draw nothing. */
    public void updatePath() {
    }

    public void refreshMapData() {
        refreshMapData(false);
    }

    /**
     * Loads the pins (again when forced, as after a map update) off the main thread, then puts
     * them on the map, fills the pin caddy and draws the path.
     */
    public void refreshMapData(boolean force) {
        if (map == null || pinManager == null) {
            // onMapReady refreshes once the map is there
            return;
        }
        if (pinsLoaded && !force) {
            pinManager.updateAllEnabledPins();
            updateSlidePinCaddy();
            return;
        }
        if (pinLoadTask != null) {
            pinManager.cancelLoad();
            pinLoadTask.cancel(false);
        }
        pinLoadTask = new PinLoadTask();
        pinLoadTask.execute();
    }

    private final class PinLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            pinManager.resetLoadIfNeeded();
            pinManager.loadRootData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pinLoadTask = null;
            if (getActivity() == null || map == null) {
                return;
            }
            for (Marker marker : new java.util.ArrayList<>(map.getMarkers())) {
                marker.remove();
            }
            clearSlidePinCaddy();
            pinManager.addAllPinsToMap();
            pinManager.updateAllEnabledPins();
            pinsLoaded = true;
            updateSlidePinCaddy();
            updatePath();

            Bundle args = getArguments();
            if (!locationShown && args != null && args.getBoolean(ARG_SHOW_LOCATION, false)) {
                locationShown = showMarkerInfoWindow();
            }
        }
    }

    /** A long press on a map that keeps saved pins saves one there (kept under the map's save key). */
    @Override
    public void onMapLongClick(LatLng point) {
        if (hasSaveEnabled() && pinsLoaded) {
            pinManager.addSavedPin(getString(R.string.map_pin_saved_name), point, map);
        }
    }

    /** Opens the screen of a pin's stage or point of interest. */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Model model = pinManager.getMarkerModel(marker);
        if (model instanceof Stage) {
            Intent intent = new Intent(getActivity(), StageActivity.class);
            intent.putExtra(StageActivity.EXTRA_STAGE_ID, model.getId());
            startActivity(intent);
        } else if (model instanceof POI) {
            Intent intent = new Intent(getActivity(), POIDetailActivity.class);
            intent.putExtra(POIDetailActivity.EXTRA_POI_ID, model.getId());
            startActivity(intent);
        }
    }

    /** How to use the map: pins, the pin caddy and saved pins. Closing it counts as seen. */
    public void showMapTutorial() {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.map_tutorial_title)
                .setMessage(R.string.map_tutorial_message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> onOverlayClosed())
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
        if (overlayManager != null) {
            outState.putParcelable(STATE_OVERLAY, overlayManager.saveInstanceState());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        if (pinManager != null) {
            pinManager.cancelLoad();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }
}
