package com.bridania.master.map;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.map.pro.parking.detail.ParkingDetailActivity;
import com.bridania.master.map.pro.parking.detail.ParkingListFragment;
import com.bridania.master.retail.RetailTest;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.util.LanguageUtils;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map tab, the festival map's pins, saved pins, parking and the password map. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StartedApp.loadPackage("poimap");
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void theMapTabOpensTheConfiguredMaps() throws Exception {
        MapTabActivity activity = open(new Intent(app, MapTabActivity.class));
        assertEquals(Arrays.asList("Festival", "Parking"), tabs(activity));
        assertTrue(shown(activity) instanceof ProFestMapFragment);

        ((TabLayout) activity.findViewById(R.id.map_tabs)).getTabAt(1).select();
        StartedApp.await("parking tab", () -> shown(activity) instanceof ParkingListFragment);
    }

    @Test
    public void theFestivalMapPinsEachPoiAndStageAndFiltersByCategory() throws Exception {
        MapTabActivity activity = open(new Intent(app, MapTabActivity.class));
        ProRootMapFragment map = pinned(activity);
        Map<String, LatLng> pins = visiblePins(map);
        assertEquals(5, pins.size());
        assertEquals(new LatLng(59.91, 10.75), pins.get("Main"));
        assertEquals(new LatLng(59.911, 10.751), pins.get("Burger Stand"));
        assertEquals(new LatLng(59.912, 10.752), pins.get("Waffle Cart"));
        assertEquals(new LatLng(59.913, 10.753), pins.get("Zed Tees"));
        assertEquals(new LatLng(59.914, 10.754), pins.get("The Apron"));

        // in the pin caddy, every category but Food is switched off
        ViewGroup caddy = map.getDrawerRight().findViewById(R.id.pin_types_holder);
        for (int i = 0; i < caddy.getChildCount(); i++) {
            View row = caddy.getChildAt(i);
            if (row.getTag() != null && !"Food".equals(row.getTag()) && map.getPinManager().isCategoryEnabled((String) row.getTag())) {
                row.performClick();
            }
        }
        assertEquals(Arrays.asList("Burger Stand", "Waffle Cart"), new ArrayList<>(new java.util.TreeSet<>(visiblePins(map).keySet())));
    }

    @Test
    public void aPinOpensItsPoi() throws Exception {
        Intent intent = new Intent(app, MapTabActivity.class).putExtra("show_location", true)
                .putExtra("ModelType", "POI").putExtra("ModelId", 2002L);
        MapTabActivity activity = open(intent);
        ProRootMapFragment map = pinned(activity);
        StartedApp.await("info window", () -> openWindow(map) != null);
        assertEquals("Waffle Cart", openWindow(map).getTitle());

        map.getView().findViewById(R.id.map_view).performClick();
        POIDetailActivity detail = StartedApp.next(activity);
        assertEquals(2002L, detail.getIntent().getLongExtra(POIDetailActivity.EXTRA_POI_ID, -1));
    }

    @Test
    public void aSavedPinStaysAfterARestart() throws Exception {
        MapTabActivity activity = open(new Intent(app, MapTabActivity.class));
        ProRootMapFragment map = pinned(activity);
        MapView view = map.getView().findViewById(R.id.map_view);
        view.performLongClick(view.getWidth() / 2f, view.getHeight() / 2f);
        LatLng saved = visiblePins(map).get(app.getString(R.string.map_pin_saved_name));
        assertEquals(map.getMap().getCameraPosition().target.latitude, saved.latitude, 1e-6);
        assertEquals(map.getMap().getCameraPosition().target.longitude, saved.longitude, 1e-6);

        StartedApp.reset();
        MapTabActivity restarted = open(new Intent(app, MapTabActivity.class));
        assertEquals(saved, visiblePins(pinned(restarted)).get(app.getString(R.string.map_pin_saved_name)));
    }

    @Test
    public void theParkingListShowsEachLotAndOpensItsFreeSpaces() throws Exception {
        MapTabActivity activity = open(new Intent(app, MapTabActivity.class).putExtra(MapTabActivity.EXTRA_INITIAL_TAB, 1));
        StartedApp.await("parking list", () -> shown(activity) instanceof ParkingListFragment
                && ((ParkingListFragment) shown(activity)).getListAdapter() != null);
        ListView list = ((ParkingListFragment) shown(activity)).getListView();
        List<String> names = new ArrayList<>();
        int north = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == null) {
                continue; // a letter separator
            }
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.parking_list_item_name)).getText().toString());
            if (names.get(names.size() - 1).equals("North lot")) {
                north = i;
            }
        }
        assertEquals(Arrays.asList("North lot", "South lot"), names);

        list.performItemClick(list.getAdapter().getView(north, null, list), north, list.getAdapter().getItemId(north));
        ParkingDetailActivity detail = StartedApp.next(activity);
        assertEquals("42 of 100 spaces free", ((TextView) detail.findViewById(R.id.parking_detail_spaces)).getText().toString());
    }

    @Test
    public void aPasswordMapOpensOnlyAfterTheRightPassword() throws Exception {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.createIntent(app)).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_new_parking_map).getVisibility());

        enterMapPassword(settings, "gate8");
        assertEquals(Arrays.asList("Festival", "Parking"), tabs(open(new Intent(app, MapTabActivity.class))));

        enterMapPassword(settings, "gate7");
        assertEquals(Arrays.asList("Festival", "Parking", "Staff"), tabs(open(new Intent(app, MapTabActivity.class))));
    }

    @Test
    public void reInitForAMapWithoutAGroundImageRemovesThePreviousImage() throws Exception {
        ProRootMapFragment map = pinned(open(new Intent(app, MapTabActivity.class)));
        File image = new File(map.getMapConfiguration().getGroundOverlayPath(app));
        assertTrue(image.getParentFile().mkdirs() && image.createNewFile());
        ProOverlayManager overlays = new ProOverlayManager(app, app.getAssets(), map.getMapConfiguration(), map.getMap());
        overlays.init(10f);
        assertEquals(1, map.getMap().getGroundOverlays().size());

        assertTrue(image.delete());
        overlays.init(10f);
        assertTrue(map.getMap().getGroundOverlays().isEmpty());
    }

    @Test
    public void aFailedMapUpdateKeepsTheMapData() throws Exception {
        MapConfiguration festival = MapConfiguration.getActiveMapConfiguration(MapConfiguration.ConfigurationType.ProFest);
        // the asset host offers a newer map whose zip is not there
        JSONArray maps = new JSONArray();
        for (int i = 0; i <= festival.getId(); i++) {
            maps.put(new JSONObject().put("identifier", "fest").put("display_name", "Festival").put("map_type", "fest")
                    .put("MapVersionNumber", festival.getUpdateVersionNumber() + 1).put("initial_zoom", 15)
                    .put("asset_url", "https://assets.festival-cdn.example/festapp/12/maps/missing.zip"));
        }
        File update = new File(app.getFilesDir(), "map_configurations/12/" + LanguageUtils.getBestMatchLanguage() + "/mapupdate.json");
        update.getParentFile().mkdirs();
        Files.write(update.toPath(), new JSONObject().put("iOS", new JSONObject().put("maps", maps)).toString().getBytes());

        ProRootMapFragment map = pinned(open(new Intent(app, MapTabActivity.class)));
        File tile = new File(map.getMapConfiguration().getFolder(app), "kept.png");
        assertTrue(tile.getParentFile().mkdirs() && tile.createNewFile());
        StartedApp.await("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StartedApp.await("map data kept", tile::exists);
    }

    private static void enterMapPassword(SettingsActivity settings, String password) throws Exception {
        settings.findViewById(R.id.settings_new_parking_map_toggle).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (View view : RetailTest.all(dialog.getWindow().getDecorView())) {
            if (view instanceof EditText) {
                ((EditText) view).setText(password);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MapTabActivity open(Intent intent) {
        return Robolectric.buildActivity(MapTabActivity.class, intent).setup().get();
    }

    private static List<String> tabs(MapTabActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.map_tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        return names;
    }

    private static Fragment shown(MapTabActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The shown map once its pins are on it. */
    private static ProRootMapFragment pinned(MapTabActivity activity) throws Exception {
        StartedApp.await("pins", () -> shown(activity) instanceof ProRootMapFragment
                && ((ProRootMapFragment) shown(activity)).getMap() != null
                && !visiblePins((ProRootMapFragment) shown(activity)).isEmpty());
        return (ProRootMapFragment) shown(activity);
    }

    private static Map<String, LatLng> visiblePins(ProRootMapFragment map) {
        Map<String, LatLng> pins = new HashMap<>();
        for (Marker marker : map.getMap().getMarkers()) {
            if (marker.isVisible()) {
                pins.put(marker.getTitle(), marker.getPosition());
            }
        }
        return pins;
    }

    private static Marker openWindow(ProRootMapFragment map) {
        for (Marker marker : map.getMap().getMarkers()) {
            if (marker.isInfoWindowShown()) {
                return marker;
            }
        }
        return null;
    }
}
