package com.bridania.master.lineup.artist;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bridania.master.R;
import com.bridania.master.SplashPromoterActivity;
import com.bridania.master.StartedApp;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The artist screen opened from the lineup, its likes, schedule and reminders. */
@RunWith(RobolectricTestRunner.class)
public class ArtistDetailTest {

    @Before
    public void setUp() throws Exception {
        StartedApp.loadPackage("detail");
        // the manifest's content providers (the Facebook SDK's start) as Android creates them
        PackageInfo app = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : app.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void anArtistFromTheLineupOpensWithItsBioAndEvents() throws Exception {
        LineupActivity lineup = Robolectric.buildActivity(LineupActivity.class).setup().get();
        ListView list = lineup.findViewById(android.R.id.list);
        StartedApp.await("lineup listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = 0;
        while (list.getAdapter().getItemId(row) != 101) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 101);
        ArtistDetailActivity detail = StartedApp.next(lineup);
        ViewGroup events = detail.findViewById(R.id.profile_schedule_container);
        StartedApp.await("events shown", () -> events.getChildCount() == 2);

        assertEquals("Alpha Quartet", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(shadowOf(detail.<android.webkit.WebView>findViewById(R.id.artist_detail_about_webview_s))
                .getLastLoadDataWithBaseURL().data.contains("Strings from the north."));
        assertEquals("Main", text(events.getChildAt(0), R.id.artist_detail_schedule_event_stage));
        assertEquals("Tent", text(events.getChildAt(1), R.id.artist_detail_schedule_event_stage));
        assertEquals("Alpha live", text(events.getChildAt(0), R.id.artist_detail_event_details));
        assertTrue(text(events.getChildAt(0), R.id.artist_detail_schedule_time).contains(" - "));
    }

    @Test
    public void likeAndAddToScheduleChangeTheUserDatabaseAndShowAtOnce() throws Exception {
        ArtistDetailActivity detail = openArtist();
        View event = this.<ViewGroup>find(detail, R.id.profile_schedule_container).getChildAt(0);

        detail.findViewById(R.id.profile_like_button).performClick();
        event.findViewById(R.id.artist_detail_schedule_add_btn).performClick();

        assertTrue(new ArtistLike(101).isLiked());
        assertEquals(R.drawable.artist_like_btn_s,
                shadowOf(this.<ImageView>find(detail, R.id.profile_like_button).getDrawable()).getCreatedFromResId());
        assertTrue(new ScheduledEvent(1001).isScheduled());
        assertEquals(detail.getString(R.string.my_schedule_added), text(event, R.id.artist_detail_schedule_add_txt));
    }

    @Test
    public void aReminderNotifiesAtItsAlarmTimeAndItsTapOpensTheApp() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true);
        ArtistDetailActivity detail = openArtist();
        View event = this.<ViewGroup>find(detail, R.id.profile_schedule_container).getChildAt(0);

        event.findViewById(R.id.artist_detail_schedule_alert_container).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker hoursBefore = picker.findViewById(R.id.timePicker);
        hoursBefore.setCurrentHour(1);
        picker.findViewById(R.id.ok).performClick();
        assertEquals(detail.getString(R.string.artist_alert_is_set), text(event, R.id.artist_detail_schedule_alert_text));

        AlarmManager alarms = (AlarmManager) detail.getSystemService(Context.ALARM_SERVICE);
        long alarmTime = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs();
        NotificationManager notifications = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        SystemClock.setCurrentTimeMillis(alarmTime - 60000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());

        SystemClock.setCurrentTimeMillis(alarmTime);
        StartedApp.await("reminder notified", () -> shadowOf(notifications).size() == 1);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(reminder).getContentText().toString().contains("Alpha Quartet"));

        reminder.contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashPromoterActivity.class.getName(), tapped.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(SplashPromoterActivity.class, tapped).setup().get();
        assertTrue(opened.isFinishing());
        assertNotNull(shadowOf(opened).getNextStartedActivity());
    }

    @Test
    public void theTwitterLinkOpensTheHandlesProfile() throws Exception {
        ArtistDetailActivity detail = openArtist();
        detail.findViewById(R.id.artist_detail_about_twitter_container).performClick();
        assertEquals("https://www.twitter.com/alphaquartet", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEventNoLongerInThePackageOpensItsArtistWithTheArtistsEvents() throws Exception {
        ArtistDetailActivity detail = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createEventIntent(RuntimeEnvironment.getApplication(), 102, 1009)).setup().get();
        ViewGroup events = detail.findViewById(R.id.profile_schedule_container);
        StartedApp.await("events shown", () -> events.getChildCount() == 2);
    }

    @Test
    public void theShareItemStaysAfterTheScreenIsTurned() throws Exception {
        ActivityController<ArtistDetailActivity> controller = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createArtistIntent(RuntimeEnvironment.getApplication(), 101)).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().findViewById(R.id.menu_share));
    }

    private static ArtistDetailActivity openArtist() throws Exception {
        ArtistDetailActivity detail = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createArtistIntent(RuntimeEnvironment.getApplication(), 101)).setup().get();
        ViewGroup events = detail.findViewById(R.id.profile_schedule_container);
        StartedApp.await("events shown", () -> events.getChildCount() == 2);
        return detail;
    }

    private <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
