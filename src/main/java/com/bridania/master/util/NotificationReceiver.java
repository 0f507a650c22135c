/*
 * Handles the scheduled event-alert broadcast. It looks up the EventAlert by the id in the
 * intent's extras and calls Alert.cancelAlert with that entry's id. It then builds a "time until"
 * phrase and posts a notification whose tap opens the splash activity with the message. Any
 * exception during lookup or building is caught and printed. The id extra is removed whether or
 * not a notification was posted.
 */
package com.bridania.master.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.bridania.master.R;
import com.bridania.master.SplashPromoterActivity;
import com.bridania.master.eventalert.Alert;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";
    /**
     * Every alert is posted under this one id, so a new alert replaces the previous notification
     * instead of stacking.
     */
    public static final int EVENT_ALERT_NOTIFICATION_ID = 1001;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        // getLong returns 0 when the extra is absent, and that id is then looked up like any
        // other.
        long eventAlertId = extras.getLong("alert_event_id");

        // Find EventAlert entry and fire notification
        try {
            ModelCore core = ModelCore.getCore();
            EventAlert eventAlert = (EventAlert) core.requestModel(Model.ModelType.EVENT_ALERT, eventAlertId);
            if( eventAlert != null ) {

                Alert alert = new Alert(ContextHelper.getApplicationContext());
                alert.cancelAlert(eventAlert.getId());

                final int hoursBefore = eventAlert.getHoursBefore();
                final int minutesBefore = eventAlert.getMinutesBefore();

                StringBuilder timeUntilBuilder = new StringBuilder();

                // Produces "<hours> <hour word>", then "<and word>", then "<minutes> <minute
                // word>", using the singular word when a count is 1 and omitting zero parts. Hours
                // 1 and minutes 30 gives the hour-singular form plus "and 30" with the plural
                // minute word. When both are zero, the phrase is empty.
                if(hoursBefore > 0) {
                    timeUntilBuilder.append(hoursBefore).append(" ");

                    final String hourOrHours = (hoursBefore == 1) ? context.getString(R.string.hour).toLowerCase() : context.getString(R.string.hours).toLowerCase();
                    timeUntilBuilder.append(hourOrHours);
                }

                if(minutesBefore > 0) {
                    if(hoursBefore > 0) {
                        timeUntilBuilder.append(" ")
                                .append(context.getString(R.string.general_and))
                                .append(" ");
                    }

                    timeUntilBuilder.append(minutesBefore).append(" ");

                    final String minuteOrMinutes = (minutesBefore == 1) ? context.getString(R.string.minute).toLowerCase() : context.getString(R.string.minutes).toLowerCase();
                    timeUntilBuilder.append(minuteOrMinutes);
                }

                final String timeUntil = timeUntilBuilder.toString();
                String festivalName = PreferencesFactory.getGlobalPreferences().getFestivalName();
                Artist artist = (Artist) core.requestModel(Model.ModelType.ARTIST, eventAlert.getArtistId());
                Stage stage = (Stage) core.requestModel(Model.ModelType.STAGE, eventAlert.getStageId());
                String stageName = stage != null ? stage.getName() : "";
                // The artist must exist because it is dereferenced here, while a missing stage
                // only gives an empty stage name.
                String notificationMsg = context.getString(R.string.notification_will_be_playing, artist.getName(), stageName, timeUntil);

                Intent notificationIntent = new Intent(context, SplashPromoterActivity.class);
                notificationIntent.putExtra("NOTIFICATION_MSG", notificationMsg);
                // CLEAR_TOP removes activities above an existing SplashPromoterActivity so the tap
                // lands on that activity with the new message extra.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The "alert" channel is created before the builder refers to it. On APIs below O
                // the helper does nothing and the channel id is not used.
                NotificationChannelUtils.createNotificationChannel(context, "alert", "Alert");
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
                // the newest message extra is the one delivered.
                PendingIntent mpendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "alert");
                    mBuilder.setSmallIcon(R.drawable.status_bar_ic)
                            .setContentTitle(festivalName)
                            .setContentText(notificationMsg)
                            .setAutoCancel(true)
                            .setContentIntent(mpendingIntent);

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification = mBuilder.build();
                // Sound and vibration defaults are OR-ed into the built notification, keeping any
                // defaults the builder already set.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;

                mNotificationManager.notify(EVENT_ALERT_NOTIFICATION_ID, notification);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The id is removed from the incoming intent after processing, including when the lookup
        // or build threw.
        intent.removeExtra("alert_event_id");
    }
}
