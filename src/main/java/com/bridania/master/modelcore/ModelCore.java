/*
 * Keeps one shared instance that turns a JSON update stream into database rows, serves models from
 * a cache or the loader, and runs data-set work on a pool of 8 threads. updateCoreData walks the
 * stream on the calling thread and hands each parsed record to persistData, which inserts, updates
 * or deletes by id. requestModel checks the active ModelCache before asking the loader and stores
 * what the loader returns. processDataSet and requestDataSet run on the pool and post onReady back
 * to the thread that called them through a Handler, so that thread needs a Looper.
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import com.bridania.master.database.Database;
import com.bridania.master.dispatch.DispatchSettings;
import com.bridania.master.model.MasterModelLoader;
import com.bridania.master.model.POI;
import com.bridania.master.model.Parking;
import com.bridania.master.model.Weathers;
import com.bridania.master.modelcore.cache.ModelCache;
import com.bridania.master.modelcore.cache.ModelCacheFactory;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.modelcore.dataset.DataSetFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The central interface to the model library
 */
public class ModelCore {
    
    private static final String TAG = ModelCore.class.getSimpleName();

    /**
     * Read and written only inside the synchronized static methods, so all access holds the class
     * lock.
     */
    private static ModelCore sInstance;

    private final ModelLoader mLoader;
    private final ExecutorService mExecutor;
    /**
     * Set while a ModelUpdateTask runs so that a second run returns at once. It is cleared again
     * on each return path in run.
     */
    private volatile boolean mUpdating = false;
    
    /**
     * Initialize the model core. Calling it more than once will have no effect.
     * 
     * @param loader a valid ModelLoader; null is not allowed
     */
    public synchronized static void initialize(ModelLoader loader) {
        // A second call is ignored, even if it passes a different loader.
        if (sInstance != null){
            return;
        }

        if (loader == null){
            throw new IllegalArgumentException("null loader not allowed");
        }

        sInstance = new ModelCore(loader);
    }
    
    /**
     * Clears the soft-referenced data sets and the active model cache, so the next requests load
     * again from the loader or database.
     */
    public static void purgeCache() {
        DataSetFactory.getDataSetMap().clear();
        ModelCacheFactory.getActiveModelCache().purge();
    }
    
    public synchronized static boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * Get a handle to ModelCore
     * 
     * @return the ModelCore instance
     */
    public synchronized static ModelCore getCore() {
        if (sInstance == null) {
            // initialize is synchronized on the same class lock, so this nested call re-enters it
            // and installs the default loader on first use.
            initialize(new MasterModelLoader());
            if (sInstance == null) {
                throw new IllegalStateException("ModelCore not initialized");
            }
        }

        return sInstance;
    }

    private ModelCore(ModelLoader loader) {
        mLoader = loader;
        
        // Shared by processDataSet and requestDataSet only; updateCoreData does not use it.
        mExecutor = Executors.newFixedThreadPool(8);
    }

    /**
     * Load data from the provided inputStream into the provided database.
     * The data being consumed is a set of json arrays. This copy logic runs on the calling thread.
     * 
     * @param inputStream an inputstream positioned at the beginning of the json data
     * @param database a writeable {@link Database} to copy the data into
     * @param isUpdate a flag to indicate whether or not this is an update rather than the first run
     */
    public void updateCoreData(InputStream inputStream, Database database, boolean isUpdate) {
        // run a ModelUpdateTask
        final ModelUpdateTask modelUpdateTask = new ModelUpdateTask(mLoader, inputStream, database, isUpdate);
        // Runs directly rather than on the pool, so the caller blocks until the whole stream is
        // read.
        modelUpdateTask.run();
    }

    public void persistData(Database pDatabaseHelper, String pTableName, String pIdColumnName, ContentValues values) {

        // Rows of these three tables are never deleted. For any other table the IsRemoved value
        // decides, and a missing key counts as false. Example: {Id=5, IsRemoved=true} deletes row
        // 5 if it exists and writes nothing if it does not.
        final boolean isRemoved = (pTableName.equals("ImageOverlays") || pTableName.equals("ColorOverlays") || pTableName.equals("Weathers")) ? false : values.containsKey("IsRemoved") ? values.getAsBoolean("IsRemoved") : false;

        // Taken out so the flag is not written as a column value.
        values.remove("IsRemoved");

        long id = 0;
        try {
            // getAsLong gives null for a missing key, and unboxing that throws. The catch then
            // leaves id at 0, so the lookup below targets id 0.
            id = values.getAsLong(pIdColumnName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String whereClause = pIdColumnName + "= ?";

        pDatabaseHelper.yieldIfContendedSafely();
        // Selects only the id column, because the query is just an existence check.
        Cursor cursor = pDatabaseHelper.rawQuery("SELECT " + pIdColumnName + " FROM " + pTableName + " WHERE " + whereClause, new String[] { String.valueOf(id) });

        boolean shouldUpdate = false;

        try {
            shouldUpdate = cursor.moveToFirst();
        } catch (SQLiteException e) {
            shouldUpdate = false;
        } finally {
            cursor.close();
        }

        if (shouldUpdate) {

            if (isRemoved) {
                pDatabaseHelper.delete(pTableName, whereClause, new String[] { String.valueOf(id) });
            } else {
                pDatabaseHelper.update(pTableName, values, pIdColumnName + "=" + id);
            }

        } else {

            // A removal for a row that was never stored is dropped silently.
            if (!isRemoved) {
                pDatabaseHelper.insert(pTableName, values);
            }
        }

    }

    /**
     * Convenience call to {@link #requestModel(Model.ModelType, long, boolean)} using the cache
     * 
     * @param type the type of model to load
     * @param id the id of the model
     * @return the loaded model
     */
    public Model requestModel(Model.ModelType type, long id) throws Exception {
        return requestModel(type, id, true);
    }

    /**
     * Request a model be loaded from the database or fetched from the active {@link com.bridania.master.modelcore.cache.ModelCache}
     * 
     * @param type
     *            the {@link com.bridania.master.modelcore.Model.ModelType} of the {@link com.bridania.master.modelcore.Model} to load
     * @param id
     *            the ID of the {@link com.bridania.master.modelcore.Model} to load
     * @param useCache
     *            {@code true} to use {@link com.bridania.master.modelcore.cache.ModelCache}; {@code false} to force the database load
     * @return the requested {@link com.bridania.master.modelcore.Model}
     * @throws NullPointerException if the loader returns no model
     */
    public Model requestModel(Model.ModelType type, long id, boolean useCache) throws Exception {
        ModelCache activeCache = null;
        // With useCache false, the cache is neither read nor filled.
        if (useCache) {
            activeCache = ModelCacheFactory.getActiveModelCache();
            final Model result = activeCache.getModel(type, id);
            if (result != null) {
                return result;
            }
        }
        
        // Reached on a cache miss or when the cache is bypassed. The loader must return a model,
        // or the exception below is thrown.
        final Model loaded = mLoader.loadModel(type, id);
        if (loaded == null) {
            throw new NullPointerException("Null model returned from a loader for request: " + type + "@" + id);
        }
        
        if (useCache){
            activeCache.putModel(type, loaded);
        }
        
        return loaded;
    }
    
    public void processDataSet(DataSet dataset, DataSet.DataSetLoader loader, Object param) {
        // The task's Handler is created here on the caller's thread, and onReady runs there after
        // process finishes on a pool thread.
        mExecutor.execute(new DataSetProcessTask(dataset, loader, param));
    }
    
    public void requestDataSet(String dataSetName, DataSet.DataSetLoader loader) {
        // As with processDataSet, onReady is delivered to the calling thread.
        mExecutor.execute(new DataSetLoadTask(dataSetName, loader));
    }
    
    /*
     * Private runnable and model loading code
     */
    private final class ModelUpdateTask implements Runnable {
        
        private final ModelLoader mLoader;
        private final InputStream mStream;
        private final Database mDatabase;
        private final boolean mIsUpdate;
        
        public ModelUpdateTask(ModelLoader loader, InputStream stream, Database database, boolean isUpdate) {
            this.mLoader = loader;
            this.mStream = stream;
            this.mDatabase = database;
            this.mIsUpdate = isUpdate;
        }
        
        /**
         * Expects an object whose first value is an array of single-key objects. Each key names a
         * subpackage whose value is an array of records. A MapPins key instead opens an object
         * holding several subpackage keys in a row. A Settings object goes to DispatchSettings.
         */
        public final void run() {
            if (mUpdating) {
                return;
            }

            mUpdating = true;

            // No stream means no import, and since started stays false the first run is not
            // marked.
            if (mStream == null) {
                mUpdating = false;
                return;
            }

            boolean started = false;
            long startTime = 0l;
            long parseTimeAggregate = 0l;
            long insertTimeAggregate = 0l;

            try {

                final InputStreamReader inputReader = new InputStreamReader(mStream, "UTF8");
                final JsonReader reader = new JsonReader(inputReader);
                reader.setLenient(true);

                // An unreadable start returns here. The finally below still closes the stream.
                try {
                    reader.beginObject();
                } catch (IOException e) {
                    mUpdating = false;
                    return;
                }
                
                // The top-level key is read only to reach its value.
                final String firstName = reader.nextName();

                final String test = reader.peek().toString();
                boolean error = false;

                // A string value in place of the array is taken as a failed payload. The update
                // stops, and the first run is not marked.
                if (test.equals("STRING")) {
                    error = true;
                }

                if (error) {
                    mUpdating = false;
                    return;
                } else {
                    reader.beginArray();
                    startTime = System.nanoTime();

                    // Names read from the MapPinTypes table. It is filled on the first transaction
                    // after a MapPins object has been entered.
                    List<String> mapPinTypes = new ArrayList<String>();
                    boolean mapPinTypesFound = false;
                    boolean mapPinTypesLoaded = false;

                    // True while inside a MapPins object, where entries follow one another without
                    // their own enclosing objects.
                    boolean connectedMapPin = false;

                    while (reader.hasNext()) {

                        // Entries inside a MapPins object share that object, so only open a new one outside it
                        boolean mapPinObject = false;
                        if (!connectedMapPin) {
                            reader.beginObject();
                            mapPinObject = true;
                        }

                        String title = reader.nextName();

                        if (title.equalsIgnoreCase("MapPins")) {
                            // Steps into the MapPins object and reads its first subpackage key as
                            // the title.
                            reader.beginObject();
                            title = reader.nextName();
                            connectedMapPin = true;
                            mapPinTypesFound = true;
                            mapPinObject = true;
                        }

                        final JsonToken peek = reader.peek();

                        // Only a Settings key whose value is an object goes to DispatchSettings.
                        // Any other Settings value goes through the normal loader lookup.
                        if (!title.equalsIgnoreCase("Settings") || peek != JsonToken.BEGIN_OBJECT) {

                            final ModelLoader loader;

                            // Keys that match a map pin type name, or the Parking table inside
                            // MapPins, are parsed with the POI loader. The type names are read
                            // only inside the first transaction, so the first entry of the first
                            // MapPins object is looked up by its own title.
                            if (mapPinTypes.contains(title) || (connectedMapPin && title.equals(Parking.LOADER.getTableName()))) {
                                loader = mLoader.getSpecificLoader(POI.LOADER.getModelType().name());
                            } else {
                                loader = mLoader.getSpecificLoader(title);
                            }

                            // With no loader, the value is skipped and the same closing steps as
                            // at the end of the loop run, so the reader stays aligned with the
                            // nesting.
                            if (loader == null) {
                                reader.skipValue();
                                if (!connectedMapPin) {
                                    reader.endObject();
                                }
                                if (connectedMapPin) {
                                    if (reader.peek().toString().equalsIgnoreCase("END_OBJECT")) {
                                        reader.endObject();
                                        reader.endObject();
                                        mapPinTypes.clear();
                                        connectedMapPin = false;
                                    } else {
                                        mapPinTypesFound = true;
                                    }
                                }

                                continue;
                            }

                            // Drop the Weathers table before populating.
                            if (title.equalsIgnoreCase("Weathers")) {
                                // Weathers rows are rebuilt from scratch. persistData never
                                // deletes rows of this table.
                                Weathers.dropDBTable(mDatabase);
                            }

                            reader.beginArray();

                            try {
                                // One transaction per subpackage array. setTransactionSuccessful
                                // is reached only when every record in the array has been parsed
                                // and persisted.
                                mDatabase.beginTransactionImmediateMode();
                                // MapPin types needed to parse custom subpackage MapPins
                                if (mapPinTypesFound && !mapPinTypesLoaded) {
                                    String columns[] = new String[] { "MapPinTypeName" };
                                    Cursor cursor = mDatabase.query("MapPinTypes", columns, null, null, null, null, null);

                                    try {
                                        cursor.moveToFirst();
                                        // mapPinTypesLoaded is set only after at least one row has
                                        // been read. An empty table is therefore queried again on
                                        // the next array.
                                        while (cursor.getPosition() < cursor.getCount()) {
                                            mapPinTypes.add(cursor.getString(cursor.getColumnIndex("MapPinTypeName")));
                                            cursor.moveToNext();
                                            mapPinTypesLoaded = true;
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }

                                while (reader.hasNext()) {
                                    final long startParseTime = System.nanoTime();

                                    // The specific loader parses one record. The root loader is
                                    // passed along so nested objects can find their own loaders.
                                    final ContentValues values = loader.parseModel(reader, mLoader, mDatabase);
                                    final long stopParseTime = System.nanoTime();

                                    parseTimeAggregate += stopParseTime - startParseTime;

                                    final long startInsertTime = System.nanoTime();
                                    // Calls the enclosing ModelCore.persistData, which picks
                                    // insert, update or delete for each record.
                                    persistData(mDatabase, loader.getTableName(), loader.getIdColumnName(), values);
                                    final long stopInsertTime = System.nanoTime();

                                    insertTimeAggregate += stopInsertTime - startInsertTime;
                                }
                                mDatabase.setTransactionSuccessful();
                            } finally {
                                mDatabase.endTransaction();
                            }
                            reader.endArray();
                        } else {
                            DispatchSettings.LOADER.parseModel(reader, mDatabase, mIsUpdate);
                        }

                        if (!connectedMapPin) {
                            // Outside MapPins, each entry has its own object to close.
                            reader.endObject();
                        } else {

                            // Inside MapPins, the wrapper ends only when its object ends. Both the
                            // MapPins object and its enclosing entry object are closed then, and
                            // the type list is cleared for the next group.
                            if (reader.peek().toString().equalsIgnoreCase("END_OBJECT")) {
                                reader.endObject();
                                reader.endObject();
                                mapPinTypes.clear();
                                connectedMapPin = false;
                            } else {
                                mapPinTypesFound = true;
                            }
                        }

                    }

                    // The loop leaves the reader at END_ARRAY. This consumes it before closing the
                    // top-level object.
                    if (reader.peek().toString().equalsIgnoreCase("END_ARRAY")) {
                        reader.endArray();
                    }

                    reader.endObject();

                }

                // Reached only when the whole document was walked without an exception.
                started = true;

            } catch (Exception e) {
                // Any parse or database failure ends the update here. started stays false, so the
                // first run is not marked.
                mUpdating = false;
            } finally {

                // Runs for every exit from the try, including the early returns above.
                Utils.closeStream(mStream);
            }

            // Only if we successfully inserted the data do we mark
            // the first run.
            if (started) {
                
                // Only the initial import marks the first run. Updates leave that preference
                // alone.
                if (!mIsUpdate) {
                    PreferencesFactory.getActiveAppPreferences().markFirstRun();
                }

                mUpdating = false;
            }
        }
    }
    
    private final class DataSetProcessTask implements Runnable {
        
        /**
         * The fields are fixed at construction on the caller's thread and then read from a pool
         * thread.
         */
        public final DataSet mDataSet;
        public final DataSet.DataSetLoader mLoader;
        public final Object mParam;
        public final Handler mHandler;
        
        public DataSetProcessTask(DataSet dataset, DataSet.DataSetLoader loader, Object param) {
            this.mDataSet = dataset;
            this.mLoader = loader;
            this.mParam = param;
            // Handler() binds to the constructing thread's Looper, which is where onReady will
            // run.
            this.mHandler = new Handler();
        }
        
        public final void run() {
            // Runs on a pool thread. onReady is posted only after process returns normally.
            mLoader.process(mDataSet, mParam);
            mHandler.post(new Runnable() {

                @Override
                public final void run() {
                    mLoader.onReady(mDataSet);
                }
            });
        }
    }
    
    final class DataSetLoadTask implements Runnable {
        
        public final String mDataSetName;
        public final DataSet.DataSetLoader mLoader;
        public final Handler mHandler;
        
        public DataSetLoadTask(String dataSetName, DataSet.DataSetLoader loader) {
            this.mDataSetName = dataSetName;
            this.mLoader = loader;
            this.mHandler = new Handler();
        }
        
        public final void run() {
            // The map holds soft references, so the garbage collector may clear a cached data set
            // under memory pressure.
            final Map<String, SoftReference<DataSet>> dataSetMap = DataSetFactory.getDataSetMap();
            final SoftReference<DataSet> dataSetReference = dataSetMap.get(mDataSetName);
            final DataSet cached = dataSetReference == null ? null : dataSetReference.get();
            // A live cached set is passed to reload. A missing or cleared one is loaded fresh.
            // Example: after purgeCache empties the map, the next request calls load.
            final DataSet loaded = (cached == null) ? mLoader.load() : mLoader.reload(cached);
            // The result replaces the entry under the same name, whether it came from load or
            // reload.
            dataSetMap.put(mDataSetName, new SoftReference<DataSet>(loaded));
            mHandler.post(new Runnable() {

                @Override
                public final void run() {
                    // Runs on the thread that created this task, with the data set that was just
                    // stored.
                    mLoader.onReady(loaded);
                }
            });
        }
    }
    
}
