/*
 * Reads a now-playing XML feed with Android's pull parser and returns the artist and title of its
 * first nowplaying-info entry as a RadioHistorySongItem. parse sets up the parser, hands over to
 * readFeed, and closes the stream whether parsing succeeds or throws. readFeed walks the root's
 * children, and readModel reads two property elements by their position.
 */
package com.bridania.master.radio;

import android.util.Xml;

import com.bridania.master.radio.AudioPlayer.RadioHistorySongItem;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OSLRadioXmlParser implements RadioXmlParser {

    private static final String TAG = OSLRadioXmlParser.class.getSimpleName();

    @Override
    public RadioHistorySongItem parse(InputStream stream) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName returns tag names exactly as written and
            // attributes are looked up with a null namespace.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            // Moves to the root start tag, which readFeed requires to be nowplaying-info-list.
            parser.nextTag();
            return readFeed(parser);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    protected RadioHistorySongItem readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Throws XmlPullParserException when the root element is anything else.
        parser.require(XmlPullParser.START_TAG, null, "nowplaying-info-list");

        // Loops over events until the first end tag and returns the first nowplaying-info it
        // reaches; if an end tag comes first, the result is null.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("nowplaying-info"))
                return readModel(parser);
        }
        return null;
    }

    /**
     * Expects track_artist_name as the first element and cue_title right after it; whitespace
     * text before and between them is skipped.
     */
    public RadioHistorySongItem readModel(XmlPullParser parser) throws XmlPullParserException, IOException {
        String artist = null;
        String track = null;

        parser.nextTag();
        int eventType = parser.getEventType();

        String name = parser.getName();

        if (eventType == XmlPullParser.START_TAG &&
                name.equalsIgnoreCase("property") &&
                parser.getAttributeValue(null, "name")
                        .equalsIgnoreCase("track_artist_name")) {
            // next steps onto the property's text and nextTag onto its end tag, so the following
            // nextTag lands on the next property's start tag.
            parser.next();
            artist = parser.getText();
            parser.nextTag();
        }

        parser.nextTag();
        eventType = parser.getEventType();
        name = parser.getName();

        if (name.equalsIgnoreCase("property") &&
                parser.getAttributeValue(null, "name")
                        .equalsIgnoreCase("cue_title")) {
            parser.next();
            track = parser.getText();
            parser.nextTag();
        }

        // The album is always null here; the title is passed first and the artist second.
        return new RadioHistorySongItem(track, artist, null);

    }
}
