/*
 * Runs SearchUtils' nearby search, place details and geocoding against the local server that
 * ServerStandIn starts before each test, and checks what each listener receives. The server's
 * address goes in the "fiftylanguages.server" system property. Answer implements all three
 * listener types and turns the one callback into text, and await pumps the main looper until that
 * text appears. The error test stops the server and then drops the network to reach each failure
 * message. The route test parses a directions XML document itself and hands it to GMapV2Direction.
 */
package com.utils.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.miletor.server.ServerStandIn;
import com.zalnotor.utility.route.GMapV2Direction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * How com.utils.search reads the Places and Geocoding answers (here the server stand-in's, from stubs/server/places.tsv)
 * into what its listeners get, its error paths, and how GMapV2Direction reads a route.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Locale locale = Locale.getDefault();

	/** Records the one callback a request ends in, as text. */
	private static class Answer implements OnSearchCompleteListener, OnFindDetailsListener, OnFindLocationListener {
		/**
		 * text stays null until a callback arrives, which is what await polls for; details keeps
		 * the JSON of a found place for further checks.
		 */
		String text;
		JSONObject details;

		public void onResult(List<SearchResult> results) {
			List<String> places = new ArrayList<String>();
			for (SearchResult result : results)
				places.add(result.getName() + "/" + result.getReference() + "/" + result.getVicinity() + "/" + result.getLat() + ","
						+ result.getLng() + "/" + result.getIcon().substring(result.getIcon().lastIndexOf('/') + 1));
			text = "result " + places;
		}

		public void onDetailsFound(JSONObject jDetails) {
			details = jDetails;
			text = "details";
		}

		public void onDetailsNotFound() {
			text = "details not found";
		}

		public void onLocationFound(String formattedAddress, double latitude, double longitude) {
			text = "location " + formattedAddress + " " + latitude + "," + longitude;
		}

		public void onLocationNotFound() {
			text = "location not found";
		}

		public void onError(String errorMessage) {
			text = "error " + errorMessage;
		}

		/** Runs the main looper until the request has answered. */
		String await() throws InterruptedException {
			// At most 500 rounds of 20 ms, about ten seconds; with no callback by then, await
			// returns null and the comparison fails.
			for (int i = 0; i < 500 && text == null; i++) {
				// Idling runs the tasks posted to the main looper, so callbacks delivered through
				// the main thread can run during the wait.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			return text;
		}
	}

	@Before
	public void startServer() throws Exception {
		// Before each test, the property points the requests at the freshly started server.
		System.setProperty("fiftylanguages.server", ServerStandIn.start());
	}

	@After
	public void stopServer() {
		// The default locale is shared by the whole JVM, and the first test sets it to Germany, so
		// it is restored here before other tests run.
		Locale.setDefault(locale);
		ServerStandIn.stop();
	}

	@Test
	public void aNearbySearchGivesEachPlaceAndNoneFoundIsAnEmptyList() throws Exception {
		// the request's numbers keep their English form where the device writes decimal commas
		Locale.setDefault(Locale.GERMANY);
		Answer answer = new Answer();
		// The arguments are latitude 39.9055, longitude 116.3976, a 500 radius, and the types
		// museum and subway_station joined by an encoded "|" (%7C). Each place reads
		// name/reference/vicinity/lat,lng/icon.
		SearchUtils.search("", context, answer, false, 39.9055, 116.3976, 500, "museum%7Csubway_station");
		assertEquals("result [National Museum of China/national-museum/16 East Chang'an Avenue, Dongcheng/39.905,116.401/museum-71.png, "
				+ "Tiananmen East/tiananmen-east/East Chang'an Avenue, Dongcheng/39.9079,116.4013/subway_station-71.png]", answer.await());

		answer = new Answer();
		SearchUtils.search("", context, answer, false, 39.93, 116.37, 500, "museum");
		// No place in range gives an empty list through onResult, not a not-found or error
		// callback.
		assertEquals("result []", answer.await());
	}

	@Test
	public void detailsAndGeocodingTellAFoundPlaceFromAnUnknownOne() throws Exception {
		Answer answer = new Answer();
		SearchUtils.searchDetails("palace-museum", context, answer, false);
		assertEquals("details", answer.await());
		// The listener gets the whole answer, with the place under "result".
		assertEquals("+86 10 5550 0102", answer.details.getJSONObject("result").getString("international_phone_number"));

		answer = new Answer();
		SearchUtils.searchDetails("atlantis", context, answer, false);
		// An unknown reference reaches onDetailsNotFound, not onError; likewise an unknown address
		// reaches onLocationNotFound below.
		assertEquals("details not found", answer.await());

		answer = new Answer();
		SearchUtils.searchLocation("Shanghai", context, answer, false);
		assertEquals("location Shanghai, China 31.2304,121.4737", answer.await());

		answer = new Answer();
		SearchUtils.searchLocation("Atlantis", context, answer, false);
		assertEquals("location not found", answer.await());
	}

	@Test
	public void errorsReachTheListenerAsMessages() throws Exception {
		// the server's own error message
		Answer answer = new Answer();
		SearchUtils.searchDetails("", context, answer, false);
		// An empty reference makes the server answer with an error, whose message reaches onError
		// unchanged.
		assertEquals("error a reference is required", answer.await());

		// no answer from the server
		ServerStandIn.stop();
		answer = new Answer();
		SearchUtils.searchLocation("Shanghai", context, answer, false);
		// With the server stopped, the request fails and the listener gets this message.
		assertEquals("error The server is not reachable. Please try again later.", answer.await());

		// no network: no request at all
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		answer = new Answer();
		SearchUtils.searchLocation("Shanghai", context, answer, false);
		// The text is read without await, because with no network the listener is called before
		// searchLocation returns.
		assertEquals("error No internet connection.", answer.text);
	}

	@Test
	public void aRouteIsEachStepsStartItsDecodedPolylineAndItsEnd() throws Exception {
		// Google's example polyline: (38.5, -120.2), (40.7, -120.95), (43.252, -126.453)
		String xml = "<DirectionsResponse><status>OK</status><route><leg><step>"
				+ "<start_location><lat>38.4</lat><lng>-120.1</lng></start_location>"
				+ "<polyline><points>_p~iF~ps|U_ulLnnqC_mqNvxq`@</points></polyline>"
				+ "<end_location><lat>43.3</lat><lng>-126.5</lng></end_location>"
				+ "</step></leg></route></DirectionsResponse>";
		// getDirection takes a parsed DOM document. Each step gives its start, then the polyline's
		// decoded points, then its end, so this one step yields 1 + 3 + 1 = 5 points.
		List<LatLng> points = new GMapV2Direction().getDirection(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
		double[][] expected = { { 38.4, -120.1 }, { 38.5, -120.2 }, { 40.7, -120.95 }, { 43.252, -126.453 }, { 43.3, -126.5 } };
		assertEquals(expected.length, points.size());
		// Points are compared within 1e-9 degrees rather than exactly.
		for (int i = 0; i < expected.length; i++)
			assertTrue(points.get(i).toString(), Math.abs(points.get(i).latitude - expected[i][0]) < 1e-9
					&& Math.abs(points.get(i).longitude - expected[i][1]) < 1e-9);
	}
}
