/*
 * Tells whether the user's current time is still before the festival countdown moment from
 * preferences, comparing both values after scaling each by 1000.
 */
package com.bridania.master.discover;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;

@SuppressWarnings("WeakerAccess")
public class NowAndNextUtils {

    /**
     * Strictly less than, so equal times already count as not pre-festival.
     */
    public static boolean isCurrentTimePreFestival() {
        return getCurrentCountdownUserTimer() < getCountdownTime();
    }

    public static long getCountdownTime() {
        return Long.valueOf(PreferencesFactory.getActiveAppPreferences().getCountdown(0)) * 1000;
    }

    public static long getCurrentCountdownUserTimer() {
        return TimeUtils.getCurrentUserTime() * 1000;
    }
}
