/*
 * Decides where a list of search results needs a header and builds that header, so results are
 * grouped under a label showing their type text.
 */
package com.bridania.master.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;

import java.util.Locale;

public class SearchSeparator implements SeparatorAdapter.SeparatorFactory<SearchResult> {
    final private LayoutInflater inflater;

    /**
     * Create the separator factory with an inflater from the given context.
     *
     * @param ctx Context to use for the inflater
     */
    public SearchSeparator(Context ctx) {
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public boolean needsSeparator(SearchResult before, SearchResult after) {
        if(before == null){
            return true;
        }

        if (after == null){
            return false;
        }

        String typeA = before.getType();
        String typeB = after.getType();

        if(typeA == null){
            return false;
        }

        if(typeB == null){
            return false;
        }

        typeA = typeA.toLowerCase(Locale.US);
        typeB = typeB.toLowerCase(Locale.US);

        int compare = typeA.toLowerCase().compareTo(typeB.toLowerCase());
        return compare != 0;
    }

    @Override
    public View makeSeparator(SearchResult model, View convertView) {
        View v = convertView;

        // A recycled view is reused as it is, and only its text is replaced.
        if (v == null) {
            v = inflater.inflate(R.layout.list_separator_default, null);
        }


        String sep = model.getType();
        TextView text = v.findViewById(R.id.text);
        text.setText(sep);

        return v;
    }
}
