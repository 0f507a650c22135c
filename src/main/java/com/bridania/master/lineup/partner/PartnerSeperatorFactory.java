/*
 * Supplies separator views for a SeparatorAdapter over events. The default separator layout is
 * inflated once and then reused whenever a recycled view is passed in, and needsSeparator returns
 * false for every pair of events.
 */
package com.bridania.master.lineup.partner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Event;

public class PartnerSeperatorFactory implements SeparatorAdapter.SeparatorFactory<Event> {

    private final LayoutInflater inflater;

    public PartnerSeperatorFactory(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View makeSeparator(final Event item, View convertView) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_separator_default, null);
        }

        return convertView;
    }

    @Override
    public boolean needsSeparator(final Event first, final Event second) {

        // The result is a constant false that ignores both events.
        return false;
    }
}
