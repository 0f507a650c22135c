/*
 * Takes an EventsDataSet of an artist's upcoming events and fills the events section of the artist
 * screen. It sets the visibility and label of the view-more button and of the no-events text,
 * trims the list to five entries, and sets up the RecyclerView with a layout manager, a divider
 * and an adapter. Past events are read from the app database on the calling thread to choose
 * between the view past and view all labels. Nothing is touched once the fragment has lost its
 * activity.
 */
package com.bridania.master.lineup.artist;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventsRecyclerAdapter;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.view.FestButton;

import io.reactivex.functions.Consumer;

final class TourPerformerEventsConsumer implements Consumer
{
    private final TourPerformerDetailFragment fragment;
    private final long artistId;
    private final TextView noEventsText;
    private final FestButton viewMoreButton;
    private final RecyclerView eventsRecycler;
    
    TourPerformerEventsConsumer(final TourPerformerDetailFragment fragment, final long artistId, final TextView noEventsText, final FestButton viewMoreButton, final RecyclerView eventsRecycler) {
        this.fragment = fragment;
        this.artistId = artistId;
        this.noEventsText = noEventsText;
        this.viewMoreButton = viewMoreButton;
        this.eventsRecycler = eventsRecycler;
    }
    
    @Override
    public final void accept(final Object o) {
        EventsDataSet dataSet = (EventsDataSet) o;
        // A detached fragment cannot supply strings or a context, which the steps below need.
        if (fragment.getActivity() == null) {
            return;
        }

        boolean hasPastEvents = ModelQueries.getArtistPastEvents(DatabaseFactory.getAppDatabase(), artistId).size() > 0;
        boolean hasUpcomingEvents = dataSet.eventList.size() > 0;
        int size = dataSet.eventList.size();

        // Button outcome by case: no upcoming and no past shows only the no-events text; no
        // upcoming with past shows view past; 1 to 5 upcoming with past shows view all; 1 to 5
        // upcoming without past hides the button; more than 5 upcoming always shows view all.
        if (hasUpcomingEvents) {
            noEventsText.setVisibility(View.GONE);
        } else {
            noEventsText.setVisibility(View.VISIBLE);
            if (hasPastEvents) {
                viewMoreButton.setVisibility(View.VISIBLE);
                viewMoreButton.setText(fragment.getString(R.string.view_past));
            }
        }
        if (hasUpcomingEvents && hasPastEvents) {
            viewMoreButton.setVisibility(View.VISIBLE);
            viewMoreButton.setText(fragment.getString(R.string.view_all));
        }
        if (!hasPastEvents && size <= 5) {
            viewMoreButton.setVisibility(View.GONE);
        }
        // Only the first five upcoming events are listed here
        if (size > 5) {
            viewMoreButton.setVisibility(View.VISIBLE);
            viewMoreButton.setText(fragment.getString(R.string.view_all));
            // subList is a view over the original list, and the adapter sees only indexes 0 to 4.
            dataSet.eventList = dataSet.eventList.subList(0, 5);
        }

        // The click listener is installed whether or not the button is visible.
        viewMoreButton.setOnClickListener(new ViewAllEventsClickListener(fragment, artistId));
        eventsRecycler.setHasFixedSize(false);
        eventsRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
        eventsRecycler.setNestedScrollingEnabled(false);
        new DividerItemDecoration(eventsRecycler.getContext(), DividerItemDecoration.VERTICAL)
                .setDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.tour_divider));
        eventsRecycler.addItemDecoration(new LastItemHidingDivider(fragment, fragment.getContext()));
        // The adapter receives the trimmed data set and routes row taps to an
        // EventItemClickListener bound to the fragment.
        eventsRecycler.setAdapter(new TourEventsRecyclerAdapter(fragment.getContext(), dataSet, new EventItemClickListener(fragment)));
    }
}
