package com.bridania.master.userdb;

/**
 * The user's own state for a map pin or a map pin item: saved to the menu, tried, reviewed, and
 * whether it still has to be sent to the server.
 */
public interface UserPOI {

    public boolean isDirty();

    public void clearDirty();

    public boolean isTried();

    public void toggleTried();

    public long getTriedTime();

    public boolean isUserMenu();

    public void toggleUserMenu();

    public boolean isReviewed();

    public void setReview(String rating, String review);

    public int getReviewRating();

    public String getReviewText();

    public void remove();

    public boolean isMapPinDirty(long id);

    public boolean isMapPinTried(long id);

    public boolean isMapPinMenu(long id);
}
