/*
 * Robolectric tests of push messages, where @Before only starts the app, so the language choice
 * stays on screen. receive turns a JSON text into the step that hands the app a c2dm RECEIVE with
 * a Base64 payload. The tests then check whether a PushMessageActivity opened, what it shows and
 * how many notifications remain.
 */
package com.miletor.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.ImageView;

import com.google.android.c2dm.GCMConstants;
import com.google.android.c2dm.GCMUtils;
import com.miletor.server.PushKeyStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** Push messages: the registration for them at the first start, and a message received as a dialog or a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

	private final Launcher app = new Launcher();

	@Before
	public void start() throws Exception {
		app.start();
	}

	/** The step delivering a push message whose payload is the Base64 of json. */
	static String receive(String json) {
		// The payload is the UTF-8 bytes in the standard Base64 alphabet, e.g. {} becomes e30=.
		return "c2dm RECEIVE payload=" + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void theFirstStartRegistersAndTheServerKeepsTheKey() throws Exception {
		// The first start sends exactly one REGISTER service intent, carrying the sender id.
		assertEquals(1, app.startedServices.size());
		assertEquals("com.google.android.c2dm.intent.REGISTER", app.startedServices.get(0).getAction());
		assertEquals(GCMConstants.SENDER_ID, app.startedServices.get(0).getStringExtra("sender"));
		// The registration step hands over an id; the app must store it and send it to the server
		// with the learned language code ZH and six device properties, in that order.
		app.perform("c2dm REGISTRATION registration_id=key-of-the-first-start");
		assertEquals("key-of-the-first-start", GCMUtils.getRegId(app.activity()));
		assertEquals(Arrays.asList("ZH", Build.VERSION.RELEASE, Build.BRAND, Build.BOARD, Build.DEVICE, Build.DISPLAY, Build.MODEL),
				PushKeyStandIn.keys().get("key-of-the-first-start"));
		// the next start keeps the id and asks for none
		app.start();
		assertEquals(1, app.startedServices.size());
	}

	@Test
	public void aDialogMessageOpensAtOnceWithTheServersImage() {
		app.perform(receive("{\"title\":\"New lessons\",\"message\":\"Ten new lessons are ready.\","
				+ "\"image\":\"http://phrases-app.example/images/lessons.png\",\"is_dialog\":true}"));
		// wait lets the image download before the view is read; 48 is the width of the served
		// picture.
		app.perform("wait");
		String screen = app.screen();
		assertTrue(screen, screen.contains("[activity PushMessageActivity]\nNew lessons\nTen new lessons are ready.\nSave\nCancel"));
		ImageView image = (ImageView) app.current().findViewById(R.id.image_view);
		assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// A dialog message opens directly and posts no notification.
		assertEquals(0, app.notifications().length);
	}

	@Test
	public void aNotificationMessageOpensWhenTapped() {
		app.perform(receive("{\"title\":\"Lesson of the day\",\"message\":\"Learn how to greet.\",\"is_dialog\":false}"));
		// A non-dialog message only posts a notification; the activity opens when the notification
		// step taps it.
		assertFalse(app.screen(), app.screen().contains("PushMessageActivity"));
		app.perform("notification Lesson of the day");
		String screen = app.screen();
		assertTrue(screen, screen.contains("[activity PushMessageActivity]\nLesson of the day\nLearn how to greet.\nOK"));
		// Opening the message clears its notification.
		assertEquals(0, app.notifications().length);
		app.perform("OK");
		// OK closes the message and returns to the language choice, since this class never saves a
		// language.
		assertTrue(app.screen(), app.screen().contains("The language I speak"));
	}

	@Test
	public void aPayloadThatIsNotBase64ShowsNothing() {
		String before = app.screen();
		// A payload that is not Base64 is ignored: the screen stays as it was and no notification
		// is posted.
		app.perform("c2dm RECEIVE payload=not Base64!");
		assertEquals(before, app.screen());
		assertEquals(0, app.notifications().length);
	}
}
