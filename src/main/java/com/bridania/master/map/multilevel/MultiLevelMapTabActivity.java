/*
 * Hosts a set of maps as tabs, one for each id passed in the launching intent, and shows the
 * selected tab's map in R.id.container. onCreate takes the title, type and ids from the extras.
 * loadAllMaps turns each id into a MapConfiguration and a tab. selectMap swaps in a fragment
 * chosen by type: ProFestMapFragment for "GPS" and BasicMapFragment for "PNG". createIntent builds
 * the same extras from boxed ids.
 */
package com.bridania.master.map.multilevel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.preferences.PreferencesFactory;

public class MultiLevelMapTabActivity extends MapTabActivity {

    /**
     * These extra keys are also written by MultiLevelMapSelectorFragment, which passes the ids as
     * an int[].
     */
    protected static final String EXTRA_TITLE = "MAP_TITLE";
    protected static final String EXTRA_TYPE = "MAP_TYPE";
    protected static final String EXTRA_IDS = "MAP_IDS";

    public static final String TAG_PROFEST = "profest";

    private String mapType;
    private int[] mapIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields are filled before super.onCreate, so they are already set if the base class
        // calls an override such as loadAllMaps while it is created.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        String name = extras.getString(EXTRA_TITLE);
        mapIds = extras.getIntArray(EXTRA_IDS);
        mapType = extras.getString(EXTRA_TYPE);

        super.onCreate(savedInstanceState);

        setTitle(name);
        setDrawerAllEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(this, "Map");
    }

    /**
     * This puts ids in as an int[], which onCreate reads back with getIntArray.
     */
    public static Intent createIntent(Context context, String name, String type, Integer[] ids) {
        Intent intent = new Intent(context,MultiLevelMapTabActivity.class);
        intent.putExtra(EXTRA_TITLE, name);
        intent.putExtra(EXTRA_TYPE, type);
        // Each Integer is unboxed into the primitive array.
        int[] idArray = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            idArray[i] = ids[i];
        }
        intent.putExtra(EXTRA_IDS, idArray);
        return intent;
    }

    @Override
    public void loadAllMaps() {
        // Tabs are added in mapIds order and tagged with the configuration id, so
        // getTabPositionFromTag can find them later. Only the first id is selected right away.
        for (int i = 0; i < mapIds.length; i++) {
            int mapId = mapIds[i];

            MapConfiguration mapConfiguration = MapConfiguration.LOADER.loadMapConfigurationById(PreferencesFactory.getActiveAppPreferences().getAppId(), mapId);

            TabLayout.Tab newTab = mTabLayout.newTab();
            newTab.setText(mapConfiguration.getDisplayName());
            newTab.setTag(mapConfiguration.getId());
            mTabLayout.addTab(newTab);

            if (i == 0) {
                selectMap(mapConfiguration.getId());
            }
        }

        // With a single map there is nothing to switch between, so the tab strip is hidden.
        if (mTabLayout.getTabCount() == 1) {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void selectMap(long id) {
        int activeAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        MapConfiguration mapConfiguration = MapConfiguration.LOADER.loadMapConfigurationById(activeAppId, id);

        // The fragment receives every launch extra plus the loaded configuration under
        // "map_configuration".
        Bundle args = new Bundle();
        args.putAll(getIntent().getExtras());
        args.putParcelable("map_configuration", mapConfiguration);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        switch (mapType) {
            case "GPS":
                // Fragments are tagged with the map id, so an existing fragment for this id is
                // reused rather than rebuilt. A type other than "GPS" or "PNG" matches no case and
                // commits an empty transaction.
                ProFestMapFragment proFestMapFrag = (ProFestMapFragment) fm.findFragmentByTag(String.valueOf(id));
                if (proFestMapFrag == null) {
                    proFestMapFrag = new ProFestMapFragment();
                    proFestMapFrag.setArguments(args);
                }

                ft.replace(R.id.container, proFestMapFrag, String.valueOf(id));
                break;

            case "PNG":
                BasicMapFragment basicMapFrag = (BasicMapFragment) fm.findFragmentByTag(String.valueOf(id));
                if (basicMapFrag == null) {
                    basicMapFrag = new BasicMapFragment();
                    basicMapFrag.setArguments(args);
                }

                ft.replace(R.id.container, basicMapFrag, String.valueOf(id));
                break;
        }

        ft.commit();

        // Keeps the tab strip in step when a map is chosen from code, as loadAllMaps does for the
        // first id.
        TabLayout.Tab tabToSelect = mTabLayout.getTabAt(getTabPositionFromTag(id));
        tabToSelect.select();
    }
}
