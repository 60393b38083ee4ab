/*
 * Shared string constants: the broadcast action SplashScreenActivity sends at startup, plus four
 * application identifiers.
 */
package com.yahoo.mobile.client;

public class ShareConstants {
	public final static String BROADCAST_INTENT_STARTUP = "com.yahoo.mobile.client.android.APP_STARTUP";
	public final static String MAIL_APP_ID = "mail";
	public final static String IMVIDEO_APP_ID = "imvideo";
	public final static String CONTACTS_APP_ID = "contacts";
	public final static String IM_APP_ID = "im";
}
