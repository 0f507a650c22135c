/*
 * Loads the lineup artists and the event types from the app database on an IO thread with RxJava
 * and delivers them to listeners on the main thread. It also keeps the results as state that the
 * fragment reads back. An EventTypeFilteringManager built from the fragment's arguments decides
 * which event types and artists are included. The fragment sets the category-filtered list, and
 * getSearchedLineup searches within it. initialize and then createEventTypeFilteringManager must
 * be called before either load, and onCleared disposes any loads still pending.
 */
package com.bridania.master.lineup.lineup;

import android.arch.lifecycle.ViewModel;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventType;
import com.bridania.master.model.FilterableType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TourLineupViewModel extends ViewModel {

    /**
     * Created in initialize and used by getLineup, getLineupFilters and onCleared, so initialize
     * has to be called before any of them.
     */
    private CompositeDisposable disposables;

    private TourLineupFragment.ArtistDataSet artistDataSet;
    /**
     * After a load this is the same object as artistDataSet.artistList; the fragment replaces it
     * with a category-filtered list, and getSearchedLineup searches this list.
     */
    private List<Artist> filteredArtistList;
    private EventTypeDataSetLoader.EventTypeDataSet eventTypeDataSet;
    private EventTypeFilteringManager filteringManager;

    public TourLineupViewModel() {

    }

    public void initialize(){
        disposables = new CompositeDisposable();
    }

    public void createEventTypeFilteringManager (long[] eventTypeFilterIds, String eventTypeFilterMethod) {
        filteringManager = new EventTypeFilteringManager(eventTypeFilterIds, eventTypeFilterMethod);
    }

    public void setArtistDataSet(TourLineupFragment.ArtistDataSet artistDataSet) {
        this.artistDataSet = artistDataSet;
    }

    public TourLineupFragment.ArtistDataSet getArtistDataSet() { return this.artistDataSet; }

    public void setFilteredArtistList (List<Artist> filteredArtistList) {
        this.filteredArtistList = filteredArtistList;
    }

    public List<Artist> getFilteredArtistList () {
        return this.filteredArtistList;
    }

    public void setEventTypeDataSet(EventTypeDataSetLoader.EventTypeDataSet eventTypeDataSet) {
        this.eventTypeDataSet = eventTypeDataSet;
    }

    public EventTypeDataSetLoader.EventTypeDataSet getEventTypeDataSet() { return this.eventTypeDataSet; }

    public void getLineup(final TourLineupViewModel.OnLineupReceivedListener listener) {

        // getLineupData runs on an IO thread; if it throws, the stack trace is printed and the
        // listener is not called.
        Disposable disposable = Observable
                .fromCallable(this::getLineupData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataSet -> {
                    listener.onReady(dataSet);
                }, Throwable::printStackTrace);

        // Keeping the subscription lets onCleared cancel a load that is still running.
        disposables.add(disposable);
    }

    public TourLineupFragment.ArtistDataSet getLineupData() {
        TourLineupFragment.ArtistDataSet lineupDataSet = new TourLineupFragment.ArtistDataSet();

        Database db = DatabaseFactory.getAppDatabase();
        ModelCore core = ModelCore.getCore();
        List<Long> lineupArtistIds = ModelQueries.getLineupArtists(db);
        Map<Long, List<Long>> map = new HashMap<>();

        // For each artist, its event type ids go into the map whatever the filter says, and the
        // artist is added once, at the first id the filter includes; for example, with types [4,
        // 7] and only 7 included, it is added once. An artist that fails to load is skipped and
        // gets no map entry.
        for (long artistId: lineupArtistIds) {
            try {
                Artist artist = (Artist) core.requestModel(Model.ModelType.ARTIST, artistId);
                List<Long> eventTypeIds = getEventTypeIds(artistId);
                map.put(artistId, eventTypeIds);
                for (long eventTypeId: eventTypeIds) {
                    if(filteringManager.isEventTypeIncluded(eventTypeId)) {
                        lineupDataSet.artistList.add(artist);
                        break;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        lineupDataSet.eventTypeIdsMap = map;

        sortLoadedData(lineupDataSet.artistList);

        // Both fields are set on the IO thread before the result reaches the listener, so the
        // fragment can read them in its callback.
        this.artistDataSet = lineupDataSet;
        this.filteredArtistList = artistDataSet.artistList;

        return lineupDataSet;
    }

    public void getLineupFilters(final TourLineupViewModel.OnFiltersReceivedListener listener) {
        Disposable disposable = Observable
                .fromCallable(this::getLineupFilterData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filterDataSet -> {
                    listener.onReady(filterDataSet);
                }, Throwable::printStackTrace);

        disposables.add(disposable);
    }

    public EventTypeDataSetLoader.EventTypeDataSet getLineupFilterData() {
        EventTypeDataSetLoader.EventTypeDataSet dataSet = new EventTypeDataSetLoader.EventTypeDataSet();

        Database db = DatabaseFactory.getAppDatabase();
        ModelCore core = ModelCore.getCore();
        List<Long> eventTypeIds = ModelQueries.getEventTypes(db);
        // Event types that fail to load or have no artists are skipped; when filtering is active,
        // only the included types are kept.
        for (long eventTypeId: eventTypeIds) {
            EventType eventType;
            try {
                eventType = (EventType) core.requestModel(Model.ModelType.EVENT_TYPE, eventTypeId);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            List<Long> eventTypeArtistList = ModelQueries.getArtistsFromEventType(db, eventTypeId);
            if (eventTypeArtistList.size() > 0) {
                if(filteringManager.isFiltering()){
                    if (filteringManager.isEventTypeIncluded(eventType.getId())) {
                        dataSet.eventTypes.add(eventType);
                    }
                } else {
                    dataSet.eventTypes.add(eventType);
                }

            }
        }

        // Names are lower-cased with Locale.US so the order does not depend on the device locale.
        Collections.sort(dataSet.eventTypes, new Comparator<FilterableType>() {
            @Override
            public int compare(FilterableType a, FilterableType b) {
                return a.getName().toLowerCase(Locale.US).compareTo(b.getName().toLowerCase(Locale.US));
            }
        });

        this.eventTypeDataSet = dataSet;
        return dataSet;
    }

    /**
     * Returns one event type id per event the artist is in, so ids can repeat; for example, three
     * events, two of them of type 4, give two entries of 4. Events that fail to load are skipped,
     * and an artist with no events gets an empty list.
     */
    public List<Long>getEventTypeIds(long artistId) {
        List<Long> eventTypeIds = new ArrayList<>();
        List<Long> artistEvents = ModelQueries.getArtistEvents(DatabaseFactory.getAppDatabase(), artistId);
        if(artistEvents.isEmpty()) {
            return eventTypeIds;
        }
        for (long eventId: artistEvents) {
            Event event;
            try {
                event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            eventTypeIds.add(event.getEventTypeId());

        }
        return eventTypeIds;

    }

    /**
     * For example, "The Zoo" sorts as "zoo" and so comes after "Yard"; artists with null names go
     * after all named artists.
     */
    public void sortLoadedData(List<Artist> artistList) {

        // Sort by name, ignoring a leading "the "; null names go last
        Collections.sort(artistList, new Comparator<Artist>() {
            @Override
            public int compare(Artist a, Artist b) {
                String nameA = a.getName();
                String nameB = b.getName();

                if (nameA == null && nameB == null) {
                    return 0;
                } else if (nameA == null) {
                    return 1;
                } else if (nameB == null) {
                    return -1;
                } else {
                    if (nameA.toLowerCase().startsWith("the ")) {
                        // substring(4) drops exactly the four characters of the leading "the ".
                        nameA = nameA.substring(4);
                    }
                    if (nameB.toLowerCase().startsWith("the ")) {
                        nameB = nameB.substring(4);
                    }
                    return nameA.toLowerCase().compareTo(nameB.toLowerCase());
                }
            }
        });
    }

    /**
     * Requires both cached sponsors and the lineup-sponsors preference.
     */
    public boolean hasSponsors() {
        return (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled());
    }

    /**
     * Returns a new list with case-insensitive substring matches, skipping artists with null
     * names; if no list has been loaded yet, the result is empty.
     */
    public ArrayList<Artist> getSearchedLineup(String text) {
        ArrayList<Artist> searchedLineup = new ArrayList<Artist>();

        if(getFilteredArtistList() != null){
            for (Artist artistItem : getFilteredArtistList()) {
                if (artistItem.getName() != null && artistItem.getName().toLowerCase().contains(text.toLowerCase())) {
                    searchedLineup.add(artistItem);
                }
            }
        }

        return searchedLineup;
    }

    @Override
    protected void onCleared() {
        // Disposing stops pending loads, so their callbacks do not run after the model is cleared.
        disposables.dispose();
        super.onCleared();
    }

    public interface OnLineupReceivedListener {
        void onReady(TourLineupFragment.ArtistDataSet set);
    }

    public interface OnFiltersReceivedListener {
        void onReady(EventTypeDataSetLoader.EventTypeDataSet set);
    }
}
