/*
 * Shows the user's own scheduled events, filtered by event type, sorted by start time and grouped
 * under day and time separators. When schedule sharing is enabled, it also passes friends'
 * schedules to the list adapter. onViewCreated builds the event-type filter from the fragment
 * arguments, and onResume asks ModelCore for the "MySchedule" data set with this fragment as the
 * loader. reload builds and sorts an EventsDataSet and may fill mFriendScheduleList, and onReady
 * wraps the result in MyScheduleSharingAdapter behind a SeparatorAdapter. eventTypeFilter must be
 * set in onViewCreated before reload reads it.
 */
package com.bridania.master.lineup.schedule.v2;

import android.os.Bundle;
import android.view.View;

import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.userdb.ScheduledEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyScheduleSharingFragment extends MyScheduleFragment implements DataSet.DataSetLoader {
	private MyScheduleSharingAdapter scheduleAdapter;
	/**
	 * Written only by reload when sharing is enabled. Otherwise it keeps its earlier value, which
	 * is null before the first fetch.
	 */
	protected List<Schedule>         mFriendScheduleList;	
	public static MyScheduleSharingFragment newInstance() {
		return new MyScheduleSharingFragment();
	}
	
	protected  String id;
	
	private EventTypeFilteringManager eventTypeFilter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The fragment must have been created with arguments, because getArguments() is
		// dereferenced without a null check.
		long[] myArg = getArguments().getLongArray("event_type_filter_ids");
		String filterArg = getArguments().getString("event_filter_type");
		this.eventTypeFilter = new EventTypeFilteringManager(myArg,filterArg);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When Facebook is not logged in, sharing is switched off before the data set is
		// requested, so this load sees that setting.
		if (!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
			ScheduleShareManager.setSharingSchedule(false);
		}
			ModelCore.getCore().requestDataSet("MySchedule", this);

	}

    @Override
    public DataSet load(){
    	// The first load and later reloads share one path; the previous data set is never used.
    	return reload(null);
    }
    
    @Override
    public DataSet reload(DataSet previous){
    	Database db = DatabaseFactory.getAppDatabase();
		// Scheduled event ids come from the user database, while the event details are resolved
		// from the app database db.
		List<Long> scheduledEvents = ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase());
		final EventsDataSet ds = EventsDataSet.makeWithEventIds(scheduledEvents, eventTypeFilter, db, true);
		
		// Sorts ascending by start. For example, events starting at 2000 and 1000 end up as 1000,
		// 2000, and events with equal starts keep their order.
		Collections.sort(ds.eventList, new Comparator<Event>() {
			@Override
			public int compare(Event a, Event b) {
				return Long.compare(a.getStart(), b.getStart());
			}
		});
		
		// The activity is checked again inside the Runnable because the fragment can detach before
		// the posted code runs.
		if(getActivity() != null){
		    getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
	                if(getActivity() != null) {
	                    getActivity().supportInvalidateOptionsMenu();
	                }
                }
            });
		}
		
		if (PreferencesFactory.getGlobalPreferences().hasScheduleShareEnabled()) {
			mFriendScheduleList = ScheduleShareManager.retrieveAllFriendsSchedules();
		}    
		
		return ds;
	}

    @Override
    public void onReady(DataSet data){
    	// A detached fragment has no context for the adapter or the separator factories, so the
    	// result is dropped.
    	if(getActivity() == null){
    		return;
    	}
    	final EventsDataSet ds = (EventsDataSet) data;
		// The old adapter is paused before it is replaced.
		if (scheduleAdapter != null) {
			scheduleAdapter.onPause();
		}
		
		if(getActivity() == null){
			return;
		}
		scheduleAdapter = new MyScheduleSharingAdapter(getActivity(), ds, mFriendScheduleList);
		
		scheduleAdapter.onResume();
		// The day factory is added before the time factory, and SeparatorAdapter receives them in
		// that order.
		List filters = new ArrayList<>();
		EventDaySeparatorFactory eventDaySeparatorFactory = new EventDaySeparatorFactory(getActivity());
		EventTimeSeparatorFactory eventTimeSeparatorFactory = new EventTimeSeparatorFactory(getActivity());
		filters.add(eventDaySeparatorFactory);
		filters.add(eventTimeSeparatorFactory);
		
		if(getActivity() == null){
			return;
		}

		SeparatorAdapter separator = new SeparatorAdapter(scheduleAdapter, filters);
		setListAdapter(separator);
    }

}
