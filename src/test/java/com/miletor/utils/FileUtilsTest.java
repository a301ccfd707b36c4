/*
 * Runs FileUtils.downloadAndExtractZippedFiles against the address ServerStandIn.start() returns.
 * It checks the results on disk, where sounds are unzipped into the ZH folder, and in the default
 * shared preferences, where the boolean under KEY marks a finished download. Each test starts with
 * no ZH01.zip and no ZH sounds. The network state is changed through Robolectric's
 * ConnectivityManager shadow.
 */
package com.miletor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.miletor.server.ServerStandIn;
import com.miletor.zh.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules of the background download: offline, cancelled, a file already there, on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	private static final String URL = "http://audio-files.example/50languages/soundzip/ZH01.zip";

	private Context context;
	private SharedPreferences prefs;
	private File zip;
	private File firstSentence;

	@Before
	public void setUp() throws Exception {
		// The server address goes into the fiftylanguages.server system property before any
		// download in this test runs.
		System.setProperty("fiftylanguages.server", ServerStandIn.start());
		Launcher.awaitEarlierDownloads();
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		zip = FileUtils.getFiftyLangFile("ZH01.zip", context);
		zip.delete();
		firstSentence = FileUtils.getFiftyLangFile(context, "ZH", "ZH-B0001.mp3");
		// no sounds of an earlier run
		File[] sounds = firstSentence.getParentFile().listFiles();
		for (int i = 0; sounds != null && i < sounds.length; i++)
			sounds[i].delete();
	}

	private void download(String url, Canceller canceller) throws Exception {
		// KEY is the preference a finished download sets, and ZH is the language folder the sounds
		// are unzipped into.
		FileUtils.downloadAndExtractZippedFiles(Arrays.asList(new DownloadInfo(url, "", "KEY", "ZH")), context, prefs, canceller);
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void downloadsUnzipsAndMarks() throws Exception {
		// The archive must yield sounds 1 to 200: the first and last are files, 201 does not
		// exist, and KEY is set.
		download(URL, new Canceller());
		assertTrue(firstSentence.isFile());
		assertTrue(FileUtils.getFiftyLangFile(context, "ZH", "ZH-B0200.mp3").isFile());
		assertFalse(FileUtils.getFiftyLangFile(context, "ZH", "ZH-B0201.mp3").exists());
		assertTrue(prefs.getBoolean("KEY", false));
	}

	@Test
	public void offlineOrCancelledNothingHappens() throws Exception {
		Canceller cancelled = new Canceller();
		cancelled.cancel();
		download(URL, cancelled);
		assertFalse(zip.exists() || firstSentence.exists());

		// cancelled while the file comes in: no part of it stays to be unzipped later
		Canceller partway = new Canceller() {
			// Counts its calls: the first three answer false and the fourth and later ones true.
			// So the download begins and is then stopped partway.
			private int asked;

			@Override
			public boolean isCanclled() {
				return ++asked > 3;
			}
		};
		download(URL, partway);
		assertFalse(zip.exists() || firstSentence.exists() || prefs.getBoolean("KEY", false));

		// With no active network nothing is fetched, unzipped or marked, even with a canceller
		// that never cancels.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		download(URL, new Canceller());
		assertFalse(zip.exists() || firstSentence.exists() || prefs.getBoolean("KEY", false));
	}

	@Test
	public void aFileAlreadyThereIsUnzippedAgainAndFetchedAnewOnlyOnWifi() throws Exception {
		// A local ZH01.zip whose single entry holds one byte, so its unzipped sound can be told
		// from the server's.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("ZH-B0001.mp3"));
		out.write(1);
		out.close();
		long localLength = zip.length();

		// not on Wi-Fi: the server is not asked, the copy there is unzipped
		download(URL, new Canceller());
		// The unchanged length shows the local archive was kept, and the one-byte sound shows it
		// was the one unzipped.
		assertEquals(localLength, zip.length());
		assertEquals(1, firstSentence.length());
		assertTrue(prefs.getBoolean("KEY", false));

		// on Wi-Fi: the server's copy differs in size, so it is fetched again
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		download(URL, new Canceller());
		// The new length shows the server's archive replaced the local one. Sound 200, which the
		// local archive lacks, is unzipped too.
		assertTrue(zip.length() != localLength);
		assertTrue(FileUtils.getFiftyLangFile(context, "ZH", "ZH-B0200.mp3").isFile());
	}
}
