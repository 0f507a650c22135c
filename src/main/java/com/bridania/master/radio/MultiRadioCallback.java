package com.bridania.master.radio;

/**
 * Implemented by a radio screen that must stop its own stream when another radio starts playing.
 */
public interface MultiRadioCallback {
    void otherRadioStartedPlayback();
}
