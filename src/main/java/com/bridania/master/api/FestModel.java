package com.bridania.master.api;

import android.content.ContentValues;

/**
 * A model the Fest API can deliver on its own (by id) and that can be written as one row of its
 * table.
 */
public interface FestModel {

    public String getTableName();

    /**
     * Fills the given values with this model's columns and returns them.
     */
    public ContentValues getContentValues(ContentValues values);

    public String getModelName();
}
