/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no package registry serves. Only the
 * members the app calls, backed by Android's own SQLite (android.database.sqlite).
 */
package com.raizlabs.android.dbflow.structure.database;

/** A compiled statement; parameters are numbered from 1. */
public interface DatabaseStatement {

    void bindLong(int index, long value);

    void bindStringOrNull(int index, String value);

    long executeInsert();

    long executeUpdateDelete();

    void close();
}
