/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no package registry serves. Only the
 * members the app calls, backed by Android's own SQLite (android.database.sqlite).
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;

/** Holds the application context that FlowManager opens databases with. */
public final class FlowConfig {

    final Context context;

    private FlowConfig(Builder builder) {
        context = builder.context.getApplicationContext();
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Without the annotation processor no database list exists, so each opens on first use. */
        public Builder openDatabasesOnInit(boolean openDatabasesOnInit) {
            return this;
        }

        public FlowConfig build() {
            return new FlowConfig(this);
        }
    }
}
