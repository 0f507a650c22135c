/*
 * Reacts to the broadcast sent when a notification is dismissed. If the dismissed notification is
 * the audio player's, it stops whatever playback is active.
 */
package com.bridania.master.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.radio.AudioPlayer;

public class NotificationDismissedReceiver extends BroadcastReceiver {
	
	public static String NOTIFICATION_ID_KEY = "NotificationIdKey";
	
	String tag = NotificationDismissedReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// A missing key yields 0, which matches no handled id, so the broadcast is ignored.
		int notificationId = extras.getInt(NOTIFICATION_ID_KEY, 0);
		
		// 1000 is the id of the audio player notification
		if(notificationId == 1000) {
			AudioPlayer player = AudioPlayer.getInstance(context);
			// MP3 playback is checked first, and radio is stopped only when no MP3 is playing or
			// paused.
			if(player.isMp3Playing() || player.isMp3Paused()) {
				player.stopMp3();
			} else if(player.isRadioPlaying()) {
				player.stopRadio();
			}
		}
	}

}
