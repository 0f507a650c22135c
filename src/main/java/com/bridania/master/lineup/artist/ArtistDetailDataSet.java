package com.bridania.master.lineup.artist;

import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.List;
import java.util.Map;

/**
 * An artist with the events shown on its detail screen and the stages by id.
 */
public class ArtistDetailDataSet implements DataSet {
    public Artist artist;
    public List<Event> eventList;
    public Map<Long, Event> eventMap;
    public Map<Long, Stage> stageMap;
}
