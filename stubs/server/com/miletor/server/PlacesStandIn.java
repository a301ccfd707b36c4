// Stand-in for Google's Places (nearby search, details), Geocoding and Directions web services (keyed services, not
// reachable here), answering from the places file stubs/server/places.tsv, every answer computed from the request:
// - nearby search: the places of the asked types (any type when none is asked) within the radius of the asked
//   location, nearest first;
// - details: the place of the asked reference, with its phone numbers, website and rating when the file has them;
// - geocode: the first place whose name holds the typed address (towns come first in the file);
// - directions (XML): a route from the origin north or south, then east or west to the destination, in two steps
//   with Google's encoded polylines.
// Icons of the places point at the server stand-in's /images/ route. Registered by ServerStandIn.start().
package com.miletor.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesStandIn {

	private static final String PLACES_FILE = "stubs/server/places.tsv";
	private static final double EARTH_RADIUS_METRES = 6371000;
	private static final int POINTS_PER_STEP = 5;

	/** One row of the places file. */
	private static class Place {
		String reference, name, address, phone, internationalPhone, website, rating;
		List<String> types;
		double lat, lng;
	}

	/** Adds the routes of the four services, through ServerStandIn's route(prefix, route). */
	static void routes(BiConsumer<String, ServerStandIn.Route> route) {
		route.accept("/maps/api/place/nearbysearch/json", PlacesStandIn::nearbySearch);
		route.accept("/maps/api/place/details/json", PlacesStandIn::details);
		route.accept("/maps/api/geocode/json", PlacesStandIn::geocode);
		route.accept("/maps/api/directions/xml", PlacesStandIn::directions);
	}

	private static List<Place> places() throws IOException {
		List<Place> places = new ArrayList<Place>();
		for (String line : Files.readAllLines(Paths.get(PLACES_FILE), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().length() == 0)
				continue;
			String[] f = Arrays.copyOf(line.split("\t", -1), 10);
			Place place = new Place();
			place.reference = f[0];
			place.name = f[1];
			place.types = Arrays.asList(f[2].split(","));
			place.lat = Double.parseDouble(f[3]);
			place.lng = Double.parseDouble(f[4]);
			place.address = f[5];
			place.phone = f[6];
			place.internationalPhone = f[7];
			place.website = f[8];
			place.rating = f[9];
			places.add(place);
		}
		return places;
	}

	/**
	 * Reads only the parameters each route asks for, so no key is needed, whereas Google's web
	 * services answer REQUEST_DENIED when the key is missing or invalid.
	 */
	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	/** "lat,lng" as two numbers, or null. */
	private static double[] latLng(String value) {
		String[] parts = value == null ? new String[0] : value.split(",");
		try {
			return parts.length == 2 ? new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static byte[] json(HttpExchange exchange, JSONObject answer) {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static JSONObject status(String status, String errorMessage) throws JSONException {
		JSONObject answer = new JSONObject().put("status", status);
		if (errorMessage != null)
			answer.put("error_message", errorMessage);
		return answer;
	}

	private static JSONObject geometry(Place place) throws JSONException {
		return new JSONObject().put("location", new JSONObject().put("lat", place.lat).put("lng", place.lng));
	}

	/** location=lat,lng&radius=metres[&types=a|b][&keyword=word] */
	private static byte[] nearbySearch(String rest, HttpExchange exchange) throws IOException {
		if (rest.length() > 0)
			return null;
		Map<String, String> query = query(exchange);
		final double[] location = latLng(query.get("location"));
		double radius;
		try {
			radius = Double.parseDouble(query.get("radius"));
		} catch (Exception e) {
			radius = -1;
		}
		try {
			if (location == null || radius <= 0 || radius > 50000)
				return json(exchange, status("INVALID_REQUEST", "location and a radius up to 50000 metres are required"));
			List<String> types = query.containsKey("types") ? Arrays.asList(query.get("types").split("\\|")) : null;
			// The keyword is matched against place names only, whereas Google matches it against
			// all the content it has indexed, such as types and addresses.
			String keyword = query.containsKey("keyword") ? query.get("keyword").toLowerCase(Locale.ENGLISH) : "";
			List<Place> found = new ArrayList<Place>();
			for (Place place : places()) {
				boolean typeAsked = types == null;
				for (String type : place.types)
					typeAsked |= types != null && types.contains(type);
				if (typeAsked && place.name.toLowerCase(Locale.ENGLISH).contains(keyword)
						&& distance(location[0], location[1], place.lat, place.lng) <= radius)
					found.add(place);
			}
			found.sort(Comparator.comparingDouble(place -> distance(location[0], location[1], place.lat, place.lng)));
			// All matches come back in one answer, whereas Google returns at most 20 results per
			// page along with a next_page_token.
			JSONArray results = new JSONArray();
			for (Place place : found) {
				results.put(new JSONObject().put("name", place.name).put("vicinity", place.address)
						.put("reference", place.reference).put("geometry", geometry(place))
						.put("types", new JSONArray(place.types))
						.put("icon", "https://maps.gstatic.com/images/" + place.types.get(0) + "-71.png"));
			}
			return json(exchange, status(found.isEmpty() ? "ZERO_RESULTS" : "OK", null).put("results", results));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** reference=id */
	private static byte[] details(String rest, HttpExchange exchange) throws IOException {
		if (rest.length() > 0)
			return null;
		String reference = query(exchange).get("reference");
		try {
			if (reference == null || reference.length() == 0)
				return json(exchange, status("INVALID_REQUEST", "a reference is required"));
			for (Place place : places()) {
				if (place.reference.equals(reference)) {
					JSONObject result = new JSONObject().put("name", place.name).put("reference", place.reference)
							.put("formatted_address", place.address).put("vicinity", place.address)
							.put("geometry", geometry(place)).put("types", new JSONArray(place.types));
					if (place.phone.length() > 0)
						result.put("formatted_phone_number", place.phone);
					if (place.internationalPhone.length() > 0)
						result.put("international_phone_number", place.internationalPhone);
					if (place.website.length() > 0)
						result.put("website", place.website);
					if (place.rating.length() > 0)
						result.put("rating", Double.parseDouble(place.rating));
					return json(exchange, status("OK", null).put("result", result));
				}
			}
			return json(exchange, status("NOT_FOUND", null));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** address=typed name */
	private static byte[] geocode(String rest, HttpExchange exchange) throws IOException {
		if (rest.length() > 0)
			return null;
		// Only the address parameter is read, whereas Google's geocoder also takes latlng for
		// reverse geocoding, which gets INVALID_REQUEST here.
		String address = query(exchange).get("address");
		try {
			if (address == null || address.trim().length() == 0)
				return json(exchange, status("INVALID_REQUEST", "an address is required"));
			JSONArray results = new JSONArray();
			for (Place place : places()) {
				if (place.name.toLowerCase(Locale.ENGLISH).contains(address.trim().toLowerCase(Locale.ENGLISH))) {
					String formatted = place.types.contains("locality") ? place.address : place.name + ", " + place.address;
					results.put(new JSONObject().put("formatted_address", formatted).put("geometry", geometry(place))
							.put("types", new JSONArray(place.types)));
				}
			}
			return json(exchange, status(results.length() == 0 ? "ZERO_RESULTS" : "OK", null).put("results", results));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** origin=lat,lng&destination=lat,lng[&mode=...]: Google's XML answer. */
	private static byte[] directions(String rest, HttpExchange exchange) {
		if (rest.length() > 0)
			return null;
		Map<String, String> query = query(exchange);
		// Origin and destination must both be "lat,lng", whereas Google also accepts addresses and
		// place names, which get INVALID_REQUEST here.
		double[] origin = latLng(query.get("origin"));
		double[] destination = latLng(query.get("destination"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n");
		if (origin == null || destination == null) {
			xml.append(" <status>INVALID_REQUEST</status>\n");
		} else {
			String mode = query.containsKey("mode") ? query.get("mode").toUpperCase(Locale.ENGLISH) : "DRIVING";
			double[] corner = { destination[0], origin[1] };
			xml.append(" <status>OK</status>\n <route>\n  <leg>\n");
			step(xml, mode, origin, corner);
			step(xml, mode, corner, destination);
			// The leg carries only a distance, and each step has no duration or html_instructions,
			// whereas Google's legs also give a duration and the start and end addresses.
			xml.append("   <distance><value>")
					.append(Math.round(distance(origin[0], origin[1], corner[0], corner[1]) + distance(corner[0], corner[1], destination[0], destination[1])))
					.append("</value></distance>\n  </leg>\n </route>\n");
		}
		xml.append("</DirectionsResponse>\n");
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** One straight step from start to end, its polyline through evenly spaced points. */
	private static void step(StringBuilder xml, String mode, double[] start, double[] end) {
		List<double[]> points = new ArrayList<double[]>();
		for (int i = 0; i < POINTS_PER_STEP; i++) {
			double t = i / (double) (POINTS_PER_STEP - 1);
			points.add(new double[] { start[0] + (end[0] - start[0]) * t, start[1] + (end[1] - start[1]) * t });
		}
		xml.append("   <step>\n    <travel_mode>").append(mode).append("</travel_mode>\n")
				.append("    <start_location>").append(location(start)).append("</start_location>\n")
				.append("    <polyline><points>").append(encode(points).replace("&", "&amp;").replace("<", "&lt;"))
				.append("</points></polyline>\n")
				.append("    <end_location>").append(location(end)).append("</end_location>\n")
				.append("    <distance><value>").append(Math.round(distance(start[0], start[1], end[0], end[1])))
				.append("</value></distance>\n   </step>\n");
	}

	private static String location(double[] point) {
		return String.format(Locale.ENGLISH, "<lat>%.7f</lat><lng>%.7f</lng>", point[0], point[1]);
	}

	/** Google's encoded polyline: each coordinate in 1e-5 degrees, as a difference from the previous point. */
	private static String encode(List<double[]> points) {
		StringBuilder encoded = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] point : points) {
			long lat = Math.round(point[0] * 1e5);
			long lng = Math.round(point[1] * 1e5);
			encode(encoded, lat - lastLat);
			encode(encoded, lng - lastLng);
			lastLat = lat;
			lastLng = lng;
		}
		return encoded.toString();
	}

	private static void encode(StringBuilder encoded, long value) {
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			encoded.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		encoded.append((char) (v + 63));
	}
}
