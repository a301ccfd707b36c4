package com.miletor.utils.lang;

public class MarathiHandler {

	// Marathi is written in Devanagari with the same font as Hindi
	// (fonts/droid_hindi.ttf, Unicode OpenType), which Android shapes itself.
	public static String formatMarathi(String text) {
		return HindiHandler.formatHindi(text);
	}
}
