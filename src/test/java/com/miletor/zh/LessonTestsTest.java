/*
 * Robolectric tests that drive the app through a Launcher, performing steps named by their visible
 * text or by "#id", and reading the screen back as text. Setup picks English; each test then opens
 * a lesson's test and plays it until the screen shows a dialog. It then saves the score under a
 * name and checks the scores screen. Helpers read counters from TextViews and gather id-less
 * buttons as sentence pieces. Right answers come from the lesson database, where a Chinese row's
 * id is its English row's id plus (57 - 14) * 20 = 860.
 */
package com.miletor.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Lesson options > Take a test: each test type played to its end, the score saved, then the scores screen. */
@RunWith(RobolectricTestRunner.class)
public class LessonTestsTest {

	/**
	 * The written test's seven keys, tried in this order until one fills the blank.
	 */
	private static final int[] KEYS = { R.id.button_01, R.id.button_02, R.id.button_03, R.id.button_04, R.id.button_05,
			R.id.button_06, R.id.button_07 };

	/**
	 * JUnit makes a new instance for each test, so each test gets its own Launcher.
	 */
	private final Launcher app = new Launcher();

	@Before
	public void start() throws Exception {
		// The steps are performed in order: choose English, save, then confirm.
		app.start();
		for (String step : new String[] { "English", "Save", "OK" })
			app.perform(step);
	}

	private void take(String test) {
		// The path from the phrase book down to one lesson's test menu; the test type is the last
		// step.
		for (String step : new String[] { "Phrase book", "Lessons 1-10", "People 2", "Take a test", test })
			app.perform(step);
	}

	@Test
	public void writtenTestCountsEveryKeyAndSavesTheShareOfRightOnes() {
		take("Written test");
		// The end dialog shows up in the screen dump as "[dialog]", which ends the loop.
		while (!app.screen().contains("[dialog]")) {
			View next = app.current().findViewById(R.id.next_button);
			// A visible next button means the sentence is done, so the test moves on instead of
			// tapping keys.
			if (next.isShown()) {
				app.perform("#next_button");
				continue;
			}
			// the keys in turn until the red blank is filled: a wrong one counts as an error
			int right = count(R.id.success_count);
			// Checking the success count before each key stops at the first right key. Disabled
			// keys are skipped, and each earlier key tapped is a wrong one.
			for (int i = 0; i < KEYS.length && count(R.id.success_count) == right; i++) {
				Button key = (Button) app.current().findViewById(KEYS[i]);
				if (key.isEnabled())
					key.performClick();
			}
			// Exactly one of the seven keys must have been right for this blank.
			assertEquals(right + 1, count(R.id.success_count));
			app.settle();
		}
		// For example, 10 right and 2 errors give 1000 / 12 = 83, so "83 %".
		assertSavedAs(percent(count(R.id.success_count), count(R.id.error_count)));
	}

	@Test
	public void multipleChoiceAsksForTheQuestionFirstThenCountsTenAnswers() {
		take("Multiple choice");
		String[] options = options();
		// Tapping an option before the question has been shown only brings up a toast.
		app.perform(options[0]);
		assertEquals(app.activity().getString(R.string.press_text_or_sound), Launcher.toast());
		int right = 0;
		for (int question = 1; question <= 10; question++) {
			app.perform("Show the text");
			String chinese = text(R.id.top_text_view);
			String answer = translation(chinese);
			options = options();
			// Odd questions take a wrong option and even ones the answer, so 5 of the 10 are
			// right.
			String chosen = question % 2 == 0 ? answer : other(options, answer);
			app.perform(chosen);
			right += chosen.equals(answer) ? 1 : 0;
			app.perform("wait");
			assertEquals(right, count(R.id.success_count));
			assertEquals(question - right, count(R.id.error_count));
		}
		// For example, 5 right answers give 5 * 10 = "50 %".
		assertSavedAs((right * 10) + " %");
	}

	@Test
	public void wordOrderTakesThePiecesOnlyInTheirOrder() {
		take("Word order");
		playWordOrder();
		assertSavedAs(percent(count(R.id.success_count), count(R.id.error_count)));
	}

	@Test
	public void fillInTheBlankTakesOneChoiceASentenceAndCountsIt() {
		take("Fill in the blank");
		int right = 0;
		for (int question = 1; question <= 10; question++) {
			String gapped = text(R.id.bottom_text_view).replace(" ", "");
			// The English sentence's row id plus 860 gives the Chinese row.
			String chinese = value("SELECT zh.value FROM tblLessonData en, tblLessonData zh WHERE en.value = ? AND zh.lessonDataId = en.lessonDataId + (57 - 14) * 20",
					text(R.id.top_text_view));
			Button chosen = null;
			// On even questions the chosen piece is the last one whose filled-in sentence starts
			// the Chinese text; on odd questions it is the last one that does not.
			for (Button piece : pieces())
				if (chinese.startsWith(gapped.replace("___", piece.getText().toString().replace(" ", ""))) == (question % 2 == 0))
					chosen = piece;
			chosen.performClick();
			// a second tap before the next sentence comes counts nothing
			pieces().get(0).performClick();
			// Only even questions were answered rightly, so 5 of the 10 count.
			right += question % 2 == 0 ? 1 : 0;
			app.settle();
			assertEquals(right, count(R.id.success_count));
			assertEquals(question - right, count(R.id.error_count));
			app.perform("#next_button");
		}
		assertSavedAs("50 %");
	}

	@Test
	public void bubbleGamePairsEachWordWithItsTranslation() {
		take("Bubble game");
		app.perform("Start");
		app.perform("wait");
		// a word and another word's translation do not pair
		List<String> circles = circles();
		app.perform(circles.get(0));
		// Circles 0 and 3 are taken to be a word and another word's translation.
		app.perform(circles.get(3));
		assertEquals(1, count(R.id.error_count));
		int pairs = 0;
		while (!app.screen().contains("[dialog]")) {
			circles = circles();
			assertTrue(app.screen(), circles.size() >= 2);
			// The first two circles listed are taken to be a pair.
			app.perform(circles.get(0));
			app.perform(circles.get(1));
			assertEquals(++pairs, count(R.id.success_count));
			app.perform("wait");
		}
		// The game ends after 20 pairs.
		assertEquals(20, pairs);
		app.perform("OK");
		assertSavedAs(percent(pairs, count(R.id.error_count)));
	}

	@Test
	public void scoresAreSharedAndDeleted() {
		// The score is saved straight through the accessor; lesson "0" is shown as "001-010".
		app.activity().getDatabaseAccessor().saveScore("Mei", "80 %", "ZH", "0");
		app.perform("Your score");
		assertTrue(app.screen(), app.screen().contains("Mei") && app.screen().contains("80 %") && app.screen().contains("001-010"));
		app.current().findViewById(R.id.share_button).performClick();
		// Sharing starts a chooser, which wraps the shared intent in EXTRA_INTENT.
		Intent chooser = shadowOf(app.activity()).getNextStartedActivity();
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Mei scored 80 % at "));
		app.perform("#button_delete");
		assertTrue(app.screen(), app.screen().contains(app.activity().getString(R.string.delete_single_score)));
		app.perform("OK");
		assertTrue(app.screen(), !app.screen().contains("Mei") && app.activity().getDatabaseAccessor().getScore("ZH").isEmpty());
	}

	/** Word order: the pieces in turn until one is taken (the others count as errors), then the next sentence, to the end. */
	private void playWordOrder() {
		while (!app.screen().contains("[dialog]")) {
			if (app.current().findViewById(R.id.next_button).isShown()) {
				app.perform("#next_button");
				continue;
			}
			int right = count(R.id.success_count);
			for (Button piece : pieces()) {
				// The success count is checked before each tap, so tapping stops once a piece is
				// taken.
				if (count(R.id.success_count) > right)
					break;
				if (piece.isShown())
					piece.performClick();
			}
			// The screen dump is the failure message, so a failing run shows what was on screen.
			assertEquals(app.screen(), right + 1, count(R.id.success_count));
			app.settle();
		}
	}

	/** The buttons made for the sentence's pieces: those without an id. */
	private List<Button> pieces() {
		List<Button> pieces = new ArrayList<Button>();
		collect(app.current().getWindow().getDecorView(), pieces);
		return pieces;
	}

	private static void collect(View view, List<Button> pieces) {
		// Pieces are found by having no id, since the layout's own buttons have ids.
		if (view instanceof Button && view.getId() == View.NO_ID)
			pieces.add((Button) view);
		// The walk is depth-first, in child order, so pieces come back in layout order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			collect(((ViewGroup) view).getChildAt(i), pieces);
	}

	private void assertSavedAs(String score) {
		// The first "Yes", with no name entered, only brings up a toast asking for a name.
		app.perform("Yes");
		assertEquals(app.activity().getString(R.string.please_enter_your_name), Launcher.toast());
		app.perform("#name_field=Mei");
		app.perform("Yes");
		String screen = app.screen();
		assertTrue(screen, screen.contains("Mei") && screen.contains(score) && screen.contains("001-010"));
	}


	private static String percent(int right, int wrong) {
		// The integer division runs before Math.round, so the share is truncated. For example, 2
		// right and 1 wrong give 200 / 3 = 66, which is "66 %".
		return Math.round(right * 100 / (right + wrong)) + " %";
	}

	private int count(int id) {
		return Integer.parseInt(text(id));
	}

	private String[] options() {
		int[] ids = { R.id.option_one, R.id.option_two, R.id.option_three, R.id.option_four };
		String[] options = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			options[i] = ((TextView) app.current().findViewById(ids[i])).getText().toString();
		return options;
	}

	private static String other(String[] options, String answer) {
		// Returns the first option that differs from the answer.
		for (String option : options)
			if (!option.equals(answer))
				return option;
		throw new AssertionError("every option is the answer");
	}

	/** The English text of the lesson row whose Chinese text is shown, as the options show it: no digits, brackets or final stop. */
	private String translation(String chinese) {
		// The LIKE pattern matches Chinese values that begin with the shown text followed by "@".
		String english = value("SELECT en.value FROM tblLessonData zh, tblLessonData en WHERE zh.value LIKE ? AND en.lessonDataId = zh.lessonDataId - (57 - 14) * 20",
				chinese + "@%");
		// For example, "[1] Hello." becomes "Hello." here, and then "Hello" once the final stop is
		// removed.
		english = english.replaceAll("[0-9\\[\\]]", "").trim();
		return english.replaceAll("[.!?:]$", "");
	}

	private String value(String query, String argument) {
		// The app's database is opened read-only, and only the first row of the result is used.
		Cursor cursor = SQLiteDatabase.openDatabase(app.activity().getDatabasePath("pbd148.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)
				.rawQuery(query, new String[] { argument });
		// If no row matches, the test fails with the argument as its message.
		assertTrue(argument, cursor.moveToFirst());
		return cursor.getString(0);
	}

	private String text(int id) {
		return ((TextView) app.current().findViewById(id)).getText().toString();
	}

	private List<String> circles() {
		List<String> circles = new ArrayList<String>();
		// With MULTILINE, each screen line wrapped whole in parentheses counts as one circle's
		// label.
		Matcher matcher = Pattern.compile("^\\((.*)\\)$", Pattern.MULTILINE).matcher(app.screen());
		while (matcher.find())
			circles.add(matcher.group(1));
		return circles;
	}
}
