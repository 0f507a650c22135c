package com.bridania.master.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.category.ProCategoryMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.map.pro.location.ProLocationMapFragment;
import com.bridania.master.map.pro.parking.detail.ParkingListFragment;
import com.bridania.master.map.pro.path.ProPathMapFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.weather.WeatherActivity;

/**
 * The maps of the active app, one tab per MapConfiguration row (in sort order), each shown by the
 * fragment of its type. The staff (employee) map shows only once unlocked in Settings. Extras:
 * "initial_tab" (tab index), and "ModelType"/"ModelId"/"show_location" to focus a pin, handed to
 * the map fragments.
 */
public class MapTabActivity extends BaseActivity implements ProRootMapFragment.Callback,
        ParkingListFragment.Callback, TabLayout.OnTabSelectedListener {

    public static final String EXTRA_INITIAL_TAB = "initial_tab";

    /** The basic (image) map's fragment, named so this screen needs no compile-time link to it. */
    static final String BASIC_MAP_FRAGMENT = "com.bridania.master.map.basic.BasicMapFragment";

    protected TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_tab_activity);
        setTitle(R.string.map_title);

        mTabLayout = (TabLayout) findViewById(R.id.map_tabs);
        loadAllMaps();
        mTabLayout.addOnTabSelectedListener(this);
    }

    /** Adds a tab per map this screen can show and opens the initial one. */
    public void loadAllMaps() {
        boolean employeeMapOn = PreferencesFactory.getActiveMapPreferences().isEmployeeMapOn();
        for (MapConfiguration configuration : MapConfiguration.LOADER.loadAllActive()) {
            MapConfiguration.ConfigurationType type = configuration.getConfigurationType();
            if (getFragmentClassName(type) == null
                    || (type == MapConfiguration.ConfigurationType.ProEmployee && !employeeMapOn)) {
                continue;
            }
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setText(configuration.getDisplayName());
            tab.setTag(configuration.getId());
            mTabLayout.addTab(tab, false);
        }

        if (mTabLayout.getTabCount() <= 1) {
            mTabLayout.setVisibility(View.GONE);
        }
        if (mTabLayout.getTabCount() > 0) {
            int initialTab = getIntent().getIntExtra(EXTRA_INITIAL_TAB, 0);
            if (initialTab < 0 || initialTab >= mTabLayout.getTabCount()) {
                initialTab = 0;
            }
            selectMap((Long) mTabLayout.getTabAt(initialTab).getTag());
        }
    }

    /** Shows the map configuration with this id, reusing its fragment when it was shown before. */
    public void selectMap(long id) {
        MapConfiguration configuration = MapConfiguration.LOADER.loadMapConfigurationById(
                PreferencesFactory.getGlobalPreferences().getActiveAppId(), id);
        if (configuration == null) {
            return;
        }
        String className = getFragmentClassName(configuration.getConfigurationType());
        if (className == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        String tag = String.valueOf(id);
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            Bundle args = new Bundle();
            if (getIntent().getExtras() != null) {
                args.putAll(getIntent().getExtras());
            }
            args.putParcelable(ProRootMapFragment.ARG_MAP_CONFIGURATION, configuration);
            fragment = Fragment.instantiate(this, className, args);
        }
        fm.beginTransaction().replace(R.id.container, fragment, tag).commit();

        TabLayout.Tab tab = mTabLayout.getTabAt(getTabPositionFromTag(id));
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
    }

    protected int getTabPositionFromTag(long id) {
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            Object tag = mTabLayout.getTabAt(i).getTag();
            if (tag instanceof Long && (Long) tag == id) {
                return i;
            }
        }
        return -1;
    }

    /** The fragment that shows a map of this type, or null for a type this screen doesn't show. */
    static String getFragmentClassName(MapConfiguration.ConfigurationType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case SimpleFest:
                return BASIC_MAP_FRAGMENT;
            case ProFest:
            case ProEmployee:
                return ProFestMapFragment.class.getName();
            case ProCategory:
                return ProCategoryMapFragment.class.getName();
            case ProLocation:
                return ProLocationMapFragment.class.getName();
            case ProPath:
                return ProPathMapFragment.class.getName();
            case ProPark:
                return ParkingListFragment.class.getName();
            default:
                return null;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectMap((Long) tab.getTag());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onClickWeather() {
        startActivity(new Intent(this, WeatherActivity.class));
    }

    /** No traffic screen in this app: the parking list stays. */
    @Override
    public void onClickTraffic() {
    }
}
