/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no package registry serves. Only the
 * members the app calls, backed by Android's own SQLite (android.database.sqlite).
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** SELECT of the given columns, or of all columns when none are given. */
public class Select {

    private final String columns;
    private final boolean count;

    public Select(IProperty... properties) {
        this(join(properties), false);
    }

    Select(String columns, boolean count) {
        this.columns = columns;
        this.count = count;
    }

    static String join(IProperty[] properties) {
        if (properties.length == 0) {
            return "*";
        }
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            if (columns.length() > 0) {
                columns.append(',');
            }
            columns.append(property.getQuery());
        }
        return columns.toString();
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>("SELECT " + columns, count, table);
    }
}
