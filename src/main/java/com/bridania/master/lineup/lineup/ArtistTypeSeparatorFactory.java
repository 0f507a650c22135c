/*
 * Decides where a list of artists needs a header and builds that header, so artists are grouped
 * under their event type's name. needsSeparator compares the type names of neighbouring artists
 * without regard to case. makeSeparator fills a default separator layout with the current artist's
 * type name.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Artist;

import java.util.Locale;

public class ArtistTypeSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Artist> {

    private final LayoutInflater mInflater;

    public ArtistTypeSeparatorFactory(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(Artist previous, Artist current) {
        // The first item (no previous) always gets a header, and a missing current item never
        // does.
        if (previous == null)
            return true;
        else if (current == null) {
            return false;
        }

        String prevType = previous.eventType.getName();
        String currentType = current.eventType.getName();

        boolean isDifferentType = false;

        // If either type name is null, no header is placed.
        if (prevType == null) {
            return false;
        } else if (currentType == null) {
            return false;
        }

        prevType = prevType.toLowerCase(Locale.US);
        currentType = currentType.toLowerCase(Locale.US);
        // Names are compared after lowercasing, so "Music" followed by "MUSIC" stays under one
        // header, while "Music" followed by "Comedy" starts a new one.
        isDifferentType = (prevType.toLowerCase().compareTo(currentType.toLowerCase()) != 0);

        return isDifferentType;
    }

    @Override
    public View makeSeparator(Artist artist, View recycledView) {
        // A recycled view is reused as it is, and only its text is replaced.
        if (recycledView == null)
            recycledView = mInflater.inflate(R.layout.list_separator_default, null);

        String eventType = artist.eventType.getName();

        TextView text = (TextView)recycledView.findViewById(R.id.text);
        text.setText(eventType);

        return recycledView;
    }

}
