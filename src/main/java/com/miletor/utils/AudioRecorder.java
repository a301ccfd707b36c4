/*
 * Records the microphone into the file at path, making the folder first when needed. Each start
 * makes a new MediaRecorder and releases any earlier one, and stop ends and releases the current
 * one, so start and stop can alternate on one instance.
 */
package com.miletor.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

// Records the microphone into a file that MediaPlayer can play back (AAC in MPEG-4)
public class AudioRecorder {

	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String path) {
		this.path = path;
	}

	public void start() throws IOException {
		File directory = new File(path).getParentFile();
		// mkdirs can return false although the folder exists, so failure is reported only when the
		// folder is still missing.
		if (directory != null && !directory.exists() && !directory.mkdirs()) {
			throw new IOException("Can not create the folder " + directory);
		}

		if (recorder != null) {
			recorder.release();
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(path);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			recorder.release();
			recorder = null;
			throw e;
		}
	}

	public void stop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} finally {
			recorder.release();
			recorder = null;
		}
	}
}
