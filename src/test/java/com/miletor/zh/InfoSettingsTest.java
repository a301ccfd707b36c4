/*
 * Tests the Others menu, the main menu's outside tiles, text size, volume and buying by driving
 * the app with Launcher steps. English is chosen before the first-start choice is saved. Outside
 * links are checked through the intents that Launcher records as started activities. Local pages
 * are checked through the address that the shadow web view loaded last.
 */
package com.miletor.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.miletor.utils.FileUtils;
import com.miletor.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "Others" menu, text size, volume, the outside links and buying, driven through the running app. */
@RunWith(RobolectricTestRunner.class)
public class InfoSettingsTest {

	private final Launcher app = new Launcher();

	@Before
	public void chooseLanguage() throws Exception {
		app.start();
		app.perform("English");
		app.perform("Save");
		app.perform("OK");
		app.perform("wait");
	}

	/** The screen on top of the app's stack. */
	private View top() {
		ViewGroup content = (ViewGroup) app.activity().findViewById(android.R.id.content);
		// The content's first child is taken as a view animator, and its current view is the top
		// screen.
		return ((ViewAnimator) content.getChildAt(0)).getCurrentView();
	}

	private String opened(String step) {
		// Cleared first, so that get(0) is the intent this step started.
		app.startedActivities.clear();
		app.perform(step);
		assertEquals(Intent.ACTION_VIEW, app.startedActivities.get(0).getAction());
		return app.startedActivities.get(0).getDataString();
	}

	@Test
	public void othersOpensTheGrammarOfTheLanguagePairAndTheOutsidePages() {
		app.perform("Others");
		assertEquals("http://www.publisher.example/grammar/EN/ZH.htm", opened("Chinese grammar"));
		assertEquals("http://www.publisher.example/book2/buybook.htm", opened("Buy the book"));
		assertEquals("http://www.disclaimer.de/disclaimer.htm", opened("Disclaimer"));
	}

	private String page(String step) throws Exception {
		app.perform(step);
		String url = shadowOf((WebView) top().findViewById(R.id.web_view)).getLastLoadedUrl();
		// Opening the asset at the path after the prefix proves that the page exists, since a
		// missing asset throws.
		app.activity().getAssets().open(url.substring("file:///android_asset/".length())).close();
		app.perform("back");
		return url;
	}

	@Test
	public void othersShowsThePronunciationHelpAndImprintPages() throws Exception {
		app.perform("Others");
		assertEquals("file:///android_asset/pronunciataion/ZH.htm", page("Pronunciation"));
		assertEquals("file:///android_asset/html/help.html", page("Help"));
		assertEquals("file:///android_asset/html/impressum.html", page("Imprint"));
	}

	@Test
	public void textSizeSavesTheFactorsAndTheOpenScreenResizes() {
		app.perform("Others");
		app.perform("Text size");
		app.perform("#native_font_size/+");
		app.perform("#learning_font_size/-");
		app.perform("#other_font_size/+");
		app.perform("#other_font_size/+");
		app.perform("back");
		// One step is 0.1 from 1.0: one + gives 1.1, one - gives 0.9, and two + give 1.2.
		assertEquals(1.1f, app.activity().getNativeLangFontSizeFactor(), 0.001f);
		assertEquals(0.9f, app.activity().getLearningLangFontSizeFactor(), 0.001f);
		assertEquals(1.2f, app.activity().getOtherTextFontSizeFactor(), 0.001f);
		TextView title = (TextView) top().findViewById(R.id.title_text_view);
		assertEquals("Others", title.getText().toString());
		// The title of the open Others screen must take getTextSize3 times the other-label factor
		// 1.2, within half a pixel.
		assertEquals(app.activity().getTextSize3() * 1.2f, title.getTextSize(), 0.5f);
	}

	@Test
	public void volumeIsSavedAndAppliedToThePlayback() {
		// A player started before the change must take the new volume too.
		MediaPlayer player = Utils.playFile(FileUtils.getFiftyLangFile(app.activity(), "ZH", "ZH-B0001.mp3"), app.activity(), null);
		app.perform("Others");
		app.perform("Volume");
		app.perform("#seek_bar=60");
		app.perform("OK");
		assertTrue(app.screen(), app.screen().contains("Playback volume: 60"));
		app.perform("back");
		assertEquals(60, app.activity().getSharedPreferences().getInt("volumePreference", 100));
		// 60 of 100 becomes a volume of 0.6 on the running player.
		assertEquals(0.6f, shadowOf(player).getLeftVolume(), 0.001f);
	}

	@Test
	public void theMainMenusOutsideTilesOpenTheirPages() {
		assertEquals("http://www.lingua.example/tests/", opened("Tests"));
		assertEquals("http://www.publisher.example/tests/index2.htm", opened("Crossword puzzles"));
		assertEquals("http://translate.google.com/", opened("Translate"));
		assertEquals("http://www.lingua.example/radiostations", opened("Radio stations"));
		assertEquals("http://www.publisher.example/books/buybook.htm", opened("Buy the book"));
	}

	@Test
	public void buyingChineseIsAnsweredUnpaid() {
		app.perform("Remove ads");
		app.perform("Buy 中文");
		// With no purchase set for the item, the store answers not available and the tile stays.
		assertTrue(app.screen(), app.screen().contains("The store is not available. Please try again later."));
		app.perform("OK");
		assertFalse(app.activity().isLicensed());
		assertTrue(app.screen(), app.screen().contains("Remove ads"));
	}
}
