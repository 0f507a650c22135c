/*
 * Shows a searchable list of artists, narrowed by event-type filters that come either from the
 * fragment arguments or from the user's event preferences. After the activity is created, a
 * FilterDataSetLoader loads the event types that have artists. Its onReady stores them in
 * mEventTypeDataSet and rebuilds the menu, so onCreateOptionsMenu can offer a filter spinner. Each
 * onResume, and each spinner check, requests the artist data set under getDataTag(). load builds
 * it using the filterSettings field that shouldShowArtist reads, and onReady binds it to the
 * adapter, the search box and a sponsor header row.
 */
package com.bridania.master.lineup.lineup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarCheckedSpinnerAdapter;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.ArtistNameSeparatorFactory;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventType;
import com.bridania.master.model.FilterableType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LineupFragment extends BaseListFragment implements DataSet.DataSetLoader {

    /**
     * Also serves as the data tag for requestDataSet, through getDataTag, which subclasses can
     * override.
     */
    private static final String TAG = "LineupFragment";

    /**
     * Read from the "hide_filter_spinner" argument in onCreate; when true, onCreateOptionsMenu
     * adds no event-type spinner.
     */
    protected boolean mHideFilterSpinner;
    private EventTypeFilteringManager filteringManager;
    /**
     * Stays null until FilterDataSetLoader.onReady runs; while it is null, onActivityCreated
     * requests it and onCreateOptionsMenu adds no spinner.
     */
    protected EventTypeDataSetLoader.EventTypeDataSet mEventTypeDataSet;
    protected LineupAdapter mLineupAdapter;

    private FilterDataSetLoader filterLoader;
    private View sponsorBannerLayout;
    private ImageView sponsorBanner;
    /**
     * Holds the most recent result built by load.
     */
    protected ArtistDataSet lineupCache;
    private LinearLayout emptyLayout;
    private ProgressBar progressBar;
    private SearchView searchView;
    /**
     * Maps each event type id to whether artists of that type are shown; load replaces it before
     * shouldShowArtist reads it.
     */
    private Map<Long, Boolean> filterSettings = new HashMap<>();
    /**
     * Set by the first onReady, so that a view recreated later does not show the progress bar
     * again.
     */
    private boolean dataLoaded = false;
    private boolean userVisible = false;
    private boolean sponsorShown = false;

    protected static String mUrl;

    public static LineupFragment newInstance() {
        return new LineupFragment();
    }

    /**
     * This factory sets no "event_filter_type" argument, so onCreate reads null for it.
     */
    public static LineupFragment newInstance(boolean hideFilterSpinner, long[] eventTypeIds) {
        Bundle args = new Bundle();
        args.putBoolean("hide_filter_spinner", hideFilterSpinner);
        args.putLongArray("event_type_filter_ids", eventTypeIds);
        final LineupFragment fragment = new LineupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument newInstance() sets no arguments, so an empty bundle stands in for them.
        Bundle extras = getArguments() != null ? getArguments() : new Bundle();
        long[] eventTypeFilterIds = extras.getLongArray("event_type_filter_ids");
        String eventFilterType = extras.getString("event_filter_type");

        // Either value may be null here; the no-argument newInstance supplies neither.
        filteringManager = new EventTypeFilteringManager(eventTypeFilterIds, eventFilterType);

        // The options menu, and with it the filter spinner, is enabled only when the manager
        // reports that it is not filtering from arguments.
        setHasOptionsMenu(!filteringManager.isFiltering());
        mHideFilterSpinner = BundleChecker.getExtra("hide_filter_spinner", false, extras);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_activity, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.lineup_bar);
        searchView = (SearchView) view.findViewById(R.id.search_view);

        // The bar stays visible until onReady first hides it.
        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        getListView().setNestedScrollingEnabled(true);

        // Inflated without a parent because addSponsorHeader later attaches it to the list as a
        // header row.
        sponsorBannerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.sponsor_banner, null);
        sponsorBanner = (ImageView) sponsorBannerLayout.findViewById(R.id.sponsor_banner);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Event types are requested only while they are still unknown, and one loader is kept and
        // reused across calls.
        if (mEventTypeDataSet == null) {
            if (filterLoader == null) {
                filterLoader = createFilterLoader();
            }

            filterLoader.requestDataSet();
        }
    }

    /**
     * Subclasses can override this to load a different set of event types for the filter spinner.
     */
    protected FilterDataSetLoader createFilterLoader()
    {
        return new FilterDataSetLoader();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Becoming visible sets up a sponsor once. Any other call resets sponsorShown, including
        // being hidden, an already shown sponsor, or a banner that is not inflated yet. The next
        // visible call then sets up the next sponsor.
        if (isVisibleToUser && !sponsorShown && sponsorBannerLayout != null) {
            showSponsor();
        } else {
            sponsorShown = false;
        }
    }

    private void showSponsor() {
        // Works only after addSponsorHeader has added the banner row; otherwise nothing is shown
        // and sponsorShown stays false.
        if (SponsorsCache.hasSponsors() && getView() != null && getListView().getHeaderViewsCount() > 0) {
            SponsorsCache.setupNextSponsor(sponsorBanner, getActivity());
            sponsorShown = true;
        }
    }

    private void addSponsorHeader() {
        // The header is added at most once, and never before the view exists.
        if (getView() == null || getListView().getHeaderViewsCount() > 0) {
            return;
        }

        if (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
            // Before Android 4.4, ListView.addHeaderView throws once an adapter is set, so any
            // current adapter is detached and then set again after the header is added.
            ListAdapter adapter = null;
            if (getListAdapter() != null) {
                adapter = getListAdapter();
                setListAdapter(null);
            }

            // The header row is not selectable, so tapping the banner does not count as a list
            // item click.
            getListView().addHeaderView(sponsorBannerLayout, null, false);
            if (adapter != null) {
                setListAdapter(adapter);
            }
        }
    }

    @Override
    public void onPause() {
        // The adapter is paused before the base fragment pauses; onReady calls onResume on each
        // adapter it creates.
        if (mLineupAdapter != null) {
            mLineupAdapter.onPause();
        }
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The spinner is offered only after event types are loaded, and only when the database
        // holds more than one event type.
        if (mEventTypeDataSet != null && lineupHasFilters()) {

            if (!mHideFilterSpinner && !PreferencesFactory.getActiveAppPreferences().isSpinnerDisabledInLineup()) {
                inflater.inflate(R.menu.spinner_menu, menu);
                MenuItem typeSpinnerMenuItem = menu.findItem(R.id.menu_spinner);
                Spinner typeSpinner = (Spinner) MenuItemCompat.getActionView(typeSpinnerMenuItem);

                ViewUtils.setSpinnerColor(typeSpinner, getResources());

                EventTypeSpinnerAdapter spinnerAdapter = new EventTypeSpinnerAdapter(getActivity(), mEventTypeDataSet);

                if (typeSpinner != null) {
                    typeSpinner.setAdapter(spinnerAdapter);
                }

                spinnerAdapter.setOnItemCheckedListener(new ActionBarCheckedSpinnerAdapter.OnItemCheckedListener() {
                    @Override
                    public void onChecked(final int position, boolean isChecked) {
                        // Posted to the main looper, so the reload and the query reset run after
                        // the check callback has returned.
                        Handler handler = new android.os.Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ModelCore.getCore().requestDataSet(getDataTag(), LineupFragment.this);
                                if (searchView != null) {
                                    searchView.setQuery("", false);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    protected String getDataTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The artist list is requested again on every resume, and the search text is cleared so
        // the list is not left narrowed by an old query.
        ModelCore.getCore().requestDataSet(getDataTag(), this);
        if (searchView != null) {
            searchView.setQuery("", false);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // Rows with id -1, such as the sponsor header row, do not open an artist.
        if (id == -1) {
            return;
        }

        // The detail screen gets the same event-type filter, so it can apply the same restriction.
        startActivity(ArtistDetailActivity.createArtistIntent(getActivity(), id, filteringManager.getEventTypeIds(), filteringManager.getEventFilterType()));
    }

    @Override
    public DataSet load() {
        ArtistDataSet dataSet = new ArtistDataSet();
        Database database = DatabaseFactory.getAppDatabase();
        ModelCore core = ModelCore.getCore();

        // Must be assigned before the loop, because shouldShowArtist reads this field rather than
        // a parameter.
        filterSettings = getFilterSettings();

        List<Long> lineupArtistIds = ModelQueries.getLineupArtists(database);

        for (long id : lineupArtistIds) {
            try {
                Artist artist = (Artist) core.requestModel(Model.ModelType.ARTIST, id);
                if (shouldShowArtist(artist)) {
                    dataSet.artistList.add(artist);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The settings used are saved with the result, so reload can tell later whether they have
        // changed.
        dataSet.filterMap.putAll(filterSettings);

        sortLoadedData(dataSet.artistList);

        lineupCache = dataSet;
        return dataSet;
    }

    /**
     * Sorts in place. Null names go last. A leading "the " in any case is ignored, but "Theatre"
     * keeps its letters. Names are then compared in lower case using the default locale. For
     * example, "The Cure" against "Blur" compares "cure" with "blur", so Blur comes first.
     */
    public void sortLoadedData(List<Artist> artists) {

        // Sort results by name, ignoring "The " if present
        Collections.sort(artists, new Comparator<Artist>() {
            public int compare(Artist a1, Artist a2) {

                String name1 = a1.getName();
                String name2 = a2.getName();

                if (name1 == null && name2 == null) {
                    return 0;
                } else if (name1 == null) {
                    return 1;
                } else if (name2 == null) {
                    return -1;
                }

                if (name1.toLowerCase().startsWith("the ")) {
                    name1 = name1.substring(4);
                }

                if (name2.toLowerCase().startsWith("the ")) {
                    name2 = name2.substring(4);
                }

                return name1.toLowerCase().compareTo(name2.toLowerCase());
            }

        });
    }

    /**
     * Builds one entry for each event type in the database. Without argument filtering, each flag
     * is the stored preference; with it, the flag says whether the manager includes that type. For
     * example, types 1 and 2 with only 1 included give {1=true, 2=false}.
     */
    public Map<Long, Boolean> getFilterSettings() {
        Database database = DatabaseFactory.getAppDatabase();

        List<Long> eventTypeIds = ModelQueries.getEventTypes(database);
        Map<Long, Boolean> filterSettings = new HashMap<>();

        for (long eventTypeId : eventTypeIds) {
            if (!filteringManager.isFiltering()) { // not filtering by intent extras
                filterSettings.put(eventTypeId, PreferencesFactory.getEventPreferences().isFilterOn(eventTypeId));

            } else {
                filterSettings.put(eventTypeId, filteringManager.isEventTypeIncluded(eventTypeId));
            }
        }
        return filterSettings;
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        ArtistDataSet artistDataSet = (ArtistDataSet) dataSet;
        if (artistDataSet == null || artistDataSet.artistList == null
                || artistDataSet.filterMap == null || !artistDataSet.filterMap.equals(getFilterSettings())) {

            return load();

        } else {
            return dataSet;

        }
    }

    @Override
    public void process(DataSet dataSet, Object modelUpdate) {

    }

    /**
     * If no type is switched on, filtering is treated as off and every artist is shown; an empty
     * settings map counts the same way. Otherwise an artist needs at least one event whose type is
     * switched on. For example, with {1=true, 2=false}, an artist whose only events have type 2 is
     * hidden.
     */
    protected boolean shouldShowArtist(Artist artist) {
        // if no event type filter is on, show all artists
        boolean filteringAll = true;
        for (Boolean isOn : filterSettings.values()) {
            if (isOn) {
                filteringAll = false;
                break;
            }
        }
        if (filteringAll) {
            return true;
        }

        // get events for artist
        Database db = DatabaseFactory.getAppDatabase();
        // Reads one event list per artist, so the cost of load grows with the number of artists
        // times their events.
        List<Long> eventIds = ModelQueries.getArtistEvents(db, artist.getId());

        // if no events, don't show artist
        if (eventIds.isEmpty()) {
            return false;
        }

        // if at least one performance from an event type is shown, then show artist
        for (long eId : eventIds) {
            Event event = null;
            try {
                event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eId);
            } catch (Exception e) {
                e.printStackTrace();
                // An event that cannot be loaded is skipped rather than hiding the artist.
                continue;
            }
            long eventTypeId = event.getEventTypeId();
            // A type missing from the map counts as switched off.
            if (filterSettings.get(eventTypeId) != null && filterSettings.get(eventTypeId)) {
                return true;
            }
        }
        return false;
    }

    public boolean lineupHasFilters() {
        Database database = DatabaseFactory.getAppDatabase();
        List<Long> eventTypeIds = ModelQueries.getEventTypes(database);
        // With zero types or one type, there is nothing to choose between, so no filter spinner is
        // offered.
        return eventTypeIds.size() > 1;
    }

    @Override
    public void onReady(final DataSet dataSet) {
        // Results that arrive after the fragment has detached, or null results, are dropped.
        if (getActivity() == null || dataSet == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        dataLoaded = true;

        final ArtistDataSet artistDataSet = (ArtistDataSet) dataSet;

        // The search view is made visible only when a non-empty list arrives, and nothing here
        // hides it again.
        if (artistDataSet.artistList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            searchView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            addSponsorHeader();
            // Cleared so that showSponsor sets up the next sponsor on every delivery while the
            // page is visible.
            sponsorShown = false;
            if (userVisible) {
                showSponsor();
            }
        }

        // The first delivery creates the adapter and wraps it with name separators; later
        // deliveries only swap its data.
        if (mLineupAdapter == null && artistDataSet.artistList != null) {
            mLineupAdapter = new LineupAdapter(getActivity(), artistDataSet.artistList);
            mLineupAdapter.onResume();
            setListAdapter(getLineupSeparatorAdapter(mLineupAdapter));

        } else if (artistDataSet.artistList != null) {
            mLineupAdapter.setData(artistDataSet.artistList);
        }

        mLineupAdapter.notifyDataSetChanged();

        // Both listeners are registered again on each delivery. The query listener captures this
        // call's artistDataSet, so a search always narrows the latest delivered list.
        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String arg0) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String filterText) {
                // A non-empty query removes the sponsor row, and clearing the query adds it back
                // through addSponsorHeader.
                if (sponsorBannerLayout != null && getListView().getHeaderViewsCount() > 0 && !filterText.isEmpty()) {
                    getListView().removeHeaderView(sponsorBannerLayout);
                }

                if (sponsorBannerLayout != null && getListView().getHeaderViewsCount() == 0 && filterText.isEmpty()) {
                    addSponsorHeader();
                }

                List<Artist> artists = new ArrayList<>();
                // The match is a substring search on the name, with case ignored. An artist
                // without a name never matches.
                for (Artist artist : artistDataSet.artistList) {
                    // Matching is done by a case-insensitive substring search on the name. An
                    // artist without a name never matches.
                    if (artist.getName() != null && artist.getName().toLowerCase().contains(filterText.toLowerCase())) {
                        artists.add(artist);
                    }
                }

                // Builds the same name-separated wrapping as getLineupSeparatorAdapter, in case a
                // query arrives before any adapter exists.
                if (mLineupAdapter == null) {
                    mLineupAdapter = new LineupAdapter(getActivity(), artists);
                    mLineupAdapter.onResume();
                    List separatorFactories = new ArrayList<>();
                    separatorFactories.add(new ArtistNameSeparatorFactory(getActivity()));
                    setListAdapter(new SeparatorAdapter<Artist>(mLineupAdapter, separatorFactories));

                } else {
                    mLineupAdapter.setData(artists);
                }

                mLineupAdapter.notifyDataSetChanged();

                // The empty layout stays hidden during a search, even when no artist matches.
                emptyLayout.setVisibility(View.GONE);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

        });
    }

    /**
     * Groups rows under separators that come from each artist's name; SortedLineupFragment
     * overrides this to group by event type.
     */
    public SeparatorAdapter<Artist> getLineupSeparatorAdapter(LineupAdapter lineupAdapter) {
        List separatorFactories = new ArrayList<>();
        separatorFactories.add(new ArtistNameSeparatorFactory(getActivity()));

        return new SeparatorAdapter<>(lineupAdapter, separatorFactories);
    }

    /**
     * filterMap records the filter settings that artistList was built with, and reload compares
     * against it.
     */
    public static class ArtistDataSet implements DataSet
    {
        public final List<Artist> artistList = new ArrayList<>();
        public final Map<Long,Boolean> filterMap = new HashMap<>();
    }

    /**
     * Loads the event types that have at least one artist and sorts them by name. When an id list
     * is given, only the listed types are kept, or with invertFilter only the unlisted ones. The
     * no-argument constructor keeps every type.
     */
    protected class FilterDataSetLoader extends EventTypeDataSetLoader
    {
        private List<Long> eventTypeIds = null;
        private boolean invertFilter = false;
        private String dataTagSuffix;

        public FilterDataSetLoader(List<Long> eventTypeIds, boolean invertFilter, String type) {
            this.eventTypeIds = eventTypeIds;
            this.invertFilter = invertFilter;
            this.dataTagSuffix = type;
        }

        public FilterDataSetLoader() {}

        @Override
        public void requestDataSet() {
            ModelCore.getCore().requestDataSet("EventTypes" + dataTagSuffix, this);
        }

        @Override
        public DataSet load()
        {
            EventTypeDataSet eventTypeDataSet = new EventTypeDataSet();

            Database database = DatabaseFactory.getAppDatabase();
            ModelCore core = ModelCore.getCore();

            List<Long> eventTypeIds = ModelQueries.getEventTypes(database);

            for (Long eventTypeId : eventTypeIds) {
                EventType eventType = null;

                try {
                    eventType = (EventType) core.requestModel(Model.ModelType.EVENT_TYPE, eventTypeId);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                List<Long> artistIds = ModelQueries.getArtistsFromEventType(database, eventTypeId);

                // Types without any artist are left out, so the spinner never offers a choice that
                // would empty the list.
                if (artistIds.size() > 0) {
                    if (this.eventTypeIds != null) {
                        if (invertFilter) {
                            if (!this.eventTypeIds.contains(eventType.getId())) {
                                eventTypeDataSet.eventTypes.add(eventType);
                            }
                        } else {
                            if (this.eventTypeIds.contains(eventType.getId())) {
                                eventTypeDataSet.eventTypes.add(eventType);
                            }
                        }
                    } else {
                        eventTypeDataSet.eventTypes.add(eventType);
                    }
                }
            }
            Collections.sort(eventTypeDataSet.eventTypes, new Comparator<FilterableType>() {
                @Override
                public int compare(FilterableType lhs, FilterableType rhs) {
                    // Lower-casing with Locale.US keeps the order the same whatever the device
                    // locale is.
                    return lhs.getName().toLowerCase(Locale.US).compareTo(rhs.getName().toLowerCase(Locale.US));
                }
            });


            mFilterDataSet = eventTypeDataSet;

            return eventTypeDataSet;
        }

        @Override
        public void onReady(DataSet dataSet)
        {
            if (getActivity() == null) {
                return;
            }

            mEventTypeDataSet = (EventTypeDataSet)dataSet;
            // Rebuilding the menu runs onCreateOptionsMenu again, now with mEventTypeDataSet set,
            // so the spinner can appear.
            getActivity().supportInvalidateOptionsMenu();
        }
    }
}
