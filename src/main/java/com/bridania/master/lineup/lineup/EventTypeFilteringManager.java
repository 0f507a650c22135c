/*
 * Holds an event type filter: a set of type ids plus a mode that either keeps only those types
 * (include) or drops them (exclude). The two key strings name the bundle entries that carry the
 * ids and the mode. The checks answer, for each type id, whether it passes the filter.
 */
package com.bridania.master.lineup.lineup;

import java.util.Locale;

public class EventTypeFilteringManager {

    public static final String EVENT_TYPE_FILTER_IDS = "event_type_filter_ids";
    public static final String EVENT_FILTER_TYPE = "event_filter_type";
    private long[] eventTypeIds;

    private EventFilterType filterType = EventFilterType.INCLUDE;

    public EventTypeFilteringManager(long[] eventTypeFilterIds, String eventFilterType) {
        // Null, or any mode other than "include" or "exclude" in any letter case, falls back to
        // include, so the valueOf call below gets a valid enum name.
        if (eventFilterType == null || (!eventFilterType.equalsIgnoreCase("include") && !eventFilterType.equalsIgnoreCase("exclude"))) {
            eventFilterType = EventFilterType.INCLUDE.name().toLowerCase();
        }

        this.eventTypeIds = eventTypeFilterIds;
        filterType = EventFilterType.valueOf(eventFilterType.toUpperCase(Locale.US));
    }

    public long[] getEventTypeIds() {
        return eventTypeIds;
    }

    public String getEventFilterType() {
        return filterType.name();
    }

    public boolean isExcluding() {
        return filterType.equals(EventFilterType.EXCLUDE);
    }

    public boolean isIncluding() {
        return !isExcluding();
    }

    /**
     * With ids null, nothing is excluded. For ids {3,7} in exclude mode, 3 gives true and 5 gives
     * false; in include mode, 3 gives false and 5 gives true. An empty, non-null array in include
     * mode excludes every type.
     */
    public boolean isEventTypeExcluded(long eventTypeId) {
        if (eventTypeIds == null) return false;

        for (long typeId : eventTypeIds) {
            if (typeId == eventTypeId) return isExcluding();
        }

        return !isExcluding();
    }

    /**
     * For every id this returns the opposite of isEventTypeExcluded, so a null id array includes
     * everything.
     */
    public boolean isEventTypeIncluded(long eventTypeId) {
        if (eventTypeIds == null) return true;

        for (long typeId : eventTypeIds) {
            if (typeId == eventTypeId) return !isExcluding();
        }

        return isExcluding();
    }

    /**
     * Ids {3,7} become "3,7"; a null or empty array gives an empty string.
     */
    public String getIdListString() {
        StringBuilder builder = new StringBuilder();

        if (eventTypeIds != null) {
            for (int idx = 0; idx < eventTypeIds.length; idx++) {
                builder.append(eventTypeIds[idx]);
                if (idx < eventTypeIds.length - 1) builder.append(",");
            }
        }

        return builder.toString();
    }

    private enum EventFilterType {
        INCLUDE, EXCLUDE
    }

    /**
     * True only when at least one id is set, whatever the mode.
     */
    public boolean isFiltering() {
        return eventTypeIds != null && eventTypeIds.length > 0;
    }
}
