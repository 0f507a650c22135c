/*
 * Loads typefaces from app assets and caches them by asset path in a shared map, so each font file
 * is read at most once per process unless loading fails.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class MyTypefaces {

	private static final String TAG = "MyTypefaces";
	private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
    
	public static Typeface get(Context context, String assetPath) {
		synchronized (typefaceCache) {
	
		if (assetPath == null) {
			return null;
		}
		
		// A failed load returns null without caching anything, so the next call with that path
		// tries again. A null path returns null before the cache is touched.
		if (!typefaceCache.containsKey(assetPath)) {
		    try {
		        Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
		        typefaceCache.put(assetPath, t);
		        
		    } catch (Exception e) {
		        new StringBuilder("Could not get typeface '").append(assetPath)
		                                .append("' because ").append(e.getMessage());
		        return null;
		    }
		}
		return typefaceCache.get(assetPath);
	}
	}
}
