/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no package registry serves. Only the
 * members the app calls, backed by Android's own SQLite (android.database.sqlite).
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** Entry points for queries. */
public class SQLite {

    /** SELECT COUNT(...): the given columns, or all rows when none are given. */
    public static Select selectCountOf(IProperty... properties) {
        return new Select("COUNT(" + Select.join(properties) + ")", true);
    }
}
