package com.bridania.master.geofence;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Geofence test mode (the package's GeofenceTestMode setting): fixed notifications, always in
 * their time window, and the test positions used for any notification without a position of its
 * own.
 */
final class GeofenceTestData {

    // Linking type 1 is not a stage, so these take their position from TEST_POSITIONS
    private static final int TEST_LINKING_TYPE = 1;
    private static final long TEST_END_DATE = 4102444800L; // 2100-01-01 in seconds

    private static final long[] TEST_IDS = {900001L, 900002L};
    private static final LatLng[] TEST_POSITIONS = {new LatLng(59.9127, 10.7461), new LatLng(59.9139, 10.7522)};

    private GeofenceTestData() {
    }

    static List<GeoNotification> getTestGeoNotifications() {
        List<GeoNotification> notifications = new ArrayList<>(TEST_IDS.length);
        for (int i = 0; i < TEST_IDS.length; i++) {
            LatLng position = TEST_POSITIONS[i];
            notifications.add(new GeoNotification(TEST_IDS[i], 100, "Geofence test " + (i + 1), 0, TEST_END_DATE,
                    TEST_LINKING_TYPE, 0, 3, 0, true, position.latitude, position.longitude));
        }
        return notifications;
    }

    /**
     * The position of the test notification with this id; any other notification gets the first.
     */
    static LatLng getTestLatLng(GeoNotification notification) {
        for (int i = 0; i < TEST_IDS.length; i++) {
            if (TEST_IDS[i] == notification.mId) {
                return TEST_POSITIONS[i];
            }
        }
        return TEST_POSITIONS[0];
    }
}
