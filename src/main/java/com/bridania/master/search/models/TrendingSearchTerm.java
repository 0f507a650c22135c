package com.bridania.master.search.models;

import com.google.gson.annotations.SerializedName;

/**
 * One element of the search API's "popular" list: a search text that many users typed, under
 * the same "searchText" key the app posts its own searches with.
 */
public class TrendingSearchTerm {

    @SerializedName("searchText")
    private String searchText;

    public String getSearchText() {
        return searchText;
    }
}
