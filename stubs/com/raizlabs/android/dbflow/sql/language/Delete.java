/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no package registry serves. Only the
 * members the app calls, backed by Android's own SQLite (android.database.sqlite).
 */
package com.raizlabs.android.dbflow.sql.language;

/** DELETE of the rows of a table that match the conditions (all rows when there are none). */
public class Delete {

    public static <T> void table(Class<T> table, SQLOperator... conditions) {
        new Delete().from(table).where(conditions).execute();
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>("DELETE", false, table);
    }
}
