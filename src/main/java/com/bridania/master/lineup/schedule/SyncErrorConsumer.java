/*
 * RxJava error consumer that answers any sync failure, whatever the throwable, by showing the
 * fragment's retry dialog in general-failure mode.
 */
package com.bridania.master.lineup.schedule;

import com.bridania.master.sync.SyncRetryDialogFragment;

import io.reactivex.functions.Consumer;

final class SyncErrorConsumer implements Consumer<Throwable> {
    private final MyScheduleFragment fragment;

    SyncErrorConsumer(final MyScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(final Throwable throwable) {
        this.fragment.showSyncRetryDialog(SyncRetryDialogFragment.GENERAL_FAILED);
    }
}
