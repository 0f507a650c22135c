/*
 * RxJava Action run when a schedule refresh completes, ending the fragment's loading indicator.
 * With dismissDialog true it dismisses the progress spinner dialog; otherwise it stops the
 * swipe-to-refresh animation.
 */
package com.bridania.master.lineup.schedule;

import com.bridania.master.ProgressSpinnerDialog;

import io.reactivex.functions.Action;

final class ScheduleRefreshAction implements Action {

    private final MyScheduleFragment fragment;
    private final boolean dismissDialog;
    private final ProgressSpinnerDialog spinner;

    ScheduleRefreshAction(
            final MyScheduleFragment fragment,
            final boolean dismissDialog,
            final ProgressSpinnerDialog spinner) {
        this.fragment = fragment;
        this.dismissDialog = dismissDialog;
        this.spinner = spinner;
    }

    @Override
    public void run() {
        if (this.dismissDialog) {
            this.spinner.dismiss();
        } else {
            this.fragment.swipeRefreshLayout.setRefreshing(false);
        }
    }
}
