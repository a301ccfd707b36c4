/*
 * Stops playback through Utils.stopPlaying on every broadcast received, without reading the
 * intent.
 */
package com.miletor.zh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miletor.utils.Utils;

public class PhoneCallReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			Utils.stopPlaying();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
