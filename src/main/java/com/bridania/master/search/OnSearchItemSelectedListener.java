package com.bridania.master.search;

/**
 * Told when a recent or trending search entry is picked; the text is run as a new query.
 */
public interface OnSearchItemSelectedListener {
    void onItemSelected(String itemText);
}
