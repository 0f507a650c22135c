/*
 * Makes time headers for the sharing schedule list, with the same rule as the lineup factory: a
 * new header whenever the start time changes. Each header shows the start in 12- or 24-hour form
 * according to the global setting, has no TBD case, and is tinted with the active app's accent
 * color.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

public class EventTimeSeparatorFactorySharing implements SeparatorAdapter.SeparatorFactory<Event> {

    private final LayoutInflater inflater;

    public EventTimeSeparatorFactorySharing(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(Event event, Event previous) {
        if (event == null) {
            return true;
        }
        // Exact comparison, so any difference in start time, even one minute, starts a new header.
        return event.getStart() != previous.getStart();
    }

    @Override
    public View makeSeparator(Event event, View reuse) {
        View separator;
        if (reuse != null) {
            separator = reuse;
        } else {
            separator = inflater.inflate(R.layout.my_schedule_sharing_time_separator, null);
        }

        long start = event.getStart();

      TextView text = (TextView) separator.findViewById(R.id.time_separator_text);

        if(!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
            text.setText(Utils.getHhMmXM(start));
        }else {
            text.setText(Utils.getHhMm(start));
        }
        // The background is set on every call, so a reused header also takes the current accent
        // color.
        text.setBackgroundColor(PreferencesFactory.getActiveAppPreferences().getAccentColor());

        // The raw start time is kept as the tag, as in the lineup separator.
        separator.setTag(start);

        return separator;
    }


}
