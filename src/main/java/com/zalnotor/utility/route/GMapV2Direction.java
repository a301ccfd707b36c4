/*
 * Fetches a route from the Google Directions web service as XML and turns it into a list of map
 * points. getDocument builds the request from two coordinates and a travel mode, downloads it and
 * parses it into a DOM. getDirection then walks every step element: getChild and getLocation read
 * each step's start and end, and decodePoly decodes the polyline between them. A missing or
 * unreadable part drops only its own points, not the route.
 */
package com.zalnotor.utility.route;

import com.google.android.gms.maps.model.LatLng;
import com.miletor.utils.HttpUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Google Directions web service (XML)
 */
public class GMapV2Direction {

	private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/xml?origin=%f,%f&destination=%f,%f&sensor=false&units=metric&mode=%s";

	public Document getDocument(LatLng start, LatLng end, String mode) throws Exception {
		// Locale.ENGLISH keeps the decimal point a dot whatever the device locale, and %f writes
		// six decimals, so 1.5 becomes 1.500000.
		String url = String.format(Locale.ENGLISH, DIRECTIONS_URL, start.latitude, start.longitude, end.latitude,
				end.longitude, mode);
		byte[] resp = HttpUtils.getHttpResponse(url);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entity references are not expanded. Where the parser supports the feature, a DOCTYPE
		// declaration makes parse throw; a parser without that feature keeps only the first
		// setting.
		factory.setExpandEntityReferences(false);
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new ByteArrayInputStream(resp));
	}

	/**
	 * The points of the route: for each step its start, its decoded polyline and its end
	 */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		if (doc == null) {
			return points;
		}
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			LatLng startLocation = getLocation(getChild(step, "start_location"));
			if (startLocation != null) {
				points.add(startLocation);
			}
			Element pointsElement = getChild(getChild(step, "polyline"), "points");
			if (pointsElement != null) {
				points.addAll(decodePoly(pointsElement.getTextContent().trim()));
			}
			LatLng endLocation = getLocation(getChild(step, "end_location"));
			if (endLocation != null) {
				points.add(endLocation);
			}
		}
		return points;
	}

	/**
	 * First child element with that name, or null
	 */
	private Element getChild(Element parent, String name) {
		// A null parent gives null, so calls can be chained as getChild(getChild(step,
		// "polyline"), "points"). Only direct children are searched.
		if (parent != null) {
			NodeList children = parent.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
					return (Element) node;
				}
			}
		}
		return null;
	}

	/**
	 * LatLng of an element holding lat and lng, or null
	 */
	private LatLng getLocation(Element location) {
		Element lat = getChild(location, "lat");
		Element lng = getChild(location, "lng");
		if (lat == null || lng == null) {
			return null;
		}
		try {
			return new LatLng(Double.parseDouble(lat.getTextContent().trim()), Double.parseDouble(lng.getTextContent()
					.trim()));
		} catch (NumberFormatException e) {
			// A value that is not a number drops this one point instead of the whole route.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Google's encoded polyline algorithm
	 */
	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		// Each value is a run of characters. A character minus 63 gives five data bits, and its
		// 0x20 bit says that another character follows. The low bit of the sum is the sign, and
		// each value is a change from the last point in units of 1E-5 degrees. For example, "A@"
		// gives 65-63=2, even, so +1, then 64-63=1, odd, so ~0 = -1: one point at (0.00001,
		// -0.00001).
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20 && index < len);
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			// A string that ends right after a latitude adds no half point.
			if (index >= len) {
				break;
			}
			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20 && index < len);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
