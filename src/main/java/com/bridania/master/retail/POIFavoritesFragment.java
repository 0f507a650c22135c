/*
 * Lists the user's favorited POIs in A-Z order with the filter bar hidden. load builds the list
 * from the favorited ids in the app database. Favorite changes are passed on as
 * UpdateFavoriteEvent posts on the default EventBus.
 */
package com.bridania.master.retail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.retail.poi.POIAdapter;
import com.bridania.master.retail.poi.POIFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment listing the favorited Points of Interest, sorted A-Z.
 */

public class POIFavoritesFragment extends POIFragment implements DataSet.DataSetLoader, POIAdapter.AddToFavoritesListener {

    public static final String TAG = "POIFavoritesFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHideFilterBar(true);

        return inflater.inflate(R.layout.poi_favorites_activity, container, false);
    }

    @Override
    public DataSet load() {
        MapPinDataSet dataSet = new MapPinDataSet();
        // Reads the favorited ids from the app database, loads their POIs and sorts them A-Z
        // before they become the data set.
        dataSet.data = sortPoisAZ(getPoisFromIds(POI.getAllMapPinItemIdsFavorited(DatabaseFactory.getAppDatabase())));
        return dataSet;
    }

    @Override
    public void onFavoritesChanged() {
        // Posts on the default bus, so every subscriber to UpdateFavoriteEvent hears of the
        // change.
        EventBus.getDefault().post(new UpdateFavoriteEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FavoriteEvent updateFavoriteEvent) {
        onFavoritesChanged();
    }

    /**
     * Carries no data; its type alone signals that favorites changed.
     */
    public static class UpdateFavoriteEvent {

    }
}
