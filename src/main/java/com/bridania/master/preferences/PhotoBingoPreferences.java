/*
 * Exposes the inherited string and boolean accessors under bingo-specific names. Keys come from
 * the caller unchanged, and each getter's second argument is returned when the key is absent.
 */
package com.bridania.master.preferences;

import android.content.Context;

public class PhotoBingoPreferences extends AppAwarePreferences {

    PhotoBingoPreferences(Context context, int appId){
        super(context, PhotoBingoPreferences.class.getSimpleName(), appId);
    }

    public String getBingoString(String key, String bingoString){
        return getString(key, bingoString);
    }

    public void putBingoString(String key, String value){
        super.putString(key, value);
    }

    public boolean getBingoBoolean(String key, boolean defValue){
        return getBoolean(key, defValue);
    }

    public void putBingoBoolean(String key, boolean value){
        super.putBoolean(key, value);
    }
}
