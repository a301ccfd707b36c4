/*
 * Checks the alerts that the account forms show for refused input, from both the forms' own checks
 * and the server's answers. Each test starts at the account menu. Within a test each step fixes
 * the last error and brings in the next. Every refusal must leave a dialog titled 50 Languages
 * with the expected text, and OK closes it so the next steps act on the same form.
 */
package com.miletor.zh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.miletor.server.AccountsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the account forms refuse, by their own checks and by the server's error codes. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormsTest {

	private final Launcher app = new Launcher();

	@Before
	public void openTheAccountMenu() throws Exception {
		app.start();
		// Every test begins with UserManagementMenuViewController pushed after the Save, OK and
		// wait steps.
		app.perform("Save", "OK", "wait", "push:UserManagementMenuViewController");
	}

	/** The alert shows text; OK closes it. */
	private void assertRefused(String text) {
		// The title must come directly before the text, so the same words elsewhere on screen do
		// not count.
		assertTrue(app.screen(), app.screen().contains("[dialog]\n50 Languages\n" + text));
		app.perform("OK");
	}

	@Test
	public void theRegisterFormRefusesWhatItChecks() {
		// Only the e-mail is filled, so the required-fields check comes first. Then come an
		// address with no dot after the @, a retyped address that differs, passwords that differ
		// only in case, and a three-letter password.
		app.perform("Register", "#et_email=form@example.com", "#button_register");
		assertRefused("Please fill in all required fields.");
		app.perform("#et_fn=Ann", "#et_ln=Lee", "#et_email=form@example", "#button_register");
		assertRefused("Please enter a valid e-mail address.");
		app.perform("#et_email=form@example.com", "#et_retype_email=from@example.com", "#button_register");
		assertRefused("The e-mail addresses do not match.");
		app.perform("#et_retype_email=form@example.com", "#et_password=secret", "#et_retype_password=secreT", "#button_register");
		assertRefused("The passwords do not match.");
		app.perform("#et_password=abc", "#et_retype_password=abc", "#button_register");
		assertRefused("The password is too short.");
	}

	@Test
	public void registeringOfflineOrAnAddressTwiceIsRefused() {
		ConnectivityManager connectivity = (ConnectivityManager) app.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the form refuses at once. The saved network info is put back so
		// the second attempt reaches the server.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		AccountsTest.register(app, "twice@example.com", "secret");
		assertRefused("Please go online to use this feature.");
		shadowOf(connectivity).setActiveNetworkInfo(network);
		app.perform("#button_register", "OK", "back");
		AccountsTest.register(app, "twice@example.com", "secret");
		assertRefused("An account with this e-mail address already exists.");
	}

	@Test
	public void signingInOrResettingIsRefusedForAnUnknownAddressAnInactiveAccountOrAWrongPassword() {
		AccountsTest.register(app, "inactive@example.com", "secret");
		// A text with no @ is refused with the address message before any server answer is
		// checked.
		app.perform("OK", "back", "Log in", "#et_email=inactive", "#button_login");
		assertRefused("Please enter a valid e-mail address.");
		// An unknown address gets the same answer as a wrong password.
		app.perform("#et_email=unknown@example.com", "#et_password=secret", "#button_login");
		assertRefused("Wrong password.");
		app.perform("#et_email=inactive@example.com", "#button_login");
		assertRefused("Your account is not active yet.");
		app.perform("#et_password=wrong", "#button_login");
		assertRefused("Wrong password.");
		app.perform("Forgot password", "#et_email=unknown@example.com", "Reset password");
		assertRefused("The password could not be reset.");
	}

	@Test
	public void aWrongActivationCodeOrOldPasswordIsRefused() {
		AccountsTest.register(app, "code@example.com", "secret");
		app.perform("OK", "Activate");
		assertRefused("Please enter the activation code from the e-mail we sent you.");
		app.perform("#et_activation_code=00000000", "Activate");
		assertRefused("The activation code is wrong.");
		app.perform("#et_activation_code=" + AccountsStandIn.activationCode("code@example.com"), "Activate", "OK", "Change password",
				"#et_pre_password=wrong", "#et_password=newpass", "#et_retype_password=newpasS", "#button_update_password");
		assertRefused("The passwords do not match.");
		app.perform("#et_password=new", "#et_retype_password=new", "#button_update_password");
		assertRefused("The password is too short.");
		app.perform("#et_password=newpass", "#et_retype_password=newpass", "#button_update_password");
		assertRefused("Wrong password.");
	}
}
