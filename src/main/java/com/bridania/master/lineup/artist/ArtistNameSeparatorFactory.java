package com.bridania.master.lineup.artist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Artist;

import java.util.Locale;

/**
 * Groups the name-sorted lineup by first letter, ignoring case and a leading "the ", as the
 * lineup's sort does.
 */
public class ArtistNameSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Artist> {

    private final LayoutInflater inflater;

    public ArtistNameSeparatorFactory(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(Artist previous, Artist current) {
        // The start of the list always gets a separator.
        if (previous == null) return true;
        if (current == null) return false;

        String previousKey = sectionOf(previous.getName());
        String currentKey = sectionOf(current.getName());

        // Unnamed artists never start a new section.
        if (previousKey == null || currentKey == null) return false;

        return !previousKey.equals(currentKey);
    }

    @Override
    public View makeSeparator(Artist artist, View view) {
        if (view == null)
            view = inflater.inflate(R.layout.list_separator_default, null);

        String section = sectionOf(artist.getName());

        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(section == null ? "" : section);

        return view;
    }

    /**
     * The upper-case first letter of the name without a leading "the ", or null for no name.
     */
    static String sectionOf(String name) {
        if (name == null) return null;
        String title = name.trim().toLowerCase(Locale.US);
        if (title.startsWith("the ")) {
            title = title.substring(4).trim();
        }
        if (title.isEmpty()) return null;
        return String.valueOf(Character.toUpperCase(title.charAt(0)));
    }
}
