/*
 * Checks the files that the first start downloads into the language folders, the marks it keeps in
 * shared preferences, and what deleting files does. Deleting a language's MP3 files clears its
 * folder and its mark, and Vocabulary and Alphabet then download again before they open. Each test
 * starts through Launcher and waits for the first downloads. Playback is read from Utils's private
 * static mediaPlayerRec by reflection, so the lesson and phone-call tests can see which player
 * runs.
 */
package com.miletor.zh;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.miletor.utils.FileUtils;
import com.miletor.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The files the app fetches from its servers (here the server stand-in), and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	private final Launcher app = new Launcher();

	@Before
	public void chooseLanguage() throws Exception {
		app.start();
		app.perform("Save");
		app.perform("OK");
		app.perform("wait");
	}

	private boolean isMarked(String key) {
		// A key never written reads as false.
		return app.activity().getSharedPreferences().getBoolean(key, false);
	}

	@Test
	public void theFirstStartFetchesTheFilesWhereThePlayersLook() {
		// One file from each of the first downloads is checked, along with each download's mark.
		assertTrue(FileUtils.getFiftyLangFile(app.activity(), "ZH", "ZH-B0001.mp3").isFile());
		assertTrue(FileUtils.getFiftyLangFile(app.activity(), "ZH", "ZH-B2000.mp3").isFile());
		assertTrue(FileUtils.getFiftyLangFile(app.activity(), "EN", "ENvocab_0001.mp3").isFile());
		assertTrue(FileUtils.getFiftyLangFile(app.activity(), "VOCAB", "vocab_x01.jpg").isFile());
		assertTrue(isMarked("KEY_VOCAB_FILES_DOWNLOAD_2") && isMarked("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2ZH")
				&& isMarked("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2EN"));
	}

	private void deleteMp3FilesOfChinese() {
		app.perform("Others");
		app.perform("Delete MP3 files");
		// The confirmation names the language whose files go, the learned one here.
		assertTrue(app.screen(), app.screen().contains("delete the files for 中文?"));
		app.perform("OK");
		app.perform("wait");
		// The two backs return from the Others screens to the main menu, whose tiles the later
		// steps tap.
		app.perform("back");
		app.perform("back");
	}

	@Test
	public void deletingMp3FilesRemovesTheLanguageFolder() {
		deleteMp3FilesOfChinese();
		assertFalse(FileUtils.getFiftyLangFile(app.activity(), "ZH", "ZH-B0001.mp3").exists());
		// Only the ZH folder goes; the EN folder and its files stay.
		assertTrue(FileUtils.getFiftyLangFile(app.activity(), "EN", "ENvocab_0001.mp3").exists());
		assertFalse(isMarked("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2ZH"));
	}

	@Test
	public void deletingZipFilesKeepsTheUnzippedFiles() {
		app.perform("Others");
		app.perform("Delete ZIP files");
		// Here the confirmation names English, not the learned language.
		assertTrue(app.screen(), app.screen().contains("delete the files for English?"));
		app.perform("OK");
		app.perform("wait");
		// English's archive goes while ZH's stays, and the files taken from the English archive
		// remain.
		assertFalse(FileUtils.getFiftyLangFile("ENmp3.zip", app.activity()).exists());
		assertTrue(FileUtils.getFiftyLangFile("ZHmp3.zip", app.activity()).exists());
		assertTrue(FileUtils.getFiftyLangFile(app.activity(), "EN", "ENvocab_0001.mp3").exists());
	}

	@Test
	public void vocabularyDownloadsItsMissingFilesFirst() {
		deleteMp3FilesOfChinese();
		app.perform("Vocabulary");
		// With the ZH mark cleared, the tile first announces the extraction; OK starts the
		// download, and wait lets it end.
		assertTrue(app.screen(), app.screen().contains("The vocabulary files are being extracted."));
		app.perform("OK");
		app.perform("wait");
		assertTrue(isMarked("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2ZH"));
		assertTrue(FileUtils.getFiftyLangFile(app.activity(), "ZH", "ZHvocab_0001.mp3").isFile());
		// The vocabulary screen opened, so the main menu's text is gone.
		assertFalse(app.screen(), app.screen().contains("Phrase book"));
	}

	@Test
	public void alphabetDownloadsItsMissingFilesFirst() {
		deleteMp3FilesOfChinese();
		app.perform("Alphabet");
		assertTrue(app.screen(), app.screen().contains("[dialog]"));
		app.perform("OK");
		app.perform("wait");
		assertTrue(FileUtils.getFiftyLangFile(app.activity(), "ZH", "alphabet_ZH23c.png").isFile());
		assertTrue(FileUtils.getFiftyLangFile(app.activity(), "ZH", "alphabet_ZH23.mp3").isFile());
		assertTrue(app.screen(), app.screen().contains("Listen") && !app.screen().contains("Phrase book"));
	}

	private static MediaPlayer playing() throws Exception {
		Field player = Utils.class.getDeclaredField("mediaPlayerRec");
		player.setAccessible(true);
		MediaPlayer mediaPlayer = (MediaPlayer) player.get(null);
		return mediaPlayer != null && mediaPlayer.isPlaying() ? mediaPlayer : null;
	}

	/**
	 * Downloads and extracts the EN > ZH pack 001 - 010, then opens that course's Listen list and
	 * taps the lesson.
	 */
	private void playBilingualLesson(String name) {
		app.perform("Download bilingual audio files");
		app.perform("Download");
		app.perform("EN > ZH 001 - 010");
		app.perform("wait");
		assertTrue(app.screen(), app.screen().contains("The files have been extracted."));
		app.perform("OK");
		app.perform("back");
		app.perform("Listen");
		app.perform("EN > ZH");
		app.perform(name);
	}

	@Test
	public void theMp3CoursePlaysAndDeletesLessons() throws Exception {
		playBilingualLesson("EN > ZH 001.mp3");
		// The list holds only the ten lessons of the pack; lesson 10's entry shows two spaces
		// before its number.
		assertTrue(app.screen(), app.screen().contains("EN > ZH  010.mp3") && !app.screen().contains("011.mp3"));
		MediaPlayer first = playing();
		assertTrue(first != null);
		app.perform("EN > ZH 002.mp3");
		// The second lesson gets a new player; the first one is not reused.
		assertTrue(playing() != null && playing() != first);
		assertTrue(FileUtils.getFiftyLangFile(app.activity(), "ZH", "LESSONS_ENZH001.mp3").isFile());
		// Delete with OK removes lesson 001's file, and its entry leaves the list.
		app.perform("Delete");
		app.perform("OK");
		app.perform("wait");
		assertFalse(FileUtils.getFiftyLangFile(app.activity(), "ZH", "LESSONS_ENZH001.mp3").exists());
		assertFalse(app.screen(), app.screen().contains("001.mp3"));
	}

	@Test
	public void aPhoneCallStopsTheAudio() throws Exception {
		playBilingualLesson("EN > ZH 001.mp3");
		assertTrue(playing() != null);
		Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		// The ringing broadcast reaches the app's receiver, and settle lets it run before the
		// player is checked.
		app.activity().sendBroadcast(ringing);
		app.settle();
		assertNull(playing());

		// the listener that CallBroadcastReceiver attached stops what plays when the call is taken
		app.perform("EN > ZH 002.mp3");
		assertTrue(playing() != null);
		TelephonyManager telephony = (TelephonyManager) app.activity().getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow telephony manager reports an off-hook call to its listeners.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.settle();
		assertNull(playing());
	}
}
