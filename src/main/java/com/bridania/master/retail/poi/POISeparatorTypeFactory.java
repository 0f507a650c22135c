/*
 * Groups POI rows by subtype for a SeparatorAdapter: needsSeparator decides where a header row
 * goes between two neighbouring POIs, and makeSeparator builds or reuses that header view and
 * writes the subtype name into it.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.POI;

public class POISeparatorTypeFactory implements SeparatorAdapter.SeparatorFactory<POI> {

    private final LayoutInflater layoutInflater;

    public POISeparatorTypeFactory(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(POI current, POI last) {
        // A missing neighbour always gets a separator, while a POI without a subtype never starts
        // a new group.
        if (current == null || last == null) {
            return true;
        }

        if (current.subType == null || last.subType == null) {
            return false;
        }

        // Names compare ignoring case, so "Food" after "food" gets no separator.
        return !current.subType.getName().equalsIgnoreCase(last.subType.getName());
    }

    @Override
    public View makeSeparator(POI performance, View currentView) {
        if (currentView == null) {
            currentView = layoutInflater.inflate(R.layout.list_separator_default, null);
        }

        // Without a subtype, a reused view keeps its previous text.
        if(null != performance.subType) {
            final TextView textView = (TextView) currentView.findViewById(R.id.text);
            textView.setText(String.valueOf(performance.subType.getName()));
        }

        return currentView;
    }
}
