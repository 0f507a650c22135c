/*
 * Turns a click on the retry button into a call to the owning WebFragment's retryLoad, which
 * reloads the last failed URL.
 */
package com.bridania.master.web;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    private final WebFragment webFragment;

    RetryClickListener(WebFragment fragment) {
        webFragment = fragment;
    }

    public final void onClick(View view) {
        this.webFragment.retryLoad();
    }
}
