/*
 * Decides where headers go in a list of MapPinItems and builds them. A header goes before the
 * first item and wherever the tried flag changes between neighbours, and its text shows which
 * group follows.
 */
package com.bridania.master.retail.mymenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.userdb.MapPinItemSaved;

public class MyMenuSeparatorFactory implements SeparatorAdapter.SeparatorFactory<MapPinItems> {
    private final LayoutInflater inflater;

    public MyMenuSeparatorFactory(final Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(final MapPinItems previous, final MapPinItems next) {
        // The first item always gets a header.
        if (previous == null) {
            return true;
        }

        // Tried state is read from the user database on each call. Example: a tried previous item
        // followed by an untried one returns true.
        final MapPinItemSaved prevItemSaved = new MapPinItemSaved(previous.getId());
        final MapPinItemSaved nextItemSaved = new MapPinItemSaved(next.getId());
        return prevItemSaved.isTried() != nextItemSaved.isTried();
    }

    @Override
    public View makeSeparator(final MapPinItems item, final View recycledView) {
        View view = recycledView;
        if (view == null) {
            // Inflated without a parent because the recycled view, when present, is reused as is.
            view = inflater.inflate(R.layout.list_separator_default, null);
        }

        final MapPinItemSaved itemSaved = new MapPinItemSaved(item.getId());
        String text = itemSaved.isTried() ? "Items I've Tried" : "Items I've Added";
        ((TextView) view.findViewById(R.id.text)).setText(text);

        return view;
    }
}
