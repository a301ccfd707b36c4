// Stand-in for Google's C2DM client library (com.google.android.c2dm, the service itself is shut down): C2DMBaseReceiver,
// an IntentService that hands the C2DM intents to its subclass: REGISTRATION (extra "registration_id" -> onRegistered,
// extra "error" -> onError) and RECEIVE -> onMessage.
package com.google.android.c2dm;

import java.io.IOException;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class C2DMBaseReceiver extends IntentService {

	private static final String TAG = "C2DM";

	private static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";

	private static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	private static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String EXTRA_ERROR = "error";

	public C2DMBaseReceiver(String senderId) {
		// the sender id names the worker thread
		super(senderId);
	}

	/** A message the server sent to this device. */
	protected abstract void onMessage(Context context, Intent intent);

	/** The registration failed; errorId is C2DM's error code. */
	public abstract void onError(Context context, String errorId);

	/** The device got its registration id; the application sends it to its server. */
	public void onRegistered(Context context, String registrationId) throws IOException {
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		Context context = getApplicationContext();
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(EXTRA_ERROR);
			// Unlike the library, an "unregistered" extra is ignored here and no retry follows an
			// error.
			if (error != null) {
				onError(context, error);
			} else if (registrationId != null) {
				try {
					onRegistered(context, registrationId);
				} catch (IOException e) {
					Log.e(TAG, "registration not sent", e);
				}
			}
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}
