/*
 * Hosts TourEventDetailFragment. onCreate reads the artist id, event id, filter type ids and
 * filter type from the intent extras and passes them to the fragment's newInstance, then places
 * the fragment in R.id.content. The two createEventIntent builders write the extras onCreate
 * reads; the shorter one leaves the filter extras out, so those arrive as null.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Container activity for {@link com.bridania.master.lineup.event.TourEventDetailFragment}
 */
public class TourEventDetailActivity extends BaseActivity {

    public static final String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";
    public static final String EXTRA_SPECIFIC_EVENT_REQUEST = "SHOW_SPECIFIC_EVENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tour_detail_activity);

        // A missing artist or event id defaults to -1. Both builders put extras, which getExtras
        // needs in order to return a bundle.
        long openArtistId = getIntent().getExtras().getLong(EXTRA_OPEN_ARTIST_REQUEST, -1);
        long specificEvent = getIntent().getExtras().getLong(EXTRA_SPECIFIC_EVENT_REQUEST, -1);
        long[] eventTypeIds = getIntent().getExtras().getLongArray("event_type_filter_ids");
        String filterType = getIntent().getExtras().getString("event_filter_type");

        setDrawerAllEnabled(false);

        TourEventDetailFragment fragment = TourEventDetailFragment.newInstance(openArtistId, specificEvent, eventTypeIds, filterType);
        FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, including one restored on
        // recreation.
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    public static Intent createEventIntent(Context context, long artistId, long eventId) {
        Intent intent = new Intent(context, TourEventDetailActivity.class);
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra(EXTRA_SPECIFIC_EVENT_REQUEST, eventId);
        return intent;
    }

    public static Intent createEventIntent(Context context, long artistId, long eventId,
                                           long[] eventTypeIds, String filterType) {
        Intent intent = new Intent(context, TourEventDetailActivity.class);
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra(EXTRA_SPECIFIC_EVENT_REQUEST, eventId);
        // These keys match the ones onCreate reads, and the ones EventTypesFragment uses for its
        // filter arguments.
        intent.putExtra("event_type_filter_ids", eventTypeIds);
        intent.putExtra("event_filter_type", filterType);
        return intent;
    }
}
