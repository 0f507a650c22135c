/*
 * Runs the onboarding step where the user turns Facebook login, schedule sharing and location
 * sharing on or off, and sees a sideways strip of Facebook friends who share with them. Clicks
 * reach onClick, which changes the sharing managers or the Facebook login. refreshState then reads
 * that stored state back into the toggles, greys out the sharing labels while logged out, and asks
 * ModelCore for the "facebookFriends" data set with this fragment as its loader. load builds a
 * SharingDataSet of friends who share a location or a schedule, and onReady hands that list to
 * SharingSetupFriendsAdapter. onViewCreated must bind the view fields before refreshState can run,
 * because refreshState writes to every one of them.
 */
package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.view.FestToggle;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SharingSetupFragment extends BaseFragment implements DataSet.DataSetLoader {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code go to the superclass.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 123;

    /**
     * Looked up from the fragment manager in onViewCreated. It carries out the Facebook login and
     * logout for both the toggle and the disable button.
     */
    private FacebookFragment facebookFragment;

    /**
     * Taken from the host activity in onAttach. Both the accept button and the disable button call
     * onClickNext on it to leave this step.
     */
    private OnboardingListener onboardingListener;

    private RecyclerView friendsList;
    private View friendsEmptyView;
    private FestToggle facebookToggle;
    private TextView scheduleToggleText;
    private TextView locationToggleText;
    private FestToggle scheduleToggle;
    private FestToggle locationToggle;

    public static SharingSetupFragment newInstance() {
        return new SharingSetupFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        onboardingListener = castActivity(OnboardingListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_sharing_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A horizontal layout makes the friend cards scroll sideways. The scrollbar and overscroll
        // glow are turned off for this strip.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        friendsList = (RecyclerView) view.findViewById(R.id.onboarding_share_friends_list);
        friendsList.setLayoutManager(layoutManager);
        friendsList.setHorizontalScrollBarEnabled(false);
        friendsList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        friendsEmptyView = view.findViewById(R.id.onboarding_share_friends_empty);

        facebookToggle = (FestToggle) view.findViewById(R.id.onboarding_share_fb_toggle);
        scheduleToggleText = (TextView) view.findViewById(R.id.onboarding_share_schedule_toggle_text);
        locationToggleText = (TextView) view.findViewById(R.id.onboarding_share_location_toggle_text);
        scheduleToggle = (FestToggle) view.findViewById(R.id.onboarding_share_schedule_toggle);
        locationToggle = (FestToggle) view.findViewById(R.id.onboarding_share_location_toggle);
        View scheduleHolder = view.findViewById(R.id.onboarding_share_schedule_holder);
        View locationHolder = view.findViewById(R.id.onboarding_share_location_holder);
        // A section whose feature is not available is hidden with GONE, so it also takes up no
        // space in the layout.
        scheduleHolder.setVisibility(ScheduleShareManager.isSharingScheduleAvailable() ? View.VISIBLE : View.GONE);
        locationHolder.setVisibility(LocationShareManager.isSharingLocationAvailable() ? View.VISIBLE : View.GONE);

        // SocialSetupFragment uses the same lookup, so both onboarding steps drive Facebook login
        // through this one fragment.
        facebookFragment = FacebookFragment.getInstance(getFragmentManager());

        registerForClickListener(new int[]{
                R.id.onboarding_share_setup_accept_btn,
                R.id.onboarding_share_setup_disable_btn,
                R.id.onboarding_share_fb_toggle,
                R.id.onboarding_share_location_toggle,
                R.id.onboarding_share_schedule_toggle,
        });

        // Brings the toggles into line with the stored state before the first draw.
        refreshState();
    }

    @Override
    public void onClick(View view) {

        int v = view.getId();

        // The token is read once, before any branch runs. A null token means no Facebook session,
        // and the toggle and disable branches both test for it.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (v == R.id.onboarding_share_fb_toggle) {
            // Login is only started here and its result is not waited for. The toggle catches up
            // on the next refreshState, for example from onResume. Logout takes effect at once, so
            // the state is refreshed straight away.
            if (accessToken == null) {
                facebookFragment.login();
            } else {
                facebookFragment.logout();
                refreshState();
            }
            String label;
            if (facebookToggle.isChecked()) {
                label = getString(R.string.analytics_label_on);
            } else {
                label = getString(R.string.analytics_label_off);
            }
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_onboarding_share_with_friends),
                    getString(R.string.analytics_action_toggle_facebook), label);
        } else if (v == R.id.onboarding_share_schedule_toggle) {
            // Flips the stored schedule flag, then refreshState re-reads it into the toggle, so
            // the analytics label below follows the new value. For example, with sharing off the
            // flag becomes true, the toggle turns checked, and the label is "on".
            ScheduleShareManager.setSharingSchedule(!ScheduleShareManager.isSharingSchedule());
            refreshState();
            String label;
            if (scheduleToggle.isChecked()) {
                label = getString(R.string.analytics_label_on);
            } else {
                label = getString(R.string.analytics_label_off);
            }
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_onboarding_share_with_friends),
                    getString(R.string.analytics_action_toggle_schedule), label);
        } else if (v == R.id.onboarding_share_location_toggle) {
            // Without the permission, only the system request is made here. Sharing flips later in
            // onRequestPermissionsResult, so this click's analytics label still shows the state
            // from before the flip.
            if (PermissionsManager.isLocationPermissionGranted(getActivity())) {
                toggleLocationSharing();
            } else {
                requestLocationPermission();
            }
            String label;
            if (locationToggle.isChecked()) {
                label = getString(R.string.analytics_label_on);
            } else {
                label = getString(R.string.analytics_label_off);
            }
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_onboarding_share_with_friends),
                    getString(R.string.analytics_action_toggle_location), label);
        } else if (v == R.id.onboarding_share_setup_accept_btn) {
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_onboarding_share_with_friends),
                    getString(R.string.analytics_action_button), getString(R.string.analytics_label_accept));
            onboardingListener.onClickNext();
        } else if (v == R.id.onboarding_share_setup_disable_btn) {
            // Disable turns off both sharing flags and logs out of Facebook. It then unchecks the
            // three toggles directly instead of calling refreshState, and moves on.
            ScheduleShareManager.setSharingSchedule(false);
            LocationShareManager.setSharingLocation(false);
            if (accessToken == null) {
                facebookFragment.logout();
            }
            facebookFragment.logout();
            facebookToggle.setChecked(false);
            scheduleToggle.setChecked(false);
            locationToggle.setChecked(false);
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_onboarding_share_with_friends),
                    getString(R.string.analytics_action_button), getString(R.string.analytics_label_disable));
            onboardingListener.onClickNext();
        } else {
            super.onClick(view);
        }
    }


    // ==============================================================================
    // Location
    // ==============================================================================
    public void requestLocationPermission() {
        // The guard keeps the dialog from showing when the permission is already granted. Only
        // fine location is asked for, and the answer comes back tagged with
        // LOCATION_PERMISSION_REQUEST.
        if (!PermissionsManager.isLocationPermissionGranted(getActivity())) {
            String[] list = new String[1];
            list[0] = Manifest.permission.ACCESS_FINE_LOCATION;

            requestPermissions(list, LOCATION_PERMISSION_REQUEST);
        }
    }

    /**
     * Flips the stored flag from its current value, then refreshes. It is called both on a click
     * when the permission is already held and after the permission is granted.
     */
    private void toggleLocationSharing() {
        LocationShareManager.setSharingLocation(!LocationShareManager.isSharingLocation());
        refreshState();
    }

    // ==============================================================================
    // Refresh State Helper Methods
    // ==============================================================================

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows changes made while the fragment was paused, such as a
        // Facebook login that has since finished.
        refreshState();
    }

    /**
     * Works out every toggle only from stored preferences and manager state, never from the
     * toggles' own current values. The schedule and location toggles can be used only while logged
     * in to Facebook, but they still show their stored checked state while disabled. Their labels
     * are greyed and set in italics while logged out.
     */
    private void refreshState()
    {
        boolean isFbLoggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();
        facebookToggle.setChecked(isFbLoggedIn);
        scheduleToggle.setEnabled(isFbLoggedIn);
        locationToggle.setEnabled(isFbLoggedIn);
        scheduleToggle.setChecked(ScheduleShareManager.getInstance().isSharingSchedule());
        locationToggle.setChecked(LocationShareManager.isSharingLocation());
        if (!isFbLoggedIn)
        {
            scheduleToggleText.setTextColor(getResources().getColor(R.color.divider_bg));
            scheduleToggleText.setTypeface(null, Typeface.ITALIC);
            locationToggleText.setTextColor(getResources().getColor(R.color.divider_bg));
            locationToggleText.setTypeface(null, Typeface.ITALIC);
        } else
        {
            scheduleToggleText.setTextColor(getResources().getColor(R.color.onboarding_info_text_color));
            scheduleToggleText.setTypeface(null, Typeface.NORMAL);
            locationToggleText.setTextColor(getResources().getColor(R.color.onboarding_info_text_color));
            locationToggleText.setTypeface(null, Typeface.NORMAL);
        }

        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            // Asks for the "facebookFriends" data set with this fragment as the DataSetLoader. Its
            // load and reload build the set, and onReady puts it into the list.
            ModelCore.getCore().requestDataSet("facebookFriends", this);

            friendsList.setVisibility(View.VISIBLE);
            friendsEmptyView.setVisibility(View.GONE);
        } else {
            // While logged out, the placeholder view replaces the friends strip and no data set is
            // requested.
            friendsList.setVisibility(View.GONE);
            friendsEmptyView.setVisibility(View.VISIBLE);
        }
    }

    // ==============================================================================
    // Data Loader
    // ==============================================================================

    @Override
    public DataSet load() {
        // Starts empty, so a logged-out user gets an empty list rather than null.
        SharingDataSet dataset = new SharingDataSet();

        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            List<FacebookFriend> facebookFriends = FacebookShareUtil.retrieveFacebookFriends();

            // Sorts by the lowercased name using Locale.US, so the order ignores case and does not
            // change with the device locale. For example, "alice" sorts before "Bob".
            Collections.sort(facebookFriends, new Comparator<FacebookFriend>() {
                @Override
                public int compare(FacebookFriend o1, FacebookFriend o2) {
                    return o1.name.toLowerCase(Locale.US).compareTo(o2.name.toLowerCase(Locale.US));
                }
            });

            // Events known to the app database. A friend's scheduled event counts only if its id
            // appears in this list.
            List eventIds = ModelQueries.getAllEvents(DatabaseFactory.getAppDatabase());

            for (FacebookFriend facebookFriend : facebookFriends) {
                // True only when location sharing is available and a stored location exists for
                // this friend.
                boolean sharingLocation = LocationShareManager.isSharingLocationAvailable() && LocationShareManager.retrieveLocation(facebookFriend.id) != null;
                // -1 means "no schedule data", which is different from 0 matching events; the
                // adapter checks for -1. For example, a schedule with ids 5 and 9, where only 5 is
                // an app event, gives a count of 1.
                int eventsCount = -1;
                if (ScheduleShareManager.getInstance().isSharingScheduleAvailable() && ScheduleShareManager.retrieveSchedule(facebookFriend.id) != null) {
                    eventsCount = 0;
                    List<Long> schedule = ScheduleShareManager.retrieveSchedule(facebookFriend.id).event_ids;
                    for (long eventId : schedule) {
                        if (eventIds.contains(eventId)) {
                            eventsCount++;
                        }
                    }
                }
                // Only friends with a stored location or schedule get a card. Friends who share
                // neither are left out of the list.
                if (LocationShareManager.retrieveLocation(facebookFriend.id) != null || ScheduleShareManager.getInstance().retrieveSchedule(facebookFriend.id) != null)
                {
                    dataset.friends.add(new SharingFriend(facebookFriend, sharingLocation, eventsCount));
                }
            }
        }

        return dataset;
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        // Reuses a data set that already exists and builds a new one only when given null.
        return (dataSet != null) ? dataSet : load();
    }

    @Override
    public void process(DataSet dataSet, Object argument) {

    }

    @Override
    public void onReady(DataSet dataSet) {
        // The cast expects the data set to be the SharingDataSet made by this loader's load.
        SharingDataSet sharingDataSet = (SharingDataSet) dataSet;

        // A new adapter is set each time, replacing any earlier list.
        friendsList.setAdapter(new SharingSetupFriendsAdapter(getContext(), sharingDataSet.friends));
    }

    /**
     * Result of load. Its list has package access so that load can fill it and onReady can read
     * it.
     */
    public static class SharingDataSet implements DataSet {
        List<SharingFriend> friends = new ArrayList<>();
    }

    /**
     * One friend card's data. eventsScheduled is -1 when there is no schedule, or else the number
     * of scheduled events found in the app database. As a non-static inner class, each instance
     * keeps a reference to its fragment.
     */
    public class SharingFriend {
        public FacebookFriend facebookFriend;
        public boolean sharingLocation;
        public int eventsScheduled;

        public SharingFriend (FacebookFriend facebookFriend, boolean sharingLocation, int eventsScheduled) {
            this.facebookFriend = facebookFriend;
            this.sharingLocation = sharingLocation;
            this.eventsScheduled = eventsScheduled;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onViewCreated, while the view fields are still null, so
        // refreshing waits until a view exists.
        if (isVisibleToUser && getView() != null) {
            refreshState();
        }
    }


    // ==========================================================================
    // Permissions
    // ==========================================================================

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST:
                // An empty result array means the request was interrupted, which is treated as a
                // denial. When the permission is granted, sharing flips from its current value,
                // which normally turns it on.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleLocationSharing();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
