/*
 * Decides where letter headings go in the parking list and builds them: a heading precedes the
 * first item and each item whose name starts with a different letter than the one before, ignoring
 * case, and it shows that letter in upper case.
 */
package com.bridania.master.map.pro.parking.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Parking;

public class ParkingSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Parking> {
    private final LayoutInflater inflater;

    public ParkingSeparatorFactory(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(Parking previous, Parking next) {
        // A null previous item marks the start of the list, which always gets a heading.
        if (previous == null) {
            return true;
        }

        char previousChar = previous.getName().charAt(0);

        // Example: "alpha" then "Apex" share 'a' and get no heading between them, while "apex"
        // then "Bay" do.
        return Character.toLowerCase(previousChar) != Character.toLowerCase(next.getName().charAt(0));
    }

    @Override
    public View makeSeparator(Parking item, View converView) {
        if (converView == null) {
            // Inflated only when no view is offered for reuse; a reused view just gets its text
            // replaced.
            converView = inflater.inflate(R.layout.list_separator_small, null);
        }

        char c = Character.toUpperCase(item.getName().charAt(0));
        ((TextView) converView.findViewById(R.id.text)).setText(String.valueOf(c));
        return converView;
    }
}
