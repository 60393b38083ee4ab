package com.yahoo.yadsdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.medialets.advertising.AdManager;
import com.medialets.advertising.AdView;
import com.medialets.advertising.BannerAdView;
import com.yahoo.yadsdk.Constants.LogSensitivity;

/**
 * Singleton wrapper around the Medialets AdManager. Banner requests are accepted only after the
 * service listener has reported a connection.
 */
public class MedialetsIntegrator {

	/**
	 * The single shared instance of the integrator.
	 */
	private static MedialetsIntegrator mInstance = null;
	private AdManager mAdManager;


	private MedialetsIntegrator() {
		// Do nothing. Making it private to prevent multiple constructions and
		// help in making the singleton pattern work.
	}

	/**
	 * The listener is set before start() so the connection event has a receiver; any failure is
	 * only logged, never rethrown.
	 */
	public static synchronized void startMedialets(Activity contextActivity){
		MedialetsIntegrator mlIntegrator = getInstance();
		try {
			// The AdManager instance is fetched again on every lifecycle call instead of being
			// kept from an earlier call.
			mlIntegrator.mAdManager = AdManager.getInstance();
			if (mlIntegrator.mAdManager == null) {
				YAdLog.w("yadsdk_log",
						"MedialetsIntegrator: Medialets Ad Manager is null for some unknown reason!",
						LogSensitivity.YAHOO_SENSITIVE);
			} else {
				// Medialets integration
				mlIntegrator.mAdManager.setServiceListener(mlIntegrator.mServiceListener);
				mlIntegrator.mAdManager.setCurrentActivity(contextActivity);
				mlIntegrator.mAdManager.start(contextActivity);
				YAdLog.d("yadsdk_log",
						"MedialetsIntegrator: Successfully called start() on Medialets Ad Manager for service connection binding!",
						LogSensitivity.YAHOO_SENSITIVE);
			}
		} catch (Exception exception) {
			YAdLog.w("yadsdk_log",
					"MedialetsIntegrator: Some unknown error when initializing the Medialets Ad Manager & service: "
					+ exception.getMessage(),LogSensitivity.YAHOO_SENSITIVE, exception);
		}
	}
	
	public static synchronized void resumeMedialets(Activity contextActivity){
		MedialetsIntegrator mlIntegrator = getInstance();
		try {
			mlIntegrator.mAdManager = AdManager.getInstance();
			if (mlIntegrator.mAdManager == null) {
				YAdLog.w("yadsdk_log",
						"MedialetsIntegrator: Medialets Ad Manager is null for some unknown reason!",
						LogSensitivity.YAHOO_SENSITIVE);
			} else {
				// Medialets integration
				mlIntegrator.mAdManager.resume(contextActivity);
				YAdLog.d("yadsdk_log",
						"MedialetsIntegrator: Successfully called resume() on Medialets Ad Manager!",
						LogSensitivity.YAHOO_SENSITIVE);
			}
		} catch (Exception exception) {
			YAdLog.w("yadsdk_log",
					"MedialetsIntegrator: Some unknown error when resuming the Medialets Ad Manager & service: "
					+ exception.getMessage(),LogSensitivity.YAHOO_SENSITIVE, exception);
		}
	}
	
	public static void stopMedialets(Activity contextActivity) {
		MedialetsIntegrator mlIntegrator = getInstance();
		try {
			mlIntegrator.mAdManager = AdManager.getInstance();
			if (mlIntegrator.mAdManager == null) {
				YAdLog.w("yadsdk_log",
						"MedialetsIntegrator: Medialets Ad Manager is null for some unknown reason!",
						LogSensitivity.YAHOO_SENSITIVE);
			} else {
				mlIntegrator.mAdManager.stop(contextActivity);
				YAdLog.d("yadsdk_log",
						"MedialetsIntegrator: Successfully called stop() on Medialets Ad Manager for service connection unbinding!",
						LogSensitivity.YAHOO_SENSITIVE);
			}
		} catch (Exception exception) {
			YAdLog.w("yadsdk_log",
					"MedialetsIntegrator: Some unknown error when stopping the Medialets Ad Manager & service: "
					+ exception.getMessage(),LogSensitivity.YAHOO_SENSITIVE, exception);
		}
	}

	/**
	 * Synchronized on the class, so concurrent first calls still create a single instance.
	 */
	public synchronized static MedialetsIntegrator getInstance() {
		if (mInstance == null) {
			mInstance = new MedialetsIntegrator();
		}
		return mInstance;
	}

	/**
	 * Only CONNECTED is ever assigned in this class, so once true this stays true for the
	 * instance.
	 */
	public synchronized boolean isServiceConnected() {
		return mServiceStatus == serviceConnectionState.CONNECTED;
	}
	
	private volatile serviceConnectionState mServiceStatus = serviceConnectionState.NOT_CONNECTED;
	enum serviceConnectionState {
		NOT_CONNECTED, CONNECTED
	}
	
	/**
	 * Listener for Medialets Service manager connection binding event.
	 */
	AdManager.ServiceListener mServiceListener = new AdManager.ServiceListener() {
		// Invoked by the AdManager after start(); until then getBannerAd() refuses requests.
		@Override
		public void onServiceConnected() {
			mServiceStatus = serviceConnectionState.CONNECTED;
			YAdLog.d("yadsdk_log",
					"MedialetsIntegrator: Medialets Ad Manager service initialized using the ML Initializer!",
					LogSensitivity.YAHOO_SENSITIVE);
		}
	};
	
	/**
	 * Callback used to send the loaded Medialets AdView object (or null when
	 * no ad is available) back to the caller.
	 */
	public interface IntegratorToYadsdkCallback {
		/**
		 * onAdNotReady receives null in every call made by this class.
		 */
		void onAdReady(AdView adView);
		void onAdNotReady(AdView adViewe);
	}
	
	/**
	 * Creates a Medialets banner ad view and schedules its preparation. Returns
	 * false if the Medialets service is not connected yet.
	 * 
	 * @param adTag
	 *            The ad tag associated with this request.
	 * 
	 * @param slotName
	 *            The slot identifier to be used for display creatives from
	 *            Medialets.
	 * 
	 * @param adWidth
	 *            The width of the ad request in pixels.
	 * 
	 * @param adHeight
	 *            The height of the ad request in pixels.
	 * 
	 * @param ysdkCallback
	 *            The callback to be used to send the loaded AdView object back
	 *            to the caller.
	 */
	public boolean getBannerAd(String adTag, String slotName, int adWidth,
			int adHeight, Context activityContext, 
			Handler prepareHandler,
			IntegratorToYadsdkCallback ysdkCallback) {
		// false only when the service is not connected. true means the callback will get the
		// outcome, including the creation failure below, where onAdNotReady(null) has already been
		// called.
		boolean res = false;
		if (mServiceStatus != serviceConnectionState.CONNECTED) {
			YAdLog.e("yadsdk_log",
					"MedialetsIntegrator: There's a service manager connection pending. Please check if the call is made in the right order!",
					LogSensitivity.YAHOO_SENSITIVE);
		} else {
			try {
				BannerAdView mlBannerAd = new BannerAdView(activityContext);
				mlBannerAd.setSlotName(slotName);
				mlBannerAd.setWidth(adWidth);
				mlBannerAd.setHeight(adHeight);
				mlBannerAd.displayWhenReady(false);
				// The listener delivers the load result; prepare() itself runs on prepareHandler,
				// first after a 3000 ms delay.
				mlBannerAd.setAdListener(new MedialetsAdListener(ysdkCallback));
				
				// Run prepare() for Medialets on the handler after a delay.
				prepareHandler.postDelayed(
						new MedialetsPreparationRunnable(adTag, mlBannerAd, prepareHandler, ysdkCallback), 3000);
			} catch (Exception exception) {
				ysdkCallback.onAdNotReady(null); // return null to caller
				YAdLog.w("yadsdk_log",
						"MedialetsIntegrator: Failed to create BannerAdView Instance. Exiting gracefully! Message:"
						+ exception.getMessage(),
						LogSensitivity.YAHOO_SENSITIVE, exception);
			}
			res = true;
		}
		return res;
	}
	
	/**
	 * Retries prepare() every 3 s while it returns false. With the initial delay, prepare runs at
	 * 3, 6, ..., 30 s (10 attempts); the run at 33 s gives up and reports null.
	 */
	public class MedialetsPreparationRunnable implements Runnable {
		String mAdTag;
		Handler mHandler;
		AdView mAdView;
		IntegratorToYadsdkCallback mYsdkCallback;
		int mRetryCount = 0;

		public MedialetsPreparationRunnable(String adTag, AdView adView,
				Handler handler, IntegratorToYadsdkCallback ysdkCallback) {
			mAdTag = adTag;
			mHandler = handler;
			mAdView = adView;
			// Replaces the field's initial 0; the give-up message relies on counting from 1.
			mRetryCount = 1; // Starting count
			mYsdkCallback = ysdkCallback;
		}

		@Override
		public void run() {
			try {
				if (mRetryCount <= 10) {
					// A true result ends the retries; the ad itself arrives later through
					// MedialetsAdListener.
					if (!mAdView.prepare(mAdTag)) {
						YAdLog.d("yadsdk_log",
								"MedialetsIntegrator: Medialets prepare returned false. Scheduling a retry.. Retry Count:" + mRetryCount,
								LogSensitivity.YAHOO_SENSITIVE);
						mHandler.postDelayed(this, 3000);
						mRetryCount++;
					} else {
						YAdLog.i("yadsdk_log",
								"MedialetsIntegrator: Medialets prepare returned true.",
								LogSensitivity.YAHOO_SENSITIVE);
					}
				} else {
					YAdLog.e("yadsdk_log",
							"MedialetsIntegrator: Not able to prepare Medialets to render Ads... Giving up after "
							+ (mRetryCount - 1) + " retries!",
							LogSensitivity.YAHOO_SENSITIVE);
					postMedialetsAdViewSafely(mYsdkCallback,null);
					// The give-up branch does not repost, so this runnable ends here.
					mYsdkCallback = null; // No longer needed.
				}
			} catch (Exception exception) {
				YAdLog.w("yadsdk_log",
						"MedialetsIntegrator: An exception occurred while calling prepare() on Medialets Ad view! Exiting gracefully. Message:"
						+ exception.getMessage(),
						LogSensitivity.YAHOO_SENSITIVE, exception);
				postMedialetsAdViewSafely(mYsdkCallback,null);
				mYsdkCallback = null; // No longer needed.				
			}
		}
	}
	
	/**
	 * Wrapper method that hands the ad view (or null when no ad is ready) to
	 * the callback, ignoring any failure of the callback.
	 * 
	 * @param ysdkCallback
	 *            The callback to be used to send the loaded AdView object back
	 *            to the caller.
	 * 
	 * @param adView
	 * 			  The AdView object to be used as part of the IntegratorToYadsdkCallback.			  
	 * 
	 */
	private void postMedialetsAdViewSafely(IntegratorToYadsdkCallback ysdkCallback, AdView adView) {
		// A null callback throws a NullPointerException that is caught below, so a repeated
		// delivery after the reference was cleared is only logged.
		try {
			if (adView != null) {
				ysdkCallback.onAdReady(adView);
			} else {
				ysdkCallback.onAdNotReady(adView);
			}
		} catch (Exception exception) {
			YAdLog.w("yadsdk_log",
					"MedialetsIntegrator: Seems the Ad view which initiated the request doesn't exist anymore!", 
					LogSensitivity.YAHOO_SENSITIVE, exception);
		}
	}	
	
	/**
	 * Listener for Medialets ad loaded / not available events.
	 * 
	 * @param ysdkCallback
	 *            The callback which will be used to send the loaded AdView
	 *            object back to the caller.
	 */
	public class MedialetsAdListener implements AdView.AdListener {
		IntegratorToYadsdkCallback mYsdkCallback;

		public MedialetsAdListener(IntegratorToYadsdkCallback ysdkCallback) {
			mYsdkCallback = ysdkCallback;
		}

		public void onNoAdsAvailable(AdView adView) {
			YAdLog.e("yadsdk_log",
					"MedialetsIntegrator: No Medialets ad is available for the given criteria... Returning a null to caller!",
					LogSensitivity.YAHOO_SENSITIVE);
			// The reference is cleared after the first outcome, so a later listener event cannot
			// reach the caller a second time.
			postMedialetsAdViewSafely(mYsdkCallback,null);
			mYsdkCallback = null; // No longer needed
		}

		public void onAdViewExpandToFullScreen(AdView adView) {
			YAdLog.i("yadsdk_log",
					"MedialetsIntegrator: Received callback expanded to full screen!",
					LogSensitivity.YAHOO_SENSITIVE);
		}

		public void onAdViewDisplayEmbeddedBrowser(AdView adView) {
			YAdLog.i("yadsdk_log",
					"MedialetsIntegrator: Received callback displayed embedded browser!",
					LogSensitivity.YAHOO_SENSITIVE);
		}

		public void onAdViewDismissEmbeddedBrowser(AdView adView) {
			YAdLog.i("yadsdk_log",
					"MedialetsIntegrator: Received callback dismissed embedded browser!",
					LogSensitivity.YAHOO_SENSITIVE);
		}

		public void onAdViewDismissFullScreen(AdView adView) {
			YAdLog.i("yadsdk_log",
					"MedialetsIntegrator: Received callback dismissed full screen!",
					LogSensitivity.YAHOO_SENSITIVE);
		}

		public void onAdVisible(AdView adView) {}

		public void onInterstitialDismissed(AdView adView) {}

		public void onFinishedLoadingView(AdView adView) { 
			YAdLog.i("yadsdk_log",
					"MedialetsIntegrator: A Medialets ad finished loading! Posting the view to the caller...",
					LogSensitivity.YAHOO_SENSITIVE);
			// Clearing the reference makes this the only onAdReady delivery for this request.
			postMedialetsAdViewSafely(mYsdkCallback,adView);
			mYsdkCallback = null; // No longer needed.
		}
	}
}
