/*
 * Click handler that logs an analytics event with the artist's name and id, then opens
 * TourEventViewAllActivity for that artist. The artist id is fixed at construction, while the
 * artist and the filter are read from the fragment on each click.
 */
package com.bridania.master.lineup.artist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.lineup.event.TourEventViewAllActivity;

final class ViewAllEventsClickListener implements View.OnClickListener {
    final long artistId;
    final TourPerformerDetailFragment fragment;

    ViewAllEventsClickListener(final TourPerformerDetailFragment fragment,
                               final long artistId){
        this.fragment = fragment;
        this.artistId = artistId;
    }

    @Override
    public void onClick(View view) {
        AnalyticsManagerVersion4.trackEvent(fragment.getContext(), fragment.getString(R.string.analytics_category_artist_detail),
                fragment.artist.getName(), fragment.getString(R.string.analytics_label_view_all_events), fragment.artist.getId());

        final Intent intent = new Intent(fragment.getContext(), TourEventViewAllActivity.class);
        final Bundle bundle = new Bundle();
        // The two filter keys match those newInstance uses in the detail fragment, so the next
        // screen's extras carry the same event-type filter.
        bundle.putLong("ARTIST_ID", artistId);
        bundle.putLongArray("event_type_filter_ids", fragment.filteringManager.getEventTypeIds());
        bundle.putString("event_filter_type", fragment.filteringManager.getEventFilterType());
        intent.putExtras(bundle);
        fragment.getActivity().startActivity(intent);
    }
}
