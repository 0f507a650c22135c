/*
 * Runs after every package update attempt, on success or failure, because it is attached with
 * doFinally. It rebuilds the search table from the app's database: it clears the table, gathers
 * artist, event and point-of-interest search rows into one list, and adds them in a single call.
 * It then marks the first run and broadcasts the completion action that PackageBroadcastManager
 * listens for.
 */
package com.bridania.master.packager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.SearchDatabaseHelper;
import com.bridania.master.search.SearchResult;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;

final class PackageFinishedAction implements Action {
    private final PackageService service;
    private final Context context;
    private final int appId;

    PackageFinishedAction(PackageService service, Context context, int appId) {
        this.service = service;
        this.context = context;
        this.appId = appId;
    }

    @Override
    public final void run() throws Exception {
        SearchDatabaseHelper searchDatabaseHelper = new SearchDatabaseHelper(context);
        searchDatabaseHelper.clearSearchTable();
        List<SearchResult> searchResults = new ArrayList<>();
        searchResults.addAll(ModelQueries.getArtistSearchData(DatabaseFactory.getAppDatabase(appId)));
        searchResults.addAll(ModelQueries.getEventSearchData(DatabaseFactory.getAppDatabase(appId)));
        searchResults.addAll(ModelQueries.getPoiSearchData(DatabaseFactory.getAppDatabase(appId)));
        searchDatabaseHelper.addSearchResults(searchResults);
        Completable.complete();
        PreferencesFactory.getActiveAppPreferences().markFirstRun();
        // The literal equals PackageService.PACKAGE_DOWNLOADING_COMPLETE, so receivers registered
        // through PackageBroadcastManager get this broadcast.
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("COMPLETE"));
    }
}
