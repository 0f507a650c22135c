/*
 * Holds a list of events together with lookup maps derived from it: artists by id, each artist's
 * own events, stage names per event, and participants per event. The static factories load or
 * accept the events, then build the maps in a fixed order, because artistEventsMap is built from
 * artistMap's artists. The variant that takes an EventTypeFilteringManager drops events whose type
 * is not included before building maps, and it leaves the stage and participant maps null. The
 * fields are public and are read directly by callers such as EventsAdapter, which uses eventList
 * and artistMap.
 */
package com.bridania.master.lineup.event;

import com.bridania.master.database.Database;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventsDataSet implements DataSet {
    public List<Event> eventList;
    public Map<Long, Artist> artistMap;
    public Map<Long, List<Event>> artistEventsMap;
    public Map<Long, List<Artist>> participantsMap;
    public Map<Long, String> eventStageMap;

    public static EventsDataSet makeWithEventIds(List<Long> eventIds, Database db, boolean returnDeleted) {
        EventsDataSet e = new EventsDataSet();
        if(e.eventList != null) {
            e.eventList.clear();
        }
        // returnDeleted is passed to Utils.loadEventsFromIds and decides whether deleted events
        // are loaded.
        e.eventList = Utils.loadEventsFromIds(eventIds, returnDeleted);
        e.artistMap = buildArtistMap(e.eventList);
        e.artistEventsMap = buildArtistEventsMap(e.artistMap, db);
        e.eventStageMap = buildEventStageMap(e.eventList, db);
        e.participantsMap = buildParticipantsMap(e.eventList, db);
        return e;
    }

    /**
     * Does not build the participants or stage maps. Filters by event type.
     */
    public static EventsDataSet makeWithEventIds(List<Long> eventIds, EventTypeFilteringManager etf, Database db, boolean returnDeleted) {
        EventsDataSet e = new EventsDataSet();
        if(e.eventList != null) {
            e.eventList.clear();
        }
        e.eventList = Utils.loadEventsFromIds(eventIds, returnDeleted);

        List<Event> filteredList = new ArrayList<Event>();
        // With no filter active, the loaded list is kept as is; otherwise only events whose type
        // the manager includes remain.
        if(etf.isFiltering()) {
            for(Event event : e.eventList) {
                if(etf.isEventTypeIncluded(event.getEventTypeId())) {
                    filteredList.add(event);
                }
            }
            e.eventList = filteredList;
        }

        e.artistMap = buildArtistMap(e.eventList);
        e.artistEventsMap = buildArtistEventsMap(e.artistMap, db);
        return e;
    }

    /**
     * Same as the three-argument version with returnDeleted set to true.
     * @return EventsDataSet
     */
    public static EventsDataSet makeWithEventIds(List<Long> eventIds, Database db) {
        return EventsDataSet.makeWithEventIds(eventIds, db, true);
    }

    public static EventsDataSet makeWithEvents(List<Event> events, Database db) {
        EventsDataSet e = new EventsDataSet();
        if(e.eventList != null) {
            e.eventList.clear();
        }
        // The caller's list is stored as given, so later changes to it show through eventList.
        e.eventList = events;
        e.artistMap = buildArtistMap(e.eventList);
        e.artistEventsMap = buildArtistEventsMap(e.artistMap, db);
        e.eventStageMap = buildEventStageMap(e.eventList, db);
        e.participantsMap = buildParticipantsMap(e.eventList, db);
        return e;
    }

    private static HashMap<Long, Artist> buildArtistMap(List<Event> events) {
        ModelCore core = ModelCore.getCore();
        HashMap<Long, Artist> map = new HashMap<Long, Artist>();
        for(Event event : events) {
            try {
                // Entries are keyed by the artist's id, so several events by one artist share one
                // entry; for example, three events by two artists give two entries. A failed
                // request is logged and skipped, so an artist can be absent from the map.
                Artist artist = (Artist) core.requestModel(Model.ModelType.ARTIST, event.getArtistId());
                map.put(artist.getId(), artist);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    private static HashMap<Long, List<Event>> buildArtistEventsMap(Map<Long, Artist> map, Database db) {
        HashMap<Long, List<Event>> artistEventsMap = new HashMap<Long, List<Event>>();
        for(Artist artist : map.values()) {
            // This loads every non-deleted event of the artist from the database, not only those
            // in this data set's list.
            List<Event> events = Utils.loadEventsFromIds(ModelQueries.getArtistEvents(db, artist.getId()), false);
            artistEventsMap.put(artist.getId(), events);
        }
        return artistEventsMap;
    }

    private static HashMap<Long, String> buildEventStageMap(List<Event> events, Database db) {
        HashMap<Long, String> map = new HashMap<Long, String>();
        for(Event event: events) {
            // Stage names are stored as returned, so a missing stage can map to null.
            String stageName = ModelQueries.getStageNameById(db, event.getStageId());
            map.put(event.getId(), stageName);
        }
        return map;
    }

    private static HashMap<Long, List<Artist>> buildParticipantsMap(List<Event> events, Database db) {
        HashMap<Long, List<Artist>> map = new HashMap<Long, List<Artist>>();
        for(Event event: events) {
            List<Artist> participants = Event.LOADER.getParticipants(db, event);
            map.put(event.getId(), participants);
        }
        return map;
    }

    /**
     * Ids come back in eventList order, one per event, including any duplicates.
     */
    public List<Long> getEventIds() {
        List<Long> eventIds = new ArrayList<Long>();
        for(Event e : eventList) {
            eventIds.add(e.getId());
        }
        return eventIds;
    }

}
