/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no package registry serves. Only the
 * members the app calls, backed by Android's own SQLite (android.database.sqlite).
 */
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** One comparison of a column with a value. */
public class Operator<T> implements SQLOperator {

    private final String columnName;
    private final String operation;
    private final Object value;

    public Operator(String columnName, String operation, Object value) {
        this.columnName = columnName;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        query.append(columnName).append(operation).append('?');
        // Enums are stored by constant name, as the adapters write them.
        args.add(value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value));
    }
}
