/*
 * Robolectric tests of the places feature, each starting in @Before from the main menu with the
 * default language saved and Places of interest opened. A location is set by a map tap step,
 * #map@lat,lng, by a simulated device fix or by a typed name. The tests then compare the rendered
 * screen, which lists map markers and lines as text, with the places expected around that
 * location. Settings changes are checked through the next search they affect.
 */
package com.miletor.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Places of interest: a location chosen on the map or by name, its places on a map and as a list, details, call, route, settings. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	// Tiananmen Square, amid the places of stubs/server/places.tsv
	private static final String TIANANMEN = "39.9055,116.3976";

	private final Launcher app = new Launcher();

	@Before
	public void openPlaces() throws Exception {
		app.start();
		app.perform("Save");
		app.perform("OK");
		app.perform("wait");
		app.perform("Places of interest");
	}

	/**
	 * Opens the map picker and taps it at latLng, given as latitude,longitude in degrees.
	 */
	private void chooseOnMap(String latLng) {
		app.perform("Choose a location on the map");
		app.perform("#map@" + latLng);
	}

	/**
	 * Checks each neighbouring pair: texts[i-1] must occur and start before texts[i], and a
	 * missing later text gives -1 and fails too. Only first occurrences are compared, e.g. for A,
	 * B, C it checks A before B, then B before C.
	 */
	private static void assertInOrder(String screen, String... texts) {
		for (int i = 1; i < texts.length; i++)
			assertTrue(screen, screen.indexOf(texts[i - 1]) >= 0 && screen.indexOf(texts[i - 1]) < screen.indexOf(texts[i]));
	}

	@Test
	public void aLocationChosenOnTheMapListsThePlacesAroundItNearestFirst() {
		chooseOnMap(TIANANMEN);
		// The chosen location is shown with six decimals and the latitude padded to three digits,
		// so 39.9055 reads 039.905500.
		assertTrue(app.screen(), app.screen().contains("039.905500, 116.397600"));
		app.perform("Show as list");
		String screen = app.screen();
		// The list must run nearest first, so these four appear in order of growing distance from
		// the chosen point.
		assertInOrder(screen, "National Museum of China", "Tiananmen East", "Palace Museum", "Beijing Railway Station");
		// the zoo lies beyond the 5 km radius, the town is no place type searched for
		assertFalse(screen, screen.contains("Beijing Zoo") || screen.contains("Beijing\n"));
	}

	@Test
	public void withNoLocationKnownTheMapGoesToTheFirstFixOfTheDevice() {
		app.perform("Choose a location on the map");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9055);
		fix.setLongitude(116.3976);
		fix.setTime(System.currentTimeMillis());
		// The fix is pushed through Robolectric's shadow LocationManager; settle lets the app
		// handle it and move the map before the screen is read.
		shadowOf((LocationManager) app.activity().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		app.settle();
		assertTrue(app.screen(), app.screen().contains("039.905500, 116.397600"));
	}

	@Test
	public void aTypedNameIsGeocodedAndAnEmptyOrUnknownNameGetsAMessage() {
		app.perform("Type a location");
		app.perform("OK");
		// An empty name is rejected with a toast before any lookup.
		assertEquals("Please enter your name", Launcher.toast());
		app.perform("#name_field=Atlantis");
		app.perform("OK");
		assertTrue(app.screen(), app.screen().contains("No place found."));
		// OK closes the no-place message so that a new name can be typed.
		app.perform("OK");
		app.perform("Type a location");
		app.perform("#name_field=shanghai");
		app.perform("OK");
		assertTrue(app.screen(), app.screen().contains("031.230400, 121.473700"));
	}

	@Test
	public void onTheMapAMarkerShowsItsDetailsCallAndRoute() {
		chooseOnMap(TIANANMEN);
		app.perform("Show on map");
		String screen = app.screen();
		assertTrue(screen, screen.contains("[activity ShowPlacesOnMapActivity]") && screen.contains("| marker 39.916300,116.397200")
				&& screen.split("\\| marker").length == 10);
		// Tapping at the Palace Museum marker's coordinates opens its info with name and address.
		app.perform("#map@39.9163,116.3972");
		assertTrue(app.screen(), app.screen().contains("Palace Museum\n4 Jingshan Front Street, Dongcheng"));
		app.perform("Details");
		assertTrue(app.screen(), app.screen().contains("www.palace-museum.example"));
		app.perform("+86 10 5550 0102");
		// The number is dialled, not called: the last started intent is ACTION_DIAL with a tel URI
		// holding the number as shown.
		assertEquals(Intent.ACTION_DIAL, app.startedActivities.get(app.startedActivities.size() - 1).getAction());
		assertEquals("tel:+86 10 5550 0102", app.startedActivities.get(app.startedActivities.size() - 1).getData().toString());
		app.perform("back");
		app.perform("#map@39.9163,116.3972");
		app.perform("Route");
		assertTrue(app.screen(), app.screen().contains("[activity ShowRouteOnMapActivity]"));
	}

	@Test
	public void asListAPlaceShowsItsDetailsAndItsRouteFollowsTheDirections() {
		chooseOnMap(TIANANMEN);
		app.perform("Show as list");
		app.perform("Details");
		// Details in the list opens a dialog with the name, address and phone number of the first,
		// nearest place.
		assertTrue(app.screen(), app.screen().contains("[dialog]\nNational Museum of China\n16 East Chang'an Avenue, Dongcheng\n+86 10 5550 0103"));
		app.perform("back");
		app.perform("Route");
		// wait lets the directions request finish before the route screen is read.
		app.perform("wait");
		// from the chosen location to the museum: the two pins and the Directions answer's two steps of 7 points each
		String screen = app.screen();
		assertTrue(screen, screen.contains("[activity ShowRouteOnMapActivity]")
				&& screen.contains("| marker 39.905500,116.397600 | marker 39.905000,116.401000 | line of 14 points]"));
	}

	@Test
	public void theSettingsChooseTheNextSearchAndNoPlaceFoundGetsAMessage() {
		app.perform("Settings");
		app.perform("#button_radioius");
		// The radius is set to 500 m and Museum is unticked; back closes the type list, after
		// which Museum must no longer be shown.
		app.perform("500 m");
		app.perform("Choose place types");
		app.perform("Museum");
		app.perform("back");
		assertFalse(app.screen(), app.screen().contains("Museum"));
		app.perform("back");
		chooseOnMap(TIANANMEN);
		app.perform("Show as list");
		String screen = app.screen();
		// With 500 m and no museums, the nearby Tiananmen East stays while the museum and
		// Zhongshan Park drop out.
		assertTrue(screen, screen.contains("Tiananmen East") && !screen.contains("National Museum") && !screen.contains("Zhongshan Park"));
		app.perform("back");
		// A second point, tapped without choosing anew, yields no place under the same settings.
		app.perform("#map@39.93,116.37");
		app.perform("Show as list");
		assertTrue(app.screen(), app.screen().contains("No place found."));
	}
}
