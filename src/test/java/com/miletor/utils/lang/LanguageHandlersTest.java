package com.miletor.utils.lang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The handlers use Utils.findNumbers, and Utils is an android class.
@RunWith(RobolectricTestRunner.class)
public class LanguageHandlersTest {

	@Test
	public void urduShaping() {
		// پاکستان: peh and keheh take their initial forms, seen and teh medial, alef final,
		// the alef before keheh and noon does not join to the left, so noon stays isolated
		assertEquals("\uFB58\uFE8E\uFB90\uFEB4\uFE98\uFE8E\u0646",
				UrduHandler.formatUrdu2("\u067E\u0627\u06A9\u0633\u062A\u0627\u0646"));
		// میں ہے: noon ghunna final, farsi yeh medial; the space is kept and breaks the joining
		assertEquals("\uFEE3\uFBFF\uFB9F \uFBA8\uFBAF",
				UrduHandler.formatUrdu2("\u0645\u06CC\u06BA \u06C1\u06D2"));
		// the Urdu letters stay out of the Arabic table
		assertEquals("\u06A9", ArabicHandler.formatArabic("\u06A9"));
	}

	@Test
	public void urduDigits() {
		// digit runs are reversed, unless the text has both [ and ]
		assertEquals("\uFE91\uFE8E\u0628 \u0662\u0661.\u200F",
				UrduHandler.formatUrdu2("\u0628\u0627\u0628 12."));
		// Inside brackets the digits still come back as in the expected string, only not reversed.
		assertEquals("[\u0661\u0662]", UrduHandler.formatUrdu2("[12]"));
	}
}
