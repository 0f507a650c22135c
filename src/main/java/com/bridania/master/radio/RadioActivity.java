/*
 * Hosts RadioFragment and answers its Callback by opening the radio history screen and by posting
 * a status-bar notification for the stream that is playing. The drawer is enabled only when global
 * preferences select the slide-in menu mode. The fragment is added only on a fresh start, because
 * on recreation the fragment manager restores it. The notification manager and builder are made on
 * the first onPlayStarted and reused after that. Pausing the activity stops the radio unless
 * background audio is enabled for the active app.
 */
package com.bridania.master.radio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.history.RadioHistoryActivity;
import com.bridania.master.util.NotificationChannelUtils;
import com.bridania.master.util.NotificationDismissedReceiver;

public class RadioActivity extends BaseActivity implements RadioFragment.Callback {

	Notification notification;
	/**
	 * Created on the first onPlayStarted call; later calls only change the content text and info
	 * on this same builder.
	 */
	NotificationCompat.Builder notificationBuilder;
	NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedStates) {
        super.onCreate(savedStates);

        //set up title
        setTitle(R.string.radio_title);

		GlobalPreferences globalPreferences = PreferencesFactory.getGlobalPreferences();

		if (globalPreferences.getMenuMode() == GlobalPreferences.MenuMode.SLIDEIN) {
			setDrawerAllEnabled(true);
		} else {
			setDrawerAllEnabled(false);
		}

        // A non-null bundle means the activity is being recreated and its fragment is restored, so
        // adding it here again would stack a second copy.
        if (savedStates == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = Fragment.instantiate(this, RadioFragment.class.getName());

            ft.add(R.id.content_frame, fragment);
            ft.commit();
        }
    }

	@Override
	public void onClickHistory() {
		startActivity(this, RadioHistoryActivity.class, false);
	}

	public static Intent createRadioIntent(Context fromContext) {
		Intent i = new Intent(fromContext, RadioActivity.class);
		i.putExtra("StartRadio", true);
		// SINGLE_TOP reuses an instance that is already on top of the task instead of starting a
		// new one.
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return i;
	}

	//Notification for the playing audio
	@Override
	public void onPlayStarted(String song, String artist) {
		String artistText = song != null ? song : "";
		String songTitle = artist != null ? artist :"";
		//Show notification of playing audio when on another tab/app
		Context ctx = getApplicationContext();
		final int AUDIO_NOTIFICATION_ID = 1000;
		// The first call sets up the manager, the channel, the tap intent and the builder. Later
		// calls take the else branch and only replace the text.
		if(notificationManager == null) {
			notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			//Get data from global preferences: festival name
			String festName = PreferencesFactory.getGlobalPreferences().getFestivalName();
			//Sets where to go when clicking on notification
			Intent initNotifIntent = new Intent(ctx, RadioActivity.class);
			// CLEAR_TOP brings an existing RadioActivity forward and closes the activities above
			// it when the notification is tapped.
			initNotifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent initNotification = PendingIntent.getActivity(ctx, AUDIO_NOTIFICATION_ID,
					initNotifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Make sure the notification channel exists
			NotificationChannelUtils.createNotificationChannel(
					this,
					getString(R.string.radio_title),
					getString(R.string.radio_title),
					false,
					false,
					NotificationManager.IMPORTANCE_LOW);

			// The channel id here is the same radio_title string used to create the channel above,
			// so the two have to stay in step.
			this.notificationBuilder = new NotificationCompat.Builder(ctx, getString(R.string.radio_title));
			this.notificationBuilder.setSmallIcon(R.drawable.status_bar_ic)
					.setContentTitle(festName)
					.setContentText(artistText)
					.setContentInfo(songTitle)
					.setContentIntent(initNotification);
		}
		else {
			this.notificationBuilder.setContentText(artistText)
					.setContentInfo(songTitle);
		}
		// Intent broadcast when the notification is dismissed
		Intent notificationDismiss = new Intent(ctx, NotificationDismissedReceiver.class);
		notificationDismiss.putExtra(NotificationDismissedReceiver.NOTIFICATION_ID_KEY, AUDIO_NOTIFICATION_ID);
		// Passes AUDIO_NOTIFICATION_ID to NotificationDismissedReceiver as an extra, and the same
		// value serves as the request code for the broadcast.
		PendingIntent notificationDismissIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(), AUDIO_NOTIFICATION_ID, notificationDismiss, PendingIntent.FLAG_IMMUTABLE);
		// Build notification
		this.notificationBuilder.setDeleteIntent(notificationDismissIntent);
		this.notification = this.notificationBuilder.build();
		final int NOT_ID1 = 123;
		// A fixed id makes each call replace the earlier notification rather than add one per
		// track.
		notificationManager.notify(NOT_ID1,notification);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, rotation included, so the shared player is stopped unless
        // background audio is enabled.
        if (!PreferencesFactory.getActiveAppPreferences().hasBackgroundAudioEnabled()) {
	        AudioPlayer.getInstance(this.getApplicationContext()).stopRadio();
        }
    }
}
