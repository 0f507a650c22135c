package com.bridania.master.proximity;

/**
 * Receives the proximity managers' triggers: the rule whose beacon region or geofence was entered
 * (entry true) or left, with the beacon's signal strength (0 when there is none).
 */
public interface ProximityCallback {
    void triggerRule(String ruleId, boolean entry, int rssi);
}
