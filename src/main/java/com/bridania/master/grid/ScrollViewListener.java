package com.bridania.master.grid;

/**
 * Told of every scroll of the grid's scroll views, so the grid can keep its header and side
 * column in step with its body.
 */
public interface ScrollViewListener {
    void onScrollChanged(HorizExtScrollView scrollView, int x, int y, int oldx, int oldy);

    void onScrollChanged(VertExtScrollView scrollView, int x, int y, int oldx, int oldy);
}
