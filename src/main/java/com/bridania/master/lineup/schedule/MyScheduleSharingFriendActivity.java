/*
 * Shows one friend's shared schedule as a list. On every resume it finds the schedule whose id
 * came in the launching intent among FacebookShareUtil's shared schedules. It then fills a list
 * header with the friend's profile image, cover and name, and loads the schedule's events from the
 * app database sorted by start time. The events go into an adapter wrapped with day and time
 * separators. Tapping a row resolves the event's artist and opens a detail screen chosen by app
 * mode. When no schedule is found the activity finishes instead.
 */
package com.bridania.master.lineup.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookObject;
import com.bridania.master.facebook.sharing.FacebookSchedule;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyScheduleSharingFriendActivity extends BaseActivity {

    /**
     * Extra key for the schedule id; onCreate reads it through getExtras(), so the launching
     * intent must carry extras.
     */
    public static final String OPEN_FRIEND_REQUEST = "OPEN_FRIEND_BY_ID";

    /**
     * Set once in onCreate and must be non-null, since processScheduleObject calls equals on it
     * for each shared schedule.
     */
    protected String scheduleId;
    protected ListView mListView;
    private ImageView coverImage;
    private ImageView profileImage;
    protected LayoutInflater mInflater;

    /**
     * Schedule matched in processScheduleObject; it is kept across resumes and is not cleared
     * before the next search.
     */
    private FacebookSchedule sharedSchedule;


    /**
     * Replaced on every resume; the previous instance is paused before the new one is created and
     * resumed.
     */
    private MyScheduleSharingAdapter adapter = null;
    /**
     * Event ids of the currently shown schedule, reassigned on each rebuild.
     */
    private List<Long> eventIds;


    static final String TAG = "MyScheduleSharingFriendActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scheduleId = getIntent().getExtras().getString(OPEN_FRIEND_REQUEST);
        setContentView(R.layout.my_schedule_share_friend_activity);
        setDrawerAllEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both must be set before processScheduleObject runs, because bindHeaderImages inflates
        // through mInflater and the list view receives the header and adapter.
        mInflater = LayoutInflater.from(this);
        mListView = findViewById(R.id.my_schedule_share_friend_events_list);

        processScheduleObject();
    }




    /**
     * Rebuilds the whole screen from the matched schedule, in this order: header, event data,
     * sort, adapter swap, click listener, then the separator-wrapped adapter on the list.
     */
    protected void processScheduleObject() {
        // If more than one schedule has a matching id, the last one wins. If none matches,
        // sharedSchedule keeps a value from an earlier resume, or stays null and the screen closes.
        for (FacebookSchedule schedule : FacebookShareUtil.getSharedSchedules()) {
            if (scheduleId.equals(schedule.id)) {
                sharedSchedule = schedule;
            }
        }
        if (sharedSchedule == null) {
            finish();
            return;
        }

        // The header is bound before createSeparators sets the list adapter at the end of this
        // method.
        bindHeaderImages(sharedSchedule, mListView);
        FacebookSchedule schedule = sharedSchedule;
        Database db = DatabaseFactory.getAppDatabase();
        List<Long> eventz = schedule.event_ids;
        this.eventIds = eventz;
        // Events are looked up in the app database by the schedule's event ids.
        EventsDataSet eventData = EventsDataSet.makeWithEventIds(eventz, db);

        new StringBuilder("Num events:").append(eventData.eventList.size());

        // Sorts by start time so the day and time separators below fall in order.
        Collections.sort(eventData.eventList, new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                Event event1 = (Event) first;
                Event event2 = (Event) second;
                return Long.compare(event1.getStart(), event2.getStart());
            }
        });

        // Ending the old adapter's lifecycle first keeps two adapters from being resumed at the
        // same time.
        if (adapter != null) {
            adapter.onPause();
        }

        //Adapter for schedule user view
        adapter = new MyScheduleSharingAdapter(this, eventData, false);
        adapter.onResume();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long artistid;
                // The row id is used as an event id; if the model lookup throws, the tap is
                // ignored and no screen opens.
                try {
                    Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id);
                    artistid = event.getArtistId();
                } catch(Exception e) {
                    return;
                }

                Intent it = null;
                // In FEST_TOUR mode the tour event detail screen opens, and in any other mode the
                // artist detail screen opens; both get the artist id and the event id.
                if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                    it = TourEventDetailActivity.createEventIntent(MyScheduleSharingFriendActivity.this.getApplicationContext(), artistid, id);
                    MyScheduleSharingFriendActivity.this.startActivity(it);
                } else {
                    it = ArtistDetailActivity.createEventIntent(MyScheduleSharingFriendActivity.this.getApplicationContext(), artistid, id);
                    MyScheduleSharingFriendActivity.this.startActivity(it);
                }

            }
        });
        // The list shows the separator adapter, which wraps the event adapter, and never the event
        // adapter directly.
        createSeparators(adapter);
    }

    /**
     * Inflates a fresh header each call, hides its button holder, and loads a 172 by 172 profile
     * image, the cover image and the name from the schedule's FacebookFriend.
     */
    protected void bindHeaderImages(FacebookObject schedule, ListView listView) {
        LinearLayout header = (LinearLayout)this.mInflater.inflate(R.layout.my_schedule_share_me_header, (ViewGroup)null);
        LinearLayout btns = header.findViewById(R.id.my_schedule_friends_btn_holder);
        btns.setVisibility(View.GONE);
        FacebookFriend account = schedule.getFacebookFriend();
        String url = account.getProfileImageUrl(172, 172);
        this.profileImage = header.findViewById(R.id.my_schedule_me_profile_img);
        ImageLoader.loadImage(this.profileImage.getContext(), url, this.profileImage);
        String banner = account.cover;
        this.coverImage = header.findViewById(R.id.my_schedule_me_cover_img);
        ImageLoader.loadImage(this.coverImage.getContext(), banner, this.coverImage);
        TextView textView = header.findViewById(R.id.my_schedule_me_name);
        textView.setText(account.name);
        // The header is added only when the list has none, so repeated resumes do not stack
        // headers; passing false makes it non-selectable.
        if(listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(header, (Object)null, false);
        }

    }


    /**
     * Wraps the given adapter with a day separator factory followed by a time separator factory,
     * and installs the result as the list's adapter.
     */
    public void createSeparators(MyScheduleSharingAdapter model) {
        List separators = new ArrayList();
        EventDaySeparatorFactory eventDaySeparatorFactory = new EventDaySeparatorFactory(this);
        EventTimeSeparatorFactory eventTimeSeparatorFactory = new EventTimeSeparatorFactory(this);
        separators.add(eventDaySeparatorFactory);
        separators.add(eventTimeSeparatorFactory);
        SeparatorAdapter separatorAdapter = new SeparatorAdapter(model, separators);
        this.mListView.setAdapter(separatorAdapter);

    }

}
