/*
 * Drives the alphabet and number lessons of the ZH course through a Launcher and checks them by
 * what the screen shows and which sound files the media player is given. The set-up replaces the
 * media-info provider that Launcher.start installs: every sound lasts two seconds and each data
 * source is recorded in played, and lastPlayed compares the latest one with a file of the ZH
 * folder. Quizzes are answered by finding the right option, from the picture tag of the letter
 * that plays, from the digits of a shown number word through numbers(), or from the number whose
 * sound played. The last tests delete sound files, stop the server or cut the network to check
 * downloading and the offline paths.
 */
package com.miletor.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

import com.miletor.server.ServerStandIn;
import com.miletor.utils.FileUtils;
import com.miletor.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** Main menu > Alphabet (letter cards, listening quiz) and Main menu > Numbers 1 to 100 (learn, reading, listening). */
@RunWith(RobolectricTestRunner.class)
public class AlphabetNumbersTest {

	private final Launcher app = new Launcher();

	/**
	 * Every data source the media player is given, in order; a sound played twice appears twice.
	 */
	private final List<DataSource> played = new ArrayList<DataSource>();

	@Before
	public void chooseLanguage() throws Exception {
		// start must come first, since it installs its own ten-second provider, which the one
		// below replaces.
		app.start();
		// the device's part: a sound lasts two seconds; what is played is noted
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		// Save, OK and wait close the opening screens and let the background work they start
		// finish, so the sound files are on the device before a lesson opens.
		app.perform("Save");
		app.perform("OK");
		app.perform("wait");
	}

	private static MediaPlayer playing() throws Exception {
		// Reads the private static mediaPlayerRec of Utils by reflection; null means silence,
		// whether no player exists or it is not playing.
		Field player = Utils.class.getDeclaredField("mediaPlayerRec");
		player.setAccessible(true);
		MediaPlayer mediaPlayer = (MediaPlayer) player.get(null);
		return mediaPlayer != null && mediaPlayer.isPlaying() ? mediaPlayer : null;
	}

	/** The sound file of the ZH folder. */
	private DataSource sound(String name) {
		// Built from the same path the app plays from, so equality with a recorded DataSource
		// compares file paths.
		return DataSource.toDataSource(FileUtils.getFiftyLangFile(app.activity(), "ZH", name).getAbsolutePath());
	}

	/** Whether the last sound played was that file of the ZH folder. */
	private boolean lastPlayed(String name) {
		// An empty list gives false instead of reading index -1.
		return played.size() > 0 && played.get(played.size() - 1).equals(sound(name));
	}


	@Test
	public void alphabetCardsFlipAndPlayTheLetter() throws Exception {
		app.perform("Alphabet");
		// Child 1 of the flipper is the letter grid and child 0 the cards; the grid holds 23
		// letters.
		ViewAnimator cardsOrGrid = (ViewAnimator) app.shown(R.id.main_view_flipper);
		assertEquals(1, cardsOrGrid.getDisplayedChild());
		assertEquals(23, ((GridView) app.shown(R.id.gridview)).getAdapter().getCount());

		// Tapping the first picture flips to the cards at that letter, b, and the grid is no
		// longer shown.
		app.perform("#list_image");
		assertEquals(0, cardsOrGrid.getDisplayedChild());
		assertNull(app.shown(R.id.gridview));
		assertTrue(app.screen(), app.screen().contains("b [bō]"));
		// the flip: the grid turns away in half a second, then the card turns in, and at its end the animations go
		Animation out = cardsOrGrid.getOutAnimation(), in = cardsOrGrid.getInAnimation();
		Transformation transformation = new Transformation();
		// Both animations get a fixed 400 by 600 size for view and parent and start at time 0, so
		// their progress depends only on the times passed below.
		out.initialize(400, 600, 400, 600);
		in.initialize(400, 600, 400, 600);
		out.setStartTime(0);
		in.setStartTime(0);
		out.getTransformation(500, transformation);
		in.getTransformation(999, transformation);
		assertTrue(out.hasEnded() && !in.hasEnded() && cardsOrGrid.getInAnimation() == in);
		// At 1000 ms the in animation ends, after which the flipper holds no in animation.
		in.getTransformation(1000, transformation);
		assertNull(cardsOrGrid.getInAnimation());

		// A tap on the shown card plays its letter, file 01.
		app.perform("#list_image");
		assertTrue(lastPlayed("alphabet_ZH01.mp3"));
		app.perform(">");
		assertTrue(app.screen(), app.screen().contains("p [pō]"));
		app.perform("#list_image");
		assertTrue(lastPlayed("alphabet_ZH02.mp3"));
		// A swipe from 10 % to 90 % of the width goes back one card to b.
		swipe(app.shown(R.id.viewflow), 0.1f, 0.9f);
		assertTrue(app.screen(), app.screen().contains("b [bō]"));

		app.perform("Menu");
		app.perform("Sound off");
		// With the sound off, tapping the card adds nothing to played.
		int sounds = played.size();
		app.perform("#list_image");
		assertEquals(sounds, played.size());
		app.perform("Menu");
		// Switch view returns to the grid, child 1.
		app.perform("Switch view");
		assertEquals(1, cardsOrGrid.getDisplayedChild());
	}

	/** A finger moving across the view, from and to fractions of its width. */
	private void swipe(View view, float from, float to) {
		// All three events share one down time; the move passes through the middle of the path,
		// 0.5 of the width for 0.1 to 0.9, and the up comes 100 ms after the down.
		long time = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() * from, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, view.getWidth() * (from + to) / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, view.getWidth() * to, y, 0));
		app.settle();
	}

	/** The number of the letter that plays, from alphabet_ZHNN.mp3. */
	private int letterPlaying() throws Exception {
		// Letters are tried from 1 to 23 with two digits, so 7 gives alphabet_ZH07.mp3.
		for (int letter = 1; letter <= 23; letter++)
			if (lastPlayed(String.format("alphabet_ZH%02d.mp3", letter)))
				return letter;
		throw new AssertionError("no letter plays");
	}

	@Test
	public void alphabetListeningQuizScoresTheAnswers() throws Exception {
		app.perform("Alphabet");
		app.perform("#tab_2");
		app.perform("#relative_layout_1");
		// An answer tapped before the sound has played only gives this toast.
		assertEquals("Please listen to the sound first.", Launcher.toast());

		int[] answers = { R.id.relative_layout_1, R.id.relative_layout_2, R.id.relative_layout_3, R.id.relative_layout_4 };
		int[] pictures = { R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4 };
		// Ten rounds; in round 1 the option after the right one, index (right + 1) % 4 so right 3
		// gives 0, is tapped first, and that one wrong answer makes the score 90 of 100.
		for (int round = 1; round <= 10; round++) {
			app.perform("#top_image_button");
			// The right picture is named after the letter that plays with an added a, so letter 5
			// gives alphabet_ZH05a.png, and it is found among the four options by its tag.
			String picture = String.format("alphabet_ZH%02da.png", letterPlaying());
			int right = -1;
			for (int i = 0; i < 4; i++)
				if (picture.equals(app.shown(pictures[i]).getTag()))
					right = i;
			if (round == 1)
				app.perform("#" + app.activity().getResources().getResourceEntryName(answers[(right + 1) % 4]));
			app.perform("#" + app.activity().getResources().getResourceEntryName(answers[right]));
		}
		assertTrue(app.screen(), app.screen().contains("Session completed") && app.screen().contains("Your score: 90 / 100"));
		app.perform("OK");
		assertTrue(app.screen(), app.screen().contains("Phrase book"));
	}

	@Test
	public void learnNumbersListsThemAndPlaysThem() throws Exception {
		app.perform("Numbers 1 to 100");
		app.perform("Numbers");
		app.perform("wait");
		String screen = app.screen();
		// Each row shows the digits with the Chinese word, then the digits with the English word;
		// both ends of the list, 1 and 100, are there.
		assertTrue(screen, screen.contains("1 [一]\n1 [one]") && screen.contains("100 [一百]\n100 [one hundred]"));
		app.perform("2 [二]");
		// Number n plays ZH-B followed by (n - 1) * 20 + 1 in four digits, so 2 gives ZH-B0021.
		assertTrue(lastPlayed("ZH-B0021.mp3"));
		app.perform("Menu");
		app.perform("Play all");
		// the pause after a number (0.8 s and the 0.5 s of the settings) passes while the screen goes on
		assertNull(playing());
		app.perform("wait");
		// The latest sound of number 1 must be followed directly by number 2's, so Play all goes
		// through the numbers in order.
		int first = played.lastIndexOf(sound("ZH-B0001.mp3"));
		assertTrue(first >= 0 && played.size() > first + 1 && played.get(first + 1).equals(sound("ZH-B0021.mp3")));
		app.perform("Menu");
		app.perform("Stop");
		assertNull(playing());
		// Play all from the hundredth number on: after it, no other sound is asked for and Play all is offered again
		app.perform("Menu", "Play all");
		// tapped before Play all scrolls the list back to the top
		ListView list = (ListView) app.shown(R.id.list_view);
		// Position 99 is the hundredth row; the adapter makes its view, which is clicked directly
		// even if the list shows it out of sight.
		list.getAdapter().getView(99, null, list).performClick();
		// Two waits give the sound of 100, ZH-B1981 from (100 - 1) * 20 + 1, time to start and to
		// end.
		app.perform("wait", "wait");
		assertTrue(lastPlayed("ZH-B1981.mp3"));
		assertNull(playing());
		app.perform("Menu");
		assertTrue(app.screen(), app.screen().contains("Play all"));
	}

	/** Digits by number word: 二十二 → 22. */
	private Map<String, String> numbers() {
		Map<String, String> numbers = new HashMap<String, String>();
		// The number lesson rows for EN and ZH; row[1] holds the digits, a space and the word in
		// brackets.
		Vector<String[]> rows = app.activity().getDatabaseAccessor().getNumberLessonData("14", "57", "EN", "ZH");
		for (String[] row : rows)
			numbers.put(row[1].replaceAll(".*\\[(.*)\\]", "$1"), row[1].replaceAll(" .*", ""));
		return numbers;
	}

	private String optionShowing(String text) {
		// The four options are tried in order, and the first whose text equals the wanted one is
		// returned as a #name step; when none matches, the test fails and prints the screen.
		String[] options = { "text_view1", "text_view2", "text_view3", "text_view4" };
		for (String option : options) {
			int id = app.activity().getResources().getIdentifier(option, "id", app.activity().getPackageName());
			if (text.equals(text(id)))
				return "#" + option;
		}
		throw new AssertionError("no option shows " + text + "\n" + app.screen());
	}

	/** Taps an answer of a number quiz and lets the wait after it pass. */
	private void answer(String option) {
		app.perform(option);
		// Five seconds of main-looper time pass at once, longer than the answer stays shown,
		// without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	private String otherOption(String option) {
		// Any option but the given one, so it is never the right one.
		return option.equals("#text_view1") ? "#text_view2" : "#text_view1";
	}

	private String text(int id) {
		return ((TextView) app.shown(id)).getText().toString();
	}

	@Test
	public void readingQuizAsksTenNumbersAndSavesTheScore() throws Exception {
		// Read before the quiz, so each shown word can be turned into its digits.
		Map<String, String> numbers = numbers();
		app.perform("Numbers 1 to 100");
		app.perform("Reading comprehension");
		app.perform("wait");
		for (int round = 1; round <= 10; round++) {
			assertEquals(round + "/10", text(R.id.title_text_view));
			// The top text shows a number word; the option that shows its digits is the right one.
			String right = optionShowing(numbers.get(text(R.id.top_text_view)));
			if (round == 1) {
				// Round 1 takes a wrong answer first, which the error count shows, so 9 right of
				// 10 make 90 %.
				answer(otherOption(right));
				assertEquals("1", text(R.id.error_count));
			}
			// The bound of two real seconds is shorter than the three seconds the answer stays
			// shown, so the check only passes while that delay runs on looper time.
			long start = System.nanoTime();
			answer(right);
			// the answer stays shown for three seconds, with the screen going on
			assertTrue(System.nanoTime() - start < 2000000000L);
			assertEquals(Integer.toString(round), text(R.id.success_count));
		}
		// Types the name the score is saved under.
		app.perform("#name_field=Ann");
		app.perform("Yes");
		// the saved score shows
		assertTrue(app.screen(), app.screen().contains("Your score") && app.screen().contains("Ann"));
		// The first ZH score row holds the name and the percentage.
		String[] score = app.activity().getDatabaseAccessor().getScore("ZH").get(0);
		assertTrue(String.join(",", score), String.join(",", score).contains("Ann") && String.join(",", score).contains("90 %"));
	}

	@Test
	public void listeningQuizAsksTenNumbersAndSavesTheScore() throws Exception {
		app.perform("Numbers 1 to 100");
		app.perform("Listening comprehension");
		app.perform("wait");
		// An answer before the sound has played is refused with a toast.
		app.perform("#text_view1");
		assertEquals("Please listen to the sound first.", Launcher.toast());
		for (int round = 1; round <= 10; round++) {
			assertEquals(round + "/10", text(R.id.title_text_view));
			app.perform("#top_image_button");
			int number = 0;
			// Numbers 1 to 100 are tried until one's sound is the last played: 3 gives ZH-B0041;
			// number stays 0 when none matches.
			for (int n = 1; n <= 100 && number == 0; n++)
				if (lastPlayed(String.format("ZH-B%04d.mp3", (n - 1) * 20 + 1)))
					number = n;
			String right = optionShowing(Integer.toString(number));
			long start = System.nanoTime();
			answer(right);
			assertTrue(System.nanoTime() - start < 2000000000L);
			assertEquals(Integer.toString(round), text(R.id.success_count));
		}
		// Yes without a name is refused with a toast, and the score is saved after a name is
		// typed.
		app.perform("Yes");
		assertEquals("Please enter your name", Launcher.toast());
		app.perform("#name_field=Bo");
		app.perform("Yes");
		assertTrue(app.screen(), app.screen().contains("Your score") && app.screen().contains("Bo"));
		String[] score = app.activity().getDatabaseAccessor().getScore("ZH").get(0);
		// No answer was wrong, so the score is 100 %.
		assertTrue(String.join(",", score), String.join(",", score).contains("Bo") && String.join(",", score).contains("100 %"));
	}

	// The rules the number screens rest on: a number's sound missing on the device

	private void delete(String name) {
		// The deletion has to succeed, which shows the file was on the device.
		assertTrue(FileUtils.getFiftyLangFile(app.activity(), "ZH", name).delete());
	}

	private void goOffline() {
		ConnectivityManager connectivity = (ConnectivityManager) app.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app takes the device as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	@Test
	public void aMissingNumberSoundIsFetchedElseTheUserIsToldWhy() throws Exception {
		app.perform("Numbers 1 to 100");
		app.perform("Numbers");
		app.perform("wait");
		// With number 2's sound deleted, the next tap fetches it from the server.
		delete("ZH-B0021.mp3");
		app.perform("2 [二]");
		// The toast shows before the download; wait lets it finish, and the sound then plays.
		assertEquals("Downloading audio file…", Launcher.toast());
		app.perform("wait");
		assertTrue(FileUtils.getFiftyLangFile(app.activity(), "ZH", "ZH-B0021.mp3").isFile());
		assertTrue(lastPlayed("ZH-B0021.mp3"));

		delete("ZH-B0041.mp3");
		// With the server stopped, fetching number 3's sound ends in its own toast, unlike going
		// offline.
		ServerStandIn.stop();
		app.perform("3 [三]");
		app.perform("wait");
		assertEquals("The server is not reachable. Please try again later.", Launcher.toast());

		goOffline();
		// Offline, this toast shows without a wait step.
		app.perform("3 [三]");
		assertEquals("Please go online to download the audio files.", Launcher.toast());
	}

	@Test
	public void theNumberQuizzesGoOnOfflineWithoutTheSound() throws Exception {
		Map<String, String> numbers = numbers();
		// The ZH folder is the parent of any name in it, here x; every file in it is deleted.
		File[] sounds = FileUtils.getFiftyLangFile(app.activity(), "ZH", "x").getParentFile().listFiles();
		for (File sound : sounds)
			sound.delete();
		goOffline();
		app.perform("Numbers 1 to 100");
		app.perform("Reading comprehension");
		app.perform("wait");
		// Without sound three rounds still pass on right answers and the fourth is reached, with
		// the missing sound shown as a toast.
		for (int round = 1; round <= 3; round++) {
			assertEquals(round + "/10", text(R.id.title_text_view));
			answer(optionShowing(numbers.get(text(R.id.top_text_view))));
		}
		assertEquals("Please go online to download the audio files.", Launcher.toast());
		assertEquals("4/10", text(R.id.title_text_view));
		// back returns to the numbers menu, where the listening quiz opens.
		app.perform("back");

		app.perform("Listening comprehension");
		app.perform("wait");
		app.perform("#top_image_button");
		assertEquals("Please go online to download the audio files.", Launcher.toast());
		// With no sound the right option is unknown, so text_view1 is taken whatever it shows.
		answer("#text_view1");
		// a right answer moves on to a number not yet heard
		app.perform("#top_image_button");
		app.perform("#text_view2");
		// Success and error counts add up to both answers, whichever of them were right.
		int answers = Integer.parseInt(text(R.id.success_count)) + Integer.parseInt(text(R.id.error_count));
		assertEquals(2, answers);
	}
}
