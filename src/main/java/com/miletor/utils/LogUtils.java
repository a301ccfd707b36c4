/*
 * Passes exceptions to Utils.getException and appends plain messages, one per line, to the file
 * from FileUtils.getLogFile; any failure while writing is ignored.
 */
package com.miletor.utils;

import android.content.Context;

import java.io.FileWriter;

public class LogUtils {
	
	private static final String SERVER_URL = "http://diagnostics.example/collect"; 
	public static void log(Context context, Exception  e) {
		
		Utils.getException(e);
	
	}
	
	public  final static void log(String msg) {
		try {
		// Opened in append mode so earlier entries are kept; the file is reopened and closed on
		// every message.
		final FileWriter pw = new FileWriter(FileUtils.getLogFile(), true);
		pw.append(msg + "\n");
		pw.flush();
		pw.close();
		} catch(Exception e) {
		}
	}
}
