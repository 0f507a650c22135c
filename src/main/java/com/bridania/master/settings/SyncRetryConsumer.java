/*
 * Shows the general sync-failure retry dialog over the settings fragment whenever the observed
 * stream emits a value. The emitted value itself is ignored.
 */
package com.bridania.master.settings;

import com.bridania.master.sync.SyncRetryDialogFragment;

import io.reactivex.functions.Consumer;

final class SyncRetryConsumer implements Consumer {
    private final SettingsFragment fragment;

    SyncRetryConsumer(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void accept(Object value) {
        SyncRetryDialogFragment retryDialog = SyncRetryDialogFragment.newInstance(SyncRetryDialogFragment.GENERAL_FAILED);
        // Setting the target fragment with REQUEST_CODE sends the dialog's result back to the
        // settings fragment, which started it.
        retryDialog.setTargetFragment(fragment, SyncRetryDialogFragment.REQUEST_CODE);
        retryDialog.show(fragment.getFragmentManager(), "SyncRetryDialogFragment");
    }
}
