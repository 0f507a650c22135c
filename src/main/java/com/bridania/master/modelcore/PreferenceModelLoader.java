/*
 * Base for model loaders that have no database table behind them. Each table-related member of the
 * loader contract throws UnsupportedOperationException. These are the id column, model type,
 * create SQL, table name, table map and cursor loading. A caller that reaches one of them on such
 * a loader fails at once instead of getting a null or empty value.
 */
package com.bridania.master.modelcore;

import android.database.Cursor;

import java.util.HashMap;

/**
 * Model loaders extending this implementation do not support any of the Model "...Table" operations.
 */
public abstract class PreferenceModelLoader extends ModelLoader {
    @Override
    public String getIdColumnName() {
        throw new UnsupportedOperationException("Preference model loaders do not support table operations.");
    }

    @Override
    public Model.ModelType getModelType() {
        throw new UnsupportedOperationException("Preference model loaders do not support table operations.");
    }

    @Override
    public String getSqlCreateString() {
        throw new UnsupportedOperationException("Preference model loaders do not support table operations.");
    }

    @Override
    public String getTableName() {
        throw new UnsupportedOperationException("Preference model loaders do not support table operations.");
    }

    @Override
    public HashMap<String, HashMap<String, String>> getTableHashMap() {
        throw new UnsupportedOperationException("Preference model loaders do not support table operations.");
    }

    /**
     * Because this also throws, a Cursor row can never be turned into a Model through a loader of
     * this kind.
     */
    @Override
    public Model loadModel(Cursor cursor) {
        throw new UnsupportedOperationException("Preference model loaders do not support table operations.");
    }
}
