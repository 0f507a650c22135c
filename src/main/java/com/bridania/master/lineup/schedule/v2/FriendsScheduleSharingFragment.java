/*
 * Lists friends' shared schedules. On resume, the Facebook login state decides whether the login
 * prompt or the empty state and sharing toggle are shown. When logged in it requests the
 * "FriendSchedule" data set, acting as its own loader. reload gathers friends and their schedules,
 * and onReady builds the row adapter from all event ids, filtered by the event types passed in the
 * arguments. The adapter is attached only while the user shares their own schedule. Tapping a row
 * opens a friend screen with the filter, the schedule and the matching friend as extras.
 */
package com.bridania.master.lineup.schedule.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;
import java.util.List;

public class FriendsScheduleSharingFragment extends BaseListFragment implements DataSet.DataSetLoader {

    /**
     * Rebuilt on each onReady; the click listener reads it at tap time, so positions refer to the
     * latest adapter.
     */
    protected MyScheduleSharingMyFriendsAdapter mFriendsAdapter;
    private FestToggle shareToggle;
    private View loginView;
    private View sharingToggleContainer;
    private View emptyView;
    private TextView emptyTitle;
    private TextView emptyMessage;
    /**
     * Built from the fragment arguments in onViewCreated and forwarded unchanged to the friend
     * screen on a tap.
     */
    private EventTypeFilteringManager eventFilter;
    /**
     * Cached after the first non-null retrieval, so later reloads reuse it; a null result is
     * retried on the next reload.
     */
    private List<FacebookFriend> facebookFriends;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_friend_schedule_sharing_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loginView = view.findViewById(R.id.my_friend_schedule_sharing_me_login_new);
        emptyView = view.findViewById(R.id.my_friend_schedule_sharing_me_empty_new);
        emptyTitle = emptyView.findViewById(R.id.my_schedule_friends_text);
        emptyMessage = emptyView.findViewById(R.id.my_schedule_friends_empty_text);

        // The arguments must be set, because their result is dereferenced without a check.
        long[] filterIds = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");
        eventFilter = new EventTypeFilteringManager(filterIds, filterType);

        shareToggle = (FestToggle) view.findViewById(R.id.share_schedule_toggle);
        sharingToggleContainer = view.findViewById(R.id.schedule_share_friends_share_toggle);
        // onClick below handles both of these ids.
        registerForClickListener(R.id.my_schedule_fb_button, R.id.share_schedule_toggle);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The grid menu appears only when grid view is enabled; its item opens GridViewActivity in
        // my-schedule mode.
        if (PreferencesFactory.getActiveAppPreferences().isGridViewEnabled()) {
            inflater.inflate(R.menu.shared_gridview_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_gridview) {
            startActivity(GridViewActivity.createIntent(getActivity(), GridViewActivity.MODE_MY_SCHEDULE));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged out shows only the login view; logged in shows the empty view and the sharing
        // toggle.
        boolean loggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();

        loginView.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        sharingToggleContainer.setVisibility(loggedIn ? View.VISIBLE : View.GONE);

        // The toggle and empty texts are reapplied from ScheduleShareManager on every resume.
        refreshSharingState();

        // Data is requested only when logged in; otherwise the list keeps whatever adapter it
        // already had.
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            ModelCore.getCore().requestDataSet("FriendSchedule", this);
        }

        AnalyticsManagerVersion4.trackScreenView(getContext(), this.getClass());
    }

    /**
     * When sharing, the toggle is checked, the title reads as empty-friends and the message is
     * shown; when not sharing, the title asks to turn sharing on and the message is hidden.
     */
    private void refreshSharingState() {
        shareToggle.setChecked(ScheduleShareManager.isSharingSchedule());

        emptyTitle.setText(ScheduleShareManager.isSharingSchedule() ?
                R.string.schedule_friends_empty_title :
                R.string.schedule_friends_turn_on);

        emptyMessage.setVisibility(ScheduleShareManager.isSharingSchedule() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.my_schedule_fb_button) {
            startActivity(SettingsActivity.createIntentForAutoLoginFacebook(getActivity()));
            return;

        } else if (id == R.id.share_schedule_toggle) {
            // Logged in: the toggle flips the sharing flag, pushes the schedule, refreshes the
            // texts and reloads, so onReady attaches or clears the adapter. Logged out: it opens
            // the Facebook login settings instead.
            if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                ScheduleShareManager.setSharingSchedule(!ScheduleShareManager.isSharingSchedule());
                ScheduleShareManager.triggerSchedulePush();
                refreshSharingState();
                ModelCore.getCore().requestDataSet("FriendSchedule", this);
                return;
            } else {
                startActivity(SettingsActivity.createIntentForAutoLoginFacebook(getActivity()));
                return;
            }
        }

        // Clicks on other views fall through to the base class.
        super.onClick(v);
    }

    /**
     * Intentionally empty: the work happens in reload and onReady.
     */
    @Override
    public void process(DataSet dataSet, Object results) {
    }

    @Override
    public DataSet load() {
        // The first load behaves like a reload with no previous data set.
        return reload(null);
    }

    @Override
    public DataSet reload(DataSet dataSet) {

        if (facebookFriends == null)
            facebookFriends = FacebookShareUtil.retrieveFacebookFriends();

        // Lists start empty rather than null, so with no friends (null or empty) onReady still
        // gets two non-null lists.
        SchedulesDataSet data = new SchedulesDataSet();
        data.facebookFriends = new ArrayList<>();
        data.schedules = new ArrayList<>();

        if (facebookFriends != null && facebookFriends.size() > 0) {

            data.facebookFriends = facebookFriends;
            data.schedules = ScheduleShareManager.retrieveFriendsSchedulesByFriends(facebookFriends);
        }

        return data;
    }

    @Override
    public void onReady(DataSet dataSet) {

        SchedulesDataSet schedulesDataSet = (SchedulesDataSet) dataSet;

        List<Long> allEvents = ModelQueries.getAllEvents(DatabaseFactory.getAppDatabase());

        final List<Long> filteredEvents = new ArrayList<>();
        // Keeps only events whose type passes the filter; events whose lookup throws are left out.
        // For example, events of types A, B and A with only A included leave 2 ids.
        if (eventFilter.isFiltering()) {
            ModelCore core = ModelCore.getCore();
            for (final Long eventId : allEvents) {
                try {
                    Event event = (Event)core.requestModel(Model.ModelType.EVENT, eventId);
                    if(eventFilter.isEventTypeIncluded(event.getEventTypeId())) {
                        filteredEvents.add(eventId);
                    }
                } catch(Exception e) {

                }
            }
            allEvents = filteredEvents;
        }


        // The adapter is built before the activity check; when the fragment is detached the method
        // returns without attaching it.
        mFriendsAdapter = getAdapter(schedulesDataSet, allEvents);
        if (getActivity() == null) {
            return;
        }

        // A failure to set the listener is printed and the rest of onReady still runs.
        try {
            getListView().setOnItemClickListener(getOnItemClickListener());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rows are shown only while the user shares their own schedule; otherwise the list adapter
        // is cleared.
        if (ScheduleShareManager.isSharingSchedule()) {
            setListAdapter(mFriendsAdapter);
        } else {
            setListAdapter(null);
        }
    }

    /**
     * Overridable hook; it receives the event ids after any type filtering.
     */
    protected MyScheduleSharingMyFriendsAdapter getAdapter(SchedulesDataSet data, List<Long> filteredEvents) {
        return new MyScheduleSharingMyFriendsAdapter(data, filteredEvents);
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {

        return new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The schedule at the tapped position and the friend whose facebook_id matches it
                // are passed along with the filter settings.
                Intent intent = new Intent(getActivity(), MyScheduleSharingFriendActivity.class);
                intent.putExtra("event_type_filter_ids", eventFilter.getEventTypeIds());
                intent.putExtra("event_filter_type", eventFilter.getEventFilterType());
                intent.putExtra("Schedule", mFriendsAdapter.getItem(position));
                intent.putExtra("FacebookAccount", mFriendsAdapter.findFacebookFriend(mFriendsAdapter.getItem(position).facebook_id));
                startActivityForResult(intent, 0);
            }
        };
    }

    /**
     * Carries friends and schedules from reload to onReady; reload always sets both lists
     * non-null.
     */
    public static class SchedulesDataSet implements DataSet {

        public List<FacebookFriend> facebookFriends;
        public List<Schedule> schedules;
    }
}
