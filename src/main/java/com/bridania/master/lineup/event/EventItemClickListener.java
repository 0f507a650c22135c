/*
 * Turns a tapped event row in the view-all list into a detail screen launch, forwarding the
 * fragment's current event-type filter so the detail screen sees the same filtered set.
 */
package com.bridania.master.lineup.event;

import android.content.Intent;

final class EventItemClickListener implements TourEventsRecyclerAdapter.OnEventClickListener {
    final TourEventViewAllFragment fragment;

    EventItemClickListener(final TourEventViewAllFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onEventItemClicked(long eventId, long artistId) {
        // The filter ids and filter type come from the fragment's eventTypeFilter, which is only
        // assigned in onViewCreated, so clicks must arrive after that.
        Intent intent = TourEventDetailActivity.createEventIntent(
                fragment.getActivity(),
                artistId,
                eventId,
                fragment.eventTypeFilter.getEventTypeIds(),
                fragment.eventTypeFilter.getEventFilterType()
        );
        fragment.startActivity(intent);
    }
}
