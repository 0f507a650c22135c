/*
 * Opens the event detail screen for a clicked event row, passing the artist id, event id and the
 * fragment's current event-type filter ids and filter type.
 */
package com.bridania.master.lineup.artist;

import android.content.Intent;

import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventsRecyclerAdapter;

final class EventItemClickListener implements TourEventsRecyclerAdapter.OnEventClickListener {
    final TourPerformerDetailFragment fragment;

    EventItemClickListener(final TourPerformerDetailFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onEventItemClicked(final long artistId, final long eventId) {
        // The filter is read from the fragment at click time, so filteringManager must already
        // have been set by onViewCreated.
        final Intent intent = TourEventDetailActivity.createEventIntent(fragment.getActivity(),
                eventId, artistId, fragment.filteringManager.getEventTypeIds(), fragment.filteringManager.getEventFilterType());
        fragment.startActivity(intent);
    }
}
