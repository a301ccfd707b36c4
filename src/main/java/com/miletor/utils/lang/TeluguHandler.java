package com.miletor.utils.lang;

public class TeluguHandler {

	// fonts/Telugu.ttf is a Unicode OpenType Telugu font (U+0C00-0C7F) and
	// Android shapes Telugu itself, so the text stays in logical order.
	public static String format(String text) {
		return text;
	}
}
