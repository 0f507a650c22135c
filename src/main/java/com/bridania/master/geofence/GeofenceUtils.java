package com.bridania.master.geofence;

/**
 * Defines constants used by the geofence classes
 */
final class GeofenceUtils {

    // Used to track what type of geofence removal request was made.
    public enum REMOVE_TYPE {
        /**
         * INTENT removes every fence registered with the adder's PendingIntent; updateGeoFences
         * uses this type.
         */
        INTENT,             // Indicates a removal request using a PendingIntent.
        LIST                // Indicates a removal request using Geofence IDs.
    }

    // Used to track what type of request is in process
    public enum REQUEST_TYPE {ADD, REMOVE}

    // Create an empty string for initializing strings
    public static final String EMPTY = new String();
    // Create a separator for concatenating comma-delimited lists of Geofence IDs
    public static final CharSequence SEPARATOR = ",";
}
