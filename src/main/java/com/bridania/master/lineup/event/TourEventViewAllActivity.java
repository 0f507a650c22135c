package com.bridania.master.lineup.event;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Container activity for {@link TourEventViewAllFragment}: every event of the artist given as
 * ARTIST_ID, filtered by the event type extras the caller passes on.
 */
public class TourEventViewAllActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            TourEventViewAllFragment fragment = TourEventViewAllFragment.newInstance(
                    extras.getLong("ARTIST_ID", -1),
                    extras.getLongArray("event_type_filter_ids"),
                    extras.getString("event_filter_type"));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.commit();
        }
    }
}
