/*
 * Robolectric tests reach vocabulary topics, the three games and the opposites through a Launcher
 * that taps by label or "#id" and returns the screen as text. Right answers are worked out at run
 * time and not fixed: they come from the app's database accessor (words, topics, opposites,
 * scores) or from private fields read by reflection (the tab stack's top controller, its
 * listCorrectIndex, Utils' media player). The matching view is then tapped or dragged by the test.
 * Views are found by resource entry name on the current screen, and sounds and falling words are
 * timed by idling the main looper.
 */
package com.miletor.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miletor.ui.MappingView;
import com.miletor.utils.FileUtils;
import com.miletor.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Vocabulary by topic, the vocabulary games and the opposites, as a new user reaches them from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyTest {

	/**
	 * JUnit 4 makes a new instance for each test, so every test has its own Launcher.
	 */
	private final Launcher app = new Launcher();

	/**
	 * Runs before every test: Save, OK and wait lead each test past the start-up screen.
	 */
	@Before
	public void chooseLanguage() throws Exception {
		app.start();
		app.perform("Save");
		app.perform("OK");
		app.perform("wait");
	}

	/** The topics; every third start of the app they come with an offer to buy, which the user puts off. */
	private void openVocabulary() {
		app.perform("Vocabulary");
		// The offer shows as "[dialog]" in the screen text; #not_now_button closes it so the topic
		// list can be tapped.
		if (app.screen().contains("[dialog]"))
			app.perform("#not_now_button");
	}

	/** The device's clock moves on: a sound that plays ends. */
	private void passTime(int seconds) {
		idle(seconds);
		app.perform("wait");
	}

	private void idle(int seconds) {
		// Four 250 ms slices per second, so passTime(11) runs 44 slices and moves the looper on by
		// 11 s.
		for (int i = 0; i < seconds * 4; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	@Test
	public void aTopicOpensItsMenuWhoseBuyButtonMeetsTheUnpaidStore() {
		openVocabulary();
		// Each topic reads as three lines: characters, pinyin, then English.
		assertTrue(app.screen(), app.screen().contains("动物\ndòngwù\nAnimals") && app.screen().contains("交通\njiāotōng\nTransport"));
		ImageView picture = view("list_image");
		assertTrue(picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
		// in sound mode the topic's word is spoken before its menu opens
		app.perform("Animals");
		assertEquals(sound("ZH", "ZHvocab_x01.mp3"), shadowOf(playing()).getDataSource());
		// Eleven seconds let the spoken word finish, and only then does the topic's menu open.
		passTime(11);
		assertTrue(app.screen(), app.screen().contains("Slides\nWord list\nReading comprehension\nListening comprehension\nBuy 中文"));
		app.perform("Buy 中文");
		// Buy meets the store message; OK returns to the same menu, not to the topic list.
		assertTrue(app.screen(), app.screen().contains("The store is not available."));
		app.perform("OK");
		assertTrue(app.screen(), app.screen().contains("Buy 中文"));
	}

	private void openTopic(String topic, String item) {
		openVocabulary();
		// Tapping #sound_button before the topic lets the menu item be tapped at once, with no
		// passTime as in the first test.
		app.perform("#sound_button");
		app.perform(topic);
		app.perform(item);
	}

	@Test
	public void slidesShowAWordWithItsPictureMoveOnAndSpeakIt() {
		openTopic("Fruit", "Slides");
		app.perform("Grid");
		assertTrue(app.screen(), app.screen().contains("苹果\napple"));
		app.perform("#button_next");
		assertTrue(app.screen(), app.screen().contains("香蕉\nbanana"));
		app.perform("#button_prev");
		// From banana, one step back is apple and a second is peach, so going back from the first
		// slide wraps to the last one.
		app.perform("#button_prev");
		assertTrue(app.screen(), app.screen().contains("桃子\npeach"));
		app.perform("#list_image");
		assertEquals(sound("ZH", "ZHvocab_0020.mp3"), shadowOf(playing()).getDataSource());
	}

	@Test
	public void theWordListSpeaksTheTappedWord() {
		openTopic("Animals", "Word list");
		assertTrue(app.screen(), app.screen().contains("狗\ngǒu\ndog") && app.screen().contains("兔子\ntùzi\nrabbit"));
		app.perform("horse");
		assertEquals(sound("ZH", "ZHvocab_0003.mp3"), shadowOf(playing()).getDataSource());
	}

	/** The ZH word for each EN word of the topic. */
	private Map<String, String> translations(String topicId) {
		// The two lists are paired by position: item i in EN and ZH is taken as the same word,
		// with its text in column 1; a ZH list shorter than the EN list makes get throw.
		List<String[]> english = app.activity().getDatabaseAccessor().getVocabularyWords(topicId, "EN");
		List<String[]> chinese = app.activity().getDatabaseAccessor().getVocabularyWords(topicId, "ZH");
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < english.size(); i++)
			map.put(english.get(i)[1], chinese.get(i)[1]);
		return map;
	}

	/**
	 * Returns the first of the four choices that differs from right, and fails with the screen
	 * text if all four equal it.
	 */
	private String wrongChoice(String right) {
		for (int i = 1; i <= 4; i++) {
			String choice = text("text_view_" + i);
			if (!choice.equals(right))
				return choice;
		}
		throw new AssertionError(app.screen());
	}

	@Test
	public void readingComprehensionChecksEachAnswerAndScoresTheSession() {
		openTopic("Colours", "Reading comprehension");
		Map<String, String> chinese = translations("3");
		String word = text("word_view");
		// A wrong answer first: the word stays, so a wrong pick does not move the session on.
		app.perform(wrongChoice(chinese.get(word)));
		assertEquals(word, text("word_view"));
		for (int round = 1; round <= 10; round++) {
			word = text("word_view");
			app.perform(chinese.get(word));
			// Each right answer brings a new word, except the tenth, which ends the session with
			// the score.
			if (round < 10)
				assertTrue(!word.equals(text("word_view")));
		}
		// ten right answers and one wrong one
		assertTrue(app.screen(), app.screen().contains("Your score: 90 / 100"));
		app.perform("OK");
		assertTrue(app.screen(), app.screen().contains("Reading comprehension"));
	}

	@Test
	public void listeningComprehensionPlaysTheWordAndChecksTheAnswer() {
		openTopic("The body", "Listening comprehension");
		// Picking a choice before Listen only shows a toast.
		app.perform("#relative_layout_1");
		assertEquals("Please listen to the sound first.", Launcher.toast());
		app.perform("Listen");
		MediaPlayer player = playing();
		String right = null;
		for (int i = 1; i <= 4; i++) {
			// The right choice is the one whose sound is playing: its ZH text gives its id in
			// topic 4, then the EN file name, e.g. id 7 gives ENvocab_0007.mp3.
			String file = String.format("ENvocab_%04d.mp3", wordId("4", text("text_view_" + i)));
			if (sound("EN", file).equals(shadowOf(player).getDataSource()))
				right = text("text_view_" + i);
		}
		passTime(11);
		assertNotNull(right);
		// Four question icons, one for each choice not yet answered.
		assertEquals(4, count("icon_question"));
		// wrong: that choice shows its picture, the others still wait
		app.perform(wrongChoice(right));
		assertEquals(3, count("icon_question"));
		// right: the next word's four pictures wait for an answer
		app.perform(right);
		assertEquals(4, count("icon_question"));
	}

	@Test
	public void theGamesMenuOpensTheMemoGameAsAWebPage() {
		app.perform("Play a game");
		assertTrue(app.screen(), app.screen().contains("Find the missing image\nMemo game\nCatch the word"));
		app.perform("Memo game");
		// The memo game is the first started activity recorded: a VIEW intent for the games web
		// page, so it opens outside the app.
		Intent intent = app.startedActivities.get(0);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.language-games.example/games/", intent.getDataString());
	}

	private Object topViewController() {
		// The viewControllers list is declared on AbstractTabRootManager, so it is read through
		// that class; its last element is the controller on top, and an empty list would make
		// get(-1) throw.
		Object tabs = field(app.activity(), "tabRootManager");
		List<?> stack = (List<?>) field(tabs, com.custom.tab.AbstractTabRootManager.class, "viewControllers");
		return stack.get(stack.size() - 1);
	}

	private static Object field(Object owner, String name) {
		// getDeclaredField finds only fields declared on the given class itself, not inherited
		// ones; this form suits fields of the owner's exact runtime class.
		return field(owner, owner.getClass(), name);
	}

	private static Object field(Object owner, Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			// Any reflection failure becomes an AssertionError that carries the cause, so the test
			// fails instead of erroring out.
			throw new AssertionError(e);
		}
	}

	@Test
	public void findTheMissingScoresARoundAndAppliesItsSavedSettings() {
		app.perform("Play a game");
		app.perform("Find the missing image");
		app.perform("wait");
		assertTrue(app.screen(), app.screen().contains("What is missing?"));
		assertEquals(3, count("tv_learning_"));
		Object game = topViewController();
		// listCorrectIndex counts from zero and the clickable views from 1, so index 0 taps
		// #clickable_view_1.
		app.perform("#clickable_view_" + ((Integer) field(game, "listCorrectIndex") + 1));
		assertEquals("01 00", text("score_view"));

		app.perform("Settings");
		((SeekBar) view("seek_bar_number_of_options")).setProgress(20);
		app.perform("#button_save_number_of_options");
		app.perform("The language I learn");
		app.perform("back");
		app.perform("wait");
		assertEquals(4, app.activity().getSharedPreferences().getInt("NUMBER_OF_OPTIONS_KEY", 0));
		// After the settings the score starts again, with four learning-language choices and no
		// native ones.
		assertEquals("00 00", text("score_view"));
		assertEquals(4, count("tv_learning_"));
		assertEquals(0, count("tv_native_"));
	}

	/** The ZH topic of each ZH word. */
	private Map<String, String> topicsOfWords() {
		Map<String, String> map = new HashMap<String, String>();
		// topic[0] is the topic id and topic[2] its ZH name, and word[1] is the ZH word; a word
		// found in two topics keeps the later topic.
		for (String[] topic : app.activity().getDatabaseAccessor().getVocabularyTopics("EN", "ZH"))
			for (String[] word : app.activity().getDatabaseAccessor().getVocabularyWords(topic[0], "ZH"))
				map.put(word[1], topic[2]);
		return map;
	}

	/** Lets the game run until a new word shows, before it falls. */
	private String nextWord(String previous) {
		// Polls up to 400 times in 50 ms steps, 20 s of looper time, and returns as soon as
		// tv_word is shown with text other than previous; a null previous takes the first word
		// shown.
		for (int i = 0; i < 400; i++) {
			View word = app.shown(app.current().getResources().getIdentifier("tv_word", "id", app.current().getPackageName()));
			if (word != null && !text("tv_word").equals(previous))
				return text("tv_word");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		throw new AssertionError(app.screen());
	}

	/** The box showing topic, or any other one. */
	private View box(String topic, boolean right) {
		// Label tv_container_i belongs to box container_i; right picks the box whose label equals
		// topic, false picks the first that does not, and no such box fails the test.
		for (int i = 1; i <= 4; i++)
			if (text("tv_container_" + i).equals(topic) == right)
				return view("container_" + i);
		throw new AssertionError(app.screen());
	}

	@Test
	public void catchTheWordCountsRightAndWrongBoxes() {
		app.perform("Play a game");
		app.perform("Catch the word");
		app.perform("wait");
		assertTrue(app.screen(), app.screen().contains("Start\nSettings\nExample"));
		view("tv_start").performClick();
		Map<String, String> topics = topicsOfWords();
		// the user taps a box while the word falls
		String word = nextWord(null);
		box(topics.get(word), true).performClick();
		assertEquals("1", text("tv_success_count"));
		// The id is spelled as in the layout.
		assertEquals("0", text("tv_failour_count"));
		word = nextWord(word);
		box(topics.get(word), false).performClick();
		assertEquals("1", text("tv_success_count"));
		assertEquals("1", text("tv_failour_count"));
	}

	/** Drags a word of the right column onto a row of the left column. */
	private void drag(MappingView mapping, Button button, int row) {
		long now = SystemClock.uptimeMillis();
		ViewGroup.MarginLayoutParams place = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
		// Each row is a quarter of the view, cut down by integer division before it becomes a
		// float.
		float height = mapping.getHeight() / 4;
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, place.leftMargin, place.topMargin, 0));
		// Down at the button's own margins and up at x 0 and the middle of the target row, e.g.
		// height 400 and row 2 give 100 * 2 + 50 = 250.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 0, row * height + height / 2, 0));
		app.settle();
	}

	/** The buttons of the opposites' columns: left (words) and right (their opposites still to place). */
	private static List<Button> column(MappingView mapping, boolean left) {
		List<Button> buttons = new ArrayList<Button>();
		for (int i = 0; i < mapping.getChildCount(); i++) {
			View child = mapping.getChildAt(i);
			int margin = ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).leftMargin;
			// A left margin under a quarter of the width marks the left column, and over half the
			// right; buttons in between belong to neither.
			if (child instanceof Button && (left ? margin < mapping.getWidth() / 4 : margin > mapping.getWidth() / 2))
				buttons.add((Button) child);
		}
		// Sorted by top margin, so a button's index in the list is its row.
		buttons.sort((a, b) -> ((ViewGroup.MarginLayoutParams) a.getLayoutParams()).topMargin - ((ViewGroup.MarginLayoutParams) b.getLayoutParams()).topMargin);
		return buttons;
	}

	/** The ZH opposite of each ZH word of part of speech 2 (verbs), both ways. */
	private Map<String, String> verbOpposites() {
		Map<String, String> map = new HashMap<String, String>();
		for (String[] couple : app.activity().getDatabaseAccessor().getOppositesData(2, 100, "ZH", "EN", false)) {
			// Stored both ways, so a lookup works whichever column holds the word.
			map.put(couple[0], couple[1]);
			map.put(couple[1], couple[0]);
		}
		return map;
	}

	/** Drags each word still to place of the right column onto its opposite; the last one goes by itself. */
	private void matchTheRound(MappingView mapping, Map<String, String> opposites) {
		// Three drags per round, with both columns read again each time because a placed word
		// leaves the right column; no matching row makes get throw, and a word missing from the
		// map makes get return null and the test fail.
		for (int i = 0; i < 3; i++) {
			List<Button> left = column(mapping, true);
			// The top word of the right column is the one placed next.
			Button word = column(mapping, false).get(0);
			int row = 0;
			while (!opposites.get(left.get(row).getText().toString()).equals(word.getText().toString()))
				row++;
			drag(mapping, word, row);
		}
	}

	@Test
	public void oppositesMatchThePairsCountThemAndSaveTheScoreAfterTwenty() {
		app.perform("Opposites");
		assertTrue(app.screen(), app.screen().contains("Nouns\nVerbs\nAdjectives"));
		app.perform("Verbs");
		app.perform("wait");
		MappingView mapping = view("mapping_view");
		Map<String, String> opposites = verbOpposites();
		List<Button> left = column(mapping, true);
		assertEquals(4, left.size());
		Button first = column(mapping, false).get(0);
		int row = 0;
		// The loop stops at the first row that is not the word's opposite, so this drag is a
		// deliberate wrong drop that counts one error.
		while (opposites.get(left.get(row).getText().toString()).equals(first.getText().toString()))
			row++;
		drag(mapping, first, row);
		assertEquals("0", text("success_count"));
		assertEquals("1", text("error_count"));
		matchTheRound(mapping, opposites);
		// the last one went to its place by itself, then the next four came
		assertEquals("4", text("success_count"));
		assertEquals("1", text("error_count"));
		// The first round's left buttons are hidden, and four new ones take their place.
		assertTrue(!left.get(0).isShown() && column(mapping, true).size() == 4);
		for (int round = 2; round <= 5; round++) {
			// Five rounds of four pairs make 20, and the dialog must not show before the fifth
			// round ends.
			assertTrue(app.screen(), !app.screen().contains("[dialog]"));
			matchTheRound(mapping, opposites);
		}
		assertTrue(app.screen(), app.screen().contains("[dialog]"));
		app.perform("#name_field=Li");
		app.perform("#button_left");
		// Only the first score row for ZH is checked: column 1 holds the name and column 2 the
		// percentage.
		String[] score = app.activity().getDatabaseAccessor().getScore("ZH").get(0);
		assertEquals("Li", score[1]);
		// 20 right, 1 wrong: 20 * 100 / 21
		assertEquals("95 %", score[2]);
	}

	// the rules the games rest on

	@Test
	public void catchTheWordEndsAfterTheRoundsSetInItsSettings() {
		app.perform("Play a game");
		app.perform("Catch the word");
		app.perform("wait");
		app.perform("Settings");
		SeekBar rounds = view("seek_bar_number_of_rounds");
		// Progress 0 reads back as 2 rounds.
		rounds.setProgress(0);
		app.perform("#button_save_number_of_rounds");
		app.perform("back");
		assertEquals(2, app.activity().getSharedPreferences().getInt("KEY_CATCH_THE_WORD_NUMBER_OF_ROUNDS_KEY", 0));
		// no box tapped: the five words of each round fall to the bottom
		view("tv_start").performClick();
		// 25 s of looper time let every word of the round fall, and settle runs what that leaves
		// pending.
		idle(25);
		app.settle();
		assertTrue(app.screen(), app.screen().contains("Round 2") && !app.screen().contains("[dialog]"));
		view("tv_start").performClick();
		idle(25);
		app.settle();
		// The dialog comes after the second round, not the first, so the saved number of rounds is
		// followed.
		assertTrue(app.screen(), app.screen().contains("[dialog]"));
		app.perform("#name_field=Li");
		app.perform("#button_left");
		String[] score = app.activity().getDatabaseAccessor().getScore("ZH").get(0);
		assertEquals("Li", score[1]);
		// no word caught: ten words missed leave no life to count
		assertEquals("0 %", score[2]);
	}

	// helpers

	private int wordId(String topicId, String chinese) {
		// Searches the topic's ZH words in order and returns the id in column 0, parsed as an int;
		// an unknown word fails the test.
		for (String[] word : app.activity().getDatabaseAccessor().getVocabularyWords(topicId, "ZH"))
			if (word[1].equals(chinese))
				return Integer.parseInt(word[0]);
		throw new AssertionError(chinese);
	}


	private static DataSource sound(String folder, String name) {
		// No activity is passed to FileUtils here; the DataSource is built from the file's
		// absolute path, to compare with a shadow player's source.
		return DataSource.toDataSource(FileUtils.getFiftyLangFile(null, folder, name).getAbsolutePath());
	}

	/**
	 * Returns the player whether or not it is still playing, so a sound that has ended still shows
	 * its source.
	 */
	private static MediaPlayer playing() {
		try {
			Field player = Utils.class.getDeclaredField("mediaPlayerRec");
			player.setAccessible(true);
			return (MediaPlayer) player.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(String idName) {
		// getIdentifier returns 0 for an unknown name, so both a wrong name and a view that is not
		// shown end in the AssertionError below, with a dump of the screen.
		int id = app.current().getResources().getIdentifier(idName, "id", app.current().getPackageName());
		View view = app.shown(id);
		if (view == null)
			throw new AssertionError("no view #" + idName + "\n" + app.screen());
		// The cast is unchecked; a wrong expected type fails at the caller.
		return (T) view;
	}

	private String text(String idName) {
		return ((TextView) view(idName)).getText().toString();
	}

	/** Visible views whose id starts with prefix, or image views showing the icon of that name (a coloured square here). */
	private int count(String prefix) {
		return count(app.root(), prefix);
	}

	private int count(View view, String prefix) {
		// A hidden view adds nothing, and neither do its children, so only what the user sees is
		// counted.
		if (!view.isShown())
			return 0;
		int n = 0;
		// Views with no id are skipped by the positive-id check, and the rest count if their
		// resource entry name starts with prefix.
		if (view.getId() > 0 && view.getResources().getResourceEntryName(view.getId()).startsWith(prefix))
			n++;
		// For an icon_ prefix an image also counts when its GradientDrawable colour equals that
		// drawable resource's colour; the colours are compared because the shown drawable is a
		// different object from the resource.
		if (view instanceof ImageView && prefix.startsWith("icon_")) {
			int drawable = view.getResources().getIdentifier(prefix, "drawable", view.getContext().getPackageName());
			android.graphics.drawable.Drawable shown = ((ImageView) view).getDrawable();
			if (shown instanceof GradientDrawable && ((GradientDrawable) shown).getColor()
					.equals(((GradientDrawable) view.getResources().getDrawable(drawable, null)).getColor()))
				n++;
		}
		// Children are counted recursively, each under the same visibility rule.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				n += count(((ViewGroup) view).getChildAt(i), prefix);
		return n;
	}
}
