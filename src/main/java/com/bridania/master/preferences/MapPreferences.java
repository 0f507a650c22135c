/*
 * Stores per-app map settings and saved pins, and exposes read-only map flags taken from boolean
 * and string resources. Writable settings go through the inherited put and get helpers, and each
 * helper commits one key at a time. Several getters fall back to a resource value until a stored
 * value exists. A saved pin is spread over five keys built from a base key and an index, and a
 * slot whose latitude and longitude both read as zero counts as empty. Changing the parking
 * password also turns the password prompt back on and switches the employee map off.
 */
package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.map.pro.pin.ProPin;
import com.google.android.gms.maps.model.LatLng;

public class MapPreferences extends AppAwarePreferences {

    private static final String logTag = MapPreferences.class.getSimpleName();
    /**
     * Returned as the stored password until putParkingPassword writes one, so a first call with
     * any other value counts as a change.
     */
    public static final String DEFAULT_PARKING_PASSWORD = "OL2016";

    /**
     * Package-private so instances come from PreferencesFactory, which keeps one per app id; the
     * class name is passed up as the log tag.
     */
    MapPreferences(Context context, int appID) {
        super(context, logTag, appID);
    }

    private static final String MAP_EMPLOYEE_MAP_STATE = "MP_PREF_004";
    private static final String MAP_PARKING_PASSWORD = "MP_PREF_003";
    private static final String MAP_PARKING_PASSWORD_REQUESTED = "MP_PREF_007";

    /**
     * Flips the stored flag and returns the value read back after the write, not the local copy.
     */
    public boolean toggleEmployeeMap() {
        boolean val = !isEmployeeMapOn();
        putBoolean(MAP_EMPLOYEE_MAP_STATE, val);
        return isEmployeeMapOn();
    }

    public boolean isEmployeeMapOn() {
        return getBoolean(MAP_EMPLOYEE_MAP_STATE, false);
    }

    /**
     * referencePassword must not be null, because equals is called on it. It is compared against
     * the stored password, or the default when none is stored: a different value sets the request
     * flag to true and, if the employee map was on, switches it off before the new value is
     * stored. An identical value only rewrites the key.
     */
    public void putParkingPassword(String referencePassword) {
        if(!referencePassword.equals(getParkingPassword())){
            // If the password has changed, we need some way of making sure that parking
            // and EMPLOYEE permissions are revoked.
            setRequestParkingPassword(true);
            // Guarded because toggling without checking would turn an employee map that was off
            // back on.
            if(isEmployeeMapOn()){
                toggleEmployeeMap();
            }
        }

        // Written after the checks so that getParkingPassword still returned the old value during
        // the comparison.
        putString(MAP_PARKING_PASSWORD, referencePassword);
    }

    /**
     * Defaults to true, so the password is requested until setRequestParkingPassword(false) is
     * stored.
     */
    public boolean shouldRequestParkingPassword(){
        return getBoolean(MAP_PARKING_PASSWORD_REQUESTED, true);
    }

    public void setRequestParkingPassword(boolean requestParkingPassword){
        putBoolean(MAP_PARKING_PASSWORD_REQUESTED, requestParkingPassword);
    }

    public String getParkingPassword(){
        return getString(MAP_PARKING_PASSWORD, DEFAULT_PARKING_PASSWORD);
    }

    /**
     * Resource-backed flags like this are fixed per build and cannot be changed through this
     * class; this one is also the default visibility for pin categories and types.
     */
    public boolean hasPinsEnabledByDefault(){
        return getResBoolean(R.bool.MP_PINS_ENABLED_BY_DEFAULT);
    }

    public boolean hasEmployeeMapEnabled(){
        return getResBoolean(R.bool.MP_MAP_EMPLOYEE_ENABLED);
    }

    private static final String MAP_HYBRID_ENABLED_KEY = "MP_PREF_005";
    public void putHyrbridMapEnabled(boolean enabled){
        putBoolean(MAP_HYBRID_ENABLED_KEY, enabled);
    }

    public boolean hasHybridMapEnabled(){
        // A stored choice wins, and the resource value applies only while the key was never
        // written: with resource true and no stored key this returns true, but after
        // putHyrbridMapEnabled(false) it returns false.
        return getBoolean(MAP_HYBRID_ENABLED_KEY, getResBoolean(R.bool.MP_HYBRID_MAP_ENABLED));
    }

    private static final String MAP_DIRECTIONS_ENABLED_KEY = "MP_PREF_006";
    public void putDirectionsEnabled(boolean enabled){
        putBoolean(MAP_DIRECTIONS_ENABLED_KEY, enabled);
    }

    public boolean hasDirectionsEnabled(){
        // Same stored-over-resource rule as the hybrid map setting.
        return getBoolean(MAP_DIRECTIONS_ENABLED_KEY, getResBoolean(R.bool.MP_DIRECTIONS_ENABLED));
    }

    public boolean hasPinCaddySponsorEnabled(){
        // Reads the same resource as hasMapPinCaddyEnabled, so the two always agree.
        return getResBoolean(R.bool.MP_PIN_CADDY_SPONSER_ENABLED);
    }

    public String getSavedPinName(){
        return getResString(R.string.map_pin_saved_name);
    }

    public boolean shouldRemoveExcludedPOIs(){
        return getResBoolean(R.bool.MP_REMOVE_EXCLUDED_POI_PINS);
    }

    public boolean shouldShowUncategorizedTypes(){
        return getResBoolean(R.bool.MP_SHOW_UNCATEGORIZED_TYPES);
    }

    //////////////////////////////////////////////////
    //////////////////////////////////////////////////
    //                                              //
    //                  Pin Management              //
    //                                              //
    //////////////////////////////////////////////////
    //////////////////////////////////////////////////

    public ProPin loadPin(String savedLocationKey, int index, int defaultPinStyle){
        // Each field lives under base key + index + suffix; base "saved" with index 3 gives
        // "saved3_lat". savePin, savePinV3 and clearPin build the same five names.
        final String latKey   = savedLocationKey + index + "_lat";
        final String longKey  = savedLocationKey + index + "_long";
        final String titleKey  = savedLocationKey + index + "_title";
        final String modelKey  = savedLocationKey + index + "_snippet";
        final String drawableKey = savedLocationKey + index + "_drawale";

        // getDouble parses a stored string, and a missing key yields 0.0.
        final double lat = getDouble(latKey, 0.0d);
        final double longitude = getDouble(longKey, 0.0d);
        final String title = getString(titleKey, "Saved Pin");
        final String model = getString(modelKey, null);
        final int pinStyle = getInt(drawableKey, defaultPinStyle);

        // Check if pin is a zero latlng pin (default pin)
        if(lat == 0.0d && longitude == 0.0d){
            return null;
        }

        ProPin pin = new ProPin();
        pin.snippet = model;
        pin.title  = title;
        pin.latLng = new LatLng(lat, longitude);
        pin.pinColor = pinStyle;

        StringBuilder sb = new StringBuilder();
        sb.append("Loaded Pin - SAVE(").append(index).append("):\n");
        sb.append(latKey).append(":").append(pin.latLng.latitude).append("\n");
        sb.append(longKey).append(":").append(pin.latLng.longitude).append("\n");
        sb.append(titleKey).append(":").append(pin.title).append("\n");
        sb.append(modelKey).append(":").append(pin.model).append("\n");
        sb.append(drawableKey).append(":").append(pin.pinColor).append("\n");

       return pin;
    }

    public void savePin(String pinKey, int index, ProPin pin){
        // pin and pin.latLng must not be null. The keys match loadPin's for the same base key and
        // index.
        final String latKey   = pinKey + index + "_lat";
        final String longKey  = pinKey + index + "_long";
        final String titleKey  = pinKey + index + "_title";
        final String modelKey  = pinKey + index + "_snippet";
        final String drawableKey = pinKey + index + "_drawale";

        StringBuilder sb = new StringBuilder();
        sb.append("Saved Pin - SAVE(").append(index).append("):\n");
        sb.append(latKey).append(":").append(pin.latLng.latitude).append("\n");
        sb.append(longKey).append(":").append(pin.latLng.longitude).append("\n");
        sb.append(titleKey).append(":").append(pin.title).append("\n");
        sb.append(modelKey).append(":").append(pin.model).append("\n");
        sb.append(drawableKey).append(":").append(pin.pinColor).append("\n");

        // Each put commits on its own, so the five fields are written one after another rather
        // than as a single transaction.
        putDouble(latKey, pin.latLng.latitude);
        putDouble(longKey, pin.latLng.longitude);
        putString(titleKey, pin.title);
        putString(modelKey, pin.snippet);
        putInt(drawableKey, pin.pinColor);
    }

    /**
     * Reads the same five keys with the same zero-coordinate rule as loadPin, so a slot written by
     * either save method loads through either load method.
     */
    public ProPin loadPinV3(String savedLocationKey, int index, int defaultPinStyle){
        final String latKey   = savedLocationKey + index + "_lat";
        final String longKey  = savedLocationKey + index + "_long";
        final String titleKey  = savedLocationKey + index + "_title";
        final String modelKey  = savedLocationKey + index + "_snippet";
        final String drawableKey = savedLocationKey + index + "_drawale";

        final double lat = getDouble(latKey, 0.0d);
        final double longitude = getDouble(longKey, 0.0d);
        final String title = getString(titleKey, "Saved Pin");
        final String model = getString(modelKey, null);
        final int pinStyle = getInt(drawableKey, defaultPinStyle);

        // Check if pin is a zero latlng pin (default pin)
        if(lat == 0.0d && longitude == 0.0d){
            return null;
        }

        ProPin pin = new ProPin();
        pin.snippet = model;
        pin.title  = title;
        pin.latLng = new LatLng(lat, longitude);
        pin.pinColor = pinStyle;

        StringBuilder sb = new StringBuilder();
        sb.append("SAVE(").append(index).append("):\n");
        sb.append(latKey).append(":").append(pin.latLng.latitude).append("\n");
        sb.append(longKey).append(":").append(pin.latLng.longitude).append("\n");
        sb.append(titleKey).append(":").append(pin.title).append("\n");
        sb.append(modelKey).append(":").append(pin.model).append("\n");
        sb.append(drawableKey).append(":").append(pin.pinColor).append("\n");

        return pin;
    }

    public void savePinV3(String pinKey, int index, ProPin pin){
        final String latKey   = pinKey + index + "_lat";
        final String longKey  = pinKey + index + "_long";
        final String titleKey  = pinKey + index + "_title";
        final String modelKey  = pinKey + index + "_snippet";
        final String drawableKey = pinKey + index + "_drawale";

        StringBuilder sb = new StringBuilder();
        sb.append("SAVE(").append(index).append("):\n");
        sb.append(latKey).append(":").append(pin.latLng.latitude).append("\n");
        sb.append(longKey).append(":").append(pin.latLng.longitude).append("\n");
        sb.append(titleKey).append(":").append(pin.title).append("\n");
        sb.append(modelKey).append(":").append(pin.model).append("\n");
        sb.append(drawableKey).append(":").append(pin.pinColor).append("\n");

        putDouble(latKey, pin.latLng.latitude);
        putDouble(longKey, pin.latLng.longitude);
        putString(titleKey, pin.title);
        putString(modelKey, pin.snippet);
        putInt(drawableKey, pin.pinColor);
    }

    /**
     * After these removals, loading this slot returns null because both coordinates fall back to
     * 0.0.
     */
    public void clearPin(String pinKey, int index){
        final String latKey   = pinKey + index + "_lat";
        final String longKey  = pinKey + index + "_long";
        final String titleKey  = pinKey + index + "_title";
        final String modelKey  = pinKey + index + "_snippet";
        final String drawableKey = pinKey + index + "_drawale";

        remove(latKey);
        remove(longKey);
        remove(titleKey);
        remove(modelKey);
        remove(drawableKey);
    }

    // Pin Visibility Management
    public boolean pinCategoryEnabled(String category){
        // The key is the decimal text of the name's hashCode; a hash of -42 gives "-42" before the
        // manager adds its prefix. The default comes from the active app's MapPreferences through
        // PreferencesFactory.
        return getBoolean(String.valueOf(category.hashCode()),
                PreferencesFactory.getActiveMapPreferences().hasPinsEnabledByDefault());
    }

    public void setPinCategoryEnabled(String category, boolean enabled ){
        putBoolean(String.valueOf(category.hashCode()), enabled);
    }

    public boolean pinTypeEnabled(String pinType){
        // Categories and types share one key space, so a type and a category with the same text
        // read and write the same flag.
        return getBoolean(String.valueOf(pinType.hashCode()),
                PreferencesFactory.getActiveMapPreferences().hasPinsEnabledByDefault());
    }

    public void setPinTypeEnabled(String pinType, boolean enabled){
        putBoolean(String.valueOf(pinType.hashCode()), enabled);
    }

    public boolean getTiltGesturesEnabled(){
        return getResBoolean(R.bool.MP_TILT_GESTURE_ENABLED);
    }

    public boolean getRotateGesturesEnabled(){
        return getResBoolean(R.bool.MP_ROTATE_GESTURE_ENABLED);
    }

    public boolean hasMapPinCaddyEnabled(){
        return getResBoolean(R.bool.MP_PIN_CADDY_SPONSER_ENABLED);
    }

    public boolean hasMapTutorialEnabled(){
        return getResBoolean(R.bool.MP_MAP_TUTORIAL_ENABLED);
    }

    public boolean hasFilteredGPSMap(){
        return getResBoolean(R.bool.MP_HAS_FILTERED_GPS_MAP);
    }

}
