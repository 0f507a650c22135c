package com.bridania.master.util;

import android.content.Context;

/*
 * Looks up classes by name through the context's class loader, so that they
 * do not need to be on the build path.
 */
public class ClassFinder {

    public static final String TAG = "ClassFinder";

    /*
     * Loads the class named by the given findable, or returns null if it is not found.
     */
    public static Class<?> findClass(Context context, Findable findable){

        ClassLoader cLoader = context.getClassLoader();
        Class<?> result = null;

        try {
            // Null is returned when the class is not found.
            result = cLoader.loadClass(findable.getClassName());
        } catch (ClassNotFoundException e) {
            new StringBuilder("Failed to load:").append(findable.getClassName());
        }

        return result;
    }

    public static Class<?> findClass(Context context, String className) {
        ClassLoader cLoader = context.getClassLoader();
        Class<?> result = null;

        try {
            result = cLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
        }

        return result;
    }

    /**
     * Names of activities that are loaded by name; a class absent from the build makes findClass
     * return null.
     */
    public enum Findable {
        PoiExploreActivity("com.bridania.master.retail.PoiExploreActivity"),
        TourLineupActivity("com.bridania.ft.TourLineupTabActivity"),
        TourCoreLineupActivity("com.bridania.ft.CoreLineupTabActivity"),
        TourWebViewTabActivity("com.bridania.ft.TourWebViewTabActivity"),
        TourLocationActivity("com.bridania.ft.TourLocationActivity"),
        PartnersActivity("com.bridania.master.lineup.partner.PartnersActivity");

        private String className;

        /**
         * Each constant holds the fully qualified name passed to the class loader.
         */
        Findable(String className) {
            this.className = className;
        }

        public final String getClassName(){
            return className;
        }

    }

}
