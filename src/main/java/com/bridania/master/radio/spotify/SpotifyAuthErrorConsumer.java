/*
 * Rx error handler for the Spotify login chain that discards the error and lets
 * SpotifyUtils.reportLoginError send 403 to the waiting listener.
 */
package com.bridania.master.radio.spotify;

import io.reactivex.functions.Consumer;

final class SpotifyAuthErrorConsumer implements Consumer<Throwable> {

    private final SpotifyApiClient.OnGetSpotifyUserInfoListener listener;

    @Override
    public void accept(Throwable throwable) throws Exception {
        SpotifyUtils.reportLoginError(listener);
    }

    SpotifyAuthErrorConsumer(SpotifyApiClient.OnGetSpotifyUserInfoListener listener) {
        this.listener = listener;
    }

}
