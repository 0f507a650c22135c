package com.bridania.master.database;

import android.content.Context;
import android.util.SparseArray;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityDatabase;

/**
 * Provides databases.
 */
public class DatabaseFactory {

    private static final String TAG = DatabaseFactory.class.getSimpleName();

    /**
     * Lazily filled caches keyed by app id. Each database is opened once per process and kept open
     * after that.
     */
    private static GlobalDatabase globalDatabase;
    private static SparseArray<AppDatabase> appDatabases = new SparseArray<AppDatabase>();
    private static SparseArray<UserDatabase> userDatabases = new SparseArray<UserDatabase>();
    private static SparseArray<ProximityDatabase> proximityDatabases = new SparseArray<ProximityDatabase>();
    private static SparseArray<ProjectDatabase> projectDatabases = new SparseArray<ProjectDatabase>();

    private static Context context;

    /**
     * Retrieves a connection to the currently active event database.
     *
     * @deprecated Use {@link #getAppDatabase(int)} instead.
     *
     * @return A database connection to the currently active event database.
     */
    @Deprecated
    public synchronized static Database getAppDatabase() {
        // The active id is read on every call, so switching apps changes which database this
        // returns.
        return getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId());
    }

    /**
     * Retrieves a connection to the event database associated with the passed
     * <code>appId</code>
     * @param appId The ID of the event the caller wants a connection to.
     * @return A database connection to the specified event database.
     */
    public synchronized static Database getAppDatabase(int appId) {
        if (context == null) {
            throw new IllegalStateException("init() was not called first.");
        }
        // -999 is treated as "no active app id".
        if (appId == -999) {
            throw new IllegalStateException("Active AppId not defined");
        }

        // Because of the synchronized lock, only one AppDatabase, and one upgrade run, happens per
        // app id.
        AppDatabase database = appDatabases.get(appId);
        if (database == null) {
            database = new AppDatabase(context, appId);
            appDatabases.put(appId, database);
        }

        return database;
    }

    /**
     * Retrieves a connection to the currently active user database.
     * @return A database connection to the currently active user database.
     */
    public synchronized static Database getUserDatabase() {
        // Unlike the other getters, this one has no -999 check, so a database can be created and
        // cached under id -999.
        if (context == null) {
            throw new IllegalStateException("init() was not called first.");
        }

        int activeAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();

        UserDatabase database = userDatabases.get(activeAppId);
        if (database == null) {
            database = new UserDatabase(context, activeAppId);
            userDatabases.put(activeAppId, database);
        }

        return database;
    }

    /**
     * Retrieves a connection to the currently active event's proximity database.
     * @return A database connection to the proximity database.
     */
    public synchronized static Database getProximityDatabase() {
        if (context == null) {
            throw new IllegalStateException("init() was not called first.");
        }

        int activeAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        if (activeAppId == -999) {
            throw new IllegalStateException("Active AppId not defined");
        }

        ProximityDatabase database = proximityDatabases.get(activeAppId);
        if (database == null) {
            database = new ProximityDatabase(context, activeAppId);
            proximityDatabases.put(activeAppId, database);
        }
        return database;
    }


    /**
     * Returns a connection to the apps database (list of apps, providers, etc.).
     * @return A database connection to the global database.
     */
    public synchronized static Database getGlobalDatabase() {
        if (context == null) {
            throw new IllegalStateException("init() was not called first.");
        }

        if (globalDatabase == null) {
            globalDatabase = new GlobalDatabase(context);
        }
        return globalDatabase;
    }

    /**
     * Returns the currently active event's "project" database.
     * This database is intended to be used by project-specific classes that
     * are intended to override default code within the master-kit.
     * @return A database connection to the active event's project database, or null if the
     * database has not been created or setup yet.
     */
    public static synchronized ProjectDatabase getProjectDatabase() {
        if (context == null) {
            throw new IllegalStateException("init() was not called first.");
        }

        int activeAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        if (activeAppId == -999) {
            throw new IllegalStateException("Active AppId not defined");
        }

        // Never created here; returns null until putProjectDatabase has registered one for the
        // active app.
        ProjectDatabase database = projectDatabases.get(activeAppId);
        if (database == null) {
            return null;
        }
        return database;
    }

    /**
     * Stores the database under the app id active at call time, so it must be called after the
     * active app is set. This can replace an existing entry without closing it.
     */
    public synchronized static void putProjectDatabase(ProjectDatabase db) {
        int activeAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        projectDatabases.put(activeAppId, db);
    }

    /**
     * Initializes the {@link DatabaseFactory}. This method must be called before any
     * databases are accessed.
     * @param context Activity or application context of the caller.
     */
    public static final void init(Context context) {
        // Must run before any getter; each getter throws IllegalStateException while context is
        // null. Not synchronized.
        DatabaseFactory.context = context.getApplicationContext();
    }




    /**
     * Gets the context that DatabaseFactory initialized with.
     * @see {@link #init(Context)}
     */
    public static Context getApplicationContext() {
        return context;
    }

}
