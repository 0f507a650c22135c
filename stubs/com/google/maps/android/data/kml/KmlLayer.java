// Stand-in for the Google Maps Android utility library's KML layer, which draws on the map of
// Google Play services (a host program not available here). The KML is parsed when the layer is
// made; addLayerToMap adds each placemark's points as markers (name as title, description as
// snippet) and its lines and polygon rings as polylines.
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KmlLayer {
    private final GoogleMap map;
    private final List<MarkerOptions> points = new ArrayList<>();
    private final List<List<LatLng>> lines = new ArrayList<>();

    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
        this.map = map;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            parse(parser);
        } finally {
            stream.close();
        }
    }

    public void addLayerToMap() throws IOException, XmlPullParserException {
        for (MarkerOptions point : points) {
            map.addMarker(point);
        }
        for (List<LatLng> line : lines) {
            map.addPolyline(new PolylineOptions().addAll(line));
        }
    }

    private void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = null;
        String description = null;
        List<LatLng> placemarkPoints = new ArrayList<>();
        String geometry = null;
        boolean inPlacemark = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String tag = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("Placemark".equals(tag)) {
                    inPlacemark = true;
                    name = null;
                    description = null;
                    placemarkPoints.clear();
                } else if (inPlacemark && ("name".equals(tag) || "description".equals(tag))) {
                    String text = parser.nextText().trim();
                    if ("name".equals(tag)) {
                        name = text;
                    } else {
                        description = text;
                    }
                } else if ("Point".equals(tag) || "LineString".equals(tag) || "LinearRing".equals(tag)) {
                    geometry = tag;
                } else if (inPlacemark && geometry != null && "coordinates".equals(tag)) {
                    List<LatLng> coordinates = parseCoordinates(parser.nextText());
                    if ("Point".equals(geometry)) {
                        placemarkPoints.addAll(coordinates);
                    } else {
                        lines.add(coordinates);
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("Placemark".equals(tag)) {
                    // the name may follow the geometry, so points become markers at the end
                    for (LatLng point : placemarkPoints) {
                        points.add(new MarkerOptions().position(point).title(name).snippet(description));
                    }
                    inPlacemark = false;
                } else if (tag.equals(geometry)) {
                    geometry = null;
                }
            }
        }
    }

    /** KML writes "longitude,latitude[,altitude]" tuples separated by white space. */
    private static List<LatLng> parseCoordinates(String text) {
        List<LatLng> coordinates = new ArrayList<>();
        for (String tuple : text.trim().split("\\s+")) {
            String[] parts = tuple.split(",");
            if (parts.length >= 2) {
                coordinates.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
            }
        }
        return coordinates;
    }
}
