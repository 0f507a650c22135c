/*
 * Rx error handler that ignores the thrown error and reports the fixed code 400 to the player
 * activity's onError.
 */
package com.bridania.master.radio;

import io.reactivex.functions.Consumer;

final class AudioPlayerErrorConsumer implements Consumer<Throwable> {

    private final AudioPlayerActivity activity;

    @Override
    public void accept(Throwable throwable) {
        activity.onError(400);
    }

    AudioPlayerErrorConsumer(AudioPlayerActivity activity) {
        this.activity = activity;
    }

}
