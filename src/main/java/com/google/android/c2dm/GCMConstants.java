/*
 * Shared string constants: a GCM sender ID, plus the keys under which the registration ID and
 * incoming message fields are stored or passed around.
 */
package com.google.android.c2dm;

public class GCMConstants {
  
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static final String KEY_REGISTRATION_ID = "KEY_REGISTRATION_ID";
	
	public static final String KEY_GCM_MESSAGE = "KEY_GCM_MESSAGE";
	
	public static final String KEY_GCM_TITLE = "KEY_GCM_TITLE";
	
	public static final String KEY_GCM_IMAGE_URL = "KEY_GCM_IMAGE_URL";
	
	public static final String KEY_GCM_IS_DIALOG = "KEY_GCM_IS_DIALOG";
	
	public static final String KEY_GCM_NOTIFICATION_ID = "KEY_GCM_NOTIFICATION_ID";
}
