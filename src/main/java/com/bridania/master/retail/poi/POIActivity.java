/*
 * Shows a list of points of interest limited to the ids passed in the launching intent, by hosting
 * a POIFragment under a toolbar with the navigation drawer turned off. The id array travels from
 * the intent extras into the fragment's arguments under the same key.
 */
package com.bridania.master.retail.poi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class POIActivity extends BaseActivity {

    /**
     * Key for the long[] of ids in the incoming intent, and for the same array in the fragment
     * arguments.
     */
    public static final String EXTRA_POI_ID_LIST = "poi_list_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_activity_layout);

        Toolbar appToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(appToolBar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        setDrawerAllEnabled(false);

        // Runs only on first creation, because after recreation the fragment manager restores the
        // fragment and adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            long[] listOfIDs = bundle.getLongArray(EXTRA_POI_ID_LIST);
            Bundle args = new Bundle();
            args.putLongArray(EXTRA_POI_ID_LIST, listOfIDs);
            args.putBoolean("HIDE_FILTER_BAR", true);


            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment poiFragment = Fragment.instantiate(this, POIFragment.class.getName(), args);
            transaction.add(R.id.container, poiFragment);
            transaction.commit();
        }

    }

}
