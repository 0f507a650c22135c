/*
 * Shows the festival grid one day at a time, each day in its own GridViewFragment picked from a
 * day spinner in the action bar. onCreate builds the day list from the event-type filter extras,
 * or, in MODE_NOW_NEXT, from the days containing the current time. onCreateOptionsMenu then fills
 * the spinner, or shows an empty-state fragment when no days remain. Fragments are found again by
 * a tag derived from the day, and event taps open artist details with the same filter.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.general.NothingHereYetFragment;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.whenwhere.DaysAdapter;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GridViewActivity extends BaseActivity implements GridViewFragment.Callback {

    private static final String TAG = "GridViewActivity";

    public static final String EXTRA_GRID_MODE = "grid_mode";
    /**
     * Mode values carried in EXTRA_GRID_MODE and passed on to each GridViewFragment; GridAdapter
     * compares them in setStages.
     */
    public static final int MODE_DEFAULT = -1;
    public static final int MODE_MY_SCHEDULE = 10;
    public static final int MODE_WHEN_WHERE = 20;
    public static final int MODE_NOW_NEXT = 30;

    protected static final String TAG_NOTHING_HERE = "nothing_here";

    /**
     * Fragment last made visible by showDay, used to skip a transaction when the same day is shown
     * again.
     */
    protected GridViewFragment mCurrentFragment;

    protected Spinner mDateSpinner;
    /**
     * Spinner state applied to the spinner when the menu is built, if it is set.
     */
    protected Parcelable mDateSpinnerState;
    /**
     * Days offered in the spinner; when empty, the empty-state fragment is shown instead.
     */
    protected List<ScheduleDay> mDays;
    protected DaysAdapter mDaysAdapter;
    protected int mMode;
    protected EventTypeFilteringManager mEventTypeFilteringManager;

    public static Intent createIntent(final Context context) {
        return createIntent(context, MODE_DEFAULT);
    }

    public static Intent createIntent(final Context context, final int mode) {
        final Intent intent = new Intent(context, LaunchManager.getGridViewActivityClass(context));
        intent.putExtra(EXTRA_GRID_MODE, mode);
        return intent;
    }

    /**
     * Filter extras are added only for a non-empty id array and never in MODE_MY_SCHEDULE; their
     * keys must match the ones read in onCreate.
     */
    public static Intent createIntent(final Context context, final int mode, final long[] eventTypeIds, final String filteringType) {
        Intent intent = createIntent(context, mode);

        if (eventTypeIds != null && eventTypeIds.length > 0 && mode != MODE_MY_SCHEDULE) {
            intent.putExtra("event_type_filter_ids", eventTypeIds);
            intent.putExtra("event_filter_type", filteringType);
        }
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.grid_view_activity_layout);
        setDrawerAllEnabled(false);
        setTitle(R.string.grid_view);

        //Determine what days, if any, need to be displayed on the grid
        long[] eventTypeIds = getIntent().getLongArrayExtra("event_type_filter_ids");
        String eventFilterType = getIntent().getStringExtra("event_filter_type");

        mEventTypeFilteringManager = new EventTypeFilteringManager(eventTypeIds, eventFilterType);

        // An including filter keeps days with events of the given types, an excluding filter days
        // with events of other types; without a filter every day with events and end times is
        // used.
        if (mEventTypeFilteringManager.isFiltering()) {
            if (mEventTypeFilteringManager.isIncluding()) {
                mDays = ScheduleDay.getDaysWithEventsWithEventTypesWithEndTimes(mEventTypeFilteringManager.getIdListString());
            } else {
                mDays = ScheduleDay.getDaysWithEventsNotWithEventTypesWithEndTimes(mEventTypeFilteringManager.getIdListString());
            }
        } else {
            mDays = ScheduleDay.getDaysWithEventsWithEndTimes();
        }

        mMode = BundleChecker.getExtra(EXTRA_GRID_MODE, MODE_DEFAULT, getIntent().getExtras());

        // Now-and-next replaces whatever list the filter chose with the days whose start-end range
        // strictly contains the current festival time, taken from all days with events.
        if (mMode == MODE_NOW_NEXT) {
            mDays = new ArrayList<ScheduleDay>();
            for (ScheduleDay day : ScheduleDay.getDaysWithEvents()) {
                if (TimeUtils.getCurrentUserTimeAsFestivalTime() > day.getStart() && TimeUtils.getCurrentUserTimeAsFestivalTime() < day.getEnd()) {
                    mDays.add(day);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        //If there are no events/days, show a blank screen
        if (mDays.size() == 0) {
            // Returning true without inflating leaves the menu empty, so the spinner is never
            // created on this path.
            showEmpty();
            return true;
        }

        //Attaches the spinner in the action bar to the adapter
        getMenuInflater().inflate(R.menu.spinner_menu, menu);
        mDateSpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.menu_spinner));

        ViewUtils.setSpinnerColor(mDateSpinner, getResources());

        mDaysAdapter = new DaysAdapter(this, mDays);
        mDateSpinner.setAdapter(mDaysAdapter);

        // Any saved spinner state is applied before the listener is attached in the posted
        // runnable.
        if (mDateSpinnerState != null) {
            mDateSpinner.onRestoreInstanceState(mDateSpinnerState);
        }

        //And displays the fragment corresponding to the selected date in the spinner
        mDateSpinner.post(new Runnable() {

            @Override
            public void run() {

                // The listener is attached inside the posted runnable, once the spinner has its
                // adapter; each selection shows that day and tells the adapter which position is
                // selected.
                mDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        final ScheduleDay day = (ScheduleDay) parent.getItemAtPosition(position);
                        showDay(day);
                        mDaysAdapter.onDaySelected(position);
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                    }
                });

                final Calendar userCalendar = TimeUtils.getCurrentCalendar();
                // Finds the spinner position for today's date; position 0 is already the spinner's
                // selection, so only other positions need setSelection, and position 0 just shows
                // the first day.
                final int pos = mDaysAdapter.getPositionOnDate(null, userCalendar);

                if (pos != 0) {
                    showDay(mDaysAdapter.getItem(pos));
                    setSelectedDatePosition(pos, true);
                } else {
                    //Otherwise show the first day in the spinner
                    showDay(mDays.get(0));
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The home button closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Called when an event slot is clicked
    @Override
    public void onClickEvent(final long id, final long artistId) {

        // The filter ids and type are forwarded so the artist detail screen keeps the same
        // event-type filter.
        startActivity(ArtistDetailActivity.createEventIntent(this, artistId, id, mEventTypeFilteringManager.getEventTypeIds(), mEventTypeFilteringManager.getEventFilterType()));
    }

    /**
     * Reuses a fragment with the day's tag if one exists, otherwise creates one, carrying the
     * filter when active, and puts it in the content frame. Asking for the day already shown
     * returns before committing, so repeated selection callbacks do nothing.
     */
    protected void showDay(final ScheduleDay day) {
        //Show the correct grid fragment
        final FragmentManager fragmentManager = getSupportFragmentManager();

        final String tag = this.getTagForDay(day);

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        GridViewFragment fragment = (GridViewFragment) fragmentManager.findFragmentByTag(tag);

        if (fragment == null) {
            if (mEventTypeFilteringManager.isFiltering()) {
                fragment = GridViewFragment.newInstance(mMode, day, mEventTypeFilteringManager.getEventTypeIds(), mEventTypeFilteringManager.getEventFilterType());
            } else {
                fragment = GridViewFragment.newInstance(mMode, day);
            }
            transaction.replace(R.id.content_frame, fragment, tag);
        } else if (fragment == mCurrentFragment) {
            //No change to the currently visible fragment
            return;
        }

        mCurrentFragment = fragment;

        transaction.commit();
    }

    /**
     * Adds the empty-state fragment once; later calls find it by tag and return.
     */
    protected void showEmpty() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentByTag(TAG_NOTHING_HERE);
        if (fragment != null) {
            return;
        }

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_frame, Fragment.instantiate(this, NothingHereYetFragment.class.getName()), TAG_NOTHING_HERE);

        transaction.commit();
    }

    //Fragment tag for the given day
    public String getTagForDay(final ScheduleDay day) {

        // Days with the same hash code share one fragment tag, so the fragment manager returns the
        // same fragment for them.
        return Integer.toString(day.hashCode());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports a screen view on every resume, not only on creation.
        AnalyticsManagerVersion4.trackScreenView(this, this.getString(R.string.analytics_screen_grid_view));
    }

    /**
     * When suppressItemSelectedCallback is true the current listener stays attached, so the
     * selection change may also call showDay, which returns early if that day is already shown.
     */
    public void setSelectedDatePosition(final int position, final boolean suppressItemSelectedCallback) {
        //If suppressItemSelectedCallback is false, the listener is detached while the selection changes
        // and set to itemSelectedListener afterwards
        if (!suppressItemSelectedCallback) {
            mDateSpinner.setOnItemSelectedListener(null);
        }

        mDateSpinner.setSelection(position);

        if (!suppressItemSelectedCallback) {
            mDateSpinner.post(new Runnable() {

                @Override
                public void run() {

                    mDateSpinner.setOnItemSelectedListener(itemSelectedListener);
                }
            });
        }

        // The adapter is told the new position in both cases.
        mDaysAdapter.onDaySelected(position);
    }

    /**
     * Listener put back on the spinner after a selection made with suppressItemSelectedCallback
     * false.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener;
}
