package com.bridania.master.settings;

import com.bridania.master.lineup.ScheduleUtils;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

/**
 * Maps the schedule sync result to UI: 0 refreshes the sync button, 2 shows retry dialog type 1,
 * and any other value shows type 2.
 */
final class ScheduleSyncConsumer implements Consumer {
    private final SettingsFragment fragment;

    ScheduleSyncConsumer(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void accept(Object response) {
        SettingsFragment settingsFragment = this.fragment;
        // Throws ClassCastException if the stream emits anything other than a retrofit Response.
        int handleSyncResponse = ScheduleUtils.handleSyncResponse((Response) response);
        if (handleSyncResponse == 0) {
            settingsFragment.updateScheduleSyncButton();
        } else if (handleSyncResponse == 2) {
            settingsFragment.showSyncRetryDialog(1);
        } else {
            settingsFragment.showSyncRetryDialog(2);
        }
    }
}
