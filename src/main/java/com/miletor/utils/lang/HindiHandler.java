package com.miletor.utils.lang;

public class HindiHandler {

	// fonts/droid_hindi.ttf is a Unicode OpenType Devanagari font and Android
	// shapes Devanagari itself (matra reordering, reph, conjuncts), so the text
	// stays in logical order; reordering it here would corrupt the display.
	public static String formatHindi(String text) {
		return text;
	}
}
