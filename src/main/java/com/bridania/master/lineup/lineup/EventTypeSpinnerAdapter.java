/*
 * Backs an action bar spinner whose drop-down lists the event types of an EventTypeDataSet, each
 * with a checkbox. Checked state is read from and written to the event preferences by type id, so
 * it is kept outside the adapter. The closed spinner always shows the filter label in upper case.
 * A listener set from outside is called after the preference has been written.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.widget.CheckBox;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarCheckedSpinnerAdapter;
import com.bridania.master.model.FilterableType;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.Locale;

public class EventTypeSpinnerAdapter extends ActionBarCheckedSpinnerAdapter {

    private final EventTypeDataSetLoader.EventTypeDataSet dataSet;

    private final String filterLabel;
    /**
     * Set through setOnItemCheckedListener; the listener that the constructor registers on the
     * superclass forwards to it.
     */
    private ActionBarCheckedSpinnerAdapter.OnItemCheckedListener outsideListener;

    public EventTypeSpinnerAdapter(Context context, EventTypeDataSetLoader.EventTypeDataSet dataSet) {
        this.dataSet = dataSet;

        this.filterLabel = context.getString(R.string.filter);

        // super is used so this internal listener reaches the base class, while the overridden
        // setter below only stores outside listeners.
        super.setOnItemCheckedListener(new ActionBarCheckedSpinnerAdapter.OnItemCheckedListener() {
            @Override
            public void onChecked(int position, boolean isChecked) {
                FilterableType filter = getItem(position);
                PreferencesFactory.getEventPreferences().setFilterStatus(filter.getId(), isChecked);

                if (outsideListener != null)
                    outsideListener.onChecked(position, isChecked);
            }
        });
    }

    @Override
    public int getCount() {
        return dataSet.getEventTypeList().size();
    }

    @Override
    public FilterableType getItem(int position) {
        return dataSet.getEventTypeList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the sorted list order rather than the event
        // type ids.
        return position;
    }

    @Override
    public CharSequence getDropDownText1(int position) {
        FilterableType filter = getItem(position);
        return filter.getName();
    }

    @Override
    public CharSequence getDropDownText2(int position) {
        return null;
    }

    @Override
    public CharSequence getText(int position) {
        // Every position shows the same label, upper-cased in the device's default locale.
        return filterLabel.toUpperCase(Locale.getDefault());
    }

    @Override
    public boolean isChecked(CheckBox checkbox, int position) {
        FilterableType filter = getItem(position);

        // Checked state comes from preferences, not from the checkbox passed in.
        return PreferencesFactory.getEventPreferences().isFilterOn(filter.getId());
    }

    @Override
    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        outsideListener = listener;
    }

}
