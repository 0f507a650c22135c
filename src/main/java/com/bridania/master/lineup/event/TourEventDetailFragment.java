package com.bridania.master.lineup.event;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.ImageLoader;

import java.util.Collections;

/**
 * One tour event: the artist's image and name, the event row (date, stage and ticket buttons, as
 * in the event lists) and the event's show info. A tap on the row opens the artist's page with
 * the same event type filter.
 */
public class TourEventDetailFragment extends BaseFragment {

    private static final String ARG_ARTIST_ID = "OPEN_ARTIST_BY_ID";
    private static final String ARG_EVENT_ID = "SHOW_SPECIFIC_EVENT";

    private EventTypeFilteringManager filteringManager;

    public static TourEventDetailFragment newInstance(long artistId, long eventId, long[] eventTypeIds, String filterType) {
        TourEventDetailFragment fragment = new TourEventDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ARTIST_ID, artistId);
        args.putLong(ARG_EVENT_ID, eventId);
        args.putLongArray("event_type_filter_ids", eventTypeIds);
        args.putString("event_filter_type", filterType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_event_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        final long artistId = args.getLong(ARG_ARTIST_ID, -1);
        long eventId = args.getLong(ARG_EVENT_ID, -1);
        filteringManager = new EventTypeFilteringManager(args.getLongArray("event_type_filter_ids"), args.getString("event_filter_type"));

        Event event;
        try {
            event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().finish();
            return;
        }
        setTitle(event.getTitle());

        TextView artistName = (TextView) view.findViewById(R.id.tour_event_detail_artist_name);
        ImageView artistImage = (ImageView) view.findViewById(R.id.tour_event_detail_image);
        try {
            Artist artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, artistId);
            artistName.setText(artist.getName());
            ImageLoader.loadImage(artistImage.getContext(), artist.getBigImageUrl(), artistImage);
        } catch (Exception e) {
            artistName.setVisibility(View.GONE);
            artistImage.setVisibility(View.GONE);
        }

        TextView showInfo = (TextView) view.findViewById(R.id.tour_event_detail_show_info);
        if (TextUtils.isEmpty(event.getShowInfo())) {
            showInfo.setVisibility(View.GONE);
        } else {
            showInfo.setText(event.getShowInfo());
        }

        RecyclerView eventRow = (RecyclerView) view.findViewById(R.id.tour_event_detail_event);
        eventRow.setLayoutManager(new LinearLayoutManager(getContext()));
        eventRow.setNestedScrollingEnabled(false);
        EventsDataSet dataSet = EventsDataSet.makeWithEventIds(Collections.singletonList(eventId), DatabaseFactory.getAppDatabase());
        eventRow.setAdapter(new TourEventsRecyclerAdapter(getContext(), dataSet, new TourEventsRecyclerAdapter.OnEventClickListener() {
            @Override
            public void onEventItemClicked(long clickedEventId, long clickedArtistId) {
                startActivity(TourPerformerDetailActivity.createPerformerIntent(getActivity(), artistId,
                        filteringManager.getEventTypeIds(), filteringManager.getEventFilterType()));
            }
        }));
    }
}
