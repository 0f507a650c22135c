/*
 * Shows one artist's events split into an upcoming list and a past list, filtered by event type
 * and sorted by start time. Arguments set by newInstance are read in onViewCreated, which resolves
 * the artist, sets the title and tracks the screen. It then starts two background loads that each
 * fill one RecyclerView through TourEventViewAllConsumer. The artist loaded here is reused by the
 * share menu item. The disposables field collects the loads and the share call and is disposed in
 * onDestroy.
 */
package com.bridania.master.lineup.event;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.share.Share;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TourEventViewAllFragment extends BaseFragment {

    /**
     * Bundle key for the artist id, written by newInstance and read back in onViewCreated.
     */
    protected final static String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";

    protected final long NO_ID = -1;
    private Artist artist;

    /**
     * Built in onViewCreated from the arguments; read on the io thread while loading and by
     * EventItemClickListener when a row is tapped.
     */
    EventTypeFilteringManager eventTypeFilter;

    /**
     * Created in onViewCreated, so loadEvents and onClickShare can only add to it after that
     * callback has run.
     */
    private CompositeDisposable disposables;

    /**
     * Packs the artist id, the type ids and the filter type into the arguments; onViewCreated
     * reads them back under the same three keys.
     */
    public static TourEventViewAllFragment newInstance(long artistId, long[] eventTypeIds, String eventFilterType) {
        TourEventViewAllFragment tourEventViewAllFragment = new TourEventViewAllFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        args.putLongArray("event_type_filter_ids", eventTypeIds);
        args.putString("event_filter_type", eventFilterType);
        tourEventViewAllFragment.setArguments(args);
        return tourEventViewAllFragment;
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        // Returning false turns off the base class's automatic screen tracking; this screen sends
        // its own screen view in onViewCreated, which includes the artist name.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_event_view_all_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        disposables = new CompositeDisposable();
        setHasOptionsMenu(true);

        // Bundle.getLong returns 0 when the key is absent, so a fragment built without newInstance
        // still passes the -1 check below.
        long artistId = getArguments().getLong(EXTRA_OPEN_ARTIST_REQUEST);
        long[] eventTypeFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String filterEventString = getArguments().getString("event_filter_type");
        eventTypeFilter = new EventTypeFilteringManager(eventTypeFilterIds, filterEventString);
        // If the lookup throws, artist stays null and the id is reset to -1. The name used
        // below then falls back to an empty string.
        if (artistId != -1) {
            try {
                artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, artistId);
            } catch (Exception e) {
                e.printStackTrace();

                artistId = -1;
            }
        }


        String artistName = artist != null ? artist.getName() : "";
        AnalyticsManagerVersion4.trackScreenView(getContext(), getString(R.string.analytics_screen_tour_view_all_events, artistName));
        setTitle(artistName);

        // Upcoming
        LinearLayout upcomingLinearLayout = view.findViewById(R.id.upcoming_container);
        RecyclerView upcomingRecyclerView = view.findViewById(R.id.upcoming_recycler_view);

        // Past
        LinearLayout pastEventsLinearLayout = view.findViewById(R.id.past_container);
        RecyclerView pastEventsRecyclerView = view.findViewById(R.id.past_recycler_view);

        // The two loads run independently, so either list may be filled first; each gets its own
        // container and recycler view.
        loadEvents(artistId, upcomingLinearLayout, upcomingRecyclerView, true);
        loadEvents(artistId, pastEventsLinearLayout, pastEventsRecyclerView, false);
    }

    /**
     * Runs the query and filtering on the io scheduler and hands the result to
     * TourEventViewAllConsumer on the main thread; future picks the upcoming or past query.
     */
    private void loadEvents(final long artistId, LinearLayout linearLayout, RecyclerView recyclerView, boolean future) {
        Disposable disposable = Observable.fromCallable(() -> {
            EventsDataSet dataSet = new EventsDataSet();
            try {
                List<Long> eventIds = new ArrayList<>();
                // The query yields only ids; each id is then loaded as a full Event so its type
                // can be checked against the filter.
                List<Long> temp = future ? ModelQueries.getArtistFutureEvents(DatabaseFactory.getAppDatabase(), artistId) : ModelQueries.getArtistPastEvents(DatabaseFactory.getAppDatabase(), artistId);

                for (Long eventId : temp) {
                    Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
                    // With no active filter, every id is kept; with one active, only events whose
                    // type id the manager includes are kept.
                    if (eventTypeFilter.isFiltering()) {
                        if (eventTypeFilter.isEventTypeIncluded(event.getEventTypeId())) {
                            eventIds.add(eventId);
                        }
                    } else {
                        eventIds.add(eventId);
                    }
                }

                // EventsDataSet is rebuilt from the kept ids, so its event list only holds events
                // that passed the filter.
                dataSet = EventsDataSet.makeWithEventIds(eventIds, DatabaseFactory.getAppDatabase());

                // Orders ascending by start, so the earliest event comes first in both lists;
                // equal starts keep their relative order because the sort is stable.
                Collections.sort(dataSet.eventList, (e1, e2) -> Long.compare(e1.getStart(), e2.getStart()));
            } catch (Exception e) {
                // Any failure here is only printed; the callable still returns the data set as it
                // was at that point, possibly the empty one created at the start.
                e.printStackTrace();
            }

            return dataSet;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TourEventViewAllConsumer(this, linearLayout, recyclerView));

        // Tracked so that a load still running is dropped in onDestroy rather than delivering to
        // the consumer later.
        disposables.add(disposable);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.share_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here; any other id falls through to the base class.
        if (item.getItemId() == R.id.menu_share) {
            onClickShare();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the field artist; nothing is shared when the lookup above failed and left it null.
     */
    private void onClickShare() {
        if (artist == null) {
            return;
        }
        Share share = new Share();
        disposables.add(share.shareModel(getContext(), artist));
    }

    @Override
    public void onDestroy() {
        // Disposing here cancels any pending event loads and share subscriptions before the
        // fragment goes away.
        disposables.dispose();
        super.onDestroy();
    }
}
