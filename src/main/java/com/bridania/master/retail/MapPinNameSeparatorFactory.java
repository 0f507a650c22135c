/*
 * Splits a POI list into alphabetical sections. needsSeparator compares the first letters of two
 * neighbouring items to decide whether a new header goes between them, and makeSeparator fills
 * that header with the letter. A leading "the " is ignored in both, so "The Alamo" is filed under
 * A.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.POI;

import java.util.Locale;

public class MapPinNameSeparatorFactory implements SeparatorAdapter.SeparatorFactory<POI> {

    private final LayoutInflater inflater;

    public MapPinNameSeparatorFactory(Context context){
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(POI itemOne, POI itemTwo) {
        // A null first item means there is no previous item, so a header is always placed before
        // the second one.
        if(itemOne == null) return true;

        String itemOneTitle = itemOne.getName();
        String itemTwoTitle = itemTwo.getName();

        // Items without a name never start a new section.
        if(itemOneTitle == null) return false;
        if(itemTwoTitle == null) return false;

        // Lowercasing with a fixed locale keeps the comparison case-insensitive on every device;
        // "The Alamo" and "apple store" both reduce to 'a', so no header goes between them.
        itemOneTitle = itemOneTitle.toLowerCase(Locale.US);
        itemTwoTitle = itemTwoTitle.toLowerCase(Locale.US);

        if(itemOneTitle.startsWith("the ")) {
            itemOneTitle = itemOneTitle.substring(4); // Strip leading "the "
        }
        if(itemTwoTitle.startsWith("the ")) {
            itemTwoTitle = itemTwoTitle.substring(4); // Strip leading "the "
        }

        char itemOneChar = itemOneTitle.charAt(0);
        char itemTwoChar = itemTwoTitle.charAt(0);

        return itemOneChar != itemTwoChar;

    }

    @Override
    public View makeSeparator(POI item, View view) {

        // Reuses the separator view passed in when there is one.
        if(view == null)
            view = inflater.inflate(R.layout.list_separator_default,null);

        String title = item.getName();
        // An item with no name gets a blank header.
        if(title == null) {
            ((TextView) view.findViewById(R.id.text)).setText("");
            return view;
        }
        if(title.toLowerCase().startsWith("the ")) {
            title = title.substring(4);
        }
        // Shows the first letter in upper case, so "the zoo" gives "Z".
        char firstChar = title.charAt(0);
        firstChar = Character.toUpperCase(firstChar);

        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(String.valueOf(firstChar));

        return view;
    }
}
