/*
 * Stand-in for the Spotify Android SDK's player (com.spotify.sdk.android.player), which no package
 * registry serves. A plain stand-in: no Spotify streaming service or sound device is here; the player
 * keeps its track, playback state and position.
 */
package com.spotify.sdk.android.player;

/** What the player tells its notification callbacks. */
public enum PlayerEvent {
    kSpPlaybackNotifyPlay,
    kSpPlaybackNotifyPause,
    kSpPlaybackNotifyTrackChanged,
    kSpPlaybackNotifyAudioDeliveryDone,
    kSpPlaybackNotifyLostPermission
}
