package com.bridania.master.sharing;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.bridania.master.search.SearchActivityTest;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.userdb.ScheduledEvent;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import localserver.LocalServer;
import localserver.ParseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing schedules and locations with Facebook friends through Parse. The user signs in through the
 * app's login as the user of stubs/localserver/facebook-users.json (Ann, 501); the friends' shares are those of
 * stubs/localserver/parse-objects.json (Bob, 502: event 1002 and a location; Cleo, 503).
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleSharingTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StartedApp.loadPackage("schedule");
        StartedApp.install(app);
        SearchActivityTest.login();
    }

    @After
    public void tearDown() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        LocalServer.stop();
    }

    @Test
    public void sharingMyScheduleStoresItOnTheParseServer() throws Exception {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        TextView facebook = settings.get().findViewById(R.id.settings_new_facebook_custom_login);
        facebook.performClick();
        signIn(settings);
        assertEquals("Ann Lee", Profile.getCurrentProfile().getName());
        assertEquals(settings.get().getString(R.string.settings_log_out_btn), facebook.getText().toString());

        settings.get().findViewById(R.id.settings_new_schedule_share_toggle).performClick();
        new ScheduledEvent(1001).toggleScheduledEvent();
        StartedApp.await("schedule stored", () -> stored("Schedule", "501").size() == 1);
        assertEquals("[1001]", stored("Schedule", "501").get(0).get("event_ids").toString());

        // a later change updates the same object
        new ScheduledEvent(1002).toggleScheduledEvent();
        StartedApp.await("schedule updated", () -> stored("Schedule", "501").get(0).get("event_ids").toString().equals("[1001,1002]"));
        assertEquals(1, stored("Schedule", "501").size());
    }

    @Test
    public void aFriendsSharedScheduleListsTheFriendsEvents() throws Exception {
        ActivityController<MyScheduleActivity> screen = Robolectric.buildActivity(MyScheduleActivity.class).setup();
        MyScheduleActivity mySchedule = screen.get();
        ScheduleSharingFragment sharing = (ScheduleSharingFragment) mySchedule.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        sharing.navigateTo(sharing.getSpinnerItems().get(1));
        StartedApp.await("friends shown", () -> sharing.getCurrentFragment().getView() != null);
        FriendsScheduleSharingFragment friends = (FriendsScheduleSharingFragment) sharing.getCurrentFragment();

        // the tab's login opens Settings, which starts the same login
        friends.getView().findViewById(R.id.my_schedule_fb_button).performClick();
        screen.pause().stop();
        signIn(Robolectric.buildActivity(SettingsActivity.class, shadowOf(mySchedule).getNextStartedActivity()).setup());
        screen.restart().resume();

        // the empty text shows only while the list is empty: sharing off, then on
        View emptyText = friends.getView().findViewById(R.id.my_schedule_friends_text);
        ListView friendList = friends.getListView();
        assertTrue(emptyText.isShown());
        friends.getView().findViewById(R.id.share_schedule_toggle).performClick();
        StartedApp.await("friends listed", () -> friendList.getAdapter() != null && friendList.getAdapter().getCount() == 2);
        assertFalse(emptyText.isShown());

        friendList.performItemClick(friendList.getChildAt(0), 0, 0);
        MyScheduleSharingFriendActivity bob = StartedApp.next(mySchedule);
        ListView bobsEvents = bob.findViewById(R.id.my_schedule_share_friend_events_list);
        StartedApp.await("friend's events listed", () -> bobsEvents.getAdapter() != null && bobsEvents.getAdapter().getCount() > 1);
        assertEquals("Bob Ray", ((TextView) bob.findViewById(R.id.my_schedule_me_name)).getText().toString());
        assertEquals(Arrays.asList("Saturday, July 3", "08:06", "Bravo live"), MyScheduleTest.rows(bobsEvents));
    }

    @Test
    public void theFirstVersionsFriendScreenClosesForAScheduleNoLongerShared() throws Exception {
        Class<com.bridania.master.lineup.schedule.MyScheduleSharingFriendActivity> screen =
                com.bridania.master.lineup.schedule.MyScheduleSharingFriendActivity.class;
        Intent intent = new Intent(app, screen).putExtra(com.bridania.master.lineup.schedule.MyScheduleSharingFriendActivity.OPEN_FRIEND_REQUEST, "unshared");
        assertTrue(Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
    }

    @Test
    public void afterTheScreenIsRecreatedAnotherSpinnerItemReplacesTheShownPage() throws Exception {
        ActivityController<MyScheduleActivity> screen = Robolectric.buildActivity(MyScheduleActivity.class).setup();
        screen.recreate();
        ScheduleSharingFragment sharing = (ScheduleSharingFragment) screen.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        sharing.navigateTo(sharing.getSpinnerItems().get(1));
        StartedApp.await("friends shown", () -> sharing.getCurrentFragment().getView() != null);
        int shown = 0;
        for (Fragment page : sharing.getChildFragmentManager().getFragments()) {
            if (page.getView() != null) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    @Test
    public void aSharedLocationShowsUpOnTheFriendsMap() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.settings_new_facebook_custom_login).performClick();
        signIn(settings);
        settings.get().findViewById(R.id.settings_new_location_share_toggle).performClick();
        Location fix = new Location("gps");
        fix.setLatitude(59.915);
        fix.setLongitude(10.755);
        // as the splash does once the location client connects
        LocationShareManager.triggerLocationSharePush(fix);
        StartedApp.await("location stored", () -> stored("LocationShare", "501").size() == 1);

        MapTabActivity map = Robolectric.buildActivity(MapTabActivity.class).setup().get();
        StartedApp.await("map shown", () -> map.getSupportFragmentManager().findFragmentByTag("1") != null);
        ProLocationMapFragment friends = (ProLocationMapFragment) map.getSupportFragmentManager().findFragmentByTag("1");
        StartedApp.await("friend's pin", () -> friends.getMap() != null && !friends.getMap().getMarkers().isEmpty());
        Marker pin = friends.getMap().getMarkers().get(0);
        assertEquals("Bob Ray", pin.getTitle());
        assertEquals(new LatLng(59.911, 10.751), pin.getPosition());
    }

    /**
     * The device's part of the login that caller started (Settings' Facebook login): the SDK's login screen started
     * for a result, the page load of its dialog's WebView (the redirect handed to its WebViewClient), the result back.
     */
    private static void signIn(ActivityController<?> caller) throws Exception {
        ShadowActivity.IntentForResult login = shadowOf(caller.get()).getNextStartedActivityForResult();
        assertEquals("login started", FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        caller.pause().stop();
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, login.intent);
        shadowOf(facebook.get()).setCallingActivity(caller.get().getComponentName());
        facebook.setup();
        StartedApp.await("login page", () -> ShadowDialog.getLatestDialog() != null);
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        HttpURLConnection dialog = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        dialog.setInstanceFollowRedirects(false);
        assertEquals(302, dialog.getResponseCode());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, dialog.getHeaderField("Location"));
        StartedApp.await("login finished", () -> facebook.get().isFinishing());
        shadowOf(caller.get()).receiveResult(login.intent, shadowOf(facebook.get()).getResultCode(),
                shadowOf(facebook.get()).getResultIntent());
        caller.restart().resume();
        StartedApp.await("profile fetched", () -> Profile.getCurrentProfile() != null);
    }

    private static WebView webView(View view) {
        for (int i = 0; !(view instanceof WebView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /** The stored objects of the Parse class that the Facebook user shared. */
    private static List<JsonObject> stored(String className, String facebookId) {
        return ParseServer.stored(className).stream()
                .filter(object -> facebookId.equals(object.get("facebook_id").getAsString())).collect(Collectors.toList());
    }
}
