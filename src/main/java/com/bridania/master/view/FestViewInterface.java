package com.bridania.master.view;

/**
 * A view that carries a screen title (the FestView "title" attribute); BaseActivity reads it
 * when the view is clicked to open a screen.
 */
public interface FestViewInterface {
    String getTitle();

    void setTitle(String title);
}
