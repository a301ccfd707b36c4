/*
 * Stops playback through Utils.stopPlaying when the phone rings or a call is active; the idle
 * state is ignored.
 */
package com.miletor.zh;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.miletor.utils.Utils;

public class PhoneListener extends PhoneStateListener{

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		
		synchronized (this) {
			if(state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK){
				Utils.stopPlaying();
			}
		}
		
	}
}
