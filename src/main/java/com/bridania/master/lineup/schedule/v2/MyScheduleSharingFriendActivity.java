/*
 * Shows one friend's shared schedule: a header with the friend's Facebook profile picture, cover
 * image and name, then the friend's events, filtered by event type, sorted by start time and
 * grouped under day and time separators. onCreate reads the Schedule, the FacebookAccount and the
 * filter from the intent extras. Each onResume looks up the list and calls processScheduleObject,
 * which binds the header and then the list data. bindListData builds the data set at once, but the
 * adapter is created only in the callback that RetrieveScheduleListTask fires after fetching all
 * friends' schedules in the background. Tapping an event opens ArtistDetailActivity with the same
 * filter.
 */
package com.bridania.master.lineup.schedule.v2;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyScheduleSharingFriendActivity extends BaseActivity {

    /**
     * Intent extra keys. Both parcelables must be present, because the header code dereferences
     * the account and bindListData dereferences the schedule.
     */
    public static final String ARG_SCHEDULE ="Schedule";
    public static final String ARG_FACEBOOK_ACCOUNT = "FacebookAccount";

    public final static String TAG = MyScheduleSharingFriendActivity.class.getSimpleName();
    
    protected EventsAdapter mMyScheduleAdapter = null;
	protected ListView mListView;
	protected LayoutInflater mInflater;
    protected FacebookAccount facebookAccount;
    protected Schedule schedule;
    private EventTypeFilteringManager eventTypeFilter;
    private ImageView headerImage;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry extras; getExtras() is used without a null check.
        Bundle b = getIntent().getExtras();
		this.schedule = b.getParcelable(ARG_SCHEDULE);
        this.facebookAccount = b.getParcelable(ARG_FACEBOOK_ACCOUNT);
		long[] eventTypeFilterArg = b.getLongArray("event_type_filter_ids");
		String eventTypeFilter = b.getString("event_filter_type");
		this.eventTypeFilter = new EventTypeFilteringManager(eventTypeFilterArg,eventTypeFilter);

        setContentView(R.layout.my_schedule_share_friend_activity);
        setDrawerAllEnabled(false);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the header and the list are rebuilt each time the activity
		// returns to the foreground.
		mInflater = LayoutInflater.from(this);
        mListView = (ListView)findViewById(R.id.my_schedule_share_friend_events_list);

        processScheduleObject();

        AnalyticsManagerVersion4.trackScreenView(this, getClass());
    }

    protected void processScheduleObject() {
        bindHeaderImages(this.facebookAccount, this.mListView);
        bindListData(this.schedule);
    }

	protected void bindHeaderImages(final FacebookAccount facebookAccount, final ListView listView) {
        // A new header is inflated on every call and filled in even when it is not attached to the
        // list.
        final LinearLayout headerView = (LinearLayout) mInflater.inflate(R.layout.my_schedule_share_me_header, null);
        final LinearLayout buttonHolder = (LinearLayout)headerView.findViewById(R.id.my_schedule_friends_btn_holder);
        buttonHolder.setVisibility(View.GONE);

        // The profile picture is requested at 172 by 172.
        String profileUrl = facebookAccount.getProfileImageUrl(172, 172);
        headerImage = (ImageView) headerView.findViewById(R.id.my_schedule_me_profile_img);
        ImageLoader.loadImage(this, profileUrl, headerImage);

        // The cover URL arrives asynchronously. onComplete writes into the header instance
        // captured by this call.
        FacebookUtil.retrieveCoverImageUrl(facebookAccount.id, new FacebookUtil.RetrieveCoverImageUrlCallback() {
            @Override
            public void onError(Exception e) {
                // the cover image is optional, so a failure is ignored
            }

            @Override
            public void onComplete(String url) {
                ImageView coverImage = (ImageView)headerView.findViewById(R.id.my_schedule_me_cover_img);
                ImageLoader.loadImage(MyScheduleSharingFriendActivity.this, url, coverImage);

            }
        });

        TextView name = (TextView)headerView.findViewById(R.id.my_schedule_me_name);
        name.setText(facebookAccount.name);

        // Only the first header is attached. Headers inflated on later resumes are bound but never
        // added.
        if (listView.getHeaderViewsCount() == 0)
            listView.addHeaderView(headerView, null, false);
    }

    protected void bindListData(Schedule s) {
    	final Database db = DatabaseFactory.getAppDatabase();
    	List<Long> eventIds = new ArrayList<Long>(s.event_ids.size());
    	ModelCore core = ModelCore.getCore();
    	for (Long eventId : s.event_ids) {
    		// Filtering needs each event's type, so every event model is loaded. An event whose
    		// lookup throws is logged and left out. Without filtering, every id is kept,
    		// duplicates included.
    		if(eventTypeFilter.isFiltering()){
    			try{
    				Event e = (Event) core.requestModel(Model.ModelType.EVENT, eventId);
    				if(eventTypeFilter.isEventTypeIncluded(e.getEventTypeId())){
    					eventIds.add(eventId);
    				}
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}else{
    			eventIds.add(eventId);
    		}
    	}
        // The filter is not passed here because eventIds has already been filtered above.
        final EventsDataSet eventsDataSet = EventsDataSet.makeWithEventIds(eventIds, db);
		// Sorts ascending by start time with Long.compare, so a start of 1000 comes before 2000.
		Collections.sort(eventsDataSet.eventList, new Comparator<Event>() {
			public int compare(Event a, Event b) {
				return Long.compare(a.getStart(), b.getStart());
			}
		});
		
		// The current adapter is paused now, but its replacement exists only once the task's
		// callback runs, so the list keeps its old adapter until then.
		if (mMyScheduleAdapter != null) {
			mMyScheduleAdapter.onPause();
		}
        // The callback ignores the retrieved schedules. It builds the adapter from the
        // eventsDataSet captured from this call.
        RetrieveScheduleListCallback rsCallback = new RetrieveScheduleListCallback() {
            @Override
            public void onSchedulesRetrieved(List<Schedule> sList) {
                mMyScheduleAdapter = new EventsAdapter(eventsDataSet);
                mMyScheduleAdapter.setOnEventClickListener(new EventsAdapter.OnEventClickListener() {
                    @Override
                    public void onEventItemClicked(long eventId, long eventDate) {
                        // The current filter ids and filter type are forwarded so the detail
                        // screen applies the same event-type filter.
                        Intent intent = ArtistDetailActivity.createEventIntent(getApplicationContext(), eventDate, eventId, eventTypeFilter.getEventTypeIds(),eventTypeFilter.getEventFilterType());
                        startActivity(intent);
                    }
                });
                mMyScheduleAdapter.onResume();
                createSeparators(mMyScheduleAdapter);
            }
        };
        Utils.executeSafely(new RetrieveScheduleListTask(rsCallback));
    }

	/**
	 * Wraps the adapter so day separators, then time separators, are inserted between events, and
	 * installs the result on mListView.
	 */
	public void createSeparators(EventsAdapter adapter) {
		List filters = new ArrayList<>();
		EventDaySeparatorFactory eventDaySeparatorFactory = new EventDaySeparatorFactory(this);
		EventTimeSeparatorFactory eventTimeSeparatorFactory = new EventTimeSeparatorFactory(this);
		filters.add(eventDaySeparatorFactory);
		filters.add(eventTimeSeparatorFactory);

		SeparatorAdapter separator = new SeparatorAdapter(adapter, filters);
		mListView.setAdapter(separator);
	}

    public interface RetrieveScheduleListCallback {
        public void onSchedulesRetrieved(List<Schedule> scheduleList);
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, which makes it
     * safe to build and set the adapter in the callback.
     */
    public class RetrieveScheduleListTask extends AsyncTask<Object, Object, List<Schedule>> {

        private RetrieveScheduleListCallback callback;
        public RetrieveScheduleListTask(RetrieveScheduleListCallback cb) {
            this.callback = cb;
        }

        @Override
        protected List<Schedule> doInBackground(Object... params) {
            List<Schedule> schedules = ScheduleShareManager.retrieveAllFriendsSchedules();


            return schedules;
        }
        @Override
        protected void onPostExecute(List<Schedule> schedules) {
            super.onPostExecute(schedules);
            // The result is passed on unchanged, including a null list, and this callback ignores
            // it.
            this.callback.onSchedulesRetrieved(schedules);

        }
    }

}
