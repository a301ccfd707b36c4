/*
 * Registers one call-state listener with the telephony service on the first broadcast received,
 * after which the static field makes every later broadcast return early.
 */
package com.miletor.zh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallBroadcastReceiver extends BroadcastReceiver {

	private static PhoneListener phoneListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The field is static, so this check holds across receiver instances and stops a second
		// listener from being registered.
		if (phoneListener != null) {
			return;
		}
		phoneListener = new PhoneListener();
		TelephonyManager telephony =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		Log.d("PhoneStateReceiver::onReceive", "set PhoneStateListener");
	}
}
