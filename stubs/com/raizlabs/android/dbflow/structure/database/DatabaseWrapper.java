/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no package registry serves. Only the
 * members the app calls, backed by Android's own SQLite (android.database.sqlite).
 */
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;

/** An open database that queries and statements run on. */
public interface DatabaseWrapper {

    void execSQL(String query);

    Cursor rawQuery(String query, String[] selectionArgs);

    DatabaseStatement compileStatement(String query);
}
