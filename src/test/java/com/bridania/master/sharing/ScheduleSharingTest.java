package com.bridania.master.sharing;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.lineup.schedule.MyScheduleTest;
import com.bridania.master.lineup.schedule.v2.FriendsScheduleSharingFragment;
import com.bridania.master.lineup.schedule.v2.MyScheduleSharingFriendActivity;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.pro.location.ProLocationMapFragment;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.userdb.ScheduledEvent;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import localserver.FacebookGraphServer;
import localserver.LocalServer;
import localserver.ParseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job J38: sharing schedules and locations with Facebook friends through Parse. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleSharingTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StartedApp.loadPackage("schedule");
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        FacebookGraphServer.addUser("ann-token", "501", "Ann", "Lee", "502");
        FacebookGraphServer.addUser("bob-token", "502", "Bob", "Ray", "501");
        signIn("ann-token", "501");
    }

    @After
    public void tearDown() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        LocalServer.stop();
    }

    @Test
    public void sharingMyScheduleStoresItOnTheParseServer() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_new_schedule_share_toggle).performClick();
        new ScheduledEvent(1001).toggleScheduledEvent();

        StartedApp.await("schedule stored", () -> ParseServer.stored("Schedule").size() == 1);
        JsonObject stored = ParseServer.stored("Schedule").get(0);
        assertEquals("501", stored.get("facebook_id").getAsString());
        assertEquals("[1001]", stored.get("event_ids").toString());

        // a later change updates the same object
        new ScheduledEvent(1002).toggleScheduledEvent();
        StartedApp.await("schedule updated", () -> ParseServer.stored("Schedule").get(0).get("event_ids").toString().equals("[1001,1002]"));
        assertEquals(1, ParseServer.stored("Schedule").size());
    }

    @Test
    public void aFriendsSharedScheduleListsTheFriendsEvents() throws Exception {
        JsonObject bobs = new JsonObject();
        bobs.addProperty("facebook_id", "502");
        JsonArray events = new JsonArray();
        events.add(1002L);
        bobs.add("event_ids", events);
        ParseServer.create("Schedule", bobs);
        ScheduleShareManager.setSharingSchedule(true);

        MyScheduleActivity mySchedule = Robolectric.buildActivity(MyScheduleActivity.class).setup().get();
        ScheduleSharingFragment sharing = (ScheduleSharingFragment) mySchedule.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        sharing.navigateTo(sharing.getSpinnerItems().get(1));
        StartedApp.await("friends shown", () -> sharing.getCurrentFragment().getView() != null);
        FriendsScheduleSharingFragment friends = (FriendsScheduleSharingFragment) sharing.getCurrentFragment();
        ListView friendList = friends.getListView();
        StartedApp.await("friend listed", () -> friendList.getAdapter() != null && friendList.getAdapter().getCount() > 0);

        friendList.performItemClick(friendList.getChildAt(0), 0, 0);
        MyScheduleSharingFriendActivity bob = StartedApp.next(mySchedule);
        ListView bobsEvents = bob.findViewById(R.id.my_schedule_share_friend_events_list);
        StartedApp.await("friend's events listed", () -> bobsEvents.getAdapter() != null && bobsEvents.getAdapter().getCount() > 1);
        assertEquals("Bob Ray", ((TextView) bob.findViewById(R.id.my_schedule_me_name)).getText().toString());
        assertEquals(Arrays.asList("Saturday, July 3", "08:06", "Bravo live"), MyScheduleTest.rows(bobsEvents));
    }

    @Test
    public void aSharedLocationShowsUpOnTheFriendsMap() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_new_location_share_toggle).performClick();
        Location fix = new Location("gps");
        fix.setLatitude(59.915);
        fix.setLongitude(10.755);
        // as the splash does once the location client connects
        LocationShareManager.triggerLocationSharePush(fix);
        StartedApp.await("location stored", () -> ParseServer.stored("LocationShare").size() == 1);

        signIn("bob-token", "502");
        MapTabActivity map = Robolectric.buildActivity(MapTabActivity.class).setup().get();
        StartedApp.await("map shown", () -> map.getSupportFragmentManager().findFragmentByTag("1") != null);
        ProLocationMapFragment friends = (ProLocationMapFragment) map.getSupportFragmentManager().findFragmentByTag("1");
        StartedApp.await("friend's pin", () -> friends.getMap() != null && !friends.getMap().getMarkers().isEmpty());
        Marker pin = friends.getMap().getMarkers().get(0);
        assertEquals("Ann Lee", pin.getTitle());
        assertEquals(new LatLng(59.915, 10.755), pin.getPosition());
    }

    /** Signs the Facebook user in as the SDK's login does: the token, then the profile from the Graph API. */
    private static void signIn(String token, String userId) throws InterruptedException {
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                Arrays.asList("public_profile", "email", "user_friends"), null, null, null, null, null));
        Profile.fetchProfileForCurrentAccessToken();
        StartedApp.await("profile fetched", () -> Profile.getCurrentProfile() != null);
    }
}
