/*
 * Decides where day headers go in a list of events and builds those header views. The constructor
 * copies the schedule days that have events. needsSeparator and makeSeparator both map an event's
 * start time to the first day whose inclusive start-to-end range contains it. An event that falls
 * in no day never causes a header between two events, and its header text falls back to the
 * event's own date, formatted in the server time zone. The month and weekday helpers map
 * zero-based indexes to localized strings.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EventDaySeparatorFactory implements SeparatorAdapter.SeparatorFactory<Event> {
    /**
     * Sentinel day id for a time that falls in no known day. It is compared against real
     * ScheduleDay ids, so it uses a value outside the range of real day ids.
     */
    public final static long NO_ID = Long.MIN_VALUE;

    private final LayoutInflater inflater;
    private final List<ScheduleDay> days;
    private Context context;

    public EventDaySeparatorFactory(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.days = new ArrayList<ScheduleDay>();
        // The day list is a snapshot taken once; days added later are not seen by this instance.
        days.addAll(ScheduleDay.getDaysWithEvents());
        this.context = context;
    }

    /**
     * Linear scan with both bounds inclusive; if days overlap, the earlier one in list order wins.
     * Returns null when no day covers the time.
     */
    private ScheduleDay findDayForTime(long utcTime) {
        for (ScheduleDay day : days) {
            // Example: a day spanning 1000 to 1999 matches times 1000 and 1999 but not 2000.
            if (day.getStart() <= utcTime && utcTime <= day.getEnd()) {
                return day;
            }
        }
        return null;
    }

    private long getDayIdForTime(long utcTime) {
        ScheduleDay day = findDayForTime(utcTime);

        if (day == null) {
            return NO_ID;
        }

        return day.getId();
    }
    
    @Override
    public boolean needsSeparator(Event a, Event b) {
        // A null previous event marks the first row, which always gets a header.
        if (a == null) {
            return true;
        }
        long aId = getDayIdForTime(a.getStart());
        long bId = getDayIdForTime(b.getStart());

        // An unknown day on either side suppresses the header, so a known day next to an unknown
        // one gets no header between them.
        if (aId == NO_ID || bId == NO_ID) {
            return false;
        }
        
        // Example: day ids 3 and 4 give true; 3 and 3 give false.
        return (aId != bId);
    }

    @Override
    public View makeSeparator(Event event, View v) {
        // A passed view is reused, so on recycling only its text is reset.
        if (v == null) {
            v = inflater.inflate(R.layout.list_separator_day, null);
        }
        
        ScheduleDay scheduleDay = findDayForTime(event.getStart());

        TextView tv = (TextView)v.findViewById(R.id.text);

        String testDate;
        // A non-empty day title wins. Otherwise the date is formatted with the localized pattern
        // in the server time zone.
        if(scheduleDay == null || scheduleDay.getTitle() == null || scheduleDay.getTitle().isEmpty()) {
            SimpleDateFormat simpleformat = new SimpleDateFormat(context.getString(R.string.event_day_seperator_format), Locale.getDefault());
            simpleformat.setTimeZone(TimeUtils.SERVER_TIMEZONE);

            if(scheduleDay == null) {
                testDate = simpleformat.format(event.getStartMillis());
            } else {
                // Day bounds and Event.getStart() are compared directly in findDayForTime and
                // scaled by 1000 here, so they are in seconds; getStartMillis above needs no
                // scaling.
                testDate = simpleformat.format(scheduleDay.getStart() * 1000L);
            }
        } else {
            testDate = scheduleDay.getTitle();
        }

        tv.setText(testDate);

        return v;
    }

    /**
     * Maps a zero-based month (0 = January, the order of java.util.Calendar) to its localized
     * name; any other value gives a single space.
     */
    public String getMonth(int month) {
        switch (month) {
            case 0:
                return context.getString(R.string.date_january);
            case 1:
                return context.getString(R.string.date_february);
            case 2:
                return context.getString(R.string.date_march);
            case 3:
                return context.getString(R.string.date_april);
            case 4:
                return context.getString(R.string.date_may);
            case 5:
                return context.getString(R.string.date_june);
            case 6:
                return context.getString(R.string.date_july);
            case 7:
                return context.getString(R.string.date_august);
            case 8:
                return context.getString(R.string.date_september);
            case 9:
                return context.getString(R.string.date_october);
            case 10:
                return context.getString(R.string.date_november);
            case 11:
                return context.getString(R.string.date_december);
        }
        return " ";
    }


    /**
     * Maps 0 = Sunday through 6 = Saturday, the order of Date.getDay(), to localized names;
     * out-of-range values give a single space.
     */
    public String getDayWeek(int week) {
        switch (week) {
            case 0:
                return context.getString(R.string.date_sunday);
            case 1:
                return context.getString(R.string.date_monday);
            case 2:
                return context.getString(R.string.date_tuesday);
            case 3:
                return context.getString(R.string.date_wednesday);
            case 4:
                return context.getString(R.string.date_thursday);
            case 5:
                return context.getString(R.string.date_friday);
            case 6:
                return context.getString(R.string.date_saturday);
        }
        return " ";
    }
}
