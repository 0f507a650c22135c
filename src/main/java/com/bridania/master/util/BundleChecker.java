/*
 * Looks up one key across several Bundles in the order given and takes the value from the first
 * non-null Bundle that contains it; getExtraOrThrow wraps getExtra with a null default and throws
 * when no value comes back.
 */
package com.bridania.master.util;

import android.os.Bundle;

/**
 * Useful utilities for extracting keys into I.e. Intent, Bundle, savedInstanceState Bundles
 */
public class BundleChecker {

    public static <T> T getExtraOrThrow(String tag, Class<T> tClass, Bundle ... bundles) {
        T extra = getExtra(tag, null, bundles);

        // A key that is present but mapped to null also throws, because getExtra returns the same
        // null as for a missing key.
        if (extra == null) {
            throw new IllegalArgumentException("Key '"+tag+"' not contained in bundles.");
        } else {
            return extra;
        }
    }

    public static <T> T getExtra(String tag, T defaultValue, Bundle ... bundles) {
        Bundle bundle = null;

        // Earlier bundles win, so the order of the arguments sets the priority.
        for (Bundle bunny : bundles) {
             if (bunny != null && bunny.containsKey(tag)) {
                 bundle = bunny;
                 break;
             }
        }

        if (bundle == null) {
            return defaultValue;
        } else {
            // Unchecked cast to the caller's expected type
            return (T) bundle.get(tag);
        }
    }

}
