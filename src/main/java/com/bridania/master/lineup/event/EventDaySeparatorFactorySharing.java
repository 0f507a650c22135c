/*
 * Builds day headers for a shared schedule list from every schedule day, not only days with
 * events. A time outside all days is mapped to the first day, so each event belongs to some day
 * and always gets a header label. The label is the day's title, or else an English weekday, month
 * and ordinal day built from the day's start. The weekday and month names are fixed English
 * strings, not resources.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventDaySeparatorFactorySharing implements SeparatorAdapter.SeparatorFactory<Event> {

    private final LayoutInflater inflater;
    private final List<ScheduleDay> days;

    public EventDaySeparatorFactorySharing(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.days = new ArrayList<ScheduleDay>();
        // findDayForTime falls back to days.get(0), so this list must hold at least one day or any
        // lookup outside a range throws IndexOutOfBoundsException.
        days.addAll(ScheduleDay.getDays());
    }

    private ScheduleDay findDayForTime(long utcStart) {
        for (ScheduleDay day : days) {
            if (day.getStart() <= utcStart && utcStart <= day.getEnd()) {
                return day;
            }
        }
        // Fallback: a time outside every range is treated as the first day in list order.
        return days.get(0);
    }

    @Override
    public boolean needsSeparator(Event a, Event b) {
        if (a == null) {
            return true;
        }
        // Example: starts in days with ids 2 and 5 need a header; two starts outside every day
        // both map to the first day and need none.
        return findDayForTime(a.getStart()).getId() != findDayForTime(b.getStart()).getId();
    }

    @Override
    public View makeSeparator(Event event, View v) {
        if (v == null) {
            v = inflater.inflate(R.layout.my_schedule_share_day_separator, null);
        }
        ScheduleDay scheduleDay = findDayForTime(event.getStart());
        
        // Date uses the device default time zone, so the weekday, month and day below come from
        // local time, not the server zone.
        Date date = new Date(scheduleDay.getStart() * 1000L);
        // Ordinal suffix; 11th to 13th always take "th"
        int dayOfMonth = date.getDate();
        boolean isTeen = dayOfMonth % 100 >= 11 && dayOfMonth % 100 <= 13;
        String stPost;
        // Example: 1 gives st, 22 gives nd, 23 gives rd, 12 gives th, 31 gives st.
        if (!isTeen && dayOfMonth % 10 == 1) {
            stPost = "st";
        } else if (!isTeen && dayOfMonth % 10 == 2) {
            stPost = "nd";
        } else if (!isTeen && dayOfMonth % 10 == 3) {
            stPost = "rd";
        } else {
            stPost = "th";
        }
        
        String testDate;
        
        if (scheduleDay.getTitle() == null || scheduleDay.getTitle().isEmpty()) {
            // Example: a Friday with month index 5 and day 21 gives "Friday, June 21st".
            testDate = (getDayWeek(date.getDay()) + ", " + getMonth(date.getMonth()) + " " + date.getDate() + stPost);
        } else {
            testDate = scheduleDay.getTitle();
        }
      
        TextView tv = (TextView)v.findViewById(R.id.day_separator_text);

        tv.setText(testDate);

        return v;
    }
    
    /**
     * Index order matches Date.getDay(), with 0 = Sunday; other values give a single space.
     */
    public String getDayWeek(int week) {
        switch (week) {
            case 0:
                return "Sunday";
            case 1:
                return "Monday";
            case 2:
                return "Tuesday";
            case 3:
                return "Wednesday";
            case 4:
                return "Thursday";
            case 5:
                return "Friday";
            case 6:
                return "Saturday";
        }
        return " ";
    }
    
    /**
     * Index order matches Date.getMonth(), with 0 = January; other values give a single space.
     */
    public String getMonth(int month) {
        switch (month) {
            case 0:
                return "January";
            case 1:
                return "February";
            case 2:
                return "March";
            case 3:
                return "April";
            case 4:
                return "May";
            case 5:
                return "June";
            case 6:
                return "July";
            case 7:
                return "August";
            case 8:
                return "September";
            case 9:
                return "October";
            case 10:
                return "November";
            case 11:
                return "December";
        }
        return " ";
    }
}
