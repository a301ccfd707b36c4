/*
 * Drives the app's screens through Launcher labels and checks what they show. It covers the
 * capital quiz with its counters and saved score, the world guide's pages, map camera and anthem,
 * its offline prompt, and the emergency numbers. Setup starts the app, answers the first-start
 * dialogs and waits for background work. The quiz test learns each right answer from the app's
 * database file itself, and the anthem test reads the player Utils keeps in a private static
 * field.
 */
package com.miletor.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.miletor.utils.FileUtils;
import com.miletor.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;
import org.taptwo.android.widget.ViewFlow;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

/** The world: the language quiz, learning about the countries on the map, and the emergency numbers. */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {

	private final Launcher app = new Launcher();

	@Before
	public void chooseLanguage() throws Exception {
		app.start();
		// Save then OK close the first start's dialogs, so every test begins past them.
		app.perform("Save");
		app.perform("OK");
		// the first start's downloads end first: the app's background tasks run one after another
		app.perform("wait");
	}

	/** The text of the view with that id on the screen. */
	private String shown(int id) {
		// A missing view fails with the whole screen in the message, showing what was there
		// instead.
		TextView view = find(app.root(), id);
		if (view == null)
			throw new AssertionError("no view " + id + " on the screen\n" + app.screen());
		return String.valueOf(view.getText());
	}

	private static TextView find(View view, int id) {
		// Depth-first search. isShown skips views that are hidden themselves or under a hidden
		// parent, so among several views with one id only a visible one is returned. The cast
		// assumes that view is a TextView.
		if (view.getId() == id && view.isShown())
			return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), id);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The country whose capital the database names. */
	private static String countryOf(Context context, String capital) {
		// Opens the app's database file read-only, apart from the app's own accessor, to find the
		// country of the capital shown. The first matching row wins, and no row gives null.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("pbd148.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = db.rawQuery("SELECT countryName FROM tblCountryLanguages WHERE capital = ?", new String[] { capital })) {
			return cursor.moveToNext() ? cursor.getString(0) : null;
		} finally {
			// The try-with-resources closes the cursor first, then the database is closed here,
			// also when the query throws.
			db.close();
		}
	}

	private String wrongOption(String right) {
		// These are the four answer buttons. The first whose text differs from the right answer is
		// a wrong one, and if all four match, the test fails with the screen.
		int[] options = { R.id.text_view1, R.id.text_view2, R.id.text_view3, R.id.text_view4 };
		for (int option : options)
			if (!shown(option).equals(right))
				return shown(option);
		throw new AssertionError(app.screen());
	}

	@Test
	public void theQuizChecksCountsAndScoresTheAnswers() {
		app.perform("Language quiz");
		app.perform("Find the country");
		app.perform("Show the capital");
		app.perform("Australia");
		// The title counts questions as current/total: two questions after the Australia choice.
		assertEquals(app.screen(), "1/2", shown(R.id.title_text_view));
		String right = countryOf(app.activity(), shown(R.id.top_text_view));
		// A wrong answer counts an error but keeps the same question, so the title stays 1/2.
		app.perform(wrongOption(right));
		assertEquals("1", shown(R.id.error_count));
		assertEquals("1/2", shown(R.id.title_text_view));
		app.perform(right);
		assertEquals("1", shown(R.id.success_count));
		assertEquals("2/2", shown(R.id.title_text_view));
		// The second right answer ends the quiz, which then offers to save the result.
		app.perform(countryOf(app.activity(), shown(R.id.top_text_view)));
		assertTrue(app.screen(), app.screen().contains("Do you want to save your result?"));
		// The "#id=text" form enters Li in the name field.
		app.perform("#name_field=Li");
		app.perform("Yes");
		Vector<String[]> scores = app.activity().getDatabaseAccessor().getScore("ZH");
		// two right of three answers
		assertEquals("Li", scores.get(0)[1]);
		// Two of three answers right is 66.7 %, saved as "66 %", so the fraction is cut rather
		// than rounded.
		assertEquals("66 %", scores.get(0)[2]);
		// the saved score shows
		assertTrue(app.screen(), app.screen().contains("Li") && app.screen().contains("66 %"));
	}

	/**
	 * Reflection reads the static player Utils holds; it is returned only while playing, otherwise
	 * null.
	 */
	private static MediaPlayer playing() throws Exception {
		Field player = Utils.class.getDeclaredField("mediaPlayerRec");
		player.setAccessible(true);
		MediaPlayer mediaPlayer = (MediaPlayer) player.get(null);
		return mediaPlayer != null && mediaPlayer.isPlaying() ? mediaPlayer : null;
	}

	private GoogleMap map() {
		// The map arrives through a callback, so a one-element array carries it out of the lambda.
		// settle lets the callback run first, and null is returned if it did not.
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) app.activity().getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
		app.settle();
		return map[0];
	}

	@Test
	public void learnAboutTheWorldShowsTheCountriesOnTheMapAndPlaysTheAnthem() throws Exception {
		app.perform("Language quiz");
		app.perform("Learn about the world");
		app.perform("Europe");
		app.perform("OK");
		String screen = app.screen();
		assertTrue(screen, screen.contains("France") && screen.contains("Paris") && screen.contains("La Marseillaise"));
		// The camera centres on the country shown, France at 48.9, 2.4, compared exactly.
		assertEquals(new LatLng(48.9, 2.4), map().getCameraPosition().target);
		((ViewFlow) app.activity().findViewById(R.id.viewflow)).setSelection(5);
		app.settle();
		screen = app.screen();
		assertTrue(screen, screen.contains("Switzerland") && screen.contains("German [French, Italian]"));
		assertEquals(new LatLng(46.9, 7.4), map().getCameraPosition().target);
		app.perform("#anthem_play_button");
		// The wait lets the anthem download finish; the file must then be non-empty and be the
		// player's data source.
		app.perform("wait");
		File anthem = FileUtils.getFiftyLangFile(app.activity(), "ANTHEM", "197.mp3");
		assertTrue(anthem.length() > 0);
		assertEquals(DataSource.toDataSource(anthem.getAbsolutePath()), shadowOf(playing()).getDataSource());
	}

	@Test
	public void learnAboutTheWorldOfflineAsksToGoOnline() {
		ConnectivityManager connectivity = (ConnectivityManager) app.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app treats the device as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.perform("Language quiz");
		app.perform("Learn about the world");
		assertTrue(app.screen(), app.screen().contains("Please go online to use all features."));
		app.perform("OK");
		// OK on the offline prompt opens the wireless settings as the first activity started.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, app.startedActivities.get(0).getAction());
	}

	@Test
	public void emergencyNumbersShowACountrysNumbersByContinent() {
		app.perform("Emergency numbers");
		app.perform("Europe");
		assertTrue(app.screen(), app.screen().contains("Switzerland") && !app.screen().contains("Japan"));
		app.perform("Switzerland");
		String screen = app.screen();
		assertTrue(screen, screen.contains("+41") && screen.contains("144") && screen.contains("118") && screen.contains("117"));
		app.perform("Wikipedia");
		// The Wikipedia button starts an intent whose data is the emergency number article's
		// address.
		assertEquals("http://en.wikipedia.org/wiki/Emergency_telephone_number", app.startedActivities.get(0).getDataString());
	}
}
