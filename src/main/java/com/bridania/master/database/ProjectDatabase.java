package com.bridania.master.database;

import android.content.Context;

/**
 * Base of a project-specific database that a project's own classes create and register with
 * {@link DatabaseFactory#putProjectDatabase(ProjectDatabase)}; they give its schema.
 */
public abstract class ProjectDatabase extends Database {

    public ProjectDatabase(Context context, String name) {
        super(context, name);
    }
}
