/*
 * Hosts a TourPerformerDetailFragment in the content container with the drawer disabled. Callers
 * build the launch Intent with one of the two createPerformerIntent helpers. onCreate reads back
 * the artist id, the optional event type filter ids and the filter type from the same extra keys
 * and passes them to the fragment.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class TourPerformerDetailActivity extends BaseActivity {
    public static final String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_detail_activity);

        // The id defaults to -1 when absent. getExtras() is non-null for intents from either
        // helper, because both put at least the id extra.
        long artistId = getIntent().getExtras().getLong(EXTRA_OPEN_ARTIST_REQUEST, -1);
        // With the one-argument helper these two extras are absent, so both come back null and are
        // passed to the fragment as null.
        long[] filteredIds = getIntent().getExtras().getLongArray("event_type_filter_ids");
        String filterType = getIntent().getExtras().getString("event_filter_type");

        setDrawerAllEnabled(false);

        TourPerformerDetailFragment fragment = TourPerformerDetailFragment.newInstance(artistId, filteredIds, filterType);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace runs on every create, including after recreation, so a restored fragment in the
        // container is swapped for a new instance.
        fragmentTransaction.replace(R.id.content, fragment);
        fragmentTransaction.commit();
    }

    public static Intent createPerformerIntent(Context context, long artistId) {
        Intent toReturn = new Intent(context, TourPerformerDetailActivity.class);
        toReturn.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        return toReturn;
    }

    /**
     * These literal keys must match the strings read in onCreate.
     */
    public static Intent createPerformerIntent(Context context, long artistId, long[] eventTypeFilterIds, String filterType) {
        Intent toReturn = new Intent(context, TourPerformerDetailActivity.class);
        toReturn.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        toReturn.putExtra("event_type_filter_ids", eventTypeFilterIds);
        toReturn.putExtra("event_filter_type", filterType);
        return toReturn;
    }
}
