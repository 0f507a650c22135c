/*
 * Shows events grouped by day and time, optionally limited to or excluding the event types passed
 * in the arguments, with a day spinner in the options menu and a search box. onViewCreated builds
 * the filter manager and the day list. load() queries the database. onReady hands the result to
 * showEvents, which wraps it in a separator adapter and records the list position where each day
 * starts in mDayIndexArray. The spinner listener, the scroll listener and onSelectedDayChange all
 * use mDayIndexArray to map between spinner positions and list rows. Search text is debounced and
 * then matched against the list onReady received, inside a LoadDataTask.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.ViewUtils;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WhenFragment extends BaseWhenWhereFragment {
    private static final String LOG_TAG = WhenFragment.class.getSimpleName();

    private Spinner dateSpinner;
    private AdapterView.OnItemSelectedListener dateSpinnerListener;
    protected DaysAdapter mDaysAdapter;
    protected List<ScheduleDay> mDays;

    /**
     * Set by showEvents to whether any day start was found; onCreateOptionsMenu inflates the
     * spinner only when this is true.
     */
    protected boolean mShowDateSpinner = false;
    /**
     * When true, load() fetches only the selected day, and picking a day reloads the list. When
     * false, all days are loaded, picking a day scrolls to that day's first row, and scrolling
     * moves the spinner.
     */
    protected boolean onlyShowSelectedDayEvents = PreferencesFactory.getActiveAppPreferences().getShowSelectedDayEvents();

    // This holds the index of the first event of each day. It's used when the date picker itemSelected callback
    // is triggered to get the specific date's position first
    protected List<Integer> mDayIndexArray = new ArrayList<>();

    /**
     * Read once from preferences. While true, the spinner is moved to today once the menu or the
     * data is ready. Any spinner selection clears it, so later rebuilds keep the day that was
     * chosen.
     */
    private boolean timesShowToday = PreferencesFactory.getActiveAppPreferences().getTimesShowToday();
    /**
     * Filled by onDestroyOptionsMenu and applied to the next spinner built in onCreateOptionsMenu,
     * so the chosen day survives a menu rebuild.
     */
    private Parcelable spinnerState;
    /**
     * Holds the search subscriptions made in onReady until onDestroy disposes them; it is created
     * in onViewCreated, which must therefore run before onDestroy.
     */
    private CompositeDisposable disposables;

    protected SeparatorAdapter<Event> mSeparatorAdapter;

    protected EventTypeFilteringManager mEventTypeFilterManager;

    public static WhenFragment newInstance() {
        return new WhenFragment();
    }

    /**
     * Only the ids are stored. The "event_filter_type" key is never set here, so onViewCreated
     * reads null for it.
     */
    public static WhenFragment newInstance(long[] eventTypeIds) {
        WhenFragment whenFragment = new WhenFragment();
        Bundle bundle = new Bundle();
        bundle.putLongArray("event_type_filter_ids", eventTypeIds);
        whenFragment.setArguments(bundle);
        return whenFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Check if any event type ids were passed in via the arguments; newInstance() sets none
        Bundle args = getArguments();
        long[] eventTypeIds = args != null ? args.getLongArray("event_type_filter_ids") : null;

        // Check if the filtering should include or exclude the event_type_id
        String eventTypeFilterKey = args != null ? args.getString("event_filter_type") : null;

        disposables = new CompositeDisposable();

        // Event Type filtering
        mEventTypeFilterManager = new EventTypeFilteringManager(eventTypeIds, eventTypeFilterKey);

        // Sets the mDays to the filtered list
        mDays = getScheduleDaysList();

        // Sets mEventTypeFilterManager in the base class instance
        setEventTypeFilterManager(mEventTypeFilterManager);
        super.onViewCreated(view, savedInstanceState);

        // Show the progress bar until the data has been shown once
        if (!mHasShownProgressSpinner) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            // Finds the day whose row range contains the first visible row and moves the spinner
            // to it. Example: with mDayIndexArray [0, 12, 30] and 45 rows, a first visible row of
            // 20 falls in [12, 30), so the spinner moves to position 1. The last day's range ends
            // at totalItemCount - 1.
            @Override public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                if (!onlyShowSelectedDayEvents && isDateSpinnerInitialized()) {

                    for (int i = 0; i < mDayIndexArray.size(); i++) {
                        final int dayStartIndex = mDayIndexArray.get(i);
                        final int dayEndIndex = (mDayIndexArray.size() > i + 1) ? mDayIndexArray.get(i + 1) : totalItemCount - 1;
                        if (firstVisibleItem >= dayStartIndex && firstVisibleItem < dayEndIndex) {
                            // If item corresponds to a new day, change the spinner selection
                            if (getSelectedDatePosition() != i) {
                                // Silence it if the position changes because of an onScroll
                                setSelectedDatePosition(i, false);
                                break;

                            } else {
                                // If the dateSpinner's position was already at the correct position, then don't change anything
                                // and break out of the loop
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Picks one of three day queries. With no filter it takes all days that have events. When
     * including, it takes days with a matching event type. Otherwise it takes days without one.
     * Both filtered queries use the manager's id list string.
     */
    protected List<ScheduleDay> getScheduleDaysList() {
        List<ScheduleDay> days;
        // if the filter is disabled, or filtering not happening get all scheduleDays
        if (!mEventTypeFilterManager.isFiltering()) {
            days = ScheduleDay.getDaysWithEvents();
        }
        // if filter is including and there is a valid list of ids, get all scheduleDays that have a match
        else if (mEventTypeFilterManager.isIncluding()) {
            days = ScheduleDay.getDaysWithEventsWithEventTypes(mEventTypeFilterManager.getIdListString());
        }
        // if filter is excluding and there is a valid list of ids, get all scheduleDays that do not have a match
        else {
            days = ScheduleDay.getDaysWithEventsNotWithEventTypes(mEventTypeFilterManager.getIdListString());
        }

        return days;
    }

    @Override public void onResume() {
        super.onResume();

        // Redraws the rows that are already built without running load() again; before the first
        // onReady there is no adapter to refresh.
        if(mSeparatorAdapter != null) {
            mSeparatorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Disposing here stops the debounced search subscriptions from firing after the fragment
        // is gone.
        disposables.dispose();

        super.onDestroy();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // False until showEvents finds at least one day start, so the first menu build usually has
        // no spinner.
        if (mShowDateSpinner) {
            inflater.inflate(R.menu.when_menu, menu);

            MenuItem item;
            try {
                item = menu.findItem(R.id.when_spinner);
                item.setTitle(R.string.menu_date_spinner_title);
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
                return;
            }

            dateSpinner = (Spinner) MenuItemCompat.getActionView(item);

            ViewUtils.setSpinnerColor(dateSpinner, getResources());

            // A new DaysAdapter is built on every menu build from the current mDays.
            mDaysAdapter = new DaysAdapter(getActivity(), mDays);
            dateSpinner.setAdapter(mDaysAdapter);
            // if the listener is null it hasn't been set up. If it hasn't been set up, instantiate it.
            if (dateSpinnerListener == null) {
                dateSpinnerListener = new AdapterView.OnItemSelectedListener() {
                    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        onSelectedDayChange(position);
                        mDaysAdapter.onDaySelected(position);
                        // Any selection that reaches the listener ends the automatic jump to
                        // today.
                        timesShowToday = false;
                    }

                    public final void onNothingSelected(final AdapterView<?> parent) {
                    }
                };
            }

            // The saved state is restored before the listener is attached, so the restored
            // selection is set while no listener is present.
            if (spinnerState != null) dateSpinner.onRestoreInstanceState(spinnerState);
            // The listener is attached only in this posted runnable, after the adapter and the
            // restored state are in place. The jump to today is made there with the listener
            // attached (true), so it goes through onSelectedDayChange.
            dateSpinner.post(new Runnable() {
                @Override
                public final void run() {
                    dateSpinner.setOnItemSelectedListener(dateSpinnerListener);

                    if (timesShowToday && isDateSpinnerInitialized()) {
                        Calendar currentCalendar = TimeUtils.getCurrentCalendar();
                        setSelectedDatePosition(mDaysAdapter.getPositionOnDate(null, currentCalendar), true);
                    }
                }
            });
        }
    }

    @Override public void onDestroyOptionsMenu() {
        // The spinner state is saved whenever a spinner exists, so the next menu build restores it.
        if (dateSpinner != null) spinnerState = dateSpinner.onSaveInstanceState();
        super.onDestroyOptionsMenu();
    }

    @Override
    public String getDataSetName() {
        if (mEventTypeFilterManager.isFiltering()) {
            // Example: When_123,234,345
            return "When_" + mEventTypeFilterManager.getIdListString();
        } else {
            return "When";
        }
    }

    @Override
    public DataSet load() {
        Database db = DatabaseFactory.getAppDatabase();
        EventsDataSet eventsDataSet = new EventsDataSet();
        List<ScheduleDay> days = new ArrayList<>();

        // checks if mDaysAdapter has been set up first
        if (onlyShowSelectedDayEvents) {
            // Before the spinner exists, the first day in mDays stands in for the selected day.
            if(mDaysAdapter != null) {
                days.add(mDaysAdapter.getSelectedDay());
            }
            else if(mDays.size() > 0) {
                days.add(mDays.get(0));
            }
        }

        // requires that filtering ids have already been found
        if (mEventTypeFilterManager.isFiltering()) {
            // query filtering by day
            if(days.size() > 0) {
                // if filtering including, then filter by event type for day range
                if(mEventTypeFilterManager.isIncluding()) {
                    eventsDataSet = EventsDataSet.makeWithEventIds(ModelQueries.getEventsByTimeWithEventFilterIds(db, days.get(0).getStart(), days.get(days.size() - 1).getEnd(), mEventTypeFilterManager.getIdListString()), db);
                }
                // if filtering excluding, then filter by event type for day range
                else {
                    eventsDataSet = EventsDataSet.makeWithEventIds(ModelQueries.getEventsByTimeNotWithEventFilterIds(db, days.get(0).getStart(), days.get(days.size() - 1).getEnd(), mEventTypeFilterManager.getIdListString()), db);
                }
            }
            // query filtering without day
            else {
                // if filtering including, then filter by event type
                if(mEventTypeFilterManager.isIncluding()) {
                    eventsDataSet = EventsDataSet.makeWithEventIds(ModelQueries.getAllEventsWithEventTypes(db, mEventTypeFilterManager.getIdListString()), db);
                }
                // if filtering excluding, then filter by event type
                else {
                    eventsDataSet = EventsDataSet.makeWithEventIds(ModelQueries.getAllEventsNotWithEventTypes(db, mEventTypeFilterManager.getIdListString()), db);
                }
            }
        }
        else {
            // query not filtering with day
            if(days.size() > 0) {
                eventsDataSet = EventsDataSet.makeWithEventIds(ModelQueries.getEventsByTime(db, days.get(0).getStart(), days.get(days.size() - 1).getEnd()), db);
            }
            // query not filtering without day
            else {
                eventsDataSet = EventsDataSet.makeWithEventIds(ModelQueries.getAllEvents(db), db);
            }
        }

        return eventsDataSet;
    }

    /**
     * Runs on every data delivery. It hides the progress bar, shows the events and, if there are
     * any, wires the search box.
     */
    @Override
    public void onReady(DataSet dataSet) {
        // An IllegalStateException is caught and its stack trace printed.
        try {
            if(getActivity() == null) {
                return;
            }

            mProgressBar.setVisibility(View.GONE);
            mHasShownProgressSpinner = true;

            // The first build also sets up the menu and the scroll to today. After that, a refresh
            // rebuilds the adapter and day indexes from the new data set.
            if (mSeparatorAdapter == null || getListAdapter() == null) {
                showEvents(dataSet);

                if (!mShowDateSpinner) {
                    getActivity().supportInvalidateOptionsMenu();
                } else if (timesShowToday && isDateSpinnerInitialized()) {
                    // Posted so the jump runs after the list has taken the new adapter; it passes
                    // true, so the listener stays attached and handles the selection.
                    getListView().post(new Runnable() {
                        @Override
                        public final void run() {
                            final Calendar calendar = TimeUtils.getCurrentCalendar();
                            setSelectedDatePosition(mDaysAdapter.getPositionOnDate(null, calendar), true);
                        }
                    });
                }

            } else {
                showEvents(dataSet);
            }

            // Search always filters this list from the delivery, not the list currently shown, so
            // clearing the query brings back every event loaded here.
            final List<Event> eventList = ((EventsDataSet)dataSet).eventList;

            final SearchView searchView = getSearchView();

            // With no events, the empty layout is shown and no search subscription is made.
            if(eventList.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
            else {
                searchView.setVisibility(View.VISIBLE);
                addHeader();
                // Cleared before showSponsor so a fresh delivery can show the sponsor again.
                mHasShownSponsor = false;

                if(mIsScreenVisible) {
                    showSponsor();
                }

                // Only text that stays unchanged for 300 ms is handled. Typing "ab" quickly yields
                // a single query "ab". Each delivery with events adds one more subscription to
                // disposables.
                Disposable disp = RxSearchView
                        .queryTextChanges(searchView)
                        .debounce(300, TimeUnit.MILLISECONDS)
                            .map(charSequence -> charSequence.toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            if(getView() != null) {
                                // The sponsor header is removed while a query is typed and added
                                // back when the query is cleared and no header remains.
                                if (mSponsorHeader != null && getListView().getHeaderViewsCount() > 0 && !s.isEmpty()) {
                                    getListView().removeHeaderView(mSponsorHeader);
                                }
                                if(getListView().getHeaderViewsCount() == 0 && s.isEmpty()) {
                                    addHeader();
                                }

                                // The title match runs on an AsyncTask; onComplete updates the
                                // list and hides the empty layout even when nothing matches.
                                new LoadDataTask(new LoadDataTask.Callback() {
                                    @Override
                                    public void onComplete(EventsDataSet eventsDataSet) {
                                        // Update views with filtered data.
                                        showEvents(eventsDataSet);
                                        mEmptyLayout.setVisibility(View.GONE);
                                    }
                                }, s, eventList).execute();
                            }
                        });

                disposables.add(disp);
            }

        }
        catch(IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the adapter chain for the given events and recomputes the row where each day
     * starts. Those positions feed the spinner, the scroll listener and onSelectedDayChange. It
     * returns early without an activity or data.
     */
    final void showEvents(final DataSet dataSet) {
        if (getActivity() == null || dataSet == null) return;
        final EventsDataSet eventsDataSet = (EventsDataSet) dataSet;
        final EventsAdapter eventsAdapter = new EventsAdapter(eventsDataSet);
        eventsAdapter.setOnEventClickListener(new EventsAdapter.OnEventClickListener() {
            @Override
            public void onEventItemClicked(long id, long itemId) {
                Intent intent = ArtistDetailActivity.createEventIntent(getActivity(), itemId, id,
                        mEventTypeFilterManager.getEventTypeIds(),
                        mEventTypeFilterManager.getEventFilterType());
                startActivity(intent);
            }
        });

        // The day separator factory comes before the time separator factory.
        List separatorFactories = new ArrayList<>();
        separatorFactories.add(new EventDaySeparatorFactory(getActivity()));
        separatorFactories.add(new EventTimeSeparatorFactory(getActivity()));

        mSeparatorAdapter = new SeparatorAdapter<>(
                eventsAdapter,
                separatorFactories);

        // The day starts are rebuilt from scratch because every row position changes with the new
        // adapter.
        mDayIndexArray.clear();

        int headerCount = getHeaderCount();
        int startingIndex = 0;

        // With a header, row 0 counts as the first day's start. The first two adapter rows (the
        // header's separators) are skipped, and later day starts are shifted by one row to allow
        // for the header.
        if(headerCount > 0) {
            mDayIndexArray.add(0);
            // headers has a separator
            startingIndex += 2;
            headerCount = 1;
        }

        for (int i = startingIndex; i < mSeparatorAdapter.getCount(); i++) {
            // A null item followed by another null item marks the start of a day. Example without
            // a header: if rows 10 and 11 are both null, 10 is recorded. With a header, the same
            // pair records 11.
            if (mSeparatorAdapter.getItem(i) == null && mSeparatorAdapter.getItem(i + 1) == null) {
                mDayIndexArray.add(i + headerCount);
            }
        }

        // The spinner is shown only when at least one day start was found. The menu is rebuilt
        // right away to reflect that.
        mShowDateSpinner = !mDayIndexArray.isEmpty();
        getActivity().supportInvalidateOptionsMenu();
        setListAdapter(mSeparatorAdapter);

    }



    /**
     * In per-day mode it marks the day and reloads synchronously by calling load() and showEvents
     * on the calling thread. Otherwise it scrolls to the day's recorded first row and ignores
     * positions with no recorded start.
     */
    public void onSelectedDayChange(final int position) {
        if(onlyShowSelectedDayEvents) {
            mDaysAdapter.onDaySelected(position);

            showEvents(load());
        }
        else {
            if (position < mDayIndexArray.size()) {
                getListView().setSelection(mDayIndexArray.get(position));
            }
        }
    }

    /**
     * Needs dateSpinner and mDaysAdapter to exist. With silent false, the listener is removed
     * around setSelection and put back in a posted runnable, so the change does not reach
     * onSelectedDayChange. With silent true, the listener stays attached. Either way the days
     * adapter is told about the position.
     */
    public void setSelectedDatePosition(int position, boolean silent) {
        if(!silent) {
            dateSpinner.setOnItemSelectedListener(null);
        }
        dateSpinner.setSelection(position);
        if(!silent) {
            dateSpinner.post(new Runnable() {
                @Override
                public void run() {
                    dateSpinner.setOnItemSelectedListener(dateSpinnerListener);
                }
            });
        }
        mDaysAdapter.onDaySelected(position);
    }

    public int getSelectedDatePosition() {
        // Needs dateSpinner to exist; the callers here check isDateSpinnerInitialized first.
        return dateSpinner.getSelectedItemPosition();
    }

    public boolean isDateSpinnerInitialized() {
        return dateSpinner != null;
    }

    /**
     * Filters a fixed event list by title off the main thread and hands the result to the callback
     * on the main thread. It is a static class, so it keeps only the callback, the query and the
     * list it was given.
     */
    public static class LoadDataTask extends AsyncTask<Void, Void, EventsDataSet > {

        public interface Callback {
            void onComplete(EventsDataSet eventsDataSet);
        }

        private Callback callback;
        private String query;
        private List<Event> events;

        public LoadDataTask(Callback callback, String query, List<Event> events) {
            this.callback = callback;
            this.query = query;
            this.events = events;
        }

        @Override
        protected EventsDataSet doInBackground(Void... params) {
            List<Event> tempList = new ArrayList<>();
            for(Event event : events) {
                // Case-insensitive substring match, using the default locale. An empty query
                // matches every event, and the query "jazz" matches the title "Late Jazz Set".
                if(event.getTitle().toLowerCase().contains(query.toLowerCase())){
                    tempList.add(event);
                }
            }
            return EventsDataSet.makeWithEvents(tempList, DatabaseFactory.getAppDatabase());
        }

        @Override
        protected void onPostExecute(EventsDataSet result) {
            // Without a callback the result is dropped.
            if(callback != null) {
                callback.onComplete(result);
            }
        }
    }
}
