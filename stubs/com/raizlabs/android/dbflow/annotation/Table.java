/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), which no package registry serves. Only the
 * members the app calls, backed by Android's own SQLite (android.database.sqlite).
 */
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a model class; database names its @Database class. Read at run time by FlowManager. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    Class<?> database();
}
