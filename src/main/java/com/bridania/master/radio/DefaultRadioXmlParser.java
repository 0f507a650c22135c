/*
 * Reads a song description from XML with a SAX handler and turns it into an
 * AudioPlayer.RadioHistorySongItem. The handler tracks which element it is inside with boolean
 * flags, collects the character data into builders, and at the end of each SONG copies the
 * builders into the shared data array. parse reads that array once parsing is done. Parser, SAX
 * and I/O errors are printed and lead to a null result, and the input stream is closed on every
 * path.
 */
package com.bridania.master.radio;

import com.bridania.master.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DefaultRadioXmlParser implements RadioXmlParser {

    public static final String TAG = DefaultRadioXmlParser.class.getSimpleName();

    @Override
    public AudioPlayer.RadioHistorySongItem parse(InputStream input) throws Exception {

        AudioPlayer.RadioHistorySongItem radioHistorySongItem = null;
        // The anonymous handler can only capture effectively final locals, so it hands back its
        // results through this array: index 0 is the title, 1 the artist and 2 the album. Each
        // finished SONG overwrites it, so the last one wins, and if no SONG ever ends all three
        // entries stay null.
        final String[] data = new String[3];
        try {
            DefaultHandler handler = new DefaultHandler() {

                // Each flag is set by its start tag and cleared by the matching end tag; the flags
                // do not check how elements are nested.
                private boolean inSong = false;
                private boolean inArtist = false;
                private boolean inTitle = false;
                private boolean inAlbum = false;
                private boolean inLabel = false;

                // The builders are reset only when a SONG starts, so text from repeated elements
                // of the same name within one song piles up.
                private StringBuilder titleText = new StringBuilder();
                private StringBuilder artistText = new StringBuilder();
                private StringBuilder albumText = new StringBuilder();
                private StringBuilder labelText = new StringBuilder();

                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity the document refers to resolves to empty input, so the
                    // parser never loads DTDs or entity files.
                    return new InputSource(new StringReader(""));
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    // SAX may split one text node over several calls, so text is appended rather
                    // than assigned. Only the first true flag, in the order artist, title, album,
                    // label, gets the text; with TITLE nested inside ARTIST, for example, the
                    // title text would go to the artist.
                    if (inArtist) {
                        for (int i = 0; i < length; i++) {
                            artistText.append(ch[start + i]);
                        }
                    } else if (inTitle) {
                        for (int i = 0; i < length; i++) {
                            titleText.append(ch[start + i]);
                        }
                    } else if (inAlbum) {
                        for (int i = 0; i < length; i++) {
                            albumText.append(ch[start + i]);
                        }
                    } else if (inLabel) {
                        for (int i = 0; i < length; i++) {
                            labelText.append(ch[start + i]);
                        }
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName)
                        throws SAXException {


                    if (inArtist && localName.equalsIgnoreCase("ARTIST")) {
                        inArtist = false;
                    }

                    if (inTitle && localName.equalsIgnoreCase("TITLE")) {
                        inTitle = false;
                    }

                    if (inAlbum && localName.equalsIgnoreCase("ALBUM")) {
                        inAlbum = false;
                    }

                    if (inLabel && localName.equalsIgnoreCase("LABEL")) {
                        inLabel = false;
                    }

                    // For example, <SONG><TITLE>Tune</TITLE><LABEL>Rec</LABEL></SONG> leaves data
                    // as {"Tune", "", "Rec"}, because the label stands in for the empty album.
                    if (inSong && localName.equalsIgnoreCase("SONG")) {
                        inSong = false;

                        String albumData = albumText.toString();
                        String labelData = labelText.toString();
                        data[0] = titleText.toString();
                        data[1] = artistText.toString();
                        data[2] = albumText.toString();

                        // Fall back to the label when no album was given
                        if ((albumData == null || "".equalsIgnoreCase(albumData)) &&
                                (labelData != null && !"".equalsIgnoreCase(labelData))) {
                            data[2] = labelText.toString();
                        }
                    }
                }

                @Override
                public void startElement(String uri, String localName, String qName,
                                         Attributes attributes) throws SAXException {
                    // Clearing the builders at each SONG start keeps text from one song out of the
                    // next.
                    if (localName.equalsIgnoreCase("SONG")) {
                        inSong = true;
                        titleText.setLength(0);
                        artistText.setLength(0);
                        albumText.setLength(0);
                        labelText.setLength(0);
                    }

                    if (localName.equalsIgnoreCase("ARTIST")) {
                        inArtist = true;
                    }

                    if (localName.equalsIgnoreCase("TITLE")) {
                        inTitle = true;
                    }

                    if (localName.equalsIgnoreCase("ALBUM")) {
                        inAlbum = true;
                    }

                    if (localName.equalsIgnoreCase("LABEL")) {
                        inLabel = true;
                    }
                }
            };

            // The handler matches element local names, which a parser fills in only with namespaces on.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(handler);
            // Installing the handler as entity resolver as well is what lets resolveEntity above
            // take effect.
            xmlReader.setEntityResolver(handler);
            InputSource inputSource = new InputSource(input);
            xmlReader.parse(inputSource);

            // make gets the strings even when they are empty, or null when no SONG ended.
            radioHistorySongItem = AudioPlayer.RadioHistorySongItem.make(data[0], data[1], data[2]);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                Utils.close(input);
            }
        }

        return radioHistorySongItem;
    }
}
