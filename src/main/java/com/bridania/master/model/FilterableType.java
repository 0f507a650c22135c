package com.bridania.master.model;

/**
 * A type that lists can be filtered by (event types, POI sub types).
 */
public interface FilterableType {

    public long getId();

    public void setId(long id);

    public String getName();

    public void setName(String name);

    public int getSortOrder();

    public void setSortOrder(int sortOrder);
}
