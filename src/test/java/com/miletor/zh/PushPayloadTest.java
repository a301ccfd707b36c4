package com.miletor.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How C2DMReceiver reads a push message's payload: Base64 of UTF-8 JSON, fields optional and loosely typed. */
@RunWith(RobolectricTestRunner.class)
public class PushPayloadTest {

	private final Launcher app = new Launcher();

	@Before
	public void start() throws Exception {
		app.start();
	}

	@Test
	public void aMessageWithoutJsonOrWithoutPayloadIsDropped() {
		String before = app.screen();
		// The first message is valid Base64 but not JSON; the second has no payload at all. Both
		// are dropped.
		app.perform(PushMessagesTest.receive("Ten new lessons"));
		app.perform("c2dm RECEIVE");
		assertEquals(before, app.screen());
		assertEquals(0, app.notifications().length);
	}

	@Test
	public void missingFieldsAreEmptyAndLooseValuesAreRead() {
		// no is_dialog: a notification, with no title
		app.perform(PushMessagesTest.receive("{\"message\":\"只有文字\"}"));
		assertEquals(1, app.notifications().length);
		// String.valueOf would give "null" for a missing extra, so this checks the missing title
		// became "".
		assertEquals("", String.valueOf(app.notifications()[0].getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)));
		// is_dialog as text, Chinese text, an image address of six characters or fewer: a dialog without the image
		app.perform(PushMessagesTest.receive("{\"title\":\"新课\",\"message\":\"你好\",\"image\":\"/a.png\",\"is_dialog\":\"true\"}"));
		String screen = app.screen();
		// OK alone, with no Save or Cancel, shows that the short image address was not used.
		assertTrue(screen, screen.contains("[activity PushMessageActivity]\n新课\n你好\nOK"));
	}
}
