/*
 * Holds the results of one search split into three separate lists: artist, point-of-interest and
 * event matches. Callers fill the lists through the setters and read them back through the
 * getters, and the class does no filtering or copying of its own.
 */
package com.bridania.master.search.models;

import com.bridania.master.search.SearchResult;

import java.util.List;

public class SearchResults {

    /**
     * Each list stays null until its setter is called, so a reader has to handle a category that
     * was never set.
     */
    List<SearchResult> artistResults;
    List<SearchResult> poiResults;
    List<SearchResult> eventResults;

    public List<SearchResult> getArtistResults() {
        return artistResults;
    }

    public void setArtistResults(List<SearchResult> artistResults) {
        this.artistResults = artistResults;
    }

    public List<SearchResult> getEventResults() {
        return eventResults;
    }

    public void setEventResults(List<SearchResult> eventResults) {
        this.eventResults = eventResults;
    }

    public List<SearchResult> getPoiResults() {
        return poiResults;
    }

    public void setPoiResults(List<SearchResult> poiResults) {
        this.poiResults = poiResults;
    }
}
