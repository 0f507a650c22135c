/*
 * Handles the response of a schedule sync request for the settings screen. It refreshes the
 * fragment's sync button on success, and otherwise shows a retry dialog whose type tells an
 * authentication failure apart from any other failure.
 */
package com.bridania.master.settings;

import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.sync.SyncRetryDialogFragment;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

final class ScheduleSyncConsumer implements Consumer {
    private final SettingsFragment fragment;

    ScheduleSyncConsumer(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void accept(Object response) {
        // The response is sorted into a status code here, so this consumer never reads the raw
        // response itself. Any code other than the two named ones gets the general-failure dialog.
        int syncResult = ScheduleUtils.handleSyncResponse((Response) response);
        if (syncResult == ScheduleUtils.SYNC_OK) {
            fragment.updateScheduleSyncButton();
        } else if (syncResult == ScheduleUtils.SYNC_AUTHENTICATION_FAILED) {
            fragment.showSyncRetryDialog(SyncRetryDialogFragment.AUTHENTICATION_FAILED);
        } else {
            fragment.showSyncRetryDialog(SyncRetryDialogFragment.GENERAL_FAILED);
        }
    }
}
