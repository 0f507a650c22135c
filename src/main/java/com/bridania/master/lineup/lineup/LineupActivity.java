package com.bridania.master.lineup.lineup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.BundleChecker;

/**
 * Hosts LineupFragment, passing filter arguments when the launch extras name a known event type.
 */
public class LineupActivity extends BaseActivity {

    private static final String TAG = "LineupActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only when the default id names a known event type; the fragment then shows that type
        // alone.
        long eventTypeIds[] = null;
        String eventFilterType = null;

        Bundle args = new Bundle();

        // Check if this launch has defaults baked into the app's config
        String defaultIdString = BundleChecker.getExtra("default_extra", null, getIntent().getExtras());
        if (!TextUtils.isEmpty(defaultIdString)) {
            try {
                Long defaultIdLong = Long.valueOf(defaultIdString);
                // The default must parse as a long and be one of the known event types; anything
                // else leaves the arguments empty.
                if (ModelQueries.getAllEventTypes(DatabaseFactory.getAppDatabase()).contains(defaultIdLong)) {
                    eventTypeIds = new long[] {defaultIdLong};
                    eventFilterType = "include";
                    args.putLongArray(EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS, eventTypeIds);
                    args.putString(EventTypeFilteringManager.EVENT_FILTER_TYPE, eventFilterType);
                }
                else {
                    // The formatted strings are built and thrown away; nothing is logged.
                    String.format("A default value existed but a matching eventType was not found:%s", defaultIdString);
                }
            } catch (Exception ex) {
                String.format("A default value existed but it was not what was expected:%s", defaultIdString);
            }
        }

        // Added only on the first create; a recreated activity keeps the restored fragment.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, Fragment.instantiate(this, LineupFragment.class.getName(), args));
            ft.commit();
        }
    }
}
