/*
 * Checks the billing rules and the limits of the text-size factors through Launcher steps.
 * BillingService.setPurchased marks the language item as paid before a purchase is tried, and the
 * @After step clears that mark after each test.
 */
package com.miletor.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under buying (online check, the paid state and what it changes) and the text-size factors. */
@RunWith(RobolectricTestRunner.class)
public class InfoSettingsRulesTest {

	private final Launcher app = new Launcher();

	@Before
	public void chooseLanguage() throws Exception {
		app.start();
		app.perform("Save");
		app.perform("OK");
		app.perform("wait");
	}

	@After
	public void forgetPurchases() {
		BillingService.setPurchased("language_zh", false);
	}

	@Test
	public void offlineBuyingAsksToGoOnlineAndStaysUnpaid() {
		ConnectivityManager connectivity = (ConnectivityManager) app.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, the purchase is refused even though the item is marked as paid.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		BillingService.setPurchased("language_zh", true);
		app.perform("Remove ads");
		app.perform("Buy 中文");
		assertTrue(app.screen(), app.screen().contains("Please go online to make a purchase."));
		assertFalse(app.activity().isLicensed());
	}

	@Test
	public void anItemPaidByTheTestsCallUnlocksAndTheRemoveAdsTileGoes() {
		BillingService.setPurchased("language_zh", true);
		app.perform("Remove ads");
		app.perform("Buy 中文");
		assertTrue(app.screen(), app.screen().contains("Thank you! Your purchase is complete."));
		app.perform("OK");
		// Only ZH is licensed, not EN, and the purchase stores a change time in the preferences.
		assertTrue(app.activity().isLicensed("ZH") && !app.activity().isLicensed("EN"));
		assertTrue(app.activity().getSharedPreferences().getLong("IN_APP_PURCHASED_ITEM_CHANGED_TIME", 0) > 0);
		assertFalse(app.screen(), app.screen().contains("Remove ads"));
	}

	@Test
	public void factorsStayWithinHalfAndDoubleAndOnlyChangedOnesAreSaved() {
		app.perform("Others");
		app.perform("Text size");
		// A step is 0.1: seven steps down from 1.0 would reach 0.3, but the factor stops at 0.5.
		for (int i = 0; i < 7; i++)
			app.perform("#other_font_size/-");
		// While the screen is still open, the changed factor is not yet written.
		assertFalse(app.activity().getSharedPreferences().contains("KEY_FONT_FACTOR_OTHETRS"));
		// Eleven steps up from 1.0 would reach 2.1, but the factor stops at 2.0.
		for (int i = 0; i < 11; i++)
			app.perform("#learning_font_size/+");
		app.perform("back");
		assertEquals(0.5f, app.activity().getOtherTextFontSizeFactor(), 0.001f);
		assertEquals(2.0f, app.activity().getLearningLangFontSizeFactor(), 0.001f);
		// The native factor was never changed, so no key is written for it.
		assertFalse(app.activity().getSharedPreferences().contains("KEY_FONT_FACTOR_NATIVE_LANGUAGE"));
		app.perform("Text size");
		String screen = app.screen();
		// Each factor shows as a percentage: 100 for the untouched one, and 200 and 50 for the
		// clamped ones.
		assertTrue(screen, screen.matches("(?s).*I speak\n-\n100\n\\+\n.*I learn\n-\n200\n\\+\n.*other labels\n-\n50\n\\+\n.*"));
	}
}
