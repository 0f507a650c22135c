package com.bridania.master.modelcore.dataset;

import android.util.SparseArray;

import com.bridania.master.preferences.PreferencesFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides access to a global {@link SparseArray} of {@link DataSet} maps.
 * Key is the current active app id, value is the set of active {@link DataSet}s
 * for that app id that are currently in memory.
 */
public class DataSetFactory {

    /** Cached {@link DataSet}s keyed by currently-active app id. */
    private static final SparseArray<Map<String, SoftReference<DataSet>>> dataSetMapsByAppId =
            new SparseArray<Map<String, SoftReference<DataSet>>>();

    /**
     * Retrieve the map of {@link String} keys to {@link SoftReference}s
     * to the set of {@link DataSet}s for the currently-active app id, creating it if needed.
     *
     * @return The non-null map of {@link DataSet}s that are currently in memory.
     */
    public static Map<String, SoftReference<DataSet>> getDataSetMap(){
        // The active app id is re-read each call, so maps for earlier app ids stay in memory and
        // are returned again when that id becomes active.
        final int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();

        Map<String, SoftReference<DataSet>> result = dataSetMapsByAppId.get(appId);
        if (result == null){
            // The map is a plain HashMap with no locking; callers sharing it across threads must
            // coordinate their own access.
            result = new HashMap<String, SoftReference<DataSet>>();
            dataSetMapsByAppId.put(appId, result);
        }
        return result;
    }
}
