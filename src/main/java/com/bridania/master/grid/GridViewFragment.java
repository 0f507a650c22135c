/*
 * Builds the event grid for one ScheduleDay. onCreate reads the mode, day and event-type filter
 * from the arguments. onCreateView either inflates a "nothing here" layout or inflates the grid
 * and calls bindGridData, which reads the day back from the root view's tag. bindGridData picks
 * event ids according to the mode and wraps them in an EventsDataSet. It sorts them by stage
 * order, then start time, except in MY_SCHEDULE mode, and hands them to a GridAdapter that fills
 * the stage, event, time and divider views. The header and body scroll views are kept in step, and
 * event clicks go to the host's Callback.
 */
package com.bridania.master.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.nowandnext.NowAndNextListAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.BundleChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Must be created through newInstance, because onCreate reads its arguments bundle directly and
 * does not check it for null.
 */
public class GridViewFragment extends BaseFragment {
    private static final String LOG_TAG = "GridViewFragment";

    /**
     * Implemented by the host activity; receives the event id and that event's artist id whenever
     * a grid cell is tapped.
     */
    public interface Callback {
        void onClickEvent(long eventId, long artistId);
    }

    /**
     * MODE_DEFAULT is also used when the arguments carry no mode. Any value other than these four
     * leaves the id list empty, so bindGridData returns before binding.
     */
    public static final int MODE_DEFAULT = -1;
    public static final int MODE_MY_SCHEDULE = 10;
    public static final int MODE_WHEN_WHERE = 20;
    public static final int MODE_NOW_NEXT = 30;

    protected int mMode;
    protected Callback mCallback;
    protected ScheduleDay mDay;
    /**
     * Built in onCreate from the filter ids and type. Decides whether DEFAULT and WHEN_WHERE
     * queries include or exclude those event types, and is passed on to StageActivity.
     */
    protected EventTypeFilteringManager mEventTypeFilteringManager;

    public static final String ARG_GRID_MODE = "grid_mode";
    public static final String ARG_DAY = "day";

    public static GridViewFragment newInstance(int mode, ScheduleDay day) {
        GridViewFragment ret = new GridViewFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_GRID_MODE, mode);
        args.putParcelable(ARG_DAY, day);
        ret.setArguments(args);

        return ret;
    }

    /**
     * Adds the filter under the same two keys that onCreate reads back and that onStageClick
     * forwards to StageActivity.
     */
    public static GridViewFragment newInstance(int mode, ScheduleDay day, long[] ids, String eventFilterType){
        GridViewFragment fragment = newInstance(mode,day);
        fragment.getArguments().putLongArray("event_type_filter_ids", ids);
        fragment.getArguments().putString("event_filter_type", eventFilterType);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is expected to implement Callback; mCallback is used only in
        // onEventClick.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMode = BundleChecker.getExtra(GridViewFragment.ARG_GRID_MODE, GridViewFragment.MODE_DEFAULT, getArguments());
        // The day is required, since onCreateView and bindGridData both need its start and end
        // bounds.
        mDay = BundleChecker.getExtraOrThrow(GridViewFragment.ARG_DAY, ScheduleDay.class, getArguments());
        long[] eventTypeFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String eventFilterType = getArguments().getString("event_filter_type");
        // Null ids or type are passed through unchanged; EventTypeFilteringManager decides how it
        // treats them.
        mEventTypeFilteringManager = new EventTypeFilteringManager(eventTypeFilterIds, eventFilterType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Check whether data exists
        Database userDatabase = DatabaseFactory.getUserDatabase();
        Database permanentDatabase = DatabaseFactory.getAppDatabase();
        long startTime = mDay.getStart();
        long endTime = mDay.getEnd();
        // The scheduled-event query runs for every mode, but its result only matters in
        // MY_SCHEDULE mode.
        List<Long> eventIds = ScheduledEvent.getScheduledEventsByTimeWithEndTimes(userDatabase, permanentDatabase, startTime, endTime);

        // An empty day in any other mode still gets the grid layout; bindGridData then returns
        // early and leaves it unbound.
        boolean shouldShowNothingHere = eventIds.size() <= 0 && mMode == GridViewFragment.MODE_MY_SCHEDULE;

        View root;
        if(shouldShowNothingHere) {
            root = inflater.inflate(R.layout.lineup_nothing_here, container, false);

            // Both layouts are tagged with the day, because bindGridData reads the day from the
            // tag rather than from mDay.
            root.setTag(mDay);
        } else {
            root = inflater.inflate(R.layout.grid_view_activity, container, false);

            root.setTag(mDay);
            bindGridData(root);
        }

        return root;
    }

    /**
     * The view passed in must carry a ScheduleDay tag and contain the grid layout's ids.
     */
    public void bindGridData(View rootView) {
        final Database appDatabase = DatabaseFactory.getAppDatabase();
        Database userDatabase = DatabaseFactory.getUserDatabase();

        final ScheduleDay scheduleDay = (ScheduleDay) rootView.getTag();
        long startTime = scheduleDay.getStart();
        long endTime = scheduleDay.getEnd();

        List<Long> eventIds = new ArrayList<Long>();

        // DEFAULT and WHEN_WHERE run the same queries. The filter either includes or excludes the
        // listed event types, and all queries are bounded by the day's start and end.
        switch (mMode) {
            case MODE_DEFAULT:
                if (mEventTypeFilteringManager.isFiltering()) {
                    if (mEventTypeFilteringManager.isIncluding()) {
                        eventIds = ModelQueries.getEventsByTimeWithEventFilterIdsWithEndTimes(appDatabase, startTime, endTime, mEventTypeFilteringManager.getIdListString());
                    } else {
                        eventIds = ModelQueries.getEventsByTimeNotWithEventFilterIdsWithEndTimes(appDatabase, startTime, endTime, mEventTypeFilteringManager.getIdListString());
                    }
                } else {
                    eventIds = ModelQueries.getEventsByTimeWithEndTimes(appDatabase, startTime, endTime);
                }

                break;
            case MODE_MY_SCHEDULE:
                eventIds = ScheduledEvent.getScheduledEventsByTimeWithEndTimes(userDatabase, appDatabase, startTime, endTime);
                break;
            case MODE_WHEN_WHERE:
                //get events
                if (mEventTypeFilteringManager.isFiltering()) {
                    if (mEventTypeFilteringManager.isIncluding()) {
                        eventIds = ModelQueries.getEventsByTimeWithEventFilterIdsWithEndTimes(appDatabase, startTime, endTime, mEventTypeFilteringManager.getIdListString());
                    } else {
                        eventIds = ModelQueries.getEventsByTimeNotWithEventFilterIdsWithEndTimes(appDatabase, startTime, endTime, mEventTypeFilteringManager.getIdListString());
                    }
                } else {
                    eventIds = ModelQueries.getEventsByTimeWithEndTimes(appDatabase, startTime, endTime);
                }

                break;
            // NOW_NEXT takes its events from NowAndNextListAdapter and ignores both the day bounds
            // and the event-type filter.
            case MODE_NOW_NEXT:
                NowAndNextListAdapter adapter = new NowAndNextListAdapter();
                adapter.loadOnlyEventsWithEndTimes();
                eventIds = adapter.getEvents();
                break;
        }

        //construct data set from events
        EventsDataSet events = EventsDataSet.makeWithEventIds(eventIds, appDatabase);
        // With no events, the rest of the binding is skipped: no adapter, sorting or scroll
        // syncing is set up.
        if (eventIds.size() <= 0)
            return;

        // MY_SCHEDULE keeps the order returned by its query; the other three modes are grouped by
        // stage.
        if (mMode == MODE_WHEN_WHERE || mMode == MODE_DEFAULT || mMode == MODE_NOW_NEXT) {
            Collections.sort(events.eventList, new Comparator<Event>() {
                @Override
                public int compare(Event event, Event event2) {
                    try {
                        Stage stage1 = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, event.getStageId());
                        Stage stage2 = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, event2.getStageId());
                        // Casting the difference to int can overflow for large gaps, which may
                        // give an inconsistent ordering.
                        int compare = (int) (stage1.getOrder() - stage2.getOrder());
                        // Stages sort by ascending order, and events on the same stage sort by
                        // ascending start time. For example, stage orders 3 and 1 give 2, so the
                        // first event goes after the second.
                        return compare != 0 ? compare : Long.compare(event.getStart(), event2.getStart());
                    } catch (Exception e) {
                        // If either stage cannot be loaded, the pair is ordered by start time
                        // alone.
                        e.printStackTrace();
                    }
                    // Fallback to sorting by event start time
                    return Long.compare(event.getStart(), event2.getStart());
                }
            });
        }
        GridAdapter adapter = new GridAdapter(getActivity(), events, startTime, endTime, mMode, new GridAdapter.OnItemClickListener() {
            @Override
            public void onStageClick(long stageId) {
                Intent intent = new Intent(getActivity(), StageActivity.class);
                intent.putExtra("StageId", stageId);
                // The current filter is forwarded so the stage screen shows the same event types
                // as this grid.
                intent.putExtra("event_type_filter_ids", mEventTypeFilteringManager.getEventTypeIds());
                intent.putExtra("event_filter_type", mEventTypeFilteringManager.getEventFilterType());
                startActivity(intent);
            }

            @Override
            public void onEventClick(long eventId) {
                try {
                    // The event is loaded only to get its artist id. If the lookup throws, the
                    // stack trace is printed and the callback is not called.
                    Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
                    mCallback.onClickEvent(eventId, event.getArtistId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        adapter.onResume();
        // Access UI
        RelativeLayout stages = (RelativeLayout) rootView.findViewById(R.id.sideLayout);
        adapter.setStages(stages);
        LinearLayout layoutHolder = (LinearLayout) rootView.findViewById(R.id.linearLayout2);
        RelativeLayout eventsLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutGrid);
        RelativeLayout timesLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutTime);
        adapter.setEvents(eventsLayout);
        List<TextView> times = new ArrayList<TextView>();
        // Each child of the time layout must be a RelativeLayout whose second child is the
        // TextView; any other structure fails at the cast.
        for(int i = 0; i < timesLayout.getChildCount(); i++) {
            RelativeLayout time = (RelativeLayout) timesLayout.getChildAt(i);
            times.add((TextView)time.getChildAt(1));
        }
        adapter.setTimes(times);
        adapter.setDividers(eventsLayout);

        final VertExtScrollView vertRightSv = (VertExtScrollView) rootView.findViewById(R.id.vertRightSv);
        final HorizExtScrollView horizRightSv = (HorizExtScrollView) rootView.findViewById(R.id.horizRightSv);
        final VertExtScrollView leftScrollView = (VertExtScrollView) rootView.findViewById(R.id.leftScrollView);
        final HorizontalScrollView topScrollView = (HorizontalScrollView) rootView.findViewById(R.id.topScrollView);

        //syncronize scrolling
        ScrollViewListener scrollViewListener = new ScrollViewListener() {
            @Override
            public void onScrollChanged(HorizExtScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (scrollView == horizRightSv){
                    topScrollView.scrollTo(x,y);
                } else if(scrollView == topScrollView) {
                    horizRightSv.scrollTo(x, y);
                }
            }

            @Override
            public void onScrollChanged(VertExtScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (scrollView == vertRightSv) {
                    leftScrollView.scrollTo(x,y);
                } else if(scrollView == leftScrollView) {
                    vertRightSv.scrollTo(x,y);
                }
            }
        };

        vertRightSv.setScrollViewListener(scrollViewListener);
        horizRightSv.setScrollViewListener(scrollViewListener);
        leftScrollView.setScrollViewListener(scrollViewListener);
        topScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Consumes every touch on the top header, so it moves only by following the body's
                // horizontal scroll.
                return true;
            }

        });

        new StringBuilder().append(scheduleDay.getName()).append(" stage layout child count: ").append(stages.getChildCount());

        // Called last, once every view has been handed to the adapter.
        adapter.setCurrentLine(eventsLayout, layoutHolder);
        adapter.scrollToCurrent(horizRightSv);
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }
}
