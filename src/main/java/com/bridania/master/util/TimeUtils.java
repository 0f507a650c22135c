package com.bridania.master.util;

import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers that shift device time into the server zone and the festival zone. Results are in
 * seconds unless a name says millis.
 */
public class TimeUtils {
    //A lot of our times are in the central timezone with Daylight Savings Time.
    public static final TimeZone SERVER_TIMEZONE = TimeZone.getTimeZone("America/Chicago");

    /**
     * Despite the name, this is the server-shifted time, not the device's raw epoch time.
     */
    public static long getCurrentTime() {
        return getServerTime();
    }

    public static long getCurrentTimeMillis() {
        return getCurrentTime() * 1000L;
    }

    // Current time in seconds, shifted from the user's time zone into the server's time zone
    private static long getServerTime() {
        long unixSeconds = getCurrentUserTime();
        long unixMillis = unixSeconds * 1000L;

        //Need to adjust the user time if they're outside central time
        int offset = SERVER_TIMEZONE.getOffset(unixMillis) -
                TimeZone.getDefault().getOffset(unixMillis);
        Log.d("TimeUtils", "STEP 2: Get server to user offset | TimeUtils - Offset: "+offset/(60*60*1000));
        // Example: a device in UTC in winter gives an offset of -6h = -21600000 ms, so 21600
        // seconds are added. The result is shifted wall-clock seconds, not a true epoch instant.
        return unixSeconds - offset / 1000L;
    }

    public static long getCurrentUserTimeAsFestivalTime() {
        long userTime = getServerTime();
        Log.d("TimeUtils", "STEP 3: Find the user's equivalent server time | TimeUtils - Current user time (CST): " + Utils.getHhMmXMMMdd(userTime));
        //Now we adjust the user time for fest time

        long currentUnixTimeSeconds = System.currentTimeMillis() / 1000L;
        long unixTimeMillis = currentUnixTimeSeconds * 1000L;

        // Both offsets are taken for the real current instant, not for the shifted userTime.
        int diff = (getFestivalTimezoneOffset((currentUnixTimeSeconds)) - getUserTimeZone().getOffset(unixTimeMillis));
        Log.d("TimeUtils", "STEP 4: Get the user to festival offset | TimeUtils - User to festival offset: " + diff / (60 * 60 * 1000));

        // Adds the festival-minus-device offset to the already server-shifted time, so both shifts
        // are applied on top of each other.
        long time = (userTime * 1000L + diff)/ 1000L;
        Log.d("TimeUtils", "STEP 5: Add the festival offset to the user time | TimeUtils - Combined time: " + (userTime * 1000L + diff) + " " + Utils.getHhMmXMMMdd((time )));
        return time;
    }

    // Current date in server time.
    public static Date getCurrentDate() {
        return new Date(getServerTime() * 1000L);
    }

    public static Calendar getCurrentCalendar() {
        // The calendar zone is the server zone while the date is already shifted, so its fields do
        // not read as plain server wall time.
        Calendar calendar = Calendar.getInstance(SERVER_TIMEZONE, Locale.getDefault());
        calendar.setTime(getCurrentDate());
        return calendar;
    }

    //Get the current user time in seconds
    public static long getCurrentUserTime() {
        Log.d("TimeUtils", "STEP 1: Get the current user time | TimeUtils - User time: " + Utils.getHhMmXMMMdd(System.currentTimeMillis() / 1000));
        return (System.currentTimeMillis() / 1000);
    }

    public static TimeZone getUserTimeZone() {
        return TimeZone.getDefault();
    }

    private static int getFestivalTimezoneOffset(long time) {
        //return offset in milliseconds
        return PreferencesFactory.getActiveAppPreferences().getFestTimezone().getOffset(time * 1000);
    }

    public static long getUTCFestivalTimeFromServerTime(long serverTime) {
        // Truncated to whole seconds, so both offsets are taken at the same instant.
        long unixTimeMillis = (System.currentTimeMillis() / 1000) * 1000L;
        int diff = getFestivalTimezoneOffset(unixTimeMillis / 1000) - SERVER_TIMEZONE.getOffset(unixTimeMillis);

        // Example: festival at UTC-7 and server at UTC-5 give diff = -2h, so 7200 seconds are
        // added to serverTime.
        return (serverTime*1000 - diff)/1000;
    }

}
