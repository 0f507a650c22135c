/*
 * Opens a screen that lists the events of one event type. Callers build the intent through
 * createIntent, which puts the type id and a when-spinner flag into the extras. onCreate reads the
 * id, titles the screen with the type's name from the database, and places either a WhenFragment
 * or a LineupFragment for that type into the content frame, as an app preference decides.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.interfaces.OnClickGridViewCallback;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * Displays events that have the specified event type.
 *
 */

public class EventTypeListActivity extends BaseActivity implements OnClickGridViewCallback {

    /**
     * Same as the three-argument form with whenSpinner false.
     */
    public static Intent createIntent(Context context, long eventTypeId) {
        Intent intent = new Intent(context, EventTypeListActivity.class);
        Bundle extras = createExtras(eventTypeId, false);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent createIntent(final Context context, final long eventTypeId, final boolean whenSpinner) {
        final Intent intent = new Intent(context, EventTypeListActivity.class);
        final Bundle extras = createExtras(eventTypeId, whenSpinner);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * These keys must match the keys read in onCreate.
     */
    public static Bundle createExtras(long eventTypeId, boolean whenSpinner) {
        Bundle extras = new Bundle();
        extras.putLong("extra_event_type_id", eventTypeId);
        extras.putBoolean("extra_use_when_spinner", whenSpinner);
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);

        final Database db = DatabaseFactory.getAppDatabase();
        BaseListFragment detailFrag = null;

        // Defaults to -1 when the extra is missing; getExtras() is expected to return a bundle.
        long eventTypeId = getIntent().getExtras().getLong("extra_event_type_id", -1);
        // Both fragments take an array of type ids, which here holds just one.
        long[] eventTypeIds = {eventTypeId};

        String eventTypeName = ModelQueries.getEventTypeName(db, eventTypeId);
        setTitle(eventTypeName);

        // With the when-filter preference on, the list is shown through WhenFragment; otherwise
        // LineupFragment is used, with true as its first argument.
        if (PreferencesFactory.getActiveAppPreferences().isFilteringTypelistToWhen()) {
            detailFrag = WhenFragment.newInstance(eventTypeIds);
        } else {
            detailFrag = LineupFragment.newInstance(true, eventTypeIds);
        }

        // Without a fragment there is nothing to show, so close the activity.
        if (detailFrag != null) {
            if (savedInstanceState == null) {
                android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Added only on the first create; a recreated activity keeps the restored
                // fragment.
                ft.add(R.id.content_frame, detailFrag);
                ft.commit();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClickGridView(int position) {
    }


}
