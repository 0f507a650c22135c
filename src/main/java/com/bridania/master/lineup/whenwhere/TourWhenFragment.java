/*
 * Shows the tour event list by date, optionally limited to events of chosen types. onViewCreated
 * builds the type filter from the fragment arguments and loads the schedule days before calling
 * the base class, which requests the data set named by getDataSetName; load builds the events data
 * set and onReady receives it. onReady installs the list adapter the first time, shows the empty
 * layout when there are no events, and otherwise wires debounced search queries to a background
 * task that filters the loaded events by title and swaps in a new adapter. Search subscriptions
 * are collected in a CompositeDisposable that onDestroy disposes.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventsAdapter;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TourWhenFragment extends BaseWhenWhereFragment {

	private static final String logTag = "TourWhenFragment";

	protected List<ScheduleDay> mDays;
	protected DaysAdapter mDaysAdapter;

	/**
	 * Created in onViewCreated; getScheduleDaysList, load and getDataSetName all read it, so none
	 * of them may run before then.
	 */
	protected EventTypeFilteringManager mEventTypeFilterManager;

	/**
	 * Read once when the fragment object is constructed; a later change to the preference only
	 * affects new instances.
	 */
	protected boolean onlyShowSelectedDayEvents = PreferencesFactory.getActiveAppPreferences().getShowSelectedDayEvents();

	private CompositeDisposable disposables;

	public static TourWhenFragment newInstance() {
		return new TourWhenFragment();
	}

	/**
	 * Writes only the ids key; event_filter_type stays unset, so the filter manager receives a
	 * null type.
	 */
	public static TourWhenFragment newInstance(long eventTypeId) {
		TourWhenFragment tourWhenFragment = new TourWhenFragment();

		Bundle args = new Bundle();
		args.putLongArray("event_type_filter_ids", new long[]{eventTypeId});
		tourWhenFragment.setArguments(args);

		return tourWhenFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tour_schedule_list_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		long[] filterIds;
		String filterType;
		Bundle arguments = getArguments();

		// Arguments are optional; newInstance() sets none, in which case no filter ids or type
		// are read. newInstance(long) stores its id as a one-element long array under that key.
		filterIds = arguments != null ? arguments.getLongArray("event_type_filter_ids") : null;
		filterType = arguments != null ? arguments.getString("event_filter_type") : null;
		disposables = new CompositeDisposable();
		// Must come before getScheduleDaysList and the super call, since both read the filter.
		mEventTypeFilterManager = new EventTypeFilteringManager(filterIds, filterType);

		//Get list of days
		mDays = getScheduleDaysList();

		setEventTypeFilterManager(mEventTypeFilterManager);

		// The base class requests the data set here, naming it through getDataSetName.
		super.onViewCreated(view, savedInstanceState);

		// The spinner shows only until the first onReady; a view rebuilt after data has arrived
		// skips it.
		if(!mHasShownProgressSpinner) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Picks one of three day queries: all days with events when not filtering, otherwise days with
	 * events of the listed types or days with events not of those types, passing the ids as the
	 * single string from getIdListString.
	 */
	protected List<ScheduleDay> getScheduleDaysList() {
		if(!mEventTypeFilterManager.isFiltering()) {
			return ScheduleDay.getDaysWithEvents();
		} else {
			if(mEventTypeFilterManager.isIncluding()) {

				return ScheduleDay.getDaysWithEventsWithEventTypes(mEventTypeFilterManager.getIdListString());
			} else {
				return ScheduleDay.getDaysWithEventsNotWithEventTypes(mEventTypeFilterManager.getIdListString());
			}
		}
}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		disposables.dispose();
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
	}

	@Override
	public DataSet load() {
		Database database = DatabaseFactory.getAppDatabase();

		List<ScheduleDay> days = new ArrayList<>();

		// When only the selected day's events are wanted, the range is the adapter's selected day,
		// or the first loaded day when there is no adapter; otherwise days stays empty and all
		// events are queried.
		if (onlyShowSelectedDayEvents) {
			if (mDaysAdapter != null) {

				days.add(mDaysAdapter.getSelectedDay());
				new StringBuilder("Days size = ").append(days.size());
				new StringBuilder("Selected schedule day = ").append(mDaysAdapter.getSelectedDay().getName());
			} else {
				if (mDays.size() > 0) {
					days.add(mDays.get(0));
				}
			}
		}

		DataSet eventsDataSet;
		// Four filtered queries (included or excluded types, each within the day range or across
		// all times) and two unfiltered ones; every result is wrapped by event ids.
		if(mEventTypeFilterManager.isFiltering()) {
			if(days.size() > 0) {
				if (mEventTypeFilterManager.isIncluding()) {
					// The range runs from the first day's start to the last day's end; with one
					// day in the list that is the day's own start and end.
					eventsDataSet = EventsDataSet.makeWithEventIds(ModelQueries.getEventsByTimeWithEventFilterIds(database, days.get(0).getStart(), days.get(days.size() - 1).getEnd(), mEventTypeFilterManager.getIdListString()), database);
				} else {
					eventsDataSet = EventsDataSet.makeWithEventIds(ModelQueries.getEventsByTimeNotWithEventFilterIds(database, days.get(0).getStart(), days.get(days.size() - 1).getEnd(), mEventTypeFilterManager.getIdListString()), database);
				}
			} else {
				if (mEventTypeFilterManager.isIncluding()) {
					eventsDataSet = EventsDataSet.makeWithEventIds(ModelQueries.getAllEventsWithEventTypes(database, mEventTypeFilterManager.getIdListString()), database);
				} else {
					eventsDataSet = EventsDataSet.makeWithEventIds(ModelQueries.getAllEventsNotWithEventTypes(database, mEventTypeFilterManager.getIdListString()), database);
				}
			}

		} else {
			if(days.size() > 0) {
				eventsDataSet = EventsDataSet.makeWithEventIds(ModelQueries.getEventsByTime(database, days.get(0).getStart(), days.get(days.size() - 1).getEnd()), database);
			} else {
				eventsDataSet = EventsDataSet.makeWithEventIds(ModelQueries.getAllEvents(database), database);
			}
		}

		return eventsDataSet;
	}

	@Override
	public String getDataSetName() {
		if(mEventTypeFilterManager.isFiltering()) {
			// Filter ids are part of the name, so differently filtered instances request data sets
			// under different names; if getIdListString returns "5", the name is TourWhen_5.
			return "TourWhen"+"_"+mEventTypeFilterManager.getIdListString();
		} else {
			return "TourWhen";
		}
	}

	@Override
	public void onReady(DataSet data) {

		try {
			// Returns once detached, since the progress bar, list and menu below need a live
			// activity.
			if (getActivity() == null) return;

			mProgressBar.setVisibility(View.GONE);
			mHasShownProgressSpinner = true;

			// The adapter is built only once here; later deliveries leave the list alone, and
			// search results replace it through showEvents instead.
			if (getListAdapter() == null) {
				showEvents(data);
				getActivity().supportInvalidateOptionsMenu();
			}

			EventsDataSet eventsDataSet = (EventsDataSet) data;
			List<Event> events = eventsDataSet.eventList;
			SearchView searchView = getSearchView();

			// With no events, no search subscription is made, so typing in the search view filters
			// nothing.
			if (events.size() == 0) {
				mEmptyLayout.setVisibility(View.VISIBLE);
			} else {
				searchView.setVisibility(View.VISIBLE);

                // Query changes are debounced by 300 ms, so quickly typing "abc" yields a single
                // search for "abc"; handling then runs on the main thread.
                Disposable searchDisposable = RxSearchView.queryTextChanges(searchView)
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .map(t -> t.toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(searchText -> {
                            // A non-empty query removes the sponsor header and an emptied query
                            // restores it through addHeader, so the header only shows with the
                            // full list.
                            if (mSponsorHeader != null && getListView().getHeaderViewsCount() > 0 && !searchText.isEmpty()){
                                getListView().removeHeaderView(mSponsorHeader);
                            }

                            if (mSponsorHeader != null && getListView().getHeaderViewsCount() == 0 && searchText.isEmpty()) {
                                addHeader();
                            }

                            // Filters the events captured from this delivery rather than querying
                            // again; the callback checks getView so results arriving after the
                            // view is gone are dropped.
                            LoadDataTask task = new LoadDataTask(new LoadDataTask.Callback() {
                                @Override
                                public void onComplete(EventsDataSet data) {
                                    if (getView() == null) return;
                                    showEvents(data);
                                    mEmptyLayout.setVisibility(View.GONE);
                                }
                            }, searchText, events);

                            task.execute();
                        });
                disposables.add(searchDisposable);
            }
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the index of the first event whose start day of year, in the fixed zone, is on or
	 * after today's from TimeUtils, or 0 when none is. The events must be in start order for that
	 * to be the next upcoming one; e.g. today on day 200 with events on days 198, 199 and 201
	 * gives index 2.
	 */
	public int getPositionOnCurrentDate(List<Event> events) {
		Calendar localDate = TimeUtils.getCurrentCalendar();

		int currentDay = localDate.get(Calendar.DAY_OF_YEAR);

		for(int eventIter = 0; eventIter < events.size(); eventIter++) {

			Event event = events.get(eventIter);
			final long eventTime = event.getStartMillis();

			Calendar eventDate = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
			eventDate.setTimeInMillis(eventTime);

			//The first event that comes on or after the local date
			if(currentDay <= eventDate.get(Calendar.DAY_OF_YEAR)) {
				return eventIter;
			}
		}

		return 0;
	}
	

	/**
	 * Each call creates a new adapter whose click handler opens the event detail screen with the
	 * current filter, then scrolls to today's first event; a null data set leaves the list
	 * unchanged.
	 */
	final void showEvents(DataSet data) {

		if (data == null) return;

		EventsDataSet eventsDataSet = (EventsDataSet) data;
		TourEventsAdapter adapter = new TourEventsAdapter(
				this.getContext(), eventsDataSet, (sourceId, eventId) -> {
					Intent intent = TourEventDetailActivity.createEventIntent(getActivity(), eventId, sourceId, mEventTypeFilterManager.getEventTypeIds(), mEventTypeFilterManager.getEventFilterType());
					startActivity(intent);
				});

		setListAdapter(adapter);

		int location = getPositionOnCurrentDate(eventsDataSet.eventList);
		getListView().setSelection(location);
	}

	/**
	 * doInBackground filters off the main thread and onPostExecute hands the result to the
	 * callback on the main thread. Being static, the task keeps no implicit fragment reference
	 * beyond the callback it is given.
	 */
	static final class LoadDataTask extends AsyncTask {
		private Callback callback;
		private String query;
		private List<Event> events;

		public LoadDataTask(Callback callback, String query, List<Event> events){
			this.callback = callback;
			this.query = query;
			this.events = events;
		}

		public interface Callback {
			void onComplete(EventsDataSet eventsDataSet);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			List<Event> matchingEvents = new ArrayList<>();

			for(Event event : events) {
				// Case-insensitive substring match on the title, so an empty query keeps every
				// event in its original order.
				if(event.getTitle().toLowerCase().contains(query.toLowerCase())) {
					matchingEvents.add(event);
				}
			}

			EventsDataSet pagingDataSet = EventsDataSet.makeWithEvents(matchingEvents, DatabaseFactory.getAppDatabase());

			return pagingDataSet;
		}

		@Override
		protected void onPostExecute(Object o) {
			EventsDataSet eventsDataSet = (EventsDataSet) o;

			// A null callback means the result is discarded.
			if(callback != null){
				callback.onComplete(eventsDataSet);
			}
		}

	}

}
