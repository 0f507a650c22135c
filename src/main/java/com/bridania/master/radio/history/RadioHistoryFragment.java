package com.bridania.master.radio.history;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.radio.AudioPlayer;

/**
 * Shows the radio history and refreshes it when the player reports new song information.
 */
public class RadioHistoryFragment extends BaseListFragment implements AudioPlayer.SongInformationReceiver {

    private RadioHistoryAdapter adapter;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.watch_history_title));

        // instantiate adapter with shared history list
        this.adapter = new RadioHistoryAdapter(getActivity(), AudioPlayer.getInstance(getActivity()).getHistory());
        setListAdapter(this.adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // register only while the radio is playing
        if(AudioPlayer.getInstance(getActivity()).isRadioPlaying()) {
            AudioPlayer.getInstance(getActivity()).registerSongInformationReceiver(this);
        }
    }

    @Override
    public void onPause() {
        // stop pending song information checks; onResume registers again
        this.handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Returns the application context, so callers never hold a reference to the activity; throws
     * if the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Posts the next song information check on the main thread after 5 seconds.
     *
     * @param nextCheck The runnable to run after 5 seconds.
     */
    @Override
    public void scheduleNextCheck(final Runnable nextCheck) {
        // The delay is 5 * 1000 = 5000 ms.
        this.handler.postDelayed(nextCheck, 5 * 1000);
    }

    /**
     * Receives the current song information.
     *
     * @param songInfo The current song information.
     * @param oldData True if the data has not been renewed yet.
     */
    @Override
    public void setSongInfo(final AudioPlayer.RadioHistorySongItem songInfo, final boolean oldData) {
        // only update the list when the data is new
        if (!oldData) {
            this.adapter.notifyDataSetChanged();
        }
    }
}
