package com.bridania.master.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.gcm.GCMIntentService;
import com.bridania.master.push.gcm.RegistrationIntentService;
import com.bridania.master.social.news.NewsDetailActivity;

import localserver.LocalServer;
import localserver.PushRegistrationServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push tags reach the Fest API registration; a push becomes a notification that opens its item. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void chosenPushTagsReachTheServerRegistration() throws Exception {
        Application app = StartedApp.loadPackage("onboard");
        PushTagSelectionActivity screen = Robolectric.buildActivity(PushTagSelectionActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.push_tag_list_view);
        StartedApp.await("tags listed", () -> list.getAdapter() != null);
        // the user turns on "Line-up" only and saves
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Line-up".equals(((TextView) row.findViewById(R.id.push_tag_title_text)).getText().toString())) {
                row.performClick();
            }
        }
        screen.findViewById(R.id.push_tag_save_btn).performClick();

        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        String device = PreferencesFactory.getGlobalPreferences().getDeviceId();
        StartedApp.await("device registered", () -> PushRegistrationServer.registration(device) != null);
        JSONObject posted = PushRegistrationServer.registration(device);
        assertEquals("[\"Line-up\"]", posted.getJSONArray("Tags").toString());
        assertEquals(PreferencesFactory.getGCMPreferences().getGCMRegistrationId(), posted.getString("DeviceToken"));
        assertTrue(posted.getBoolean("Enabled"));
    }

    @Test
    public void pushShowsANotificationWhoseTapOpensTheNewsItem() throws Exception {
        StartedApp.loadPackage("onboard");
        Bundle push = push("Stage moved");
        push.putString("push_id", "7001");
        Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived("sender", push);

        Activity opened = tap(notification());
        assertTrue(opened instanceof NewsDetailActivity);
        assertEquals("Stage moved", ((TextView) opened.findViewById(R.id.news_detail_title)).getText().toString());
    }

    @Test
    public void anEarlierPushsNotificationStillOpensItsOwnNewsItem() throws Exception {
        StartedApp.loadPackage("onboard");
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        Bundle first = push("Stage moved");
        first.putString("push_id", "7001");
        service.onMessageReceived("sender", first);
        Bundle second = push("Gates open");
        second.putString("push_id", "7002");
        service.onMessageReceived("sender", second);

        assertEquals(2, shadowOf(notificationManager()).size());
        Activity opened = tap(shadowOf(notificationManager()).getNotification(7001));
        assertEquals("Stage moved", ((TextView) opened.findViewById(R.id.news_detail_title)).getText().toString());
    }

    @Test
    public void pushForAnItemTheDeviceLacksFetchesItFirst() throws Exception {
        StartedApp.loadPackage("onboard");
        DatabaseFactory.getAppDatabase(StartedApp.APP_ID).delete("News", "NewsId = ?", new String[] {"5001"});
        assertFalse(ModelQueries.doesItemExistOnDevice("news", 5001));
        Bundle push = push("Gates news");
        push.putString("deeplink", "bridania://news?id=5001&app_id=12");
        Robolectric.buildService(GCMIntentService.class).create().get().onMessageReceived("sender", push);

        StartedApp.await("notification after the fetch", () -> shadowOf(notificationManager()).size() > 0);
        assertTrue(ModelQueries.doesItemExistOnDevice("news", 5001));
        Activity deepLink = tap(notification());
        assertTrue(deepLink instanceof DeepLinkActivity);
        Activity opened = StartedApp.next(deepLink);
        assertTrue(opened instanceof NewsDetailActivity);
        assertEquals("Gates", ((TextView) opened.findViewById(R.id.news_detail_title)).getText().toString());
    }

    private static Bundle push(String title) {
        Bundle push = new Bundle();
        push.putString("title", title);
        push.putString("message", title);
        push.putString("app_id", "12");
        push.putString("app_feed_id", "2");
        push.putString("created_date", "1814000200");
        return push;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification() {
        assertEquals(1, shadowOf(notificationManager()).size());
        return shadowOf(notificationManager()).getAllNotifications().get(0);
    }

    /** Starts the last activity the notification's tap would start. */
    private static Activity tap(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        Intent target = intents[intents.length - 1];
        try {
            return Robolectric.buildActivity(Class.forName(target.getComponent().getClassName()).asSubclass(Activity.class), target)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
