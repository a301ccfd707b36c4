/*
 * Robolectric tests of the first screens: choosing the native language, its confirmation, the main
 * menu it leads to, and going back to the choice.
 */
package com.miletor.zh;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miletor.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: choosing the language one speaks, the main menu, and choosing again. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Launcher app = new Launcher();

	@Before
	public void start() throws Exception {
		app.start();
	}

	@Test
	public void firstStartListsTheShippedLanguages() {
		String screen = app.screen();
		assertTrue(screen, screen.contains("DE Deutsch") && screen.contains("EN English"));
		// 中文 must not be offered among the languages to speak.
		assertFalse(screen, screen.contains("中文"));
	}

	@Test
	public void savingTheChosenLanguageConfirmsThenShowsTheMainMenu() {
		app.perform("Deutsch");
		app.perform("Save");
		assertTrue(app.screen(), app.screen().contains("[dialog]"));
		app.perform("OK");
		String screen = app.screen();
		assertTrue(screen, screen.contains("Phrase book") && screen.contains("Emergency numbers"));
		// Saving sets the native code to DE while the learned code stays ZH; both are read from
		// Utils' static state.
		assertTrue("DE".equals(Utils.getUserNativeLanguageCode()) && "ZH".equals(Utils.getLearingLanguageCode()));
	}

	@Test
	public void resettingTheLanguageReturnsToTheChoice() {
		app.perform("Save");
		app.perform("OK");
		app.perform("Change languages");
		// No in the change-languages prompt is what leads back to the choice, with the main menu
		// gone.
		app.perform("No");
		assertTrue(app.screen(), app.screen().contains("The language I speak") && !app.screen().contains("Phrase book"));
	}
}
