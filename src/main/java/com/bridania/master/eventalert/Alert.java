/*
 * Schedules and cancels reminder alarms for festival events. setAlert first clears any existing
 * alert and refuses events that have already started. It then asks the user for a lead time with a
 * time picker; a non-zero choice is saved as an EventAlert and scheduled as a wake-up alarm by
 * launchAlert. Each alarm uses the event id cast to int as its PendingIntent request code, which
 * is how cancelAlert finds it again. updateEventAlerts walks the stored alerts, reschedules any
 * whose event start has moved, and cancels those whose event is gone or fails to load.
 */
package com.bridania.master.eventalert;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.NotificationReceiver;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Alert {
    public static final String TAG = "Alert";
    private Context context;

    public interface OnAlertSetCallback {
        void onAlertSet(long eventId);
    }

    public Alert(Context context) {
        this.context = context;
    }

    public void setAlert(final Event event, final Artist artist,
                         final OnAlertSetCallback callback) {
        // Cancelling first lets a new choice replace the old alert. The old alert is also gone if
        // the user leaves the dialog without pressing OK.
        cancelAlert(event.getId());

        // The check compares the current time, converted to festival time, with getStart, while
        // the saved alert stores getUTCStart.
        if (TimeUtils.getCurrentUserTimeAsFestivalTime() >= event.getStart()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setMessage(context.getString(R.string.artist_detail_already_played, artist.getName()));

            builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
            return;
        }

        final Dialog mDialog = new Dialog(context);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.time_picker_dialog);
        final TextView title = (TextView) mDialog.findViewById(R.id.title);
        final Button ok = (Button) mDialog.findViewById(R.id.ok);
        final TimePicker timePicker = (TimePicker) mDialog.findViewById(R.id.timePicker);

        // The picker is used as a duration, meaning the hours and minutes before the start, so it
        // starts at 0:00 in 24-hour form.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(0);
        timePicker.setCurrentMinute(0);
        title.setText(context.getString(R.string.duration_title1) + " " + timePicker.getCurrentHour() + " " + context.getString(R.string.duration_title2) + " " + timePicker.getCurrentMinute() + " " + context.getString(R.string.duration_title3));

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker arg0, int hour, int minute) {
                String durationString = context.getString(R.string.duration_title1) + " " + hour + " ";
                durationString += context.getString(R.string.duration_title2)
                        + " " + (minute < 10 ? "" + "0" : "") + minute + " ";
                durationString += context.getString(R.string.duration_title3);

                title.setText(durationString);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hours = timePicker.getCurrentHour();
                int minutes = timePicker.getCurrentMinute();

                // A lead time of 0:00 means no reminder, so any alert is removed instead of being
                // saved.
                if (hours == 0 && minutes == 0) {
                    cancelAlert(event.getId());
                } else {
                    final String category = context.getString(R.string.analytics_category_event_details) + " " + artist.getName();
                    AnalyticsManagerVersion4.trackEvent(view.getContext(), category,
                            context.getString(R.string.analytics_action_event_schedule),
                            context.getString(R.string.analytics_label_alert_set));

                    final EventAlert alert = new EventAlert();
                    alert.setId(event.getId());
                    alert.setEventStartTime(event.getUTCStart());
                    alert.setHoursBefore(hours);
                    alert.setMinutesBefore(minutes);
                    alert.setArtistId(artist.getId());
                    alert.setStageId(event.getStageId());
                    alert.save();
                    launchAlert(alert);
                }

                mDialog.dismiss();

                // setAlert also invokes the callback once right after showing the dialog, so a
                // listener can receive two calls for one alert.
                callback.onAlertSet(event.getId());
            }
        });

        mDialog.show();

        callback.onAlertSet(event.getId());
    }

    public void cancelAlert(long eventId) {
        Intent myIntent = new Intent(context, NotificationReceiver.class);

        // Uses the same receiver class and request code as launchAlert, so this matches the
        // scheduled alarm's PendingIntent; Intent extras take no part in that match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                (int) eventId, myIntent, PendingIntent.FLAG_IMMUTABLE);

        pendingIntent.cancel();
        EventAlert alert = EventAlert.getEventAlertFromId(eventId);
        // When no EventAlert row exists, the id is removed from the event preferences instead.
        if (alert != null) {
            alert.delete();
        } else {
            PreferencesFactory
                    .getEventPreferences()
                    .removeEventAlert(eventId);
        }
    }

    public void launchAlert(EventAlert alert) {
        Calendar cal = Calendar.getInstance();
        // The start time is stored in seconds. For example, a start of 1,000,000 s with a 1 h 30
        // min lead fires at (1,000,000 − 5,400) × 1000 ms.
        cal.setTimeInMillis(alert.getEventStartTime() * 1000L);
        cal.add(Calendar.HOUR, -alert.getHoursBefore());
        cal.add(Calendar.MINUTE, -alert.getMinutesBefore());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent myIntent = new Intent(context, NotificationReceiver.class);
        myIntent.putExtra("alert_event_id", alert.getId());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                (int) alert.getId(), myIntent, PendingIntent.FLAG_IMMUTABLE);

        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    public static void updateEventAlerts() {
        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        List<EventAlert> existingAlerts = ModelQueries.getEventAlertIds(db);

        for (EventAlert alert : existingAlerts) {
            try {
                Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, alert.getId());
                if (event != null) {
                    // Only a changed UTC start triggers cancel, save and relaunch; alerts whose
                    // start is unchanged are left as they are.
                    if (event.getUTCStart() != alert.getEventStartTime()) {
                        Alert alertManager = new Alert(ContextHelper.getApplicationContext());
                        alertManager.cancelAlert(alert.getId());

                        alert.setEventStartTime(event.getUTCStart());
                        alert.save();
                        alertManager.launchAlert(alert);
                    }

                } else {
                    Alert alertManager = new Alert(ContextHelper.getApplicationContext());
                    alertManager.cancelAlert(alert.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Alert alertManager = new Alert(ContextHelper.getApplicationContext());
                alertManager.cancelAlert(alert.getId());
            }
        }
    }
}
