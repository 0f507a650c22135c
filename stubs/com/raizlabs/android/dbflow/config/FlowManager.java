/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no package registry serves. Only the
 * members the app calls, backed by Android's own SQLite (android.database.sqlite).
 */
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds each model's adapter by name (the model class name + "_Table", as checked in beside the
 * model) and the database its @Table names. There is no annotation processor here, so databases
 * open on first use.
 */
public class FlowManager {

    private static FlowConfig config;
    private static final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();
    private static final Map<Class<?>, ModelAdapter<?>> adapters = new HashMap<>();

    public static synchronized void init(FlowConfig flowConfig) {
        config = flowConfig;
        for (DatabaseDefinition database : databases.values()) {
            database.close();
        }
        databases.clear();
        adapters.clear();
    }

    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        if (config == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        DatabaseDefinition database = databases.get(databaseClass);
        if (database == null) {
            database = new DatabaseDefinition(config.context, databaseClass);
            databases.put(databaseClass, database);
        }
        return database;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) adapters.get(modelClass);
        if (adapter == null) {
            Table table = modelClass.getAnnotation(Table.class);
            if (table == null) {
                throw new IllegalArgumentException(modelClass + " has no @Table annotation");
            }
            DatabaseDefinition database = getDatabase(table.database());
            try {
                adapter = (ModelAdapter<T>) Class.forName(modelClass.getName() + "_Table")
                        .getConstructor(DatabaseDefinition.class).newInstance(database);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No adapter for " + modelClass, e);
            }
            database.getWritableDatabase().execSQL(adapter.getCreationQuery());
            adapters.put(modelClass, adapter);
        }
        return adapter;
    }
}
