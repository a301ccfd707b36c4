/*
 * Drives the app through Launcher steps and checks the phrase book's rules. These are lesson and
 * group progress, the audio file a sentence plays from each screen, the written test rows, adding
 * and removing a study plan card, and the prompts tied to the app start counter. Progress is read
 * from the rating bars of the first shown list. Started intents are read from what the launcher
 * prints.
 */
package com.miletor.viewcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;

import com.miletor.utils.Utils;
import com.miletor.zh.Launcher;
import com.miletor.zh.PhraseBookTest;
import com.miletor.zh.R;
import com.zalnotor.db.DatabaseAccessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The rules the phrase-book screens rest on: progress, lesson and sentence ids, the study plan, the prompts. */
@RunWith(RobolectricTestRunner.class)
public class LessonRulesTest {

	private final Launcher app = new Launcher();

	@Before
	public void chooseEnglish() throws Exception {
		// Every test starts after Save, OK and wait; the tests then expect English texts and EN as
		// the native language.
		app.start();
		app.perform("Save");
		app.perform("OK");
		app.perform("wait");
	}

	/** The progress the shown list's item at position shows. */
	private int progress(int position) {
		AdapterView<?> list = shownList(app.root());
		// The adapter builds a fresh item view, so the value reflects its data now rather than a
		// view already on screen.
		View item = list.getAdapter().getView(position, null, list);
		return ((RatingBar) item.findViewById(R.id.rating_bar)).getProgress();
	}

	private static AdapterView<?> shownList(View view) {
		// Searches depth-first, so the first shown AdapterView in child order wins and hidden
		// lists are skipped. Returns null when no list shows.
		if (view instanceof AdapterView && view.isShown())
			return (AdapterView<?>) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AdapterView<?> list = shownList(((ViewGroup) view).getChildAt(i));
			if (list != null)
				return list;
		}
		return null;
	}

	@Test
	public void aLessonShowsItsActivitiesOverEightAGroupOverEightyAndALowerValueKeepsTheHigher() {
		DatabaseAccessor db = app.activity().getDatabaseAccessor();
		for (String lesson : new String[] { "11", "12" }) {
			db.setFlashCardValue("ZH", lesson, 20);
			db.setDidYouKnowValue("ZH", lesson, 20);
		}
		// Flash cards of lesson 11 drop from 20 to 5, yet the lesson still shows (20 + 20) / 8 =
		// 5, so the higher value is kept.
		db.setFlashCardValue("ZH", "11", 5);
		app.perform("Phrase book");
		// Lessons 11 and 12 give the second group 40 + 40 = 80, which over eighty shows 1; the
		// first group shows nothing.
		assertEquals(0, progress(0));
		assertEquals(1, progress(1));
		app.perform("Lessons 11-20");
		assertEquals(5, progress(0));
		assertEquals(5, progress(1));
		assertEquals(0, progress(2));
		// opening a lesson's flash cards counts 20 for it, shown when its options and the list come back
		app.perform("At school 1");
		app.perform("Flash cards");
		app.perform("back");
		// Back on the lesson's options, the flash card item shows the 20 just counted. On the
		// list, lesson 13 at position 2 shows 20 / 8 = 2.
		assertEquals(20, progress(1));
		app.perform("back");
		assertEquals(2, progress(2));
	}

	@Test
	public void aSentencePlaysTheSameFileFromTheWordListTheFlashCardsAndTheStudyPlan() throws Exception {
		// lesson 23, sentence 5: audio file 22 * 20 + 5
		app.perform("Phrase book");
		app.perform("Lessons 21-30");
		app.perform("Reading and writing 3");
		app.perform("Word list");
		app.perform("他们今天喝牛奶。");
		assertEquals(PhraseBookTest.sentence(app, "ZH-B0445.mp3"), PhraseBookTest.playing());
		app.perform("back");
		app.perform("Flash cards");
		for (int i = 0; i < 4; i++)
			app.perform(">");
		assertTrue(app.screen(), app.screen().contains("They drink milk today."));
		app.perform("Listen");
		assertEquals(PhraseBookTest.sentence(app, "ZH-B0445.mp3"), PhraseBookTest.playing());
		app.perform("Study plan");
		// After the card is added, four back steps leave the flash cards. The study plan's Play
		// must then give the same file.
		for (int i = 0; i < 4; i++)
			app.perform("back");
		app.perform("Study plan");
		app.perform("Play");
		assertEquals(PhraseBookTest.sentence(app, "ZH-B0445.mp3"), PhraseBookTest.playing());
	}

	@Test
	public void theWrittenTestOfEveryLessonTakesOnlyItsSentencesNotItsNumberOrTitle() {
		DatabaseAccessor db = app.activity().getDatabaseAccessor();
		for (int lesson = 1; lesson <= 100; lesson++) {
			// as WrittenTestViewController asks: EN native, ZH learned, texts of 10 characters or more, five rows
			for (String[] row : db.getWrittenTestData("14", "57", Integer.toString(lesson), "EN", "ZH", 10, 5)) {
				// Column 5 plus one is the row's key. Every key must be above 2, so no row keyed 1
				// or 2 comes back for any of the 100 lessons; a failure names the lesson and
				// column 2.
				int key = Integer.parseInt(row[5]) + 1;
				assertTrue("lesson " + lesson + ": " + row[2], key > 2);
			}
		}
	}

	@Test
	public void aCardAlreadyInTheStudyPlanIsRemovedByTheSecondTapNotAddedTwice() {
		app.perform("Phrase book");
		app.perform("Lessons 1-10");
		app.perform("People 1");
		app.perform("Flash cards");
		// The first tap adds the card. Back and Flash cards reopen it, and the second tap must
		// remove the card rather than add it again.
		app.perform("Study plan");
		app.perform("back");
		app.perform("Flash cards");
		DatabaseAccessor db = app.activity().getDatabaseAccessor();
		assertEquals(1, db.getStudyPlan("ZH", "EN").size());
		app.perform("Study plan");
		assertEquals(0, db.getStudyPlan("ZH", "EN").size());
	}

	@Test
	public void theFifthLessonListAsksForARatingAndALowOneOffersEmailOnce() {
		// With the start counter preset to 4, opening Lessons 1-10 shows the rating prompt. A
		// rating of 3 leads to the e-mail offer and turns KEY_RATING_ENABLED off, so the prompt
		// does not return.
		Utils.putValue("KEY_APP_START_COUNTER", 4);
		app.perform("Phrase book");
		app.perform("Lessons 1-10");
		assertTrue(app.screen(), app.screen().contains("Do you like this app? Please rate it."));
		((RatingBar) app.root().findViewById(R.id.rating_bar)).setRating(3);
		app.perform("OK");
		assertTrue(app.screen(), app.screen().contains("Would you like to send us your feedback by e-mail?"));
		assertFalse(Utils.getValue("KEY_RATING_ENABLED", true));
	}

	@Test
	public void theNinthLessonListAsksToShare() {
		// At 8 the share prompt shows instead, and Share must start a chooser intent.
		Utils.putValue("KEY_APP_START_COUNTER", 8);
		app.perform("Phrase book");
		app.perform("Lessons 1-10");
		assertTrue(app.screen(), app.screen().contains("Do you like 50 Languages? Share it with your friends."));
		String printed = printedBy("Share");
		assertTrue(printed, printed.contains("act=android.intent.action.CHOOSER"));
	}

	@Test
	public void theTwelfthLessonListAsksForARatingAndAHighOneOpensTheStore() {
		// At 11, a rating of 5 leads to the store prompt, whose OK starts a view intent on market
		// details.
		Utils.putValue("KEY_APP_START_COUNTER", 11);
		app.perform("Phrase book");
		app.perform("Lessons 1-10");
		((RatingBar) app.root().findViewById(R.id.rating_bar)).setRating(5);
		app.perform("OK");
		assertTrue(app.screen(), app.screen().contains("Please rate the app in the store."));
		String printed = printedBy("OK");
		assertTrue(printed, printed.contains("act=android.intent.action.VIEW dat=market://details"));
	}

	/** What the launcher prints while it performs step: the intents the step starts among it. */
	private String printedBy(String step) {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The stream flushes on every write so all output reaches the buffer. System.out is
		// restored in finally even when the step throws.
		System.setOut(new PrintStream(printed, true));
		try {
			app.perform(step);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}
}
