/*
 * Handles a schedule sync HTTP response for MyScheduleFragment, using
 * ScheduleUtils.handleSyncResponse to classify it. On success it reloads the schedule data and
 * removes the sync banner header. An authentication failure shows the retry dialog in
 * authentication mode, and any other result shows it in general mode.
 */
package com.bridania.master.lineup.schedule;

import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.lineup.schedule.sync.model.SyncResponse;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.sync.SyncRetryDialogFragment;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

final class SyncResponseConsumer implements Consumer<Response<SyncResponse>> {

    private final MyScheduleFragment fragment;

    SyncResponseConsumer(final MyScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(final Response<SyncResponse> response) {
        switch (ScheduleUtils.handleSyncResponse(response)) {
            case ScheduleUtils.SYNC_OK:
                // The random suffix gives each request a distinct key, such as "MySchedule0.734";
                // the fragment is passed as the loader.
                ModelCore.getCore().requestDataSet("MySchedule" + Math.random(), this.fragment);
                this.fragment.listView.removeHeaderView(this.fragment.syncBannerView);
                break;
            case ScheduleUtils.SYNC_AUTHENTICATION_FAILED:
                this.fragment.showSyncRetryDialog(SyncRetryDialogFragment.AUTHENTICATION_FAILED);
                break;
            default:
                this.fragment.showSyncRetryDialog(SyncRetryDialogFragment.GENERAL_FAILED);
                break;
        }
    }
}
