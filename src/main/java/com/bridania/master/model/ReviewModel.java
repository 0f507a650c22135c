package com.bridania.master.model;

/**
 * A user review of an event, a vendor or a menu item. Ids that do not apply to the reviewed thing
 * are 0.
 */
public interface ReviewModel {

    public long getId();

    public long getMapPinId();

    public long getEventId();

    public long getVendorId();

    public long getMenuItemId();

    /** Seconds since the epoch. */
    public long getReviewDateTime();

    public int getRating();

    public String getTitle();

    public String getReviewText();
}
