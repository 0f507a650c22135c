package com.bridania.master.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bridania.master.R;

/**
 * Action bar spinner whose drop-down rows carry a check box. The checked state comes from
 * isChecked; ticking a box reports the row and its new state to the OnItemCheckedListener.
 */
public abstract class ActionBarCheckedSpinnerAdapter extends ActionBarSpinnerAdapter {

    public interface OnItemCheckedListener {
        void onChecked(int position, boolean isChecked);
    }

    private OnItemCheckedListener listener;

    public abstract boolean isChecked(CheckBox checkbox, int position);

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getDropDownLayout() {
        return R.layout.action_bar_spinner_checked_dropdown_item;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(isChecked(checkBox, position));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChecked(position, checkBox.isChecked());
                }
            }
        });
        return view;
    }
}
