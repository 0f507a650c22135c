/*
 * Abstract loader that builds the list of event types used for filtering. requestDataSet asks
 * ModelCore for the "EventTypes" set with this loader. load() reads every event type id from the
 * app database, turns each one into an EventType model, sorts them by name and caches the result
 * in mFilterDataSet. reload() copies the cached list into a new set, running load() first if
 * nothing is cached yet. Subclasses supply the rest of the loader contract, such as onReady.
 */
package com.bridania.master.lineup.lineup;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.EventType;
import com.bridania.master.model.FilterableType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class EventTypeDataSetLoader implements DataSet.DataSetLoader {

    /**
     * Last set built by load(); reload() copies from it.
     */
    protected EventTypeDataSet mFilterDataSet;

    public static class EventTypeDataSet implements DataSet {

        /**
         * Package-visible so load() and reload() can fill it directly; getEventTypeList returns
         * this same list, not a copy.
         */
        final List<FilterableType> eventTypes = new ArrayList<FilterableType>();

        public List<FilterableType> getEventTypeList() {
            return eventTypes;
        }
    }

    public void requestDataSet() {
        ModelCore.getCore().requestDataSet("EventTypes", this);
    }

    @Override
    public DataSet load() {
        EventTypeDataSet eventTypeDataSet = new EventTypeDataSet();

        Database db = DatabaseFactory.getAppDatabase();

        ModelCore core = ModelCore.getCore();

        List<Long> eventTypeIds = ModelQueries.getEventTypes(db);

        for (long eventTypeId:eventTypeIds) {
            EventType eventType = null;
            try {
                // A type whose model request fails is printed and left out, so the list can be
                // shorter than the id list.
                eventType = (EventType) core.requestModel(Model.ModelType.EVENT_TYPE, eventTypeId);
                EventType et = eventType;
                eventTypeDataSet.eventTypes.add(et);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sorted by name lowercased in Locale.US, so "blues" comes before "Comedy".
        Collections.sort(eventTypeDataSet.eventTypes, new Comparator<FilterableType>() {
            public int compare(FilterableType one, FilterableType other) {
                return one.getName().toLowerCase(Locale.US).compareTo(other.getName().toLowerCase(Locale.US));
            }
        });

        // Cached here so reload() can build a new set without going back to the database.
        mFilterDataSet = eventTypeDataSet;

        return eventTypeDataSet;
    }

    @Override
    public DataSet reload(DataSet oldDataSet) {

        EventTypeDataSet reloadedSet = new EventTypeDataSet();

        // With nothing cached yet, load() fills mFilterDataSet first, and its own return value is
        // discarded.
        if (mFilterDataSet == null)
            load();

        // References are copied into a new list, so adding to or removing from the returned set's
        // list leaves the cache as it was.
        for (FilterableType filter : mFilterDataSet.eventTypes) {
            reloadedSet.eventTypes.add(filter);
        }

        return reloadedSet;
    }

    @Override
    public void process(DataSet dataSet, Object data) {
    }
}
