/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no package registry serves. Only the
 * members the app calls, backed by Android's own SQLite (android.database.sqlite).
 */
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** DatabaseWrapper over an android.database.sqlite.SQLiteDatabase. */
public class AndroidDatabase implements DatabaseWrapper {

    private final SQLiteDatabase database;

    public AndroidDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void execSQL(String query) {
        database.execSQL(query);
    }

    @Override
    public Cursor rawQuery(String query, String[] selectionArgs) {
        return database.rawQuery(query, selectionArgs);
    }

    @Override
    public DatabaseStatement compileStatement(String query) {
        final SQLiteStatement statement = database.compileStatement(query);
        return new DatabaseStatement() {
            @Override
            public void bindLong(int index, long value) {
                statement.bindLong(index, value);
            }

            @Override
            public void bindStringOrNull(int index, String value) {
                if (value != null) {
                    statement.bindString(index, value);
                } else {
                    statement.bindNull(index);
                }
            }

            @Override
            public long executeInsert() {
                return statement.executeInsert();
            }

            @Override
            public long executeUpdateDelete() {
                return statement.executeUpdateDelete();
            }

            @Override
            public void close() {
                statement.close();
            }
        };
    }
}
