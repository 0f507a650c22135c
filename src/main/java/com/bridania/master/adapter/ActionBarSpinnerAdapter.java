package com.bridania.master.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;

/**
 * Spinner adapter for the action bar: the closed spinner shows getText (and getText2 below it when
 * two lines are enabled), each drop-down row shows getDropDownText1 and, when not null,
 * getDropDownText2.
 */
public abstract class ActionBarSpinnerAdapter extends BaseAdapter {

    private boolean twoLineEnabled;

    public abstract CharSequence getText(int position);

    public CharSequence getText2(int position) {
        return null;
    }

    public abstract CharSequence getDropDownText1(int position);

    public abstract CharSequence getDropDownText2(int position);

    public void setTwoLineEnabled(boolean twoLineEnabled) {
        this.twoLineEnabled = twoLineEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.action_bar_spinner_item, parent, false);
        }
        bindText(convertView, getText(position), twoLineEnabled ? getText2(position) : null);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getDropDownLayout(), parent, false);
        }
        bindText(convertView, getDropDownText1(position), getDropDownText2(position));
        return convertView;
    }

    protected int getDropDownLayout() {
        return R.layout.action_bar_spinner_dropdown_item;
    }

    private static void bindText(View view, CharSequence text1, CharSequence text2) {
        ((TextView) view.findViewById(R.id.text1)).setText(text1);
        TextView second = (TextView) view.findViewById(R.id.text2);
        second.setText(text2);
        second.setVisibility(text2 == null ? View.GONE : View.VISIBLE);
    }
}
