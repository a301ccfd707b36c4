/*
 * Checks the quiz rules in DatabaseAccessor directly, with no screen involved. It covers which
 * countries a continent's quiz asks, which three wrong answers go with a question, and which
 * languages the sentence mode uses. Each test first starts the app through Launcher and takes the
 * activity's accessor.
 */
package com.miletor.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalnotor.db.DatabaseAccessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** What the language quiz asks and which wrong answers it offers (the rules in DatabaseAccessor it rests on). */
@RunWith(RobolectricTestRunner.class)
public class WorldQuizRulesTest {

	// countries of a language spoken in many countries, other than the one the code names for it:
	// Australia, Canada (EN), Mexico, Peru (ES)
	private static final List<String> FILTERED = Arrays.asList("12", "38", "133", "164");

	private final Launcher app = new Launcher();
	private DatabaseAccessor database;

	@Before
	public void start() throws Exception {
		app.start();
		database = app.activity().getDatabaseAccessor();
	}

	/**
	 * Puts one column of the rows into a set, so repeated values count once; a size of three thus
	 * means three different values.
	 */
	private static Set<String> column(List<String[]> rows, int index) {
		Set<String> values = new HashSet<String>();
		for (String[] row : rows)
			values.add(row[index]);
		return values;
	}

	@Test
	public void wrongAnswersAreThreeOtherCountriesNeverOneTheFilterDrops() {
		// The countries in FILTERED can still be asked: Australia is among Oceania's questions,
		// and the filter applies only to the wrong answers.
		assertTrue(column(database.getLanguageQuizData("Oceania"), 1).contains("Australia"));
		// The same call is repeated twenty times so that more than one pick of wrong answers is
		// checked.
		for (int i = 0; i < 20; i++) {
			// Country mode: column 0 holds ids, and "80" is the asked country, which must not be
			// among its own wrong answers.
			Set<String> ids = column(database.getLanguageQuizTestData(false, "80", "DE", "Europe"), 0);
			assertEquals(ids.toString(), 3, ids.size());
			assertFalse(ids.contains("80"));
			for (String filtered : FILTERED)
				assertFalse(ids.toString(), ids.contains(filtered));
		}
	}

	@Test
	public void languageModesOfferThreeOtherLanguages() {
		for (int i = 0; i < 20; i++) {
			// Language mode: the three wrong rows must differ in their language code (column 2),
			// and none may be the asked DE.
			List<String[]> wrong = database.getLanguageQuizTestData(true, "80", "DE", "Europe");
			Set<String> languages = column(wrong, 2);
			assertEquals(languages.toString(), 3, languages.size());
			assertFalse(languages.contains("DE"));
			for (String filtered : FILTERED)
				assertFalse(column(wrong, 0).contains(filtered));
		}
	}

	@Test
	public void aContinentAsksItsOwnCountriesAndAllAsksTen() {
		assertEquals(new HashSet<String>(Arrays.asList("China", "India", "Japan", "Russia")), column(database.getLanguageQuizData("Asia"), 1));
		assertTrue(column(database.getLanguageQuizData("Europe"), 1).contains("Russia"));
		// ALL is not a continent filter: it gives ten rows.
		assertEquals(10, database.getLanguageQuizData("ALL").size());
	}

	@Test
	public void theTextModeAsksCountriesWhoseLanguageHasSentences() {
		List<String[]> asked = database.getLanguageQuizDataWithSentence("ALL");
		// Only countries whose language is one of these three codes are asked in sentence mode.
		assertEquals(new HashSet<String>(Arrays.asList("DE", "EN", "ZH")), column(asked, 2));
		String sentence = database.getTextOfLanguage("ZH");
		assertNotNull(sentence);
		assertFalse(sentence, sentence.contains("@"));
	}
}
