/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no package registry serves. Only the
 * members the app calls, backed by Android's own SQLite (android.database.sqlite).
 */
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

/** A typed column; its comparisons become SQL conditions whose values are bound as parameters. */
public class Property<T> implements IProperty {

    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.columnName = QueryBuilder.quoteIfNeeded(columnName);
    }

    @Override
    public String getQuery() {
        return columnName;
    }

    public Operator<T> is(T value) {
        return new Operator<>(columnName, "=", value);
    }

    public Operator<T> eq(T value) {
        return is(value);
    }

    public Operator<T> like(String pattern) {
        return new Operator<>(columnName, " LIKE ", pattern);
    }

    public Operator<T> greaterThan(T value) {
        return new Operator<>(columnName, ">", value);
    }

    public Operator<T> lessThan(T value) {
        return new Operator<>(columnName, "<", value);
    }
}
