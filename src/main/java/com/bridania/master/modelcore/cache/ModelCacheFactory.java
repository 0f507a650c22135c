package com.bridania.master.modelcore.cache;

import android.util.SparseArray;

import com.bridania.master.preferences.PreferencesFactory;

/**
 * Provides factory/access to the active {@link ModelCache}
 * per app id. {@link ModelCache}s currently are globally
 * unique to an app id.
 */
public class ModelCacheFactory {

    /** Maps cache instances by app id. */
    private static SparseArray<ModelCache> cachesByAppId = new SparseArray<ModelCache>();

    /** Utility class - prevent instantiation. */
    private ModelCacheFactory(){
        // no-op
    }

    /**
     * Retrieve the active {@link ModelCache} instance
     * for the current configured app id, creating and saving, if needed.
     *
     * @return The currently-active {@link ModelCache}.
     */
    public static ModelCache getActiveModelCache(){
        // The app id is read on every call, so switching the active app id switches caches without
        // purging the old one.
        final int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        // Access to the sparse array is unsynchronized; concurrent first calls for one app id can
        // each create and store a different cache.
        ModelCache result = cachesByAppId.get(appId);
        if (result == null){
            result = new ModelCache();
            cachesByAppId.put(appId, result);
        }
        return result;
    }
}
