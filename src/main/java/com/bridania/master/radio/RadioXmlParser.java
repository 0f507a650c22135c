package com.bridania.master.radio;

import java.io.InputStream;

/**
 * Reads the now-playing song from the stream info XML; one implementation per feed format.
 */
public interface RadioXmlParser {
    AudioPlayer.RadioHistorySongItem parse(InputStream input) throws Exception;
}
