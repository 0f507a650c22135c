/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no package registry serves. Only the
 * members the app calls, backed by Android's own SQLite (android.database.sqlite).
 */
package com.raizlabs.android.dbflow.sql.language.property;

/** A column of a table. */
public interface IProperty {

    /** The quoted column name as it appears in SQL. */
    String getQuery();
}
