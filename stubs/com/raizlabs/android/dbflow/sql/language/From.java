/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no package registry serves. Only the
 * members the app calls, backed by Android's own SQLite (android.database.sqlite).
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** The table part of a SELECT or DELETE. */
public class From<T> {

    final String statement;
    final boolean count;
    final Class<T> table;

    From(String statement, boolean count, Class<T> table) {
        this.statement = statement;
        this.count = count;
        this.table = table;
    }

    public Where<T> where(SQLOperator... conditions) {
        Where<T> where = new Where<>(this);
        for (SQLOperator condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        return new Where<>(this).orderBy(property, ascending);
    }
}
