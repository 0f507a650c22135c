package com.bridania.master.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * Abstract SQLite database helper. Intended to have several implementations for sharing logged-in user data,
 * global app data, proximity data and event-specific data.
 * @see AppDatabase
 * @see GlobalDatabase
 * @see UserDatabase
 */
public abstract class Database {

    /**
     * The single shared handle. The mutating helpers below are synchronized, while execSQL, query,
     * rawQuery and the transaction calls are not.
     */
    private SQLiteDatabase database;
    private String databaseName;
    private Context context;

    private static final String TAG = Database.class.getSimpleName();

    public Database(Context context, String name) {
        openDatabase(context, name);
    }

    /**
     * Creates the file when it is missing, otherwise opens it read-write and upgrades it when the
     * stored version is below getVersion().
     */
    private synchronized void openDatabase(Context context, String name) {
        // The application context is kept rather than the caller's, so a long-lived database never
        // holds on to an Activity.
        this.context = context.getApplicationContext();

        databaseName = name;

        File databaseFile = this.context.getDatabasePath(databaseName);

        boolean needsCreation = !databaseFile.exists();
        if (needsCreation) {
            // This builder result is thrown away; it has no effect.
            new StringBuilder().append("Database did not exist already.\n")
                    .append("("+databaseFile.getAbsolutePath()+")");
            createDatabase(databaseName);
        } else {
            new StringBuilder().append("Database file exists already.\n")
                    .append("("+databaseFile.getAbsolutePath()+")");

            // Opened without onCreate, so a file that exists but is empty or half-built is used as
            // it is, only upgraded.
            database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

            int currentVersion = getVersion();

            if (database.needUpgrade(currentVersion)) {
                new StringBuilder()
                        .append("Upgrading database from ")
                        .append(database.getVersion())
                        .append(" to ")
                        .append(currentVersion);

                // Runs outside any transaction; steps that fail partway leave the schema partly
                // changed.
                int toVersion = onUpgrade(database.getVersion(), currentVersion);
                // Stores the smaller value, so an onUpgrade that returns a value above
                // getVersion() cannot push the stored version past the code's version.
                database.setVersion(Math.min(currentVersion, toVersion));
            }
        }

    }

    /**
     * The version is written before the tables exist. If onCreate fails, the file is deleted and
     * the exception is rethrown, so no file ever remains stamped with a version but missing its
     * tables.
     */
    private void createDatabase(String name) {
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        database.setVersion(getVersion());
        try {
            onCreate();
        } catch (SQLiteException e) {
            // Fatal!
            dropDatabase();
            throw e;
        }
    }

    /**
     * Abstract method to get the version of the database.
     * This is not intended to be called by user code.
     * Instead, this will be invoked during the initial setup
     * of the database or when a connection is retrieved to be sure
     * that the version is up-to-date.
     *
     */
    public abstract int getVersion();

    /**
     * Called when the database does not exist yet. This is where
     * creation scripts should go.
     */
    protected abstract void onCreate();

    /**
     * Called after the connection is retrieved and the
     * database is not up-to-date.
     *
     * @param oldVersion The version number of the currently applied database
     * @param newVersion The current version number of the database used in App code
     *
     * @return The version the database is now
     */
    protected abstract int onUpgrade(int oldVersion, int newVersion);

    /**
     * Not synchronized. DDL here can run alongside the synchronized writers.
     */
    public void execSQL(String s) {
        database.execSQL(s);
    }

    public synchronized int delete(String table, String whereClause) {
        return database.delete(table, whereClause, null);
    }

    public synchronized int delete(String table, String whereClause, String[] actuals) {
        return database.delete(table, whereClause, actuals);
    }

    public synchronized long insert(String table, ContentValues values) {
        return database.insert(table, null, values);
    }

    public synchronized long insertWithOnConflict(String table, ContentValues contentValues, int conflictAlgorithm) {
        return database.insertWithOnConflict(table, null, contentValues, conflictAlgorithm);
    }

    public Cursor rawQuery(String sql) {
        return database.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] bindArgs) {
        return database.rawQuery(sql, bindArgs);
    }

    public Cursor query(String table, String[] columns, String whereClause, String[] whereArgs, String groupBy, String having, String orderBy) {
        return query(table, columns, whereClause, whereArgs, groupBy, having, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String whereClause, String[] whereArgs, String groupBy, String having, String orderBy, String limit) {
        return database.query(table, columns, whereClause, whereArgs, groupBy, having, orderBy, limit);
    }

    public synchronized int update(String table, ContentValues values, String whereClause) {
        return database.update(table, values, whereClause, null);
    }

    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    /**
     * Callers must pair this with endTransaction, and with setTransactionSuccessful to commit;
     * without it the work is rolled back.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }


    @SuppressLint("NewApi")
    public void beginTransactionImmediateMode() {
        // The underlying call needs API 11 or later; lint is silenced here rather than checked.
        database.beginTransactionNonExclusive();
    }

    /**
     * Yielding is valid only inside a transaction, so outside one this does nothing.
     */
    public void yieldIfContendedSafely() {
        if (database.inTransaction()) {
            database.yieldIfContendedSafely();
        }
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * SQLite errors raised while committing are rethrown; other exceptions from endTransaction, such
     * as when no transaction is open, are printed and not rethrown.
     */
    public void endTransaction() {
        try {
            database.endTransaction();
        } catch (SQLiteException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns true when the table has a column of the given name. LIMIT 0 reads the header without
     * fetching rows.
     */
    public boolean doesColumnExist(String table, String column) {
        Cursor cursor = database.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        try {
            int index = cursor.getColumnIndex(column);
            return index != -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Closes the handle if open, then deletes the file at its path. Returns false when the delete
     * fails, and the handle stays closed either way.
     */
    public synchronized boolean dropDatabase() {
        if (database.isOpen()) {
            database.close();
        }

        File databaseFile = new File(database.getPath());
        boolean deleted = databaseFile.delete();
        if (deleted) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Recreates the database only when the delete succeeded; on false, the handle is left closed.
     */
    public synchronized boolean dropAndCreateDatabase() {
        boolean dropped = dropDatabase();
        if (dropped) {
            createDatabase(databaseName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Warning: a non-persistant, in-memory database disappears as soon as the database is closed.
     * Additionally, in-memory databases require more memory than disk-backed databases.
     */
    public synchronized void createInMemoryDatabase() {
        // create(null) gives an in-memory database with no file. If onCreate fails here,
        // dropDatabase tries to delete a file at the in-memory path.
        database = SQLiteDatabase.create(null);
        try {
            onCreate();
        } catch (SQLiteException e) {
            // Fatal!
            dropDatabase();
            throw e;
        }
    }



}
