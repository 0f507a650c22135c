package com.bridania.master.preferences;

import android.content.Context;

/**
 * Lineup event type filter states and per-event alert entries, shared by all apps.
 */
public class EventPreferences extends PreferencesManager {

    EventPreferences(Context context) {
        super(context, EventPreferences.class.getSimpleName());
    }

    private static final String EVENT_TYPE_FILTER = "EP_PREF_001_";
    private static final String EVENT_ALERT = "EP_PREF_002_";

    /**
     * Every event type is shown until its filter is switched off.
     */
    public boolean isFilterOn(long eventTypeId) {
        return getBoolean(EVENT_TYPE_FILTER + eventTypeId, true);
    }

    public void setFilterStatus(long eventTypeId, boolean on) {
        putBoolean(EVENT_TYPE_FILTER + eventTypeId, on);
    }

    public void removeEventAlert(long eventId) {
        remove(EVENT_ALERT + eventId);
    }
}
