/*
 * Robolectric tests drive the phrase book through a Launcher that performs labelled taps and
 * returns the screen as text, with expected content matched against that text. Sound checks read
 * the static MediaPlayer that Utils keeps in mediaPlayerRec by reflection, and compare its
 * shadow's data source with the path of a ZH sentence file. Timing is moved on by idling the main
 * looper's shadow, so waits take simulated time, not real time.
 */
package com.miletor.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;

import com.miletor.utils.FileUtils;
import com.miletor.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** The phrase book, Main menu > Phrase book: lesson groups, lessons, word list, pronunciation, flash cards, study plan, did you know. */
@RunWith(RobolectricTestRunner.class)
public class PhraseBookTest {

	/**
	 * JUnit 4 makes a new test instance for each test method, so each test gets its own Launcher
	 * and no screen state carries over.
	 */
	private final Launcher app = new Launcher();

	/**
	 * Runs before every test: starts the app and performs Save, OK and wait, so each test begins
	 * from the screen those steps reach.
	 */
	@Before
	public void chooseEnglish() throws Exception {
		app.start();
		app.perform("Save");
		app.perform("OK");
		app.perform("wait");
	}

	/** Opens Main menu > Phrase book > group > lesson. */
	private void openLesson(String group, String lesson) {
		app.perform("Phrase book");
		app.perform(group);
		app.perform(lesson);
	}

	/** The file the app plays now, or null. */
	public static DataSource playing() throws Exception {
		// The field is private and static, so it is opened with setAccessible and read with
		// get(null); if it is renamed, getDeclaredField throws and the test fails.
		Field player = Utils.class.getDeclaredField("mediaPlayerRec");
		player.setAccessible(true);
		MediaPlayer mediaPlayer = (MediaPlayer) player.get(null);
		// Null covers two cases, no player and a player that has stopped, so assertNull also
		// passes once a sound has ended.
		return mediaPlayer != null && mediaPlayer.isPlaying() ? shadowOf(mediaPlayer).getDataSource() : null;
	}

	public static DataSource sentence(Launcher app, String name) {
		// Builds the DataSource from the same absolute path FileUtils gives the app, so it can be
		// compared with playing().
		return DataSource.toDataSource(FileUtils.getFiftyLangFile(app.activity(), "ZH", name).getAbsolutePath());
	}

	@Test
	public void aGroupListsItsLessonsWithPicturesAndALessonOpensItsOptions() {
		app.perform("Phrase book");
		assertTrue(app.screen(), app.screen().contains("Lessons 1-10") && app.screen().contains("Lessons 91-100"));
		app.perform("Lessons 11-20");
		assertTrue(app.screen(), app.screen().contains("Getting to know others 3") && app.screen().contains("At school 4"));
		ImageView picture = (ImageView) app.root().findViewById(R.id.lesson_image);
		// The cast fails if the picture is not a BitmapDrawable; the assertion then checks that a
		// bitmap was really loaded.
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
		app.perform("At school 2");
		String screen = app.screen();
		assertTrue(screen, screen.contains("Word list") && screen.contains("Flash cards") && screen.contains("Take a test"));
	}

	@Test
	public void tappingASentencePlaysItFetchingItFromTheServerWhenMissing() throws Exception {
		File file = FileUtils.getFiftyLangFile(app.activity(), "ZH", "ZH-B0003.mp3");
		// Deleting the local copy makes the app fetch it, and assertTrue fails the test if there
		// was no file to delete.
		assertTrue(file.delete());
		openLesson("Lessons 1-10", "People 1");
		app.perform("Word list");
		assertTrue(app.screen(), app.screen().contains("他现在喜欢面条。") && app.screen().contains("He likes noodles now."));
		app.perform("他现在喜欢面条。");
		app.perform("wait");
		// A non-empty file after the wait shows the fetched sentence was written before it was
		// played.
		assertTrue(file.length() > 0);
		assertEquals(sentence(app, "ZH-B0003.mp3"), playing());
		assertTrue(app.screen(), app.screen().contains("Tā xiànzài xǐhuan miàntiáo."));
	}

	@Test
	public void playAllWaitsThePauseSavedInTheSettings() throws Exception {
		openLesson("Lessons 1-10", "People 1");
		app.perform("Word list");
		app.perform("Menu");
		app.perform("Settings");
		// The "#id=value" step sets the seek bar; 200 reads back as 2.0f below, so the bar counts
		// hundredths of a second.
		app.perform("#seek_bar_pause_duration=200");
		app.perform("Save");
		assertEquals(2.0f, app.activity().getSharedPreferences().getFloat("PAUSE_DURATION_KEY", 0), 0);
		app.perform("back");
		app.perform("Menu");
		app.perform("Play all");
		assertEquals(sentence(app, "ZH-B0001.mp3"), playing());
		// the sentence lasts ten seconds; the pause after it (0.8 s and the 2 s saved) passes while the screen goes on
		long start = System.nanoTime();
		// At 9.7 s of looper time nothing plays, and 200 ms later, at 9.9 s, the second sentence
		// does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9700));
		// The wall-clock check, under 2,000,000,000 ns or 2 s, shows the pause passed in looper
		// time and the thread never slept through it.
		assertTrue(System.nanoTime() - start < 2000000000L);
		assertNull(playing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(sentence(app, "ZH-B0002.mp3"), playing());
	}

	@Test
	public void theWordListMenuGoesBackToTheContentsAndToTheLessonIndex() {
		openLesson("Lessons 21-30", "Reading and writing 3");
		app.perform("Word list");
		app.perform("Menu");
		app.perform("Contents");
		assertTrue(app.screen(), app.screen().contains("Choose a category") && app.screen().contains("Reading and writing 3"));
		app.perform("Reading and writing 3");
		app.perform("Word list");
		app.perform("Menu");
		app.perform("Lesson index");
		// Lesson index leads past the category chooser to the full group list, up to its last
		// group.
		assertTrue(app.screen(), app.screen().contains("Lessons 91-100") && !app.screen().contains("Choose a category"));
	}

	@Test
	public void checkingPronunciationRecordsThenPlaysTheRecordingAndTheOriginal() throws Exception {
		openLesson("Lessons 1-10", "People 1");
		app.perform("Word list");
		app.perform("1 [一]");
		app.perform("Record");
		// The pronunciation screen shows the English form of the tapped entry.
		assertTrue(app.screen(), app.screen().contains("Pronunciation") && app.screen().contains("1 [one]"));
		app.perform("Record");
		// While recording, only Stop is enabled; Replay becomes enabled once Stop is tapped.
		assertTrue(app.root().findViewById(R.id.stop_button).isEnabled() && !app.root().findViewById(R.id.replay_button).isEnabled());
		app.perform("Stop");
		assertTrue(app.root().findViewById(R.id.replay_button).isEnabled());
		app.perform("Replay");
		File recording = FileUtils.getFiftyLangFile(app.activity(), "REC", "output.mp3");
		assertEquals(DataSource.toDataSource(recording.getAbsolutePath()), playing());
		// Ten seconds of looper time end the recording, and the lesson's original sentence plays
		// after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(sentence(app, "ZH-B0001.mp3"), playing());
	}

	@Test
	public void flashCardsShowTheTextOnDemandAndGoForwardAndBack() {
		openLesson("Lessons 1-10", "People 1");
		app.perform("Flash cards");
		// The first of 20 cards shows only its English side.
		assertTrue(app.screen(), app.screen().contains("1/20") && app.screen().contains("1 [one]") && !app.screen().contains("1 [一]"));
		app.perform("Show the text");
		// Show the text adds the Chinese line without pinyin; Show all then adds the pinyin.
		assertTrue(app.screen(), app.screen().contains("1 [一]") && !app.screen().contains("1 [yī]"));
		app.perform("Show all");
		assertTrue(app.screen(), app.screen().contains("1 [yī]"));
		app.perform(">");
		assertTrue(app.screen(), app.screen().contains("2/20") && app.screen().contains("People 1") && !app.screen().contains("人 1"));
		app.perform("<");
		assertTrue(app.screen(), app.screen().contains("1/20"));
	}

	@Test
	public void aCardAddedToTheStudyPlanIsListedPlayedAndRemovedThere() throws Exception {
		openLesson("Lessons 1-10", "People 1");
		app.perform("Flash cards");
		app.perform(">");
		// Two steps forward reach the third card, whose sentence is ZH-B0003, the one checked in
		// the study plan.
		app.perform(">");
		app.perform("Study plan");
		// Four back steps, one for each screen opened after the main menu by openLesson and Flash
		// cards.
		for (int i = 0; i < 4; i++)
			app.perform("back");
		app.perform("Study plan");
		assertTrue(app.screen(), app.screen().contains("他现在喜欢面条。") && app.screen().contains("He likes noodles now."));
		app.perform("Play");
		assertEquals(sentence(app, "ZH-B0003.mp3"), playing());
		app.perform("Delete");
		// Delete asks for confirmation, and only after OK is the sentence gone from the list.
		app.perform("OK");
		assertFalse(app.screen(), app.screen().contains("他现在喜欢面条。"));
	}

	@Test
	public void didYouKnowShowsTheLessonsPageInTheNativeLanguage() {
		openLesson("Lessons 1-10", "People 2");
		app.perform("Did you know?");
		String screen = app.screen();
		// The page is the English one for People 2, matched both by its EN002 file name and by its
		// "EN 002" title.
		assertTrue(screen, screen.contains("[web http://www.phrasebook.example/did_you_know/EN002.HTM]") && screen.contains("EN 002"));
	}
}
