package net.pelvevik.androidcolocator.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;

/**
 * The notification the CoLocator service shows while the server asks it to run in the foreground
 * (text, icon and channel from {@link net.pelvevik.androidcolocator.CoLocator#setServiceNotificationInfo}).
 */
public final class ForegroundNotifier {

    public final Service service;
    public final Context context;
    public final String notificationText;
    public final int notificationIcon;
    public final String channelId;

    public ForegroundNotifier(Service service, Context context, String notificationText, int notificationIcon, String channelId) {
        this.service = service;
        this.context = context;
        this.notificationText = notificationText;
        this.notificationIcon = notificationIcon;
        this.channelId = channelId;
    }

    /** Whether the service currently runs as a foreground service. */
    @SuppressWarnings("deprecation")
    public boolean isForeground() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName component = new ComponentName(service, service.getClass());
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (component.equals(info.service)) {
                return info.foreground;
            }
        }
        return false;
    }
}
