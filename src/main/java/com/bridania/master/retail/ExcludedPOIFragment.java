package com.bridania.master.retail;

import android.os.Bundle;

import com.bridania.master.model.POI;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.retail.poi.POIFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists, A-Z, the Points of Interest of the categories that the retail tabs leave out
 * (R.array.poi_excluded_categories).
 */
public class ExcludedPOIFragment extends POIFragment {

    public ExcludedPOIFragment() {
        // Not one category: load() below gathers the POIs itself
        Bundle args = new Bundle();
        args.putInt(PIN_CATEGORY_ID_TAG, -784);
        args.putLongArray("poi_list_id", new long[0]);
        args.putBoolean(HIDE_FILTER_BAR, true);
        setArguments(args);
    }

    @Override
    public DataSet load() {
        List<Long> ids = new ArrayList<>();
        for (Long categoryId : POI.getAllExcludedPOICategoryIds(getContext())) {
            ids.addAll(getAZPoisFromCategory(categoryId.intValue()));
        }
        MapPinDataSet dataSet = new MapPinDataSet();
        dataSet.data = sortPoisAZ(getPoisFromIds(ids));
        return dataSet;
    }
}
