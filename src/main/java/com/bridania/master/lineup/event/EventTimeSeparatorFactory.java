/*
 * Builds the small time headers placed between events in a list. A header goes in wherever an
 * event's start time differs from the one before it. Each header shows that start time, or "TBD"
 * when the active app preferences turn on TBD events.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestTextView;

public class EventTimeSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Event> {

    private final LayoutInflater inflater;

    public EventTimeSeparatorFactory(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(Event event, Event previous) {
        // Always true when there is no event.
        if (event == null) {
            return true;
        }
        // Start times are compared exactly, so events starting at 19:00 and 19:01 get separate
        // headers.
        return event.getStart() != previous.getStart();
    }

    @Override
    public View makeSeparator(Event event, View reuse) {
        View separator;
        // A reused view only has its text and tag replaced.
        if (reuse != null) {
            separator = reuse;
        } else {
            separator = inflater.inflate(R.layout.list_separator_small, null);
        }

        long start = event.getStart();

        FestTextView text = (FestTextView) separator.findViewById(R.id.text);

        // The 12-hour text comes from getHhMmXM and the 24-hour text from getHhMm; either one is
        // replaced by "TBD" when TBD events are enabled.
        if(!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
            text.setText(PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled() ? "TBD" : Utils.getHhMmXM(start));
        }else {
            text.setText(PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled() ? "TBD" : Utils.getHhMm(start));
        }

        // The raw start time is kept as the view's tag.
        separator.setTag(start);

        return separator;
    }


}
