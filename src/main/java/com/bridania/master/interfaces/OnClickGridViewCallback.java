package com.bridania.master.interfaces;

/**
 * Told which cell of a grid was clicked.
 */
public interface OnClickGridViewCallback {
    void onClickGridView(int position);
}
