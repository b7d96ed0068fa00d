/*
 * Reads a GPX stream into an ordered list of GeoPoints in microdegrees. parseGPX builds a DOM with
 * external entities turned off where the parser supports that, then takes every trkpt element, or
 * every rtept element if there are no trkpt elements. It converts each lat/lon attribute pair in
 * document order.
 */
package com.ixtabex.poi.android.activities.map.overlay;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Trajectory as a list of geo points, parsed from GPX
 */
public class Trajectory extends ArrayList<GeoPoint>{
    private static final long serialVersionUID = 2815595438465747908L;

    private static final String GPX_ATTR_LON = "lon";
    private static final String GPX_ELEMENT_TRKPT = "trkpt";
    private static final String GPX_ELEMENT_RTEPT = "rtept";
    private static final String GPX_ATTR_LAT = "lat";

    public static Trajectory parseGPX(InputStream stream) throws SAXException, IOException {
        Trajectory geoPoints = new Trajectory();

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setCoalescing(true);
        try {
            // If the factory does not support these features, it throws
            // ParserConfigurationException, which is swallowed so that parsing continues.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // parser without these features does not resolve external entities
        }
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(stream);
            doc.getDocumentElement().normalize();
            // Track points win: a file with both track and route points yields only the track
            // points. A file with neither yields an empty Trajectory.
            NodeList nList = doc.getElementsByTagName(GPX_ELEMENT_TRKPT);
            if(nList == null || nList.getLength() == 0){
                nList = doc.getElementsByTagName(GPX_ELEMENT_RTEPT);
            }
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                NamedNodeMap attributes = nNode.getAttributes();
                // An element missing lat or lon makes getNamedItem return null, which throws
                // NullPointerException. A non-numeric value throws NumberFormatException.
                Double latitude = Double.valueOf(attributes.getNamedItem(GPX_ATTR_LAT).getNodeValue());
                Double longitude = Double.valueOf(attributes.getNamedItem(GPX_ATTR_LON).getNodeValue());
                // The cast truncates toward zero, so 12.3456789 becomes 12345678.
                final int latE6 = (int) (latitude * 1E6);
                final int lonE6 = (int) (longitude * 1E6);
                final GeoPoint geoPoint = new GeoPoint(latE6, lonE6);
                geoPoints.add(geoPoint);
            }
        } catch (ParserConfigurationException e) {
            // A parser configuration failure becomes unchecked, while SAXException and IOException
            // reach the caller unchanged.
            throw new RuntimeException(e);
        }
        return geoPoints;
    }

}
