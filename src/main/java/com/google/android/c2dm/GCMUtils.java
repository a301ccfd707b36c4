/*
 * Reports a push registration ID to a server, stores it in the default shared preferences, and
 * reads it back from there.
 */
package com.google.android.c2dm;

import android.content.Context;
import android.preference.PreferenceManager;

import com.miletor.utils.HttpUtils;
import com.miletor.utils.Utils;

public class GCMUtils {
	/**
	 * Errors from submitPushKey are caught there, so the result reflects only whether the
	 * preference commit succeeded.
	 */
	public static final boolean setRegId(final Context context, final String regId) {
		try {
			submitPushKey(context, regId);

			return PreferenceManager.getDefaultSharedPreferences(context)
					.edit().putString(GCMConstants.KEY_REGISTRATION_ID, regId)
					.commit();
		}

		catch (Exception e) {
			e.printStackTrace();

			return false;
		}

	}

	/**
	 * Returns null until an ID has been stored.
	 */
	public static final String getRegId(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(GCMConstants.KEY_REGISTRATION_ID, null);
	}

	private static void submitPushKey(Context context, String regKey) {

		try {

			// The device info is sent with the key so the server can associate the two.
			HttpUtils.submitPushKey("ZH", regKey, Utils.getDeviceInfo());
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
