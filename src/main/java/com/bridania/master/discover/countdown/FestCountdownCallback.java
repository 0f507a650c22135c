package com.bridania.master.discover.countdown;

/**
 * Told by FestCountdown when the countdown reaches zero.
 */
public interface FestCountdownCallback {
    void onCountdownFinish();
}
