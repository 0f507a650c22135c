/*
 * Handles the Retrofit response for the Spotify user request: a successful response has its user
 * body saved to preferences before the activity shows the audio player, and any other status
 * reports 403 to the activity.
 */
package com.bridania.master.radio;

import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.radio.spotify.model.SpotifyUser;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

final class AudioPlayerLoginConsumer implements Consumer<retrofit2.Response<SpotifyUser>> {
    private final AudioPlayerActivity activity;

    @Override
    public void accept(Response<SpotifyUser> response) {
        if (response.isSuccessful()) {
            SpotifyUtils.saveSpotifyUser(response.body());
            activity.showAudioPlayer();
        } else {
            activity.onError(403);
        }
    }

    AudioPlayerLoginConsumer(AudioPlayerActivity activity) {
        this.activity = activity;
    }
}
