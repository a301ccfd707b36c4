package com.miletor.utils.lang;

import java.util.HashMap;
import java.util.Map;

public class UrduHandler {

	// The Arabic table plus the Urdu letters (presentation forms A).
	@SuppressWarnings({"serial"})
	private static Map<String, ArabicGlyph> glyphs = new HashMap<String, ArabicGlyph>(ArabicHandler.glyphs) {

		private void addGlyph(String character, String isolated, String fin, String initial, String medial) {
			put(character, new ArabicGlyph(character, isolated, initial, fin, medial));
		}

		{
			addGlyph("\u067E", "\uFB56", "\uFB57", "\uFB58", "\uFB59"); // peh
			addGlyph("\u0686", "\uFB7A", "\uFB7B", "\uFB7C", "\uFB7D"); // tcheh
			addGlyph("\u0698", "\uFB8A", "\uFB8B", null, null); // jeh
			addGlyph("\u0679", "\uFB66", "\uFB67", "\uFB68", "\uFB69"); // tteh
			addGlyph("\u0688", "\uFB88", "\uFB89", null, null); // ddal
			addGlyph("\u0691", "\uFB8C", "\uFB8D", null, null); // rreh
			addGlyph("\u06A9", "\uFB8E", "\uFB8F", "\uFB90", "\uFB91"); // keheh
			addGlyph("\u06AF", "\uFB92", "\uFB93", "\uFB94", "\uFB95"); // gaf
			addGlyph("\u06BA", "\uFB9E", "\uFB9F", null, null); // noon ghunna
			addGlyph("\u06BE", "\uFBAA", "\uFBAB", "\uFBAC", "\uFBAD"); // heh doachashmee
			addGlyph("\u06C1", "\uFBA6", "\uFBA7", "\uFBA8", "\uFBA9"); // heh goal
			addGlyph("\u06CC", "\uFBFC", "\uFBFD", "\uFBFE", "\uFBFF"); // farsi yeh
			addGlyph("\u06D2", "\uFBAE", "\uFBAF", null, null); // yeh barree
		}
	};

	public static String formatUrdu2(String text) {
		return ArabicHandler.format(text, glyphs);
	}
}
