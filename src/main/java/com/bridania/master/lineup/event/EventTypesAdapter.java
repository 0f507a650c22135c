/*
 * Adapts a list of event types to rows that show each type's name. A null list gives no rows, and
 * a position past the end gives a null item, id -1 and a blank row instead of throwing.
 */
package com.bridania.master.lineup.event;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.EventType;

import java.util.ArrayList;

public class EventTypesAdapter extends BaseAdapter {

    /**
     * May be null, and getCount treats it as empty.
     */
    private ArrayList<EventType> eventTypes;

    public EventTypesAdapter(ArrayList<EventType> eventTypes) {
        this.eventTypes = eventTypes;
    }

    @Override
    public int getCount() {
        if (eventTypes == null){
            return 0;
        }
        return eventTypes.size();
    }

    @Override
    public EventType getItem(int position) {
        // A position at or past the end returns null rather than throwing.
        if (position >= getCount()){
            return null;
        }
        return eventTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        EventType eType = getItem(position);
        if(eType == null){
            // -1 stands for no item at this position.
            return -1;
        }
        return eType.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A new row is inflated only when no recycled view is passed in.
        if (rowView == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.event_type_list_item, parent, false);
        }

        EventType item = getItem(position);
        TextView nameText = (TextView) rowView.findViewById(R.id.event_type_list_item_name);
        if (item != null){
            nameText.setText(item.getName());
        } else{
            // Clears any text left over in a recycled row.
            nameText.setText("");
        }

        return rowView;
    }
}
