/*
 * Wraps one SharedPreferences store with typed get and put helpers for subclasses, plus read
 * access to app resources. The GP_ENCRYPTED_SHARED_PREF resource flag picks the backend at
 * construction: either a SecurePreferences store whose keys are prefixed with the preferences
 * name, or a private file with that name and an empty prefix. Every key is stored as prefix + "_"
 * + key. Each put commits synchronously and returns whether it succeeded, and doubles are kept as
 * strings because SharedPreferences has no double type.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.bridania.master.R;
import com.bridania.master.securepreferences.SecurePreferences;

public class PreferencesManager {
    private static final String logTag = PreferencesManager.class.getSimpleName();

    private String preferencesName;
    /**
     * Holds the preferences name when encrypted and is empty otherwise; an underscore always
     * follows, so key "x" is stored as "name_x" or "_x".
     */
    private String keyPrefix;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Context context;

    protected PreferencesManager(Context context, String preferencesName) {

        this.context = context.getApplicationContext();
        this.preferencesName = preferencesName;

        // Read once from the passed context's resources, so the backend stays fixed for the life
        // of the instance.
        if(context.getResources().getBoolean(R.bool.GP_ENCRYPTED_SHARED_PREF)){
            keyPrefix = this.preferencesName;
            // In this mode the prefix is what keeps this manager's keys distinct within the
            // SecurePreferences store.
            sharedPreferences = new SecurePreferences(context);
        }else {
            keyPrefix = "";
            sharedPreferences = this.context.getSharedPreferences(this.preferencesName, Context.MODE_PRIVATE);
        }

        editor    = sharedPreferences.edit();
    }

    protected int getInt(String key, int def){
        return sharedPreferences.getInt(keyPrefix + "_" + key, def);
    }

    protected boolean putInt(String key, int val){
        // A fresh editor per write limits each commit to the single key set here; commit blocks
        // until the write finishes and returns false on failure.
        editor = sharedPreferences.edit();
        editor.putInt(keyPrefix + "_" + key, val);

        boolean successful = editor.commit();

        if(!successful) {
            StringBuilder sb = new StringBuilder();
            sb.append("Failed to put ").append(keyPrefix).append("_").append(key).append(":").append(val);
        }

        return successful;
    }

    protected long getLong(String key, long def){
        return sharedPreferences.getLong(keyPrefix + "_" + key, def);
    }

    protected boolean putLong(String key, long val){
        editor = sharedPreferences.edit();
        editor.putLong(keyPrefix + "_" + key, val);

        boolean successful = editor.commit();

        if(!successful) {
            StringBuilder sb = new StringBuilder();
            sb.append("Failed to put ").append(keyPrefix).append("_").append(key).append(":").append(val);
        }

        return successful;
    }

    protected float getFloat(String key, float def){
        return sharedPreferences.getFloat(keyPrefix + "_" + key, def);
    }

    protected boolean putFloat(String key, float val){
        editor = sharedPreferences.edit();
        editor.putFloat(keyPrefix + "_" + key, val);

        boolean successful = editor.commit();

        if(!successful) {
            StringBuilder sb = new StringBuilder();
            sb.append("Failed to put ").append(keyPrefix).append("_").append(key).append(":").append(val);
        }

        return successful;
    }

    /**
     * putDouble stores the String.valueOf text, so 51.5 is kept as "51.5". A missing key returns
     * def, and non-numeric text under the key makes Double.valueOf throw NumberFormatException.
     */
    protected double getDouble(String key, double def){
        String val = sharedPreferences.getString(keyPrefix + "_" + key, null);
        return val == null ? def : Double.valueOf(val);
    }

    protected boolean putDouble(String key, double val){
        editor = sharedPreferences.edit();
        // A string keeps the full double value, which putFloat would narrow.
        editor.putString(keyPrefix + "_" + key, String.valueOf(val));

        boolean successful = editor.commit();

        if(!successful) {
            StringBuilder sb = new StringBuilder();
            sb.append("Failed to put ").append(keyPrefix).append("_").append(key).append(":").append(val);
        }

        return successful;
    }

    protected boolean getBoolean(String key, boolean def){
        // SharedPreferences throws ClassCastException when the value under this key has another
        // type, such as one written by putString.
        return sharedPreferences.getBoolean(keyPrefix + "_" + key, def);
    }

    protected boolean putBoolean(String key, boolean val){
        editor = sharedPreferences.edit();
        editor.putBoolean(keyPrefix + "_" + key, val);

        boolean successful = editor.commit();

        if(!successful) {
            StringBuilder sb = new StringBuilder();
            sb.append("Failed to put ").append(keyPrefix).append("_").append(key).append(":").append(val);
        }

        return successful;
    }

    protected String getString(String key, String def){
        return sharedPreferences.getString(keyPrefix + "_" + key, def);
    }

    protected boolean putString(String key, String val){
        editor = sharedPreferences.edit();
        editor.putString(keyPrefix + "_" + key, val);

        boolean successful = editor.commit();

        if(!successful) {
            StringBuilder sb = new StringBuilder();
            sb.append("Failed to put ").append(keyPrefix).append("_").append(key).append(":").append(val);
        }

        return successful;
    }

    /*
        Remove Management
     */

    protected void remove(String key) {
        // After removal, the typed getters return their defaults for this key.
        editor = sharedPreferences.edit();
        editor.remove(keyPrefix + "_" + key);
        boolean successful = editor.commit();

        if (!successful) {
            StringBuilder sb = new StringBuilder();
            sb.append("Failed to remove ").append(keyPrefix).append("_").append(key);
        }
    }

    /*
        Clear Management
     */

    public void clear(){
        // Clears every entry in the backing store, not only keys carrying this manager's prefix.
        // It uses apply, so the write is asynchronous and reports no success value.
        editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /*
        Contains Management
     */

    protected boolean contains(String key){
        // Adds the same prefix as get and put, so callers pass the unprefixed key.
        return sharedPreferences.contains(keyPrefix + "_" + key);
    }

    /*
        Resource Management
     */

    public String getResString(int resourceId){
        // Each resource getter reads from the application context's Resources on every call, and
        // an unknown id throws Resources.NotFoundException.
        Resources resourceManager = context.getResources();
        return resourceManager.getString(resourceId);
    }

    public String getResString(int resourceId, int id){
        Resources resourceManager = context.getResources();
        // Formats the string with id as its only argument; a resource "Pin %1$d" with 4 gives "Pin
        // 4".
        return resourceManager.getString(resourceId,id);
    }

    public String getResString(int resourceId, String key){
        Resources r = context.getResources();
        return r.getString(resourceId,key);
    }

    public int getResInteger(int intResId){
        Resources resourceManager = context.getResources();
        return resourceManager.getInteger(intResId);
    }

    public boolean getResBoolean(int boolResId){
        Resources resourceManager = context.getResources();
        return resourceManager.getBoolean(boolResId);
    }

    public int getResColor(int colorResId){
        Resources resourceManager = context.getResources();
        return resourceManager.getColor(colorResId);
    }

    public String[] getResStringArray(int resArrayId){
        Resources resourceManager = context.getResources();
        return resourceManager.getStringArray(resArrayId);
    }

    protected Context getContext() {return this.context;}

}
