/*
 * Receives push messages through the C2DM base receiver and turns each payload into either a
 * PushMessageActivity started at once or a status-bar notification that opens it. onRegistered
 * stores the registration id through GCMUtils. onMessage reads the "payload" extra, passes it
 * through Utils.getDecodedString and hands the resulting JSON text to handleNotification. Each
 * handled message advances a counter that serves as the notification id, the PendingIntent request
 * code and an activity extra. On API level 16 and up the notification is built with
 * Notification.Builder; on older levels it is filled by a reflective setLatestEventInfo call.
 */
package com.miletor.zh;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.miletor.utils.Utils;
import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.GCMUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * C2DM Implementation, receiving notifications
 */
public class C2DMReceiver extends C2DMBaseReceiver {
	
	/**
	 * Per-instance counter that starts at 101 and is incremented before each message is parsed, so
	 * the first message gets id 102 and the next gets 103. The same value is used as the
	 * notification id, the PendingIntent request code and the KEY_GCM_NOTIFICATION_ID extra.
	 */
	private int init_val = 101;

	public C2DMReceiver() {
		super("YOUR_GCM_SENDER_ID");
	}
	
	@Override
	public void onRegistered(Context context, String registrationId) throws IOException {
		GCMUtils.setRegId(context, registrationId);
	}

	@Override
	protected void onMessage(Context ctx, Intent intent) {
		try{
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// A message whose extras lack "payload" throws here; the catch below prints the
				// stack trace and the message is dropped.
				String key = extras.get("payload").toString();
				key = Utils.getDecodedString(key);
				handleNotification(key);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.e("C2DM", "Error occured!!!");
	}

	private void handleNotification(String notificationData) {
		try{
			init_val = init_val + 1;
			JSONObject jo = new JSONObject (notificationData);
			String title = jo.optString("title");
			String message = jo.optString("message");
			String imageurl = jo.optString("image");
			// optString and optBoolean return an empty string or false for missing keys, so a
			// payload without is_dialog takes the notification path.
			boolean is_dialog = jo.optBoolean("is_dialog");
			Intent notificationIntent = new Intent(this, PushMessageActivity.class);
			notificationIntent.putExtra("KEY_GCM_TITLE", title);
			notificationIntent.putExtra("KEY_GCM_MESSAGE", message);
			notificationIntent.putExtra("KEY_GCM_IMAGE_URL", imageurl);
			notificationIntent.putExtra("KEY_GCM_NOTIFICATION_ID", init_val);
			notificationIntent.putExtra("KEY_GCM_IS_DIALOG", is_dialog);
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
			// context rather than from an activity.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (is_dialog){
				startActivity(notificationIntent);
			}else{
				// A distinct request code per message keeps each notification's PendingIntent, and
				// its extras, separate from earlier ones, while FLAG_UPDATE_CURRENT refreshes
				// extras if a code is reused.
				PendingIntent intent = PendingIntent.getActivity(this, init_val , notificationIntent, 
						PendingIntent.FLAG_UPDATE_CURRENT);
				if (Build.VERSION.SDK_INT >= 16)  {
					Notification notification;
					/* Jelly Bean and later: Notification.Builder */
					Notification.Builder builder = new Notification.Builder(this);
					builder.setContentIntent(intent)
							.setSmallIcon(R.drawable.icon)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon)) // largeIcon
							.setTicker(message)
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle(title)
							.setContentText(message);
	          notification = builder.build();
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(init_val, notification);
				}else{
					int icon = R.drawable.icon;        // icon from resources
					CharSequence tickerText = null;              // ticker-text
					long when = System.currentTimeMillis();         // notification time
					CharSequence contentTitle = title;  // message title
					CharSequence contentText = message;      // message text
					/* Before Jelly Bean: deprecated setLatestEventInfo, called via reflection */
					Notification notification = new Notification(icon, tickerText, when);
					try{
						Class notificationClass = notification.getClass();
						@SuppressWarnings("unchecked")
						Method setLatestEventInfoMethod = notificationClass.getMethod(
								"setLatestEventInfo",
								Context.class,
								CharSequence.class,
								CharSequence.class,
								PendingIntent.class);
						// If the method lookup or the call fails, the exception is only logged and
						// the notification is still posted, with its content intent assigned
						// directly below.
						setLatestEventInfoMethod.invoke(notification, this, contentTitle, contentText, intent);
					}catch (NoSuchMethodException nsme) {
						Log.i("DREG", "Method not found", nsme);
					} catch (IllegalAccessException e) {
						Log.i("DREG", "Method not found", e);
					} catch (IllegalArgumentException e) {
						Log.i("DREG", "Method not found", e);
					} catch (InvocationTargetException e) {
						Log.i("DREG", "Method not found", e);
					}
					notification.contentIntent = intent;
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(init_val, notification);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
