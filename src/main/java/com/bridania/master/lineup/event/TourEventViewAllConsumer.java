/*
 * Receives an EventsDataSet and, if the fragment is still attached to an activity, either hides
 * the list container for an empty result or sets up the RecyclerView. The set-up uses a vertical
 * linear layout, an item decoration and a TourEventsRecyclerAdapter whose item clicks go to an
 * EventItemClickListener bound to the fragment. The fragment, container and recycler view are
 * fixed at construction, so one instance always updates the same list.
 */
package com.bridania.master.lineup.event;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.bridania.master.R;

import io.reactivex.functions.Consumer;

final class TourEventViewAllConsumer implements Consumer<EventsDataSet> {

    private final TourEventViewAllFragment fragment;
    private final LinearLayout listContainer;
    private final RecyclerView recyclerView;

    TourEventViewAllConsumer(TourEventViewAllFragment fragment,
                             LinearLayout listContainer,
                             RecyclerView recyclerView) {
        this.fragment = fragment;
        this.listContainer = listContainer;
        this.recyclerView = recyclerView;
    }

    @Override
    public void accept(EventsDataSet eventsDataSet) throws Exception {

        // A detached fragment has no activity, and the context-based calls below depend on it
        // being attached, so in that case the whole update is skipped.
        if (fragment.getActivity() != null) {

            // An empty list hides the whole container and returns before any layout manager or
            // adapter is attached.
            if (eventsDataSet.eventList.size() == 0) {
                listContainer.setVisibility(View.GONE);
                return;
            }

            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
            // With nested scrolling off, the list does not take part in nested scrolling with an
            // enclosing scroll parent.
            recyclerView.setNestedScrollingEnabled(false);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL);

            Drawable divider = ContextCompat.getDrawable(fragment.getContext(), R.drawable.tour_divider);
            dividerItemDecoration.setDrawable(divider);
            // Only LastItemDividerDecoration is attached; the DividerItemDecoration built above is
            // configured but never added.
            recyclerView.addItemDecoration(new LastItemDividerDecoration(fragment, fragment.getContext()));
            // The adapter is given the whole data set, and item clicks are handled through the
            // fragment.
            recyclerView.setAdapter(new TourEventsRecyclerAdapter(fragment.getContext(), eventsDataSet, new EventItemClickListener(fragment)));
        }
    }

}
