/*
 * Turns each incoming push message into a notification and, in most paths, a stored News row. A
 * message carrying the test key only shows a fixed notification. A message with a non-empty
 * pinpoint.notification.title builds a local News item and skips the enabled check and the
 * required-field checks. Any other message needs push enabled plus app, feed and created-date
 * fields. Deep links go through handleDeepLink, which may hand the notification off to
 * ItemFetchCallback until a network fetch finishes. sendNotification picks a channel, keys both
 * the pending intent and the notification on the news id, and then posts a pushReceivedEvent on
 * the default EventBus.
 */
package com.bridania.master.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.deeplink.DeepLink;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.model.PushTag;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.NotificationChannelUtils;
import com.bridania.master.web.NotificationWebActivity;
import com.google.android.gms.gcm.GcmListenerService;

import org.greenrobot.eventbus.EventBus;

public class GCMIntentService extends GcmListenerService {
    /**
     * Set only when a push_tag_id resolves to a tag. ItemFetchCallback reads it when its fetch
     * completes, so the value it gets is the one held at that later moment.
     */
    PushTag pushTag = null;

    @Override
    public void onMessageReceived(String s, Bundle bundle) {
        if(bundle.getString("bridania_test_message")!=null){
            //test message, show a notification containing the test text
            String testMessage = bundle.getString("bridania_test_message");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String deafultChannelId = getString(R.string.default_push_channel_id);
            String defaultChannelName = getString(R.string.default_push_channel_name);
            NotificationChannelUtils.createNotificationChannel(GCMIntentService.this, deafultChannelId, defaultChannelName);
            // The fixed id 99 means a newer test message replaces the one already shown instead of
            // stacking beside it.
            notificationManager.notify(99, new NotificationCompat.Builder(GCMIntentService.this, deafultChannelId)
                            .setSmallIcon(R.drawable.status_bar_ic).setContentTitle("Bridania Test Message")
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(testMessage)).setContentText(testMessage).build()
            );
            return;
        }
        String newsTitle = bundle.getString("title", null);
        String deepLink = bundle.getString("deeplink", null);
        String pushMessage = bundle.getString("message", null);
        String newsId = bundle.getString("push_id", null);
        String tagId = bundle.getString("push_tag_id", null);
        String deviceType = bundle.getString("device_type", null);
        String feedId = bundle.getString("app_feed_id", null);
        String appId = bundle.getString("app_id", null);
        String createdDateString = bundle.getString("created_date", null);

        // Check if PinPoint push notification and handle if so
        GlobalPreferences preferences = PreferencesFactory.getGlobalPreferences();
        String newsTitlePinPoint = bundle.getString("pinpoint.notification.title");
        // This branch returns on every path, so the push-enabled check and the app, feed and date
        // checks below never apply to these messages.
        if(newsTitlePinPoint != null && !newsTitlePinPoint.isEmpty()) {
            int activeAppId = preferences.getActiveAppId();

            String newsTextPinPoint = bundle.getString("pinpoint.notification.body");
            String pinPointUrl = bundle.getString("pinpoint.url");
            String pinPointDeepLink = bundle.getString("pinpoint.deeplink");

            // When the sender argument equals "pinpoint.opened", nothing is stored or shown.
            if(s.equals("pinpoint.opened")){
                return;
            }

            Intent intent;
            // Messages in this branch go to the push feed of whichever app is active, because the
            // message carries no feed or app id of its own.
            long feedIdPinPoint = ModelQueries.getPushFeedId(activeAppId);
            long createdDate = System.currentTimeMillis() / 1000;
            News newsItem = new News();
            newsItem.setTitle(newsTitlePinPoint);
            newsItem.setText(newsTextPinPoint);
            newsItem.setCreatedDate(createdDate);
            // The id is the negated arrival time in seconds, so a message at second 1000 gets id
            // -1000. That id is also the notification id and the pending-intent request code, so
            // two messages in the same second replace each other.
            newsItem.setId(createdDate * -1);
            newsItem.setFeedId(feedIdPinPoint);
            newsItem.setDeviceType("");

            // A URL wins over a deep link when both are present. Here the content title is the
            // message title, while the generic path further down uses the festival name.
            if (pinPointUrl != null && !pinPointUrl.isEmpty()) {
                intent = createUrlIntent(pinPointUrl, feedIdPinPoint);
                newsItem.setUrl(pinPointUrl);

                addNewsItemToDb(newsItem, activeAppId);
                sendNotification(intent, newsTitlePinPoint, newsItem.getText(), newsItem.getId(), null);
                return;
            }
            else if(pinPointDeepLink != null && !pinPointDeepLink.isEmpty()) {

                // handleDeepLink stores the item under the app id parsed from the link, not
                // activeAppId. It also posts with the pushTag field, which this branch never sets.
                handleDeepLink(newsItem, pinPointDeepLink, newsTitlePinPoint, getNotificationTitle());
                return;
            }


            intent = createNewsIntent(newsItem.getId(), activeAppId);
            addNewsItemToDb(newsItem, activeAppId);
            sendNotification(intent, newsTitlePinPoint, newsItem.getText(), newsItem.getId(), null);
            return;
        }

        // Everything from here on is the non-pinpoint format. Each missing field below drops the
        // message silently.
        if (!arePushNotificationsEnabled()) {
            return;
        }
        if (appId == null) {
            return;//can't save or process without the app id
        }
        if (feedId == null) {
            return;
        }
        if(createdDateString == null){
            return;
        }

        // Feed and app ids are parsed directly, while the tag and push ids below are parsed inside
        // try blocks.
        long feedIdL = Long.valueOf(feedId);
        int appIdL = Integer.valueOf(appId);
        if (tagId != null) {
            try {
                // When lookup or parsing fails, pushTag keeps whatever value it already held.
                pushTag = PushTag.getTagFromId(Long.valueOf(tagId));
            } catch (Exception e) {
                // No tag associated with message, treat as normal push
            }
        }
        // Stays 0 when push_id is absent or not a number, so such messages share notification id
        // 0.
        long newsIdL = 0;
        if (newsId != null) {
            try {
                newsIdL = Long.valueOf(newsId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On this path the festival name becomes the notification title and the message title
        // becomes the body text.
        String infoMessage = getNotificationTitle();
        long createdDate = Long.valueOf(createdDateString);
        News newsItem = new News();
        newsItem.setTitle(newsTitle);
        newsItem.setText(pushMessage);
        newsItem.setCreatedDate(createdDate);
        newsItem.setId(newsIdL);
        newsItem.setFeedId(feedIdL);
        newsItem.setDeviceType(deviceType);

        if (deepLink != null && !deepLink.isEmpty()) {
            handleDeepLink(newsItem, deepLink, newsTitle, infoMessage);
        }
        else {
            // The notification is sent before the row is stored. A null title stops only the
            // notification, because sendNotification returns early on null text, while the insert
            // still happens.
            Intent intent = createNewsIntent(newsItem.getId(), appIdL);
            sendNotification(intent, infoMessage, newsItem.getTitle(), newsItem.getId(), pushTag);
            addNewsItemToDb(newsItem, appIdL);
        }
    }

    /**
     * The deep link is stored on the item before parsing, so the saved row carries it. If parsing
     * throws, the method returns without storing or showing anything.
     */
    private void handleDeepLink(News newsItem, String deepLink, String newsTitle, String infoMessage) {
        newsItem.setDeepLinkUri(deepLink);
        Uri uri = Uri.parse(deepLink);
        DeepLink parsedDeepLink;
        try {
            parsedDeepLink = new DeepLink(uri);
        }
        catch (Exception ex) {
            // Failed to parse deep link. Ignore it.
            return;
        }
        // The row is inserted before any fetch, so it exists even while the notification waits on
        // the network.
        addNewsItemToDb(newsItem, parsedDeepLink.getAppId());

        Intent intent = createDeepLinkIntent(newsItem.getDeepLinkUrl(), newsTitle);
        if (parsedDeepLink.isFestModel()) {
            // A FestModel link must carry a numeric "id" query parameter naming the item to show.
            long itemId = Long.parseLong(uri.getQueryParameter("id"));
            if (!ModelQueries.doesItemExistOnDevice(parsedDeepLink.getModel(), itemId)) {
                // If the item referenced in the deep link is not saved on the device, load it over the network
                FestApiClient.getInstance().fetchAndSaveItem(parsedDeepLink.getModel(), itemId, parsedDeepLink.getAppId(),
                        new ItemFetchCallback(this, intent, infoMessage, newsItem));

                // Return here. The notification will be sent once the callback fires
                return;
            }
        }

        // Reached when the link is not a FestModel link or the item is already on the device.
        sendNotification(intent, infoMessage, newsItem.getTitle(), newsItem.getId(), pushTag);
    }

    /**
     * Reads the festival name from global preferences. Several paths use it as the notification's
     * content title.
     */
    public String getNotificationTitle(){
        GlobalPreferences globalPreferences = PreferencesFactory.getGlobalPreferences();
        return globalPreferences.getFestivalName();
    }

    /**
     * CONFLICT_IGNORE drops an insert that conflicts with an existing row and keeps the old one,
     * so a repeated push does not overwrite it.
     */
    public void addNewsItemToDb(News newsItem, int appIdL){
        DatabaseFactory.getAppDatabase(appIdL).insertWithOnConflict("News", newsItem.getContentValues(new ContentValues()), SQLiteDatabase.CONFLICT_IGNORE);
    }
    /**
     * The pending intent is built before the null-text check. A null text means no notification
     * and no event.
     */
    public void sendNotification(Intent intent, String push_title, String text,long id, PushTag pushTag) {

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        // Casting the id gives the request code. FLAG_UPDATE_CURRENT makes a second notification
        // with the same id refresh the extras of the existing pending intent rather than keep
        // stale ones.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        (int) id,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );


        if(text == null){
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String defaultChannelId = getString(R.string.default_push_channel_id);
        String channelName = getString(R.string.default_push_channel_name);
        // A tagged push uses the tag name as its channel id and the display name as the channel
        // name, so each tag gets its own channel the user can control.
        if(pushTag != null){
            defaultChannelId = pushTag.getName();
            channelName = pushTag.getDisplayName();
        }
        NotificationChannelUtils.createNotificationChannel(this, defaultChannelId,channelName);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, defaultChannelId)
                        .setSmallIcon(R.drawable.status_bar_ic).setContentTitle(push_title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentText(text)
                        .setAutoCancel(true);

        builder.setContentIntent(resultPendingIntent);

        Notification notification = builder.build();
        // Sound and vibration are added to the built notification's defaults, on top of what the
        // builder set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Posting with an id already in use replaces that notification.
        notificationManager.notify((int)id, notification);
        // Subscribers hear only about notifications actually posted. Early returns above send no
        // event.
        EventBus.getDefault().post(new pushReceivedEvent());
    }

    /**
     * Opens DeepLinkActivity with the link as the intent data and the title in the "message"
     * extra.
     */
    public Intent createDeepLinkIntent(String deepLinkUrl, String message) {
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setClass(this, DeepLinkActivity.class);
        notificationIntent.putExtra("message", message);
        final Uri dataUri = Uri.parse(deepLinkUrl);
        notificationIntent.setData(dataUri);

        return notificationIntent;
    }

    /**
     * NotificationWebActivity receives the page URL and the feed id as extras.
     */
    public Intent createUrlIntent(String url, long feedId) {
        Intent notificationIntent = new Intent(getApplicationContext(), NotificationWebActivity.class);
        notificationIntent.putExtra("webview_url", url);
        notificationIntent.putExtra("FEED_ID", feedId);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return notificationIntent;
    }

    public Intent createNewsIntent(long id, int appId) {
        return NewsDetailActivity.createIntent(this, id, appId);
    }

    public boolean arePushNotificationsEnabled() {
        return PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled();
    }

    /**
     * Carries no data. Receiving it is the whole signal.
     */
    public static class pushReceivedEvent {
    }
}
