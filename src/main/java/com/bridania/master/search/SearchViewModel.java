/*
 * Holds search state for the search screen. beginSearch queries the local word index, splits
 * matches into artist, event and point-of-interest lists, and publishes them together as one
 * SearchResults value. The update methods republish a single list to the LiveData one tab
 * observes. postSearchQuery records the query on the remote history service in the background and
 * ignores the outcome. initialize must run first, since it creates the CompositeDisposable used by
 * postSearchQuery and onCleared.
 */
package com.bridania.master.search;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.database.Cursor;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.models.SearchResults;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchViewModel extends ViewModel {

    /**
     * The LiveData fields are created with the model, so the getters return these same instances;
     * their fresh-instance fallback applies only to a null field.
     */
    private MutableLiveData<SearchResults> searchResults = new MutableLiveData<>();
    private MutableLiveData<List<SearchResult>> artistResults = new MutableLiveData<>();
    private MutableLiveData<List<SearchResult>> eventResults = new MutableLiveData<>();
    private MutableLiveData<List<SearchResult>> poiResults = new MutableLiveData<>();

    private CompositeDisposable disposables;

    public void initialize() {
        disposables = new CompositeDisposable();
    }

    public MutableLiveData<SearchResults> getUpdatedSearchResults() {
        if (searchResults != null) return searchResults;
        return new MutableLiveData<>();
    }

    public MutableLiveData<List<SearchResult>> getArtistResults() {
        if (artistResults != null) return artistResults;
        return new MutableLiveData<>();
    }

    public MutableLiveData<List<SearchResult>> getEventResults() {
        if (eventResults != null) return eventResults;
        return new MutableLiveData<>();
    }

    public MutableLiveData<List<SearchResult>> getPoiResults() {
        if (poiResults != null) return poiResults;
        return new MutableLiveData<>();
    }

    public void beginSearch(SearchDatabaseHelper helper, String query) {
        // This column order fixes the cursor indexes read below: 0 key text, 1 type, 2 entity id,
        // 3 image URL.
        String[] columns = new String[]{
                "definition",
                "model_type",
                "entity_id",
                "image"
        };
        Cursor cursor = helper.getWordMatches(query, columns);

        ArrayList<SearchResult> artists = new ArrayList<SearchResult>();
        ArrayList<SearchResult> events = new ArrayList<SearchResult>();
        ArrayList<SearchResult> pois = new ArrayList<SearchResult>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String key = cursor.getString(0);
                        String type = cursor.getString(1);
                        // The id column is read as text and parsed, so it must hold a decimal
                        // number or Long.valueOf throws.
                        long id = Long.valueOf(cursor.getString(2));
                        String imageUrl = cursor.getString(3);
                        SearchResult searchResult = new SearchResult();
                        searchResult.setKey(key);
                        searchResult.setType(type);
                        searchResult.setEntityId(id);
                        searchResult.setImage(imageUrl);
                        // Rows are bucketed by exact, case-sensitive type and any other type is
                        // dropped. A null type would throw from the switch, so every row must
                        // carry a type.
                        switch (type) {
                            case "ARTIST":
                                artists.add(searchResult);
                                break;
                            case "EVENT":
                                events.add(searchResult);
                                break;
                            case "POI":
                                pois.add(searchResult);
                                break;
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        // All three lists are published even when empty, so observers see a no-match search too;
        // setValue requires this to run on the main thread.
        SearchResults results = new SearchResults();
        results.setArtistResults(artists);
        results.setEventResults(events);
        results.setPoiResults(pois);
        searchResults.setValue(results);
    }

    /**
     * Republishes an already split list to the LiveData its tab observes, replacing any previous
     * value.
     */
    public void updateArtistsFragment(List<SearchResult> args) {
        artistResults.setValue(args);
    }

    public void updateEventsFragment(List<SearchResult> args) {
        eventResults.setValue(args);
    }

    public void updatePoisFragment(List<SearchResult> args) {
        poiResults.setValue(args);
    }

    public void postSearchQuery(String userInput) {
        String searchServiceUrl = PreferencesFactory.getActiveAppPreferences().getUniversalSearchApiUrl();
        if (searchServiceUrl == null) return;
        String historyUrl = searchServiceUrl + "history";

        // Sends a body of the form {"searchText": userInput}, with the user token, to the base URL
        // plus "history".
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("searchText", userInput);
            Disposable disposable = FestApiClient.getInstance().getService()
                    .postSearchQuery(historyUrl, CitizenManager.getUserToken(), requestObject.toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SearchQuerySuccessConsumer.INSTANCE, SearchQueryErrorConsumer.INSTANCE);
            disposables.add(disposable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCleared() {
        // Cancels any history post still in flight when the model is cleared.
        disposables.dispose();
        super.onCleared();
    }
}
