/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no package registry serves. Only the
 * members the app calls, backed by Android's own SQLite (android.database.sqlite).
 */
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/** A model that saves itself through its table's adapter. */
public class BaseModel {

    @SuppressWarnings("unchecked")
    public boolean save() {
        return FlowManager.getModelAdapter((Class<BaseModel>) getClass()).save(this);
    }
}
