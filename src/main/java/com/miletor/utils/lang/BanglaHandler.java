package com.miletor.utils.lang;

public class BanglaHandler {

	// fonts/SutonnyMJ.ttf ships as a Unicode OpenType Bengali font, not the
	// Bijoy/ANSI font of that name, and Android shapes Bengali itself
	// (pre-base vowel signs, split vowels, conjuncts), so the Unicode text
	// from the database is drawn as it is.
	public static String formatBangla(String text) {
		return text;
	}
}
