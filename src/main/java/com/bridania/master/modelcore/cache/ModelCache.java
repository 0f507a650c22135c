package com.bridania.master.modelcore.cache;

import com.bridania.master.modelcore.Model;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a {@link SoftReference} backed sheaf of {@link Model}s that are keyed by
 * a type of Model and then the unique ID of that Model
 * via {@link Model#getId()}.
 */
public class ModelCache {

    /** Cached entries. */
    private final Map<Model.ModelType, Map<Long, SoftReference<Model>>> cacheByType = new HashMap<>();

    /**
     * Clear all {@link Model}s in this {@link ModelCache}
     */
    public synchronized void purge() {
        this.cacheByType.clear();
    }

    /**
     *
     * Get a {@link Model} from this {@link ModelCache}.
     *
     * @param modelType The {@link Model.ModelType}
     * @param id The unique id of the Model
     *
     * @return The cached {@link Model}, if present; null, if not found.
     */
    public synchronized Model getModel(final Model.ModelType modelType, long id) {

        // A lookup also creates an empty per-type map on a miss, so reading alone can grow the
        // outer map by one entry per type.
        Map<Long, SoftReference<Model>> cacheByType = this.cacheByType.get(modelType);
        if (cacheByType == null){
            cacheByType = new HashMap<Long, SoftReference<Model>>();
            this.cacheByType.put(modelType, cacheByType);
        }

        SoftReference<Model> softRef = cacheByType.get(id);
        if (softRef == null) {
            return null;
        }
        else {
            // The soft reference may already have been cleared by the garbage collector, so a
            // non-null entry can still return null; callers must reload in that case.
            return softRef.get();
        }
    }

    /**
     *
     * Put a {@link Model} into the internal cache for future access by the
     * given type and {@link Model#getId()}
     *
     * @param modelType The {@link Model.ModelType} of the Model
     * @param model The {@link Model} to cache (must not be null)
     *
     * @throws NullPointerException if the model is null
     */
    public synchronized void putModel(final Model.ModelType modelType, final Model model) {

        // Null is rejected up front because the id lookup below needs a model, and a
        // cleared-looking null reference would be ambiguous on read.
        if (model == null) {
            throw new NullPointerException("null model");
        }

        Map<Long, SoftReference<Model>> cacheByType = this.cacheByType.get(modelType);
        if (cacheByType == null){
            cacheByType = new HashMap<Long, SoftReference<Model>>();
            this.cacheByType.put(modelType, cacheByType);
        }

        // A second model with the same id and type replaces the earlier entry; only the latest
        // instance is kept.
        cacheByType.put(model.getId(), new SoftReference<Model>(model));
    }
}
