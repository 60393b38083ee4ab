/*
 * Tracks network connectivity and screen on/off state from system broadcasts, caches both in
 * fields and forwards each change to a listener. The constructor seeds the connectivity flag by
 * querying ConnectivityManager directly, so isNetworkConnectionAvailable has a value before the
 * first broadcast arrives. onReceive checks the intent action against connectivity change, screen
 * off and screen on, and updates the matching flag. Any exception during handling is caught and
 * logged.
 */
package com.yahoo.yadsdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YNotificationListener;

/**
 * This broadcast receiver class listens to network change events and as well as the screen on and screen off events
 *
 */
public class YNotificationReceiver extends BroadcastReceiver {
	/**
	 * May be null, in which case state changes are not forwarded.
	 */
	private YNotificationListener mListener = null;
	/**
	 * Cached connectivity, rewritten by each connectivity broadcast; also the fallback result when
	 * a direct query fails.
	 */
	private boolean mIsConnected;
	/**
	 * Used only as a prefix in log messages.
	 */
	private String mName = null;
	private boolean mIsPhoneLocked;
	
	public YNotificationReceiver(String pName,Context pContext,YNotificationListener pListner) {
		super();
		mListener = pListner;
		mName = pName;
		// The field is still false here, so a failing query in isNetworkConnectionAvailableNow
		// seeds the cache with false.
		mIsConnected = isNetworkConnectionAvailableNow(pContext);
	}

	public boolean isNetworkConnectionAvailable() {
		return mIsConnected;
	}

	public boolean isPhoneLocked() {
		return mIsPhoneLocked;
	}

	@Override
	public void onReceive(Context context, Intent pIntent) {
		try {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(pIntent.getAction())) {
				YAdLog.v("yadsdk_log", mName + ": Network state change received", Constants.LogSensitivity.WHOLE_WORLD);
				// A true value means no network at all; when the extra is absent the default false
				// sends control to the else branch.
				boolean lIsNoNetwork = pIntent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (lIsNoNetwork) {
					mIsConnected = false;
					if (null != mListener) {
						mListener.onNetworkStateChanged(isNetworkConnectionAvailable());
					}
				} else {
					String lReason = pIntent.getStringExtra(ConnectivityManager.EXTRA_REASON);
					YAdLog.v("yadsdk_log", mName + ": Reason for network state change: " + lReason, Constants.LogSensitivity.WHOLE_WORLD);
					// The NetworkInfo extra describes the network the broadcast concerns; a
					// missing extra is treated as disconnected.
					NetworkInfo lNetInfo = (NetworkInfo) pIntent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					if (null != lNetInfo) {
						mIsConnected = lNetInfo.isConnected();
					} else {
						mIsConnected = false;
					}
					if (null != mListener) {
						mListener.onNetworkStateChanged(isNetworkConnectionAvailable());
					}
				}
				YAdLog.v("yadsdk_log", mName + ": Current network state is " + (mIsConnected), Constants.LogSensitivity.WHOLE_WORLD);
			}
			
			// Screen off is reported to the listener as the phone being locked.
			if (Intent.ACTION_SCREEN_OFF.equals(pIntent.getAction())) {
				if (null != mListener) {
					YAdLog.v("yadsdk_log", mName + ": Phone lock state change received: Current state:LOCKED", Constants.LogSensitivity.WHOLE_WORLD);
					mIsPhoneLocked = true;
					mListener.onPhoneLockStateChanged(true);
				}
			}
			
			if (Intent.ACTION_SCREEN_ON.equals(pIntent.getAction())) {
				if (null != mListener) {
					YAdLog.v("yadsdk_log", mName + ": Phone lock state change received: Current state:UNLOCKED", Constants.LogSensitivity.WHOLE_WORLD);
					mIsPhoneLocked = false;
					mListener.onPhoneLockStateChanged(false);
				}
			}
		} catch (Exception e) {
			// Catching everything keeps a malformed intent from throwing out of onReceive.
			YAdLog.w("yadsdk_log", mName + ": Some exception occured while receiving the BroadCast!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}
	
	/**
	 * Queries the active network now instead of reading the cache; true only when an active
	 * network exists and reports connected.
	 */
	public boolean isNetworkConnectionAvailableNow(Context pContext) {
		try {
			ConnectivityManager lConManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo lNetinfo = lConManager.getActiveNetworkInfo();
			if (null != lNetinfo && lNetinfo.isConnected()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			YAdLog.w("yadsdk_log", "YNotificationReceiver: Some exception occured...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			// On failure the last cached value is returned.
			return mIsConnected;
		}
	}
}
