/*
 * Drives the account screens through a Launcher from the account menu that the set-up pushes. Each
 * test registers an address of its own, so one test's records on the server never meet another's.
 * Every step settles the main looper, so the checks read the screen that the step leaves. Results
 * are read from the screen's texts and from the activation flag in the activity's shared
 * preferences.
 */
package com.miletor.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miletor.server.AccountsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account screens, from the account menu that the launcher pushes (no screen of this edition opens it),
 * against the account API of the server stand-in. Each test registers its own address.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private final Launcher app = new Launcher();

	@Before
	public void openTheAccountMenu() throws Exception {
		app.start();
		// Save, OK and wait close the screens the app opens on start and let their background work
		// finish; push then puts the account menu on the current tab root manager's stack.
		app.perform("Save", "OK", "wait", "push:UserManagementMenuViewController");
	}

	private void assertShows(String text) {
		// The whole screen is the failure message, so a failed check shows what was there instead.
		assertTrue(app.screen(), app.screen().contains(text));
	}

	private boolean isSignedIn() {
		// The activation flag the app keeps in the activity's shared preferences; false while it
		// was never written.
		return app.activity().getSharedPreferences().getBoolean("KEY_IS_ACTIVATED ", false);
	}

	/** Fills the register form and sends it; the alert that answers shows. */
	static void register(Launcher app, String email, String password) {
		// Each field is set through its resource id before #button_register sends the form; the
		// address and the password each go in twice, once more for their retype fields.
		for (String step : new String[] { "Register", "#et_fn=Ann", "#et_ln=Lee", "#et_email=" + email, "#et_retype_email=" + email,
				"#et_password=" + password, "#et_retype_password=" + password, "#button_register" })
			app.perform(step);
	}

	/** Registers, then activates with the code of the e-mail: back at the account menu, signed in. */
	private void registerAndActivate(String email, String password) {
		register(app, email, password);
		// OK closes the registration alert, then the code that AccountsStandIn gives for this
		// address is typed; the last OK closes the activation alert.
		app.perform("OK", "#et_activation_code=" + AccountsStandIn.activationCode(email), "Activate", "OK");
	}

	@Test
	public void registeringLeadsToTheActivationOfTheAddress() {
		register(app, "register@example.com", "secret");
		assertShows("Thank you for registering.");
		// the password is kept on the device only as the hash the server is sent
		assertFalse(app.activity().getSharedPreferences().getAll().containsValue("secret"));
		app.perform("OK");
		// The activation screen opens with the registered address already in its e-mail field.
		assertShows("Activate account\n[edit #et_email: register@example.com]");
		assertFalse(isSignedIn());
	}

	@Test
	public void theCodeFromTheEmailActivatesTheAccount() {
		register(app, "activate@example.com", "secret");
		app.perform("OK", "#et_activation_code=" + AccountsStandIn.activationCode("activate@example.com"), "Activate");
		assertShows("Your account has been activated.");
		app.perform("OK");
		assertShows("Log out\nChange password");
		assertTrue(isSignedIn());
	}

	@Test
	public void signingInWithThePasswordClosesTheAccountScreens() {
		registerAndActivate("signin@example.com", "secret");
		// Log out asks first, so OK confirms it before Log in is offered.
		app.perform("Log out", "OK", "Log in", "#et_email=signin@example.com", "#et_password=secret", "#button_login");
		assertTrue(isSignedIn());
		// A log-in that succeeds leaves the account screens, and the phrase book menu shows.
		assertShows("Phrase book");
	}

	@Test
	public void forgettingThePasswordSendsAResetEmail() {
		register(app, "forgot@example.com", "secret");
		// back leaves the activation screen that follows the registration alert, for the menu that
		// offers Forgot password.
		app.perform("OK", "back", "Forgot password", "#et_email=forgot@example.com", "Reset password");
		assertShows("We have sent you an e-mail to reset your password.");
	}

	@Test
	public void theNewPasswordReplacesTheOldOne() {
		registerAndActivate("update@example.com", "secret");
		app.perform("Change password", "#et_pre_password=secret", "#et_password=newpass", "#et_retype_password=newpass", "#button_update_password");
		assertShows("Your password has been changed.");
		// Like the first password, the new one is not stored as plain text.
		assertFalse(app.activity().getSharedPreferences().getAll().containsValue("newpass"));
		app.perform("OK", "Log out", "OK", "Log in", "#et_email=update@example.com", "#et_password=newpass", "#button_login");
		assertTrue(isSignedIn());
	}

	@Test
	public void loggingOutShowsTheSignInItemsAgain() {
		registerAndActivate("logout@example.com", "secret");
		app.perform("Log out");
		assertShows("Do you really want to log out?");
		app.perform("OK");
		assertShows("Log in\nRegister\nActivate account\nForgot password");
		assertFalse(isSignedIn());
	}

	@Test
	public void removingTheAdsAsksTheStoreWhichAnswersUnpaid() {
		// The store answers that it is not available, so ZH stays unlicensed and OK returns to a
		// menu that still offers Remove ads.
		app.perform("Remove ads", "Buy 中文");
		assertShows("The store is not available.");
		assertFalse(app.activity().isLicensed("ZH"));
		app.perform("OK");
		assertShows("Remove ads");
	}
}
