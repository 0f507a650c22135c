package com.bridania.master.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class NotificationChannelUtils {

    /**
	 * Creates a notification channel and sets certain flags. Does nothing on lower APIs.
	 */
	public static void createNotificationChannel(final Context aContext, final String id, final String name) {
		createNotificationChannel(aContext, id, name, true, true, NotificationManager.IMPORTANCE_DEFAULT);
	}

	/**
	 * Creates a notification channel and sets certain flags. Does nothing on lower APIs.
	 */
	public static void createNotificationChannel(
		final Context aContext, final String id, final String name, final boolean showBadge, final boolean enableVibration, final int importance) {
		// The manager is fetched on every API level but used only on O and above, where channels
		// exist. Android keeps a channel's existing importance when one with the same id is
		// created again, so later importance values do not take effect for that id.
		final NotificationManager notificationManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationChannel channel = new NotificationChannel(id, name, importance);
			channel.setShowBadge(showBadge);
			channel.enableVibration(enableVibration);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Call this method to delete the given channel. Does nothing on lower APIs
	 */
	public static void deleteNotificationChannel(final Context aContext, final String channelId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationManager notificationManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.deleteNotificationChannel(channelId);
		}
	}

	/**
	 * Call this method to delete all notification channels. Does nothing on lower APIs
	 */
	public static void deleteAllNotificationChannels(final Context aContext) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationManager notificationManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
			List<NotificationChannel> channels = notificationManager.getNotificationChannels();

			// This removes every channel this app has created, including ones made elsewhere.
			for (NotificationChannel channel : channels) {
				notificationManager.deleteNotificationChannel(channel.getId());
			}
		}
	}

}
