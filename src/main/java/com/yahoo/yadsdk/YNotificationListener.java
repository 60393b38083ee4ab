package com.yahoo.yadsdk;

/**
 * Receives the network and phone lock changes that YNotificationReceiver hears.
 */
public interface YNotificationListener {

	public void onNetworkStateChanged(boolean isNetworkConnected);

	public void onPhoneLockStateChanged(boolean isPhoneLocked);
}
