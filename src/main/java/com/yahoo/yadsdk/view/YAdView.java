/*
 * Hosts one ad view at a time inside a FrameLayout and drives its whole life: initialize() checks
 * the format and call parameters, waits for the shared configuration, and asks the YAdService
 * singleton to set up an ad container, reporting through the YAdViewListener. Fetching and
 * rendering are driven from dispatchDraw: a full-size draw calls fillContainerWithAd(),
 * YAdRequestSubsequent stores the returned ad and invalidates, and the next draw builds the ad's
 * view, adds it (optionally with a 3D flip) and fires onAdRendered or onAdRefreshSuccessful plus
 * impression beacons. Delayed runnables posted on the view implement auto-refresh and
 * auto-disappear, and touches, window focus, screen lock, landing pages and swipe-down-to-close
 * suspend or re-arm them. A broadcast receiver for connectivity and screen on/off replays draws
 * and beacons held back while offline. Many shared boolean flags gate re-entry between these
 * paths, and release() is the only place that unregisters that receiver.
 */
package com.yahoo.yadsdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.medialets.advertising.AdView;
import com.medialets.advertising.BannerAdView;
import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.RMXAdFetcher;
import com.yahoo.yadsdk.YAdError;
import com.yahoo.yadsdk.YAdFetcher;
import com.yahoo.yadsdk.YAdService;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.YNotificationListener;
import com.yahoo.yadsdk.YqlAdFetcher;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YImageBannerAd;
import com.yahoo.yadsdk.util.MedialetsIntegrator;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.Rotate3dAnimation;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;
import com.yahoo.yadsdk.util.YConfigurationManager;
import com.yahoo.yadsdk.util.YNotificationReceiver;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

public class YAdView extends FrameLayout {
	/**
	 * The caller's parameters copied, with "AdFormat" added and "SectionId" dropped when "SpaceId"
	 * is present; the same map keys the container in YAdService, and it becomes null after
	 * release().
	 */
	protected HashMap<String, String> mAdCallParameters = null;
	/**
	 * Which listener callback the next completed draw owes. handleViewReady and
	 * TrackAnimationComplete set it, doCallBack reads it, and sendImpressionEvent puts it back to
	 * NOT_PENDING.
	 */
	AdDrawnCallbackPending mAdDrawnCallbackPending = AdDrawnCallbackPending.NOT_PENDING;
	String mAdFormat = null;
	protected Activity mCallingActivity = null;
	/**
	 * Static, so it is shared by every YAdView in the process and guarded by the class lock in
	 * sendFirstLaunchEvent; it only turns true once the event has really been sent.
	 */
	private static boolean mIsFirstLaunchEventSent = false;

	private enum AdDrawnCallbackPending {
		NOT_PENDING,
		PENDING_REFRESH_SUCCESSFULL,
		PENDING_AD_RENDERED
	}

	private YAdViewListener mAdViewListener = null;
	private Context mApplicationContext = null;
	/**
	 * Both durations are in seconds; the timers multiply them by 1000, and resetAllFlagsAndStates
	 * restores 60 and 15.
	 */
	private int mAutoRefreshDuration = 60;
	private int mAutoDisappearDuration = 15;
	private boolean mIsAutoRefreshEnabled = false;
	private boolean mIsAutoDisappearEnabled = false;
	private boolean mIsAnimationEnabled = false;
	private boolean mIsSwipeDownToCloseEnabled = false;
	private boolean mIsInitialized = false;
	private boolean mIsAdViewAlreadyAdded = false;
	/**
	 * Becomes true only on a layout pass that runs after the ad view was added; dispatchDraw waits
	 * for it before firing render callbacks, so they come after the ad has a size.
	 */
	private boolean mIsLayoutDoneForAdView = false;
	protected boolean mIsRefreshing = false;
	/**
	 * Set when a draw could not fetch or render for lack of network; the connectivity listener
	 * invalidates on reconnect so dispatchDraw retries.
	 */
	protected boolean mIsNetworkDisconnectRenderPending = false;
	/**
	 * True from fillContainerWithAd's getAd() call until YAdRequestSubsequent.onAdReady, so a
	 * second draw in between does not start a duplicate request.
	 */
	protected boolean mIsAdRequested = false;
	/**
	 * True while the pending ad's view is being built; doCallBack or a failed handleViewReady
	 * clears it, and fillContainerWithAd ignores new draws until then.
	 */
	protected boolean mIsCurrentlyDrawing = false;
	private boolean mIsCurrentlyAnimating = false;
	private boolean mIsAdWindowVisibleOnScreen = true;
	private boolean mIsPhoneLocked = false;
	private boolean mIsAdViewAlreadyReleased = false;
	private boolean mIsSwipeDownToCloseImageRenderPending = false;
	boolean mIsOnLandingPage = false;

	/**
	 * The ad fetched but not yet shown. fillContainerWithAd builds its view, and
	 * sendImpressionEvent clears it, which allows the next request.
	 */
	protected YAd mAdPendingForRender = null;
	private YAd mLastMedialetsAd = null;

	protected YNotificationReceiver mNotificationReceiver = null;
	private YConfigurationManager mConfigurationManager = null;
	private YAdReadyCallback mAdReadyCallback = null;
	private YAdSDKHTTPHandler mHttpHandler = null;
	protected AttributeSet mAttributes = null;

	/**
	 * Both beacon tasks are kept in fields so the connectivity listener can start one that was
	 * created while offline.
	 */
	private SimpleUrlGetCallTask mSendCscBeaconUrlTask;
	private SimpleUrlGetCallTask mSendPixelTrackUrlTask;
	private DisappearAdRunnable mDisappearRequest = null;
	private RefreshAdRunnable mRefreshRequest = null;
	private SwipeDownToCloseImageRemovalRunnable mSwipeDownToCloseImageRemovalRunnable = null;

	private float mDownXCoord = 0;
	private float mDownYCoord = 0;
	private float mUpXCoord = 0;
	private float mUpYCoord = 0;
	private long mDownSystemMillis = 0;
	private long mUpSystemMillis = 0;

	/**
	 * Uptime in milliseconds of the last render or refresh callback; refreshAd and dispatchDraw
	 * refuse a new fetch within 12000 ms of it. Zero means nothing has rendered yet.
	 */
	private long mLastRefreshTimeMillis = 0;

	public YAdView(Context context) {
		super(context);
		setInitialState(context);
	}

	public YAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttributes = attrs;
		setInitialState(context);
	}

	/**
	 * The view starts INVISIBLE. dispatchDraw does nothing until the host makes it visible, so
	 * that step is what starts the first fetch.
	 */
	private void setInitialState(Context context) {
		mApplicationContext = context.getApplicationContext();
		setVisibility(View.INVISIBLE);
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		mIsAnimationEnabled = true;
		// Animation is switched on here, but initialize() resets all flags and turns it back on
		// only for banners.
		initializeNotificationReceiver();
	}

	/**
	 * One receiver is registered for connectivity, screen-off and screen-on broadcasts. If
	 * building it throws, mNotificationReceiver stays null and the draw, impression and tap paths
	 * call this again.
	 */
	private void initializeNotificationReceiver() {
		try {
			final YNotificationListener notificationListener = new YNotificationListener() {
				@Override
				public void onNetworkStateChanged(boolean isNetworkConnected) {
					if (isNetworkConnected) {
						// invalidate() leads to dispatchDraw, which re-runs the fetch or render
						// step that was held back while offline.
						if (mIsNetworkDisconnectRenderPending) { // the Ad is
																	// ready to
																	// be drawn
																	// when the
																	// network
																	// comes
																	// back
																	// on!
							invalidate();
						}
						// An AsyncTask instance can be executed only once, so mIsTaskStarted marks
						// whether sendImpressionEvent already launched it; tasks created while
						// offline are started here.
						if (mSendPixelTrackUrlTask != null
								&& !mSendPixelTrackUrlTask.mIsTaskStarted) {
							mSendPixelTrackUrlTask.mIsTaskStarted = true;
							mSendPixelTrackUrlTask
									.execute((Void) null);
						}
						if (mSendCscBeaconUrlTask != null
								&& !mSendCscBeaconUrlTask.mIsTaskStarted) {
							mSendCscBeaconUrlTask.mIsTaskStarted = true;
							mSendCscBeaconUrlTask
									.execute((Void) null);
						}
					} else if (!isNetworkConnected && mIsAdRequested) {
						YAdError adError = new YAdError(
								-102,
								"No Internet connection available. Will retry once when the network is up again.");
						notifyApplicationOnAdNotAvailable(adError);
					}
				}

				@Override
				public void onPhoneLockStateChanged(boolean isPhoneLocked) {
					// Timers are cancelled on lock. On unlock they are re-armed only for an
					// initialized view showing a visible ad; triggerAuto* check mIsPhoneLocked, so
					// the flag must be cleared first.
					if (isPhoneLocked) {
						disableTimers();
						mIsPhoneLocked = true;
					} else {
						mIsPhoneLocked = false;
						if (mIsInitialized && isAdPresentinYAdViewAndVisible()) {
							triggerAutoDisappear();
							triggerAutoRefresh();
						}
					}

				}
			};
			mNotificationReceiver = new YNotificationReceiver(
					"YAdViewNotifier", mApplicationContext, notificationListener);
			mApplicationContext.registerReceiver(mNotificationReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			mApplicationContext.registerReceiver(mNotificationReceiver,
					new IntentFilter(Intent.ACTION_SCREEN_OFF));
			mApplicationContext.registerReceiver(mNotificationReceiver,
					new IntentFilter(Intent.ACTION_SCREEN_ON));
		} catch (Exception networkReceiverRegisterException) {
			YAdLog.i("yadsdk_log",
					"YAdView: Some problem occured while initializing Notification Receiver!",
					Constants.LogSensitivity.YAHOO_SENSITIVE,
					networkReceiverRegisterException);
		}
	}

	/**
	 * Returns false at once for a missing app id, an invalid format or invalid parameters. A true
	 * result only means setup started; readiness arrives later as onViewReadyToSurface or
	 * onAdNotAvailable.
	 */
	public boolean initialize(final HashMap<String, String> adCallParameters,
			final String adFormat, final Activity activity,
			final YAdViewListener listener) {
		boolean result = true;
		// The log file is opened only when the current log sensitivity is the sensitive level.
		if (Constants.LogSensitivity.getCurrentLogSensitivity().equals(
				Constants.LogSensitivity.YAHOO_SENSITIVE)) {
			YAdLog.initializeLogFile(mApplicationContext);
		}
		YAdLog.i("yadsdk_log",
				"YAdView: Initializing the YAdView for the format : "
						+ adFormat, Constants.LogSensitivity.WHOLE_WORLD);
		Object oAppId = MiscUtils.getStringFromManifestMetadata(
				mApplicationContext, "YAdSdkAppId");
		// The app id comes from the "YAdSdkAppId" manifest metadata; null or empty aborts
		// initialization.
		if (null == oAppId || oAppId.equals("")) {
			YAdLog.e(
					"yadsdk_log",
					"YAdView: No valid application Id found! Please add the same to the Manifest file.",
					Constants.LogSensitivity.WHOLE_WORLD);
			result = false;
		} else {
			final String appId = oAppId.toString();
			// A second initialize() on the same view first releases the container registered under
			// the old parameters and callback.
			if (mAdCallParameters != null && mAdReadyCallback != null) {
				// Release the already initiated previous container here!
				YAdLog.d(
						"yadsdk_log",
						"YAdView: Releasing the old container from the YAdService!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				YAdService.getInstance().releaseAdContainer(mAdCallParameters,
						mAdReadyCallback);
			}

			// Copying means the "SectionId" removal and the "AdFormat" entry never touch the
			// caller's map.
			mAdCallParameters = new HashMap<String, String>(adCallParameters);

			// When both ids are given, SpaceId wins, because SectionId is removed before
			// validation picks the fetcher type.
			if ((mAdCallParameters.get("SpaceId") != null)
					&& (mAdCallParameters.get("SectionId") != null))
				mAdCallParameters.remove("SectionId");

			if (validateAdFormat(adFormat)
					&& validateAdCallParameters(mAdCallParameters, adFormat)) {
				mAdCallParameters.put("AdFormat", adFormat);
				mAdFormat = adFormat;
				mCallingActivity = activity;
				mAdViewListener = listener;
				// resetAllFlagsAndStates clears auto-refresh and animation, so only banners get
				// them back below; an interstitial ends with neither.
				resetAllFlagsAndStates();
				if (adFormat.equalsIgnoreCase("banner")) {
					YAdLog.i(
							"yadsdk_log",
							"YAdView: Auto-refresh is enabled being a banner ad",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					mIsAutoRefreshEnabled = true;
					mIsAnimationEnabled = true;
				}
				if (null == mConfigurationManager) {
					mConfigurationManager = YConfigurationManager.getInstance();
				}
				// The configuration manager is a singleton, so another YAdView may already have
				// initialized it, and then the callback runs synchronously.
				if (mConfigurationManager.isConfigurationManagerInitialized()) {
					sendCallbackAfterConfigRead(true);
				} else {
					mConfigurationManager.initialize(appId,
							mApplicationContext,
							new YConfigurationManager.ConfigurationReadyReceiver() {
								@Override
								public void onConfigurationManagerInitialized(
										final boolean isConfigReady) {
									// The configuration callback is re-posted to the main looper
									// so the listener calls and the view work in
									// sendCallbackAfterConfigRead run on the UI thread.
									final Handler uiHandler = new Handler(
											Looper.getMainLooper());
									uiHandler.post(new Runnable() {
										@Override
										public void run() {
											sendCallbackAfterConfigRead(isConfigReady);
										}
									});
								}
							});
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Has three outcomes: config unreadable gives error -200, ads disabled in config gives -104,
	 * otherwise the first-launch event is sent and YAdService sets up the container. Only the last
	 * can lead to mIsInitialized being set.
	 */
	private void sendCallbackAfterConfigRead(final boolean isConfigReady) {
		if (!isConfigReady) {
			YAdLog.i("yadsdk_log",
					"YAdView: Unable to fetch configurations for this application! Giving up...",
					Constants.LogSensitivity.WHOLE_WORLD);
			mIsInitialized = false;
			YAdLog.i("yadsdk_log",
					"YAdView: Invoking the call back - onAdNotAvailable...",
					Constants.LogSensitivity.WHOLE_WORLD);
			mAdViewListener.onAdNotAvailable(
					YAdView.this,
					new YAdError(-200,
							"Not able to initialize the YAdView..."));
		} else if (!checkIfAdsAreEnabled()) {
			YAdLog.i("yadsdk_log",
					"YAdView: Ads are not enabled for this application!",
					Constants.LogSensitivity.WHOLE_WORLD);
			mIsInitialized = false;
			YAdLog.i("yadsdk_log",
					"YAdView: Invoking the call back - onAdNotAvailable...",
					Constants.LogSensitivity.WHOLE_WORLD);
			mAdViewListener.onAdNotAvailable(
							YAdView.this,
							new YAdError(-104,
									"Ads are currently disabled for this application! Please check your configuration once..."));
		} else {
			YAdLog.i(
					"yadsdk_log",
					"YAdView: Ads are enabled. Proceeding further with initialization...",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			sendFirstLaunchEvent();
			// false means isAdRequired is false: this callback only sets up the container, and
			// YAdRequestInitialize reports whether ads are available.
			mAdReadyCallback = new YAdRequestInitialize(false);
			YAdService.getInstance().initializeAdContainer(mAdCallParameters,
					mApplicationContext, mAdReadyCallback);
		}
	}

	/**
	 * Compares the "EnableAds" configuration value to "true" ignoring case. dispatchDraw and
	 * _refreshAd call it each time, so a config change takes effect on the next draw or refresh.
	 */
	private boolean checkIfAdsAreEnabled() {
		return mConfigurationManager
				.getConfigurationValue("EnableAds").equalsIgnoreCase(
						"true");
	}

	/**
	 * Sends the "apf" event at most once per install under these preferences. It needs both the
	 * stored flag to be false and the stored version to differ from the current versionName; on a
	 * fresh install the stored "" differs from, say, "1.2", so it sends and stores true and "1.2".
	 * After that the stored flag blocks it, even for a new version.
	 */
	private void sendFirstLaunchEvent() {
		synchronized (YAdView.class) {
			if (!mIsFirstLaunchEventSent) {
				SharedPreferences sharedPreferences = mApplicationContext
						.getSharedPreferences("YFirstLaunch.dat",
								Context.MODE_PRIVATE);
				String versionNumber = null;
				try {
					versionNumber = mApplicationContext.getPackageManager()
							.getPackageInfo(
									mApplicationContext.getPackageName(), 0).versionName;
					YAdLog.i(
							"yadsdk_log",
							"YAdView: Package version number is "
									+ versionNumber,
							Constants.LogSensitivity.YAHOO_SENSITIVE);
				} catch (PackageManager.NameNotFoundException nameNotFound) {
					YAdLog.e(
							"yadsdk_log",
							"YAdView: No package information available for "
									+ mApplicationContext.getPackageName(),
							Constants.LogSensitivity.YAHOO_SENSITIVE,
							nameNotFound);
				}
				if (!sharedPreferences.getBoolean("YIsFirstLaunchEventSent",
						false)
						&& !sharedPreferences.getString("YAppVersionNumber",
								"").equalsIgnoreCase(versionNumber)) {
					YAdLog.i("yadsdk_log",
							"YAdView: Sending app first launch event...",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					MiscUtils.sendEventBasedOnType(mApplicationContext,
							"apf", null, null);
					SharedPreferences.Editor prefsEditor = sharedPreferences
							.edit();
					prefsEditor.putBoolean("YIsFirstLaunchEventSent", true);
					prefsEditor.putString("YAppVersionNumber", versionNumber);
					prefsEditor.commit();
					mIsFirstLaunchEventSent = true;
				} else {
					YAdLog.i(
							"yadsdk_log",
							"YAdView: App first launch event is already recorded! Skipping it now.",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
			}
		}
	}

	/**
	 * Returns the view to its state before any ad: flags cleared, children removed, durations back
	 * to 60 and 15. cleanupView runs before removeAllViews so a BannerAdView or WebView child is
	 * dismissed or destroyed and not just detached.
	 */
	private void resetAllFlagsAndStates() {
		YAdLog.i(
				"yadsdk_log",
				"YAdView: Resetting flags and states...",
				Constants.LogSensitivity.YAHOO_SENSITIVE);
		mIsAutoRefreshEnabled = false;
		mIsAutoDisappearEnabled = false;
		mIsAnimationEnabled = false;
		mIsSwipeDownToCloseEnabled = false;
		mIsInitialized = false;
		mIsAdViewAlreadyAdded = false;
		mIsLayoutDoneForAdView = false;
		mIsRefreshing = false;
		mIsNetworkDisconnectRenderPending = false;
		mIsAdRequested = false;
		mIsCurrentlyDrawing = false;
		mIsAdWindowVisibleOnScreen = true;
		mIsAdViewAlreadyReleased = false;
		mIsSwipeDownToCloseImageRenderPending = false;
		mIsOnLandingPage = false;
		if (isAdPresentinYAdView()) {
			cleanupView(getChildAt(0));
		}
		removeAllViews();
		mAdPendingForRender = null;
		mDisappearRequest = null;
		mRefreshRequest = null;
		mLastRefreshTimeMillis = 0;
		mLastMedialetsAd = null;
		mAutoRefreshDuration = 60;
		mAutoDisappearDuration = 15;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		boolean result = true;
		if (mIsRefreshing) {
			YAdLog.d(
					"yadsdk_log",
					"YAdView: Ad is currently refreshing. Ignoring this touch event till the refresh request completes!",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			result = false;
		} else {
			YAdLog.v(
					"yadsdk_log",
					"YAdView: From dispatch touch Event X:" + motionEvent.getX()
							+ " Y:" + motionEvent.getY() + " Action:"
							+ motionEvent.getAction() + " Time:"
							+ SystemClock.uptimeMillis(),
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			// Any lift or cancel counts as user interaction and restarts both timers from zero,
			// unless the ad is a YMRAIDWebView in EXPANDED state, where timers must not fire.
			if (motionEvent.getAction() == MotionEvent.ACTION_UP
					|| motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				YAdLog.d("yadsdk_log",
						"YAdView: An interaction with the Ad happended...",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				// Ads are not supposed to be refreshed / disappeared when Ad is
				// in Expanded State in MRAID, so just making sure it is taken
				// care here!
				View currentAdView = getAdFromYAdView();
				if (null != currentAdView
						&& currentAdView instanceof YMRAIDWebView
						&& ((YMRAIDWebView) currentAdView).mMRAIDState == YMRAIDWebView.MRAID_STATE.EXPANDED) {
					YAdLog.d(
							"yadsdk_log",
							"YAdView: The AD is in expanded state...Not resetting the timers...",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
				} else {
					YAdLog.d("yadsdk_log",
							"YAdView: Resetting the timers...",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					triggerAutoDisappear();
					triggerAutoRefresh();
				}
			}

			// Swipe detection only runs while the feature is on and an ad child is visible. The
			// down event records time and position, and the up or cancel event is compared against
			// it.
			if (mIsSwipeDownToCloseEnabled
					&& isAdPresentinYAdView()
					&& getChildAt(0).getVisibility() == View.VISIBLE) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					mDownSystemMillis = SystemClock.uptimeMillis();
					mDownXCoord = motionEvent.getX();
					mDownYCoord = motionEvent.getY();
					YAdLog.v(
							"yadsdk_log",
							"YAdView: Recorded Down Event X:"
									+ motionEvent.getX() + " Y:"
									+ motionEvent.getY() + " Action:"
									+ motionEvent.getAction() + " Time:"
									+ mDownSystemMillis,
							Constants.LogSensitivity.YAHOO_SENSITIVE);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP
						|| motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					mUpSystemMillis = SystemClock.uptimeMillis();
					mUpXCoord = motionEvent.getX();
					mUpYCoord = motionEvent.getY();
					YAdLog.v(
							"yadsdk_log",
							"YAdView: Recorded UP/Cancel Event X:"
									+ motionEvent.getX() + " Y:"
									+ motionEvent.getY() + " Action:"
									+ motionEvent.getAction()
									+ " Time:" + mUpSystemMillis + " Time Diff:"
									+ (mUpSystemMillis - mDownSystemMillis),
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					// A swipe needs under 500 ms, at least 25 px downward, and under 15 px of
					// horizontal drift either way. Example: down at (100,10) at 1000 ms and up at
					// (108,40) at 1300 ms gives 300 ms, 30 px down and 8 px across, so it
					// dismisses.
					if ((mUpSystemMillis - mDownSystemMillis) < 500
							&& (mUpYCoord - mDownYCoord) >= 25) {
						if (mUpXCoord == mDownXCoord
								|| (mUpXCoord > mDownXCoord && (mUpXCoord - mDownXCoord) < 15)
								|| (mDownXCoord > mUpXCoord && (mDownXCoord - mUpXCoord) < 15)) {
							YAdLog.i(
									"yadsdk_log",
									"YAdView: A swipe-down gesture on the Ad detected...Disappearing the YADView...",
									Constants.LogSensitivity.WHOLE_WORLD);
							// Slides the container down by its own height over 500 ms after a 100
							// ms delay, then repeats once in REVERSE. The dismiss happens in
							// onAnimationRepeat at the bottom, so the return leg plays over an
							// already emptied, invisible container.
							TranslateAnimation removeAnimation = new TranslateAnimation(
									TranslateAnimation.RELATIVE_TO_SELF,
									0.0f,
									TranslateAnimation.RELATIVE_TO_SELF,
									0.0f,
									TranslateAnimation.RELATIVE_TO_SELF,
									0.0f,
									TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
							removeAnimation.setDuration(500);
							removeAnimation.setStartOffset(100);
							removeAnimation.setInterpolator(new AccelerateInterpolator());
							removeAnimation.setRepeatCount(1);
							removeAnimation.setRepeatMode(Animation.REVERSE);
							removeAnimation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									mIsCurrentlyAnimating = true;
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
									// _disAppearAd hides the view and cancels timers. The children
									// are then cleaned up and removed, so the next visible draw
									// fetches a new ad.
									_disAppearAd(YAdViewListener.ReturnCode.VIEW_DISMISS_BY_SWIPE_GESTURE);
									if (isAdPresentinYAdView()) {
										cleanupView(getChildAt(0));
									}
									removeAllViews();
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									YAdLog.i("yadsdk_log",
											"YAdView: Disappeared...",
											Constants.LogSensitivity.YAHOO_SENSITIVE);
									mIsCurrentlyAnimating = false;
									// The up event above re-armed both timers before the swipe was
									// recognised, so they are cancelled again once the animation
									// is over.
									suspendAutoDisappear();
									suspendAutoRefresh();
								}
							});
							startAnimation(removeAnimation);
							// Clearing the recorded points means a later up event without a fresh
							// down cannot match this swipe again.
							mDownXCoord = 0;
							mDownYCoord = 0;
							mDownSystemMillis = 0;
							mUpXCoord = 0;
							mUpYCoord = 0;
							mUpSystemMillis = 0;
							// Returns true without dispatching to children, so the ad does not
							// also treat the swipe as a tap.
							return result;
						}
					}
				}
			}
			result = super.dispatchTouchEvent(motionEvent);
		}
		return result;
	}

	/**
	 * Runs once per view, guarded by mIsAdViewAlreadyReleased. It releases the container, cancels
	 * timers, dismisses the ad child, sends the "internal" event, shuts down the shared
	 * configuration manager and unregisters the receiver. Any exception is logged, and the rest of
	 * the steps are skipped.
	 */
	public void release() {
		try {
			if (!mIsAdViewAlreadyReleased) {
				YAdService.getInstance().releaseAdContainer(mAdCallParameters,
						mAdReadyCallback);
				disableTimers();
				if (isAdPresentinYAdView()) {
					cleanupView(getChildAt(0));
				}
				MiscUtils.sendEventBasedOnType(mApplicationContext,
						"internal", null, null);
				if (mConfigurationManager != null) {
					mConfigurationManager.shutdown();
				}
				if (mApplicationContext != null
						&& mNotificationReceiver != null) {
					mApplicationContext
							.unregisterReceiver(mNotificationReceiver);
				}
				mNotificationReceiver = null;
				mAttributes = null;
				mCallingActivity = null;
				mAdCallParameters = null;
				mAdReadyCallback = null;
				setVisibility(View.GONE);
				mIsAdViewAlreadyReleased = true;
				YAdLog.i("yadsdk_log",
						"YAdView: Released the YADView...",
						Constants.LogSensitivity.WHOLE_WORLD);
			}
		} catch (Exception releaseException) {
			YAdLog.w("yadsdk_log",
					"YAdView: Some problem occured while releasing the YADView...",
					Constants.LogSensitivity.YAHOO_SENSITIVE, releaseException);
		}
	}

	public void setInitializeFlag(boolean isInitialized) {
		this.mIsInitialized = isInitialized;
	}

	public boolean isInitialized() {
		return mIsInitialized;
	}

	public boolean isAutoRefreshEnabled() {
		return mIsAutoRefreshEnabled;
	}

	public boolean isAutoDisappearEnabled() {
		return mIsAutoDisappearEnabled;
	}

	public boolean isAnimationEnabled() {
		return mIsAnimationEnabled;
	}

	public void enableAnimation() {
		mIsAnimationEnabled = true;
	}

	public void disableAnimation() {
		mIsAnimationEnabled = false;
	}

	public boolean isSwipeDownToCloseEnabled() {
		return mIsSwipeDownToCloseEnabled;
	}

	/**
	 * Banner only, and it reads mAdFormat, so it must follow a successful initialize(). The hint
	 * image is shown now, or marked pending if no ad is visible yet.
	 */
	public boolean enableSwipeDownToClose() {
		boolean result = true;
		if (mAdFormat.equalsIgnoreCase("banner")) {
			YAdLog.i("yadsdk_log",
					"YAdView: Enabling the Swipe-Down-to-Close feature",
					Constants.LogSensitivity.WHOLE_WORLD);
			mIsSwipeDownToCloseEnabled = true;
			showSwipeDownToCloseImage();
		} else {
			YAdLog.i(
					"yadsdk_log",
					"YAdView: Swipe-Down-to-Close feature is supported only for banner Ad format!",
					Constants.LogSensitivity.WHOLE_WORLD);
			result = false;
		}
		return result;
	}

	/**
	 * Any scheduled image removal is cancelled and posted to run right away, so the hint
	 * disappears at once instead of after its 4 seconds.
	 */
	public void disableSwipeDownToClose() {
		YAdLog.i("yadsdk_log",
				"YAdView: Disabling the Swipe-Down-to-Close feature",
				Constants.LogSensitivity.WHOLE_WORLD);
		mIsSwipeDownToCloseEnabled = false;
		if (mSwipeDownToCloseImageRemovalRunnable != null) {
			removeCallbacks(mSwipeDownToCloseImageRemovalRunnable);
			post(mSwipeDownToCloseImageRemovalRunnable);
		}
	}

	/**
	 * Overlays a hint image loaded from the classpath across the top of the ad, tagged
	 * "SwipeToClose". That tag does not start with "YAd", so ad lookups ignore it. If no visible
	 * ad exists, the pending flag is set, and displayDoneResetFlags retries after the next ad is
	 * shown.
	 */
	private void showSwipeDownToCloseImage() {
		if ("/swipedowntoclose.jpg" != null
				&& !"/swipedowntoclose.jpg"
						.equals("")) {
			if (isAdPresentinYAdViewAndVisible()) {
				try {
					YAdLog.i(
							"yadsdk_log",
							"YAdView: Started Displaying the Swipe-down-to-close image...",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					ImageView imgSwipeDownToCloseView = new ImageView(
							this.getContext(), mAttributes);
					InputStream is = this
							.getClass()
							.getResourceAsStream(
									"/swipedowntoclose.jpg");
					Drawable closeButtonDrawable = MiscUtils
							.LoadImageFromInputStream(is);
					is.close();
					// The image's intrinsic height is treated as dip and converted to pixels for
					// the overlay's fixed height; the width matches the parent.
					int heightRequired = MiscUtils.convertDipToPixels(
							closeButtonDrawable.getIntrinsicHeight(),
							this.getContext());
					imgSwipeDownToCloseView
							.setImageDrawable(closeButtonDrawable);
					imgSwipeDownToCloseView
							.setTag("SwipeToClose");
					addView(imgSwipeDownToCloseView,
							new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									heightRequired, Gravity.TOP));
					mIsSwipeDownToCloseImageRenderPending = false;
					YAdLog.i("yadsdk_log",
							"YAdView: The Swipe-down-to-close image is displayed...",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					// Only one removal is scheduled at a time; the runnable nulls the field when
					// it runs, which allows the next one.
					if (mSwipeDownToCloseImageRemovalRunnable == null) {
						mSwipeDownToCloseImageRemovalRunnable = new SwipeDownToCloseImageRemovalRunnable();
						postDelayed(mSwipeDownToCloseImageRemovalRunnable,
								4000L);
					}
				} catch (Exception e) {
					YAdLog.i("yadsdk_log",
							"YAdView: The Swipe-down-to-close image cannot be displayed due to an exception!",
							Constants.LogSensitivity.YAHOO_SENSITIVE, e);
				}
			} else {
				YAdLog.i("yadsdk_log",
						"YAdView: The Swipe-down-to-close image cannot be displayed because no AD is currently VISIBLE...",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				mIsSwipeDownToCloseImageRenderPending = true; // this means, the image couldn't be shown because it is not displayed on screen!!!
			}
		}
	}

	/**
	 * Banner only, and refused while auto-disappear is on; returns true only when enabled.
	 * Intervals outside 30 to 300 seconds fall back to 60, so 20 becomes 60 and 120 stays. The
	 * timer starts now only if an ad child exists; otherwise displayDoneResetFlags starts it after
	 * the first render.
	 */
	public boolean enableAutoRefresh(int interval) {
		boolean result = false;
		if (!mAdFormat.equalsIgnoreCase("banner")) {
			YAdLog.w("yadsdk_log",
					"YAdView: Auto-refresh is supported only for Banner Ads. Ignoring this request!",
					Constants.LogSensitivity.WHOLE_WORLD);
		} else {
			if (mIsAutoDisappearEnabled) {
				YAdLog.w(
						"yadsdk_log",
						"YAdView: Auto-refresh cannot be enabled when the auto-disappear functionality is enabled. Please disable that first before enabling this!",
						Constants.LogSensitivity.WHOLE_WORLD);
			} else {
				mIsAutoRefreshEnabled = true;
				mAutoRefreshDuration = interval;
				if (interval < 30
						|| interval > 300) {
					YAdLog.w(
							"yadsdk_log",
							"YAdView: Given auto-refresh interval is out of range than the min & max values allowed. Resetting it to 60",
							Constants.LogSensitivity.WHOLE_WORLD);
					mAutoRefreshDuration = 60;
				}
				YAdLog.i("yadsdk_log",
						"YAdView: Enabling auto-refresh with refresh interval of "
								+ mAutoRefreshDuration + " seconds!!!",
						Constants.LogSensitivity.WHOLE_WORLD);
				if (mRefreshRequest != null) {
					removeCallbacks(mRefreshRequest);
					mRefreshRequest = null;
				}
				if (isAdPresentinYAdView()) {
					triggerAutoRefresh();
				}
				result = true;
			}
		}
		return result;
	}

	public void disableAutoRefresh() {
		YAdLog.i("yadsdk_log",
				"YAdView: Disabled auto-refresh for this Ad container!",
				Constants.LogSensitivity.WHOLE_WORLD);
		mIsAutoRefreshEnabled = false;
		if (mRefreshRequest != null) {
			removeCallbacks(mRefreshRequest);
			mRefreshRequest = null;
		}
	}

	/**
	 * A manual refresh is ignored within 12000 ms of the last completed render. Example: rendered
	 * at uptime 100000, a call at 105000 is below 112000 and dropped; a call at 113000 cancels the
	 * pending auto-refresh and proceeds. The timer is re-armed once the new ad is displayed.
	 */
	public void refreshAd() {
		YAdLog.i("yadsdk_log", "YAdView: An adhoc request for Ad refresh is made. ",
				Constants.LogSensitivity.WHOLE_WORLD);
		if (mLastRefreshTimeMillis != 0 && 
				SystemClock.uptimeMillis() < (mLastRefreshTimeMillis + 12000L)) {
			YAdLog.i("yadsdk_log", "YAdView: The time cap for refresh is not elapsed...Ignoring the request.",
					Constants.LogSensitivity.WHOLE_WORLD);
		} else {
			if (mRefreshRequest != null) {
				YAdLog.i("yadsdk_log",
						"YAdView: Cancelling the pending auto-refresh request. It'll be reset once the manual refresh is finished!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				removeCallbacks(mRefreshRequest);
				mRefreshRequest = null;
			}
			_refreshAd();
		}
	}

	/**
	 * Returns the first child whose tag starts with "YAd", which handleViewReady gives to every ad
	 * view. It returns null when none exists or when the container itself is not VISIBLE, even if
	 * an ad child is present.
	 */
	private View getAdFromYAdView() {
		View child = null;
		if (getVisibility() == View.VISIBLE) {
			for (int i = 0; i < this.getChildCount(); i++) {
				child = this.getChildAt(i);
				Object childTag = child.getTag();
				if (null != childTag && childTag.toString().startsWith("YAd")) {
					break;
				}
				child = null;
			}
		}
		return child;
	}

	/**
	 * Does not fetch directly. It sets mIsRefreshing and invalidates, and the next full-size
	 * dispatchDraw sees the flag and calls fillContainerWithAd. It is skipped when hidden, off
	 * screen, on a landing page, already refreshing or drawing, or MRAID-expanded; disabled ads
	 * are reported as error -201.
	 */
	private void _refreshAd() {
		YAdLog.i(
				"yadsdk_log",
				"YAdView: Starting the process of refreshing the ad..",
				Constants.LogSensitivity.YAHOO_SENSITIVE);
		// This code executes only if the ads are enabled for this application!
		if (checkIfAdsAreEnabled()) {
			if (getVisibility() != View.VISIBLE || !mIsAdWindowVisibleOnScreen
					|| mIsOnLandingPage || mIsRefreshing || mIsCurrentlyDrawing) {
				YAdLog.i(
						"yadsdk_log",
						"YAdView: The AD is either not visible on screen or on the landing page or getting drawn, so it can not be refreshed by this request.",
						Constants.LogSensitivity.WHOLE_WORLD);
			} else {
				// Ads are not supposed to be refreshed when they are in
				// Expanded State in MRAID, so just making sure it is taken
				// care here!
				View currentAdView = getAdFromYAdView();
				if (null != currentAdView
						&& currentAdView instanceof YMRAIDWebView
						&& ((YMRAIDWebView) currentAdView).mMRAIDState == YMRAIDWebView.MRAID_STATE.EXPANDED) {
					YAdLog.i(
							"yadsdk_log",
							"YAdView: The AD is in expanded state; can't refresh the ad..",
							Constants.LogSensitivity.WHOLE_WORLD);
				} else {
					mIsRefreshing = true;
					// Invalidating to make sure the View is re-drawn with the
					// new Ad
					YAdLog.i(
							"yadsdk_log",
							"YAdView: Invalidating the AD, so that it can be refreshed..",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					invalidate();
				}
			}
		} else { // Ads are disabled: posting an Ad failure Callback
			YAdError adError = new YAdError(-201, "Not able to refresh Ad!");
			notifyApplicationOnAdNotAvailable(adError);
			YAdLog.i("yadsdk_log",
					"YAdView: Not able to refresh the Ad, since they are disabled",
					Constants.LogSensitivity.WHOLE_WORLD);
		}
	}

	/**
	 * Banner only. Intervals outside 15 to 60 seconds fall back to 15, so 90 becomes 15. Unlike
	 * triggerAutoDisappear it starts the timer immediately without checking lock or focus, and it
	 * turns auto-refresh off because the two cannot be on together.
	 */
	public void enableAutoDisappear(int interval) {
		if (!mAdFormat.equalsIgnoreCase("banner")) {
			YAdLog.w("yadsdk_log",
					"YAdView: Auto-disappear is supported only for Banner Ads. Ignoring this request!",
					Constants.LogSensitivity.WHOLE_WORLD);
		} else {
			mIsAutoDisappearEnabled = true;
			mAutoDisappearDuration = interval;
			if (interval < 15
					|| interval > 60) {
				YAdLog.w(
						"yadsdk_log",
						"YAdView: Given auto-disappear interval is out of range than the min & max values allowed. Resetting it to 15",
						Constants.LogSensitivity.WHOLE_WORLD);
				mAutoDisappearDuration = 15;
			}
			if (mDisappearRequest != null) {
				removeCallbacks(mDisappearRequest);
				mDisappearRequest = null;
			}
			YAdLog.i("yadsdk_log",
					"YAdView: Enabled this Ad container to auto-disappear after "
							+ mAutoDisappearDuration + " seconds!",
					Constants.LogSensitivity.WHOLE_WORLD);
			mDisappearRequest = new DisappearAdRunnable();
			postDelayed(mDisappearRequest, mAutoDisappearDuration * 1000);
			if (mIsAutoRefreshEnabled) {
				YAdLog.i(
						"yadsdk_log",
						"YAdView: Disabling auto-refresh as auto-disappear is now enabled!",
						Constants.LogSensitivity.WHOLE_WORLD);
				mIsAutoRefreshEnabled = false;
				if (mRefreshRequest != null) {
					removeCallbacks(mRefreshRequest);
					mRefreshRequest = null;
				}
			}
		}
	}

	public void disableAutoDisappear() {
		YAdLog.i("yadsdk_log",
				"YAdView: Disabled this Ad container's auto-disappear functionality",
				Constants.LogSensitivity.WHOLE_WORLD);
		mIsAutoDisappearEnabled = false;
		if (mDisappearRequest != null) {
			removeCallbacks(mDisappearRequest);
			mDisappearRequest = null;
		}
	}

	public void disAppearAd() {
		_disAppearAd(YAdViewListener.ReturnCode.VIEW_DISMISS_BY_EXPLICIT_CALL);
	}

	/**
	 * An expanded MRAID ad is never hidden while on screen. Otherwise timers stop and the
	 * container goes INVISIBLE, keeping its children, and the listener gets the reason; listener
	 * exceptions are caught and logged.
	 */
	void _disAppearAd(YAdViewListener.ReturnCode reasonToDismissView) {
		// Ads are not supposed to be disappeared when they are in
		// Expanded State in MRAID, so just making sure it is taken
		// care here!
		if (getVisibility() == View.VISIBLE && mIsAdWindowVisibleOnScreen) {
			View currentAdView = getAdFromYAdView();
			if (null != currentAdView && currentAdView instanceof YMRAIDWebView
					&& ((YMRAIDWebView) currentAdView).mMRAIDState == YMRAIDWebView.MRAID_STATE.EXPANDED) {
				YAdLog.i(
						"yadsdk_log",
						"YAdView: The AD is in expanded state; can't disappear the ad..",
						Constants.LogSensitivity.WHOLE_WORLD);
				return;
			}
		}
		YAdLog.i("yadsdk_log",
				"YAdView: Disappearing the AD...",
				Constants.LogSensitivity.WHOLE_WORLD);
		disableTimers();
		// Clearing these makes the next visible full-size draw take the fetch branch in
		// dispatchDraw, so a re-shown view loads a new ad.
		mIsAdViewAlreadyAdded = false;
		mIsLayoutDoneForAdView = false;
		setVisibility(View.INVISIBLE);
		YAdLog.i("yadsdk_log",
				"YAdView: Invoking the call back - onViewDismissed...",
				Constants.LogSensitivity.WHOLE_WORLD);
		try {
			mAdViewListener.onViewDismissed(this, reasonToDismissView);
		} catch (Exception disappearCallBackException) {
			YAdLog.w(
					"yadsdk_log",
					"YAdView: Not able to callback on the YAdViewListener...",
					Constants.LogSensitivity.YAHOO_SENSITIVE,
					disappearCallBackException);
		}
	}

	private void disableTimers() {
		if (mDisappearRequest != null) {
			removeCallbacks(mDisappearRequest);
			mDisappearRequest = null;
		}
		if (mRefreshRequest != null) {
			removeCallbacks(mRefreshRequest);
			mRefreshRequest = null;
		}
	}

	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		YAdLog.i(
				"yadsdk_log",
				"YAdView: dispatchWindowFocusChanged: " + hasFocus,
				Constants.LogSensitivity.YAHOO_SENSITIVE);
		super.dispatchWindowFocusChanged(hasFocus);
		// The window focus tells whether the Ad is currently on screen
		mIsAdWindowVisibleOnScreen = hasFocus;
		if (!mIsAdWindowVisibleOnScreen) {
			suspendAutoDisappear();
			suspendAutoRefresh();
		}

		if (!mIsRefreshing && mIsAdWindowVisibleOnScreen
				&& getVisibility() == View.VISIBLE && !mIsOnLandingPage) {
			triggerAutoDisappear();
			triggerAutoRefresh();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try {
			super.onLayout(changed, l, t, r, b);
		} catch (Exception exception) {
			YAdLog.w(
					"yadsdk_log",
					"YAdView: Some problem occured while calling onLayout."
							+ "Probably you need to put this YAdView in a FrameLayout...",
					Constants.LogSensitivity.YAHOO_SENSITIVE, exception);
		}
		if (mIsAdViewAlreadyAdded) {
			mIsLayoutDoneForAdView = true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Nothing at all is drawn, children included, unless the view is visible, initialized and
		// ads are enabled in config.
		if (getVisibility() == View.VISIBLE && mIsInitialized
				&& checkIfAdsAreEnabled()) {
			// During the flip or swipe animation only the children are drawn; no fetch or callback
			// logic runs.
			if (!mIsCurrentlyAnimating) {
				final Rect canvasBounds = canvas.getClipBounds();
				final int canvasHeight = canvasBounds.bottom;
				final int canvasWidth = canvasBounds.right;
				int viewWidth = getRight() - getLeft();
				int viewHeight = getBottom() - getTop();
				// let me check if the canvas is equal to the dimensions of the
				// YADView. If it is, then I am being asked to render the AD
				// now!
				if (viewWidth == canvasWidth && viewHeight == canvasHeight) {
					// The fetch/render path runs while no ad has been added yet or a refresh is in
					// progress.
					if (!mIsAdViewAlreadyAdded || mIsRefreshing) {
						if (mNotificationReceiver == null) {
							initializeNotificationReceiver();
						}
						if (mNotificationReceiver != null
								&& mNotificationReceiver
										.isNetworkConnectionAvailable()) {					
							// Within 12000 ms of the last completed render, the current children
							// are drawn and no new ad is fetched.
							if (mLastRefreshTimeMillis != 0 && 
								SystemClock.uptimeMillis() < (mLastRefreshTimeMillis + 12000L)) {
								super.dispatchDraw(canvas);
							} else {
								fillContainerWithAd();
							}
						} else {
							// The listener is told only on the change into the offline-pending
							// state, not on every offline redraw.
							if (!mIsNetworkDisconnectRenderPending) { // notifying only when there is a change!!!
								notifyApplicationOnAdNotAvailable(new YAdError(
												-102,
												"No Internet connection available. Will retry once when the network is up again."));
							}
							super.dispatchDraw(canvas);
							mIsNetworkDisconnectRenderPending = true;
						}
					}

					// After the ad has been laid out, the children are drawn and the owed callback
					// and impression are sent. doCallBack is a no-op when nothing is pending, and
					// sendImpressionEvent clears the pending ad, so this fires once per ad. The
					// two adInterax types are skipped here; onViewFinishedLoading is the other
					// caller of this pair, and only for YMRAIDWebView and YInterstitialWebView
					// views.
					if (mIsLayoutDoneForAdView) {
						super.dispatchDraw(canvas);
						if (mAdPendingForRender != null
								&& !(mAdPendingForRender.mActualAdType.equalsIgnoreCase("adInterax_custom_banner"))
								&& !(mAdPendingForRender.mActualAdType.equalsIgnoreCase("adInterax_interstitial"))) {
							doCallBack();
							sendImpressionEvent(mAdPendingForRender);
						}
					}
				} else {
					super.dispatchDraw(canvas);
				}
			} else {
				super.dispatchDraw(canvas);
			}
		}
	}

	/**
	 * Fires the callback chosen by mAdDrawnCallbackPending, stamps the 12-second cap and clears
	 * the drawing and refreshing flags. It leaves the enum as it is; sendImpressionEvent resets
	 * it, so it must run after this call, or the callback would be skipped.
	 */
	protected void doCallBack() {
		try {
			if (mAdDrawnCallbackPending == AdDrawnCallbackPending.PENDING_AD_RENDERED) {
				YAdLog.i("yadsdk_log",
						"YAdView: Invoking the call back - onAdRendered...",
						Constants.LogSensitivity.WHOLE_WORLD);
				mAdViewListener.onAdRendered(this);
				mLastRefreshTimeMillis = SystemClock.uptimeMillis();
				YAdLog.v(
						"yadsdk_log",
						"YAdView: Current up time millis:" + mLastRefreshTimeMillis,
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				mIsCurrentlyDrawing = false;
				mIsRefreshing = false;
			} else if (mAdDrawnCallbackPending == AdDrawnCallbackPending.PENDING_REFRESH_SUCCESSFULL) {
				YAdLog.i("yadsdk_log",
						"YAdView: Invoking the call back - onAdRefreshSuccessful...",
						Constants.LogSensitivity.WHOLE_WORLD);
				mAdViewListener.onAdRefreshSuccessful(this);
				mLastRefreshTimeMillis = SystemClock.uptimeMillis();
				YAdLog.v(
						"yadsdk_log",
						"YAdView: Current up time millis:" + mLastRefreshTimeMillis,
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				mIsCurrentlyDrawing = false;
				mIsRefreshing = false;
			}
		} catch (Exception viewNotReadyException) {
			YAdLog.w("yadsdk_log",
					"Not able to callback on the YAdViewListener...",
					Constants.LogSensitivity.YAHOO_SENSITIVE,
					viewNotReadyException);
		}
	}

	/**
	 * Acts only while a render callback is owed. It sends the "adi" event and starts the
	 * pixel-track and csc beacon GETs when online; when offline the tasks are kept for the
	 * connectivity listener. With a non-null ad it clears the pending state, and it always clears
	 * mAdPendingForRender, which lets fillContainerWithAd request again.
	 */
	void sendImpressionEvent(final YAd ad) {
		if (mAdDrawnCallbackPending == AdDrawnCallbackPending.PENDING_AD_RENDERED
				|| mAdDrawnCallbackPending == AdDrawnCallbackPending.PENDING_REFRESH_SUCCESSFULL) {
			if (ad != null) {
				MiscUtils.sendEventBasedOnType(mApplicationContext,
						"adi", ad, null);
				if (ad.mPixelTrackURL != null
						&& !ad.mPixelTrackURL.equals("")) {
					mSendPixelTrackUrlTask = new SimpleUrlGetCallTask(
							ad.mPixelTrackURL);
					if (mNotificationReceiver == null) {
						initializeNotificationReceiver();
					}
					if (mNotificationReceiver != null
							&& mNotificationReceiver
									.isNetworkConnectionAvailable()) {
						mSendPixelTrackUrlTask.mIsTaskStarted = true;
						mSendPixelTrackUrlTask
								.execute((Void) null);
					} else {
						YAdLog.v("yadsdk_log",
								"YAdView: No network available. Will send the pixel track Url once the connection is back!",
								Constants.LogSensitivity.YAHOO_SENSITIVE);
					}
				}
				if (ad.mCscBeaconURL != null && !ad.mCscBeaconURL.equals("")) {
					mSendCscBeaconUrlTask = new SimpleUrlGetCallTask(
							ad.mCscBeaconURL);
					if (mNotificationReceiver == null) {
						initializeNotificationReceiver();
					}
					if (mNotificationReceiver != null
							&& mNotificationReceiver
									.isNetworkConnectionAvailable()) {
						mSendCscBeaconUrlTask.mIsTaskStarted = true;
						mSendCscBeaconUrlTask
								.execute((Void) null);
					} else {
						YAdLog.v("yadsdk_log",
								"YAdView: No network available. Will send the csc beacon once the connection is back!",
								Constants.LogSensitivity.YAHOO_SENSITIVE);
					}
				}
				mAdDrawnCallbackPending = AdDrawnCallbackPending.NOT_PENDING;
			}
			mAdPendingForRender = null;
		}
	}

	/**
	 * Replaces mAdReadyCallback with one that wants an ad. release() and a later initialize()
	 * release the container with whichever callback is current.
	 */
	protected void getAd() {
		mAdReadyCallback = new YAdRequestSubsequent(true);
		YAdLog.d("yadsdk_log",
				"YAdView: Requesting YAdService for an Ad...",
				Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdService.getInstance().getAd(mAdCallParameters, mAdReadyCallback,
				mApplicationContext);
	}

	/**
	 * Unlike isAdPresentinYAdViewAndVisible and getAdFromYAdView, this ignores visibility and only
	 * looks for a child tagged with the "YAd" prefix.
	 */
	private boolean isAdPresentinYAdView() {
		boolean bFound = false;
		for (int i = 0; i < this.getChildCount(); i++) {
			Object childTag = this.getChildAt(i).getTag();
			if (null != childTag && childTag.toString().startsWith("YAd")) {
				bFound = true;
				break;
			}
		}
		return bFound;
	}

	/**
	 * True only if the container and at least one "YAd"-tagged child are both VISIBLE.
	 */
	private boolean isAdPresentinYAdViewAndVisible() {
		boolean bFound = false;
		if (getVisibility() == View.VISIBLE) {
			for (int i = 0; i < this.getChildCount(); i++) {
				Object childTag = this.getChildAt(i).getTag();
				if (null != childTag && childTag.toString().startsWith("YAd")) {
					if (this.getChildAt(i).getVisibility() == View.VISIBLE) {
						bFound = true;
						break;
					}
				}
			}
		}
		return bFound;
	}

	/**
	 * Works as a small state machine on each full-size draw. With no pending ad, no request in
	 * flight and network available, it requests one. When offline it marks the draw pending and
	 * reports -102. With an ad pending and no build running, it builds the view. In any other case
	 * a request or build is already under way and the draw is ignored. dispatchDraw only calls it
	 * once mNotificationReceiver is non-null.
	 */
	protected void fillContainerWithAd() {
		if (mAdPendingForRender == null && !mIsAdRequested
				&& mNotificationReceiver.isNetworkConnectionAvailable()) {
			mIsAdRequested = true;
			getAd();
		} else if (!mNotificationReceiver.isNetworkConnectionAvailable()) {
			mIsNetworkDisconnectRenderPending = true;
			YAdError adError = new YAdError(
					-102,
					"No Internet connection available. Will retry once when the network is up again.");
			notifyApplicationOnAdNotAvailable(adError);
		} else if (mAdPendingForRender != null && !mIsCurrentlyDrawing) {
			mIsCurrentlyDrawing = true;

			// onViewReady is called with the built view, or with null on failure, and goes through
			// handleViewReady. onViewFinishedLoading gives the two web view types their render
			// callback and impression once loading ends.
			YAdViewReadyCallback adViewReadyCallback = new YAdViewReadyCallback() {
				@Override
				public void onViewReady(View adView, YAd ad) {
					YAdLog.i("yadsdk_log",
							"YAdView: Got AD successfully from YAdService...",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					handleViewReady(adView, ad);
				}

				@Override
				public void onViewFinishedLoading(View adView, YAd ad) {
					if (adView instanceof YMRAIDWebView
							|| adView instanceof YInterstitialWebView) {
						doCallBack();
						sendImpressionEvent(ad);
					}
				}
			};
			YAdLog.d("yadsdk_log",
					"YAdView: Constructing Ad view...",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			if (mAdPendingForRender != null) {
				mAdPendingForRender.constructView(getContext(), mAttributes,
						adViewReadyCallback, mCallingActivity);
			}
		} else {
			YAdLog.i("yadsdk_log",
					"YAdView: Somebody has already initiated a draw. This request is ignored...",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
	}

	/**
	 * Adds the built view or reports why it could not. On a landing page the result is dropped. A
	 * failure while offline keeps the ad pending for a redraw; a failure while online drops the
	 * ad, re-arms refresh, sends "ade" and reports -103. On success it swaps or adds the view and
	 * records which callback is owed.
	 */
	protected void handleViewReady(View adView, YAd ad) {
		if (mIsOnLandingPage) {
			YAdLog.w(
					"yadsdk_log",
					"YAdView: Already on Landing page. Ignoring the request to reset the view...",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			mIsCurrentlyDrawing = false;
			mIsRefreshing = false;
		} else if (adView == null || ad == null) {
			YAdError adError;
			if (!mNotificationReceiver.isNetworkConnectionAvailable()) {
				YAdLog.i(
						"yadsdk_log",
						"YAdView: YAdViewCreator failed as there is no network connection! "
								+ "Marking this Ad for redraw when the network comes up later!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				mIsNetworkDisconnectRenderPending = true;
				// Posting an No Network Callback
				adError = new YAdError(
						-102,
						"No Internet connection available. Will retry once when the network is up again.");
			} else {
				// Dropping the failed ad lets the next fill request a fresh one instead of
				// retrying the same assets.
				mAdPendingForRender = null;
				triggerAutoRefresh();
				YAdLog.e(
						"yadsdk_log",
						"YAdView: YAdViewCreator failed for some unknown reason. Please check if the Ad assets are available before resurfacing!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				adError = new YAdError(
						-103,
						"View construction using Ad assets failed. Please check if the Ad assets are available before resurfacing");
				MiscUtils.sendEventBasedOnType(mApplicationContext,
						"ade", ad, null);
			}
			mIsCurrentlyDrawing = false;
			mIsRefreshing = false;
			YAdLog.i("yadsdk_log",
					"YAdView: Not able to display the AD but reset the flag, so that it can be re-drawn....",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			notifyApplicationOnAdNotAvailable(adError);
		} else {
			if (ad.mActualAdType.equalsIgnoreCase("adInterax_image_banner")) {
				// Only image banners get a tap listener from this class; it opens the ad's target
				// URL.
				adView.setOnClickListener(createTapToOpenUrlAsActivityListener(getContext(), ((YImageBannerAd) ad).getTargetUrl(), ad));
			}
			YAdLog.i("yadsdk_log",
					"YAdView: Got a view object for this Ad. Adding it to the container...",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			// The tag is what every ad lookup and cleanupView match on; a medialets_banner type
			// becomes "YAdmedialets_banner".
			adView.setTag("YAd" + ad.mActualAdType);
			if (ad.mActualAdType.equalsIgnoreCase("medialets_banner")) {
				// The ad is kept so the full-screen listener can attach it to its landing-page
				// event, and the listener tracks expand and browser states.
				mLastMedialetsAd = mAdPendingForRender;
				((BannerAdView) adView).setAdListener(new MedialetsAdViewListener());
			}
			// New Ad is available here
			if (isAdPresentinYAdView()) {
				View currentView = getAdFromYAdView();
				if (currentView != null) {
					// An expanded MRAID ad is closed back to its default state before it is
					// replaced.
					if (currentView instanceof YMRAIDWebView
							&& 
							((YMRAIDWebView) currentView).mMRAIDState == YMRAIDWebView.MRAID_STATE.EXPANDED) { 
						// If the previous Ad's MRAID state is "EXPANDED", I need to move it to "DEFAULT"
						// before performing any other action!!!
						YAdLog.i("yadsdk_log", "YAdView: Need to call close() for making the MRAID state to DEFAULT from EXPANDED...", Constants.LogSensitivity.YAHOO_SENSITIVE);
						((YMRAIDWebView) currentView).close();
					} 
					if (mIsAnimationEnabled) { 
						mIsCurrentlyAnimating = true;
						doAnimation(currentView, adView);
					} else {
						// removeAllViews also drops the swipe hint and any expanded MRAID view;
						// cleanupView still runs on the old ad after it is detached.
						removeAllViews(); // This is the code to make sure MRAID expanded view
											// is no more there!
						addView(adView);
						cleanupView(currentView);
						YAdLog.i("yadsdk_log", "YAdView: Added Ad from ViewGroup", Constants.LogSensitivity.YAHOO_SENSITIVE);
						displayDoneResetFlags();
						mAdDrawnCallbackPending = AdDrawnCallbackPending.PENDING_REFRESH_SUCCESSFULL;
					}
				} else {
					addView(adView);
					YAdLog.i("yadsdk_log", "YAdView: Added Ad from ViewGroup", Constants.LogSensitivity.YAHOO_SENSITIVE);
					displayDoneResetFlags();
					mAdDrawnCallbackPending = AdDrawnCallbackPending.PENDING_AD_RENDERED;
				}
			} else {
				addView(adView);
				YAdLog.i("yadsdk_log",
						"YAdView: Added Ad from ViewGroup",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				displayDoneResetFlags();
				mAdDrawnCallbackPending = AdDrawnCallbackPending.PENDING_AD_RENDERED;
			}
			// rendering succeeded, so no redraw is pending on the network
			mIsNetworkDisconnectRenderPending = false;
		}
	}

	/**
	 * The callback depends on whether an ad child is present: onAdRefreshFailed when one is,
	 * onAdNotAvailable otherwise.
	 */
	protected void notifyApplicationOnAdNotAvailable(YAdError adError) {
		if (isAdPresentinYAdView()) {
			YAdLog.i("yadsdk_log",
					"YAdView: Invoking the call back - onAdRefreshFailed...",
					Constants.LogSensitivity.WHOLE_WORLD);
			mAdViewListener.onAdRefreshFailed(YAdView.this, adError);
		} else {
			YAdLog.i("yadsdk_log",
					"YAdView: Invoking the call back - onAdNotAvailable...",
					Constants.LogSensitivity.WHOLE_WORLD);
			mAdViewListener.onAdNotAvailable(YAdView.this, adError);
		}
	}

	/**
	 * Called once a new ad is in place. It marks the ad added only when a build was running,
	 * retries a pending swipe hint, restarts both timers and allows the next request.
	 */
	private void displayDoneResetFlags() {
		if (mIsCurrentlyDrawing) {
			mIsAdViewAlreadyAdded = true;
		}
		if (mIsSwipeDownToCloseImageRenderPending) {
			showSwipeDownToCloseImage();
		}
		triggerAutoDisappear();
		triggerAutoRefresh();
		mIsAdRequested = false;
		YAdLog.i("yadsdk_log", "YAdView: Done with displaying the AD and also reset the flag....",
				Constants.LogSensitivity.YAHOO_SENSITIVE);
	}

	/**
	 * Flips the container in two 250 ms stages around its centre, passing angles 0 to 90 for the
	 * first and 270 to 360 for the second. DisplayNextView swaps the views between them, and
	 * TrackAnimationComplete finishes the refresh after the second.
	 */
	private void doAnimation(final View currentView, final View adView) {
		// Find the center of image
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90,
				centerX, centerY, 500.0f, true);
		final Rotate3dAnimation firstHalfRotation = new Rotate3dAnimation(270,
				360, centerX, centerY, 500.0f, false);
		firstHalfRotation.setDuration(250L);
		firstHalfRotation
				.setAnimationListener(new TrackAnimationComplete(currentView));
		rotation.setDuration(250L);
		rotation.setAnimationListener(new DisplayNextView(currentView, adView,
				firstHalfRotation));
		startAnimation(rotation);
	}

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that effectively swaps the views when the
	 * container is rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final View mCurrentView;
		private final View mNewView;
		private final Rotate3dAnimation mSecondRotation;

		private DisplayNextView(View currentView, View adView,
				Rotate3dAnimation secondRotation) {
			mCurrentView = currentView;
			mNewView = adView;
			mSecondRotation = secondRotation;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The new view is added hidden so it does not show during the rest of the first half;
			// the swap is posted so it runs after this callback returns.
			mNewView.setVisibility(View.INVISIBLE);
			addView(mNewView);
			post(new SwapViews(mCurrentView, mNewView, mSecondRotation));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * This class is responsible for swapping the views and start the second half
	 * of the animation.
	 */
	private final class SwapViews implements Runnable {
		private final View mCurrentView;
		private final View mNewView;
		private final Rotate3dAnimation mSecondRotation;

		public SwapViews(View currentView, View adView,
				Rotate3dAnimation secondRotation) {
			mCurrentView = currentView;
			mNewView = adView;
			mSecondRotation = secondRotation;
		}

		public void run() {
			try {
				// The old view is only hidden here; TrackAnimationComplete removes and cleans it
				// up once the second half ends.
				mCurrentView.setVisibility(View.GONE);
				mNewView.setVisibility(View.VISIBLE);
				startAnimation(mSecondRotation);
			} catch (Exception swapException) {
				YAdLog.i("yadsdk_log",
						"YAdView: Some problem occured while refreshing the ad!!!",
						Constants.LogSensitivity.YAHOO_SENSITIVE, swapException);
			}
		}
	}

	/**
	 * Ends an animated refresh: it detaches and cleans up the old view, clears the animating flag
	 * so dispatchDraw resumes its logic, and marks onAdRefreshSuccessful as owed, which the next
	 * full-size draw fires.
	 */
	private final class TrackAnimationComplete implements
			Animation.AnimationListener {
		private final View mCurrentView;

		public TrackAnimationComplete(View currentView) {
			mCurrentView = currentView;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			removeView(mCurrentView);
			cleanupView(mCurrentView);
			mIsCurrentlyAnimating = false;
			displayDoneResetFlags();
			mAdDrawnCallbackPending = AdDrawnCallbackPending.PENDING_REFRESH_SUCCESSFULL;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * Restarts the refresh countdown from now, replacing any pending one, but only while enabled,
	 * unlocked and on screen. Example: 60 seconds posts the runnable 60000 ms ahead.
	 */
	void triggerAutoRefresh() {
		if (mIsAutoRefreshEnabled && !mIsPhoneLocked
				&& mIsAdWindowVisibleOnScreen) {
			if (mRefreshRequest != null) {
				YAdLog.i("yadsdk_log",
						"YAdView: Disabling Older auto Refresh ...",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				removeCallbacks(mRefreshRequest);
				mRefreshRequest = null;
			}
			YAdLog.i("yadsdk_log",
					"YAdView: Auto Refresh is enabled...Posting a delayed "
							+ "message to refresh the Ad after "
							+ mAutoRefreshDuration + " seconds..",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			mRefreshRequest = new RefreshAdRunnable();
			postDelayed(mRefreshRequest, mAutoRefreshDuration * 1000);
		}
	}

	/**
	 * Works like triggerAutoRefresh but for hiding: any pending disappear is replaced and the full
	 * interval starts again from now.
	 */
	void triggerAutoDisappear() {
		if (mIsAutoDisappearEnabled && !mIsPhoneLocked
				&& mIsAdWindowVisibleOnScreen) {
			if (mDisappearRequest != null) {
				YAdLog.i("yadsdk_log",
						"YAdView: Disabling Older auto Disappear ...",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				removeCallbacks(mDisappearRequest);
				mDisappearRequest = null;
			}
			YAdLog.i("yadsdk_log",
					"YAdView: Auto Disappear is enabled...Posting a delayed "
							+ "message to hide the Ad after "
							+ mAutoDisappearDuration + " seconds..",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			mDisappearRequest = new DisappearAdRunnable();
			postDelayed(mDisappearRequest, mAutoDisappearDuration * 1000);
		}
	}

	/**
	 * Cancels the pending refresh but leaves mIsAutoRefreshEnabled set, so a later trigger re-arms
	 * it.
	 */
	void suspendAutoRefresh() {
		if (mRefreshRequest != null) {
			YAdLog.i("yadsdk_log",
					"YAdView: Suspending Auto-Refresh ...",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			removeCallbacks(mRefreshRequest);
			mRefreshRequest = null;
		}
	}

	void suspendAutoDisappear() {
		if (mDisappearRequest != null) {
			YAdLog.i("yadsdk_log",
					"YAdView: Suspending Auto-Disappear ...",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			removeCallbacks(mDisappearRequest);
			mDisappearRequest = null;
		}
	}

	/**
	 * Clears the on-screen flag so triggers and _refreshAd stay idle until window focus returns;
	 * mIsOnLandingPage is left unchanged.
	 */
	void transitionToLandingPage() {
		YAdLog.v("yadsdk_log",
				"YAdView: Transitioning to Landing Page...",
				Constants.LogSensitivity.YAHOO_SENSITIVE);
		// Stop the timers while the user is browsing the landing page
		suspendAutoDisappear();
		suspendAutoRefresh();
		mIsAdWindowVisibleOnScreen = false;
	}

	/**
	 * Releases native resources of an ad view before or after it leaves the container: a
	 * "YAdmedialets_banner" child is dismissed, and other WebViews are destroyed unless the SDK's
	 * version name contains "HONEYCOMB". Failures are logged.
	 */
	private void cleanupView(View view) {
		if (null != view && null != view.getTag()
				&& view.getTag().toString().equals("YAdmedialets_banner")) {
			try {
				YAdLog.d("yadsdk_log",
						"YAdView: Calling dismiss on Medialets Ad View!!!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				((BannerAdView) view).dismiss();
			} catch (Exception exception) {
				YAdLog.w(
						"yadsdk_log",
						"YAdView: Some failure occurred while trying to release the Medialets Ad View",
						Constants.LogSensitivity.YAHOO_SENSITIVE, exception);
			}
		} else if (view instanceof WebView) {
			try {
				if (!MiscUtils.versionCodeForSDK(Build.VERSION.SDK_INT).contains("HONEYCOMB")) {
					YAdLog.i("yadsdk_log",
							"YAdView: Calling destroy on older Ad WebView!!!",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					((WebView) view).destroy();
				}
			} catch (Exception exception) {
				YAdLog.w(
						"yadsdk_log",
						"YAdView: Some failure occurred while trying to release the older Ad WebView",
						Constants.LogSensitivity.YAHOO_SENSITIVE, exception);
			}
		}
	}

	public static void startMedialets(Activity mActivity) {
		YAdLog.v("yadsdk_log",
				"YAdView: Starting Medialets...",
				Constants.LogSensitivity.WHOLE_WORLD);
		MedialetsIntegrator.startMedialets(mActivity);
	}

	public static void resumeMedialets(Activity mActivity) {
		YAdLog.v("yadsdk_log",
				"YAdView: Resuming Medialets...",
				Constants.LogSensitivity.WHOLE_WORLD);
		MedialetsIntegrator.resumeMedialets(mActivity);
	}

	public static void stopMedialets(Activity mActivity) {
		YAdLog.v("yadsdk_log",
				"YAdView: Stopping Medialets...",
				Constants.LogSensitivity.WHOLE_WORLD);
		MedialetsIntegrator.stopMedialets(mActivity);
	}

	/**
	 * The fetcher type chosen from the parameters decides which validator applies; a type that is
	 * neither YQL nor RMX fails.
	 */
	protected boolean validateAdCallParameters(
			HashMap<String, String> adCallParameters, String adFormat) {
		boolean bIsValidAdCallParameters = false;
		Constants.AdFetcherType adFetcherType = YAdFetcher
				.getAdFetcherType(adCallParameters);
		if (adFetcherType.equals(Constants.AdFetcherType.THROUGH_YQL)) {
			if (YqlAdFetcher.validateAdCallParameters(adCallParameters)) {
				bIsValidAdCallParameters = true;
			} else {
				YAdLog.e(
						"yadsdk_log",
						"YAdView: The set of Ad call parameters passed is not valid! The YAdView cannot be initialized using these values.",
						Constants.LogSensitivity.WHOLE_WORLD);
			}
		} else if (adFetcherType.equals(Constants.AdFetcherType.THROUGH_RMX)) {
			if (RMXAdFetcher.validateAdCallParameters(adCallParameters)) {
				bIsValidAdCallParameters = true;
			} else {
				YAdLog.e(
						"yadsdk_log",
						"YAdView: The set of Ad call parameters passed is not valid! The YAdView cannot be initialized using these values.",
						Constants.LogSensitivity.WHOLE_WORLD);
			}
		} else {
			YAdLog.e(
					"yadsdk_log",
					"YAdView: Neither the spaceid nor sectionid is present in the request. "
							+ "The YAdView cannot be initialized.",
					Constants.LogSensitivity.WHOLE_WORLD);
		}
		return bIsValidAdCallParameters;
	}

	/**
	 * Accepts only "banner" or "interstitial", ignoring case; null or empty fails.
	 */
	private boolean validateAdFormat(String adFormat) {
		boolean bIsValidAdFormat = true;
		if (adFormat == null
				|| adFormat.equals("")
				|| (!adFormat.equalsIgnoreCase("banner") && !adFormat
						.equalsIgnoreCase("interstitial"))) {
			YAdLog.e(
					"yadsdk_log",
					"YAdView: Ad format is not valid. Please recheck the parameter",
					Constants.LogSensitivity.WHOLE_WORLD);
			bIsValidAdFormat = false;
		}
		return bIsValidAdFormat;
	}

	private View.OnClickListener createTapToOpenUrlAsActivityListener(final Context context, final String url, final YAd ad) {
		View.OnClickListener tapListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mNotificationReceiver == null) {
					initializeNotificationReceiver();
				}
				if (mNotificationReceiver
						.isNetworkConnectionAvailableNow(context.getApplicationContext())) {
					if (view.getVisibility() == View.VISIBLE && ((YAdView)view.getParent()).getVisibility() == View.VISIBLE) {
						YAdView adView = (YAdView)view.getParent();
						adView.transitionToLandingPage();
						MiscUtils.sendEventBasedOnType(context.getApplicationContext(),
								"adlp", ad, null);
						if (MiscUtils.isUrlAVideoFileLink(url)) {
							MiscUtils.startActivity(url, "video/*", context);
						} else {
							MiscUtils.startYAdActivity(url, ad, context);
						}
					} else {
						YAdLog.w("yadsdk_log",
								"YAdView: View is not visible. Not honouring the tap!!!",
								Constants.LogSensitivity.YAHOO_SENSITIVE);
					}
				} else {
					YAdLog.w("yadsdk_log",
							"YAdView: the network is not connected. Not honouring the tap!!!",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
			}
		};
		return tapListener;
	}

	/**
	 * Removes every child tagged "SwipeToClose". i is stepped back after each removal because the
	 * later children shift down one index.
	 */
	private class SwipeDownToCloseImageRemovalRunnable implements Runnable {
		@Override
		public void run() {
			// delete the Swipe-to-close ImageView here!!!
			for (int i = 0; i < getChildCount(); i++) {
				Object childTag = getChildAt(i).getTag();
				if (null != childTag
						&& childTag.toString().equals(
								"SwipeToClose")) {
					removeView(getChildAt(i));
					i--;
				}
			}
			// Clearing the field lets showSwipeDownToCloseImage schedule a new removal next time.
			mSwipeDownToCloseImageRemovalRunnable = null;
		}
	}

	/**
	 * Rechecks the state when it fires, because the ad may have been hidden, the feature disabled
	 * or the window unfocused since it was posted.
	 */
	private class DisappearAdRunnable implements Runnable {
		@Override
		public void run() {
			if (mIsAutoDisappearEnabled && getVisibility() == View.VISIBLE
					&& mIsAdWindowVisibleOnScreen) {
				_disAppearAd(YAdViewListener.ReturnCode.VIEW_DISMISS_BY_AUTO_DISAPPEAR);
			} else {
				YAdLog.i(
						"yadsdk_log",
						"YAdView: The AD is not visible on the screen, so it can not be further disappered. Auto-disappear will kick in when the View would be redrawn",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
	}

	/**
	 * Does not re-post itself. The next countdown starts from displayDoneResetFlags after the new
	 * ad is shown, or from handleViewReady on failure.
	 */
	private class RefreshAdRunnable implements Runnable {
		@Override
		public void run() {
			if (mIsAutoRefreshEnabled) {
				_refreshAd();
			}
		}
	}

	/**
	 * A single fire-and-forget GET for a beacon or pixel URL. An unparsable URL is logged and
	 * leaves the URI null. Network errors in the background are logged and never reach the caller.
	 */
	private class SimpleUrlGetCallTask extends AsyncTask<Void, Void, Void> {
		URI mSimpleGetCallUrl;
		/**
		 * Volatile because the connectivity listener and sendImpressionEvent both check it before
		 * calling execute, which an AsyncTask allows only once.
		 */
		volatile boolean mIsTaskStarted = false;
		
		public SimpleUrlGetCallTask(String urlStr) {
			try {
				mSimpleGetCallUrl = new URI(urlStr);
			} catch (URISyntaxException uriSyntaxException) {
				YAdLog.w("yadsdk_log",
						"YAdView: The passed URL is invalid!",
						Constants.LogSensitivity.YAHOO_SENSITIVE,
						uriSyntaxException);
			} catch (Exception unknownException) {
				YAdLog.w("yadsdk_log",
						"YAdView: Some unknown error occured while constructing the simple URL!",
						Constants.LogSensitivity.YAHOO_SENSITIVE,
						unknownException);
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				YAdLog.d("yadsdk_log",
						"YAdView: Notifying the URL: " + mSimpleGetCallUrl,
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.log_share(getContext().getApplicationContext(), "YAdView: Notifying the beacon/pixel_track URL: " + mSimpleGetCallUrl);
				// One HTTP handler is created lazily and reused by every beacon task of this view.
				if (mHttpHandler == null) {
					mHttpHandler = new YAdSDKHTTPHandler();
				}
				mHttpHandler.fetchResponseFromURL(mSimpleGetCallUrl,
						MiscUtils.getUserAgentString(mApplicationContext),
						null, null, mApplicationContext, false);
				mSimpleGetCallUrl = null;
				YAdLog.i("yadsdk_log",
						"YAdView: Notification Completed!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.log_share(getContext().getApplicationContext(), "YAdView: Notification for the beacon/pixel_track URL Completed!");
			} catch (Exception urlCallException) {
				YAdLog.w("yadsdk_log",
						"YAdView: Some unknown error occured while notifying pixel track URL!",
						Constants.LogSensitivity.YAHOO_SENSITIVE,
						urlCallException);
				// Instead of throwing the exception here up the hierarchy, I'm printing the stacktrace to the log...
				urlCallException.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Answers the container setup from sendCallbackAfterConfigRead on the main looper. Setting
	 * mIsInitialized here is what lets dispatchDraw start drawing; exceptions from a view that is
	 * gone are caught.
	 */
	public class YAdRequestInitialize extends YAdReadyCallback {
		public YAdRequestInitialize(final boolean isAdRequired) {
			super(isAdRequired);
		}

		@Override
		public void onAdReady(final boolean isAdAvailable, final YAd ad) {
			final Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (isAdAvailable) {
							mIsInitialized = true; // Initialize flag is set!
							YAdLog.i("yadsdk_log",
									"YAdView: Ads are available in the store. ",
									Constants.LogSensitivity.YAHOO_SENSITIVE);
							YAdLog.i("yadsdk_log",
									"YAdView: Invoking the call back - onViewReadyToSurface...",
									Constants.LogSensitivity.WHOLE_WORLD);
							mAdViewListener.onViewReadyToSurface(YAdView.this);
						} else {
							YAdLog.i("yadsdk_log",
									"YAdView: Ads are not available in the store. ",
									Constants.LogSensitivity.YAHOO_SENSITIVE);
							YAdLog.i("yadsdk_log",
									"YAdView: Invoking the call back - onAdNotAvailable...",
									Constants.LogSensitivity.WHOLE_WORLD);
							mAdViewListener.onAdNotAvailable(
											YAdView.this,
											new YAdError(-100,
													"No valid Ad available for the given input parameters. Please recheck before resurfacing!"));
						}
					} catch (Exception initializeCallBackException) {
						YAdLog.w("yadsdk_log",
								"YAdView: The YAdView which initiated the request is probably gone! Exiting gracefully...",
								Constants.LogSensitivity.YAHOO_SENSITIVE,
								initializeCallBackException);
					}
				}
			});
		}
	}

	/**
	 * Answers a getAd() request. It clears the in-flight flag at once, then either stores the ad
	 * and posts an invalidate so the next draw builds it, or clears the refreshing flag and posts
	 * error -100 to the listener.
	 */
	public class YAdRequestSubsequent extends YAdReadyCallback {
		public YAdRequestSubsequent(final boolean isAdRequired) {
			super(isAdRequired);
		}

		@Override
		public void onAdReady(final boolean isAdAvailable, final YAd ad) {
			YAdView.this.mIsAdRequested = false;
			if (isAdAvailable) {
				YAdView.this.mAdPendingForRender = ad;
				post(new Runnable() {
					@Override
					public void run() {
						invalidate();
					}
				});
			} else {
				YAdView.this.mIsRefreshing = false;
				post(new Runnable() {
					@Override
					public void run() {
						// Posting an Ad failure Callback
						YAdError adError = new YAdError(
								-100,
								"No valid Ad available for the given input parameters. Please recheck before resurfacing!");
						notifyApplicationOnAdNotAvailable(adError);
					}
				});
			}
		}
	}

	/**
	 * onViewReady gets the built view, or null on failure, and the ad; onViewFinishedLoading
	 * follows once a web-based view has loaded.
	 */
	public interface YAdViewReadyCallback {
		void onViewReady(View adView, YAd ad); 
		void onViewFinishedLoading(View adView, YAd ad);
	}

	public interface YAdViewFinishedLoading {
		void onPageFinishedLoading();
	}

	/**
	 * Base for the container callbacks; isAdRequired() tells the holder whether this callback
	 * expects an ad or only container setup.
	 */
	public abstract class YAdReadyCallback {
		boolean mIsAdRequired;

		public YAdReadyCallback(final boolean isAdRequired) {
			this.mIsAdRequired = isAdRequired;
		}

		public boolean isAdRequired() {
			return mIsAdRequired;
		}

		public abstract void onAdReady(final boolean isAdAvailable,
				final YAd ad);
	}

	/**
	 * Keeps the landing-page state for a BannerAdView: expanding or opening its browser suspends
	 * timers. Both flags must be false before mIsOnLandingPage clears and timers resume. Example:
	 * expand, open browser, dismiss full screen leaves the browser flag set, so timers stay off
	 * until the browser is dismissed too.
	 */
	public class MedialetsAdViewListener implements AdView.AdListener {
		private boolean mIsStartedAsFullScreen = false;
		private boolean mIsStartedAsEmbeddedBrowser = false;
		
		@Override
		public void onInterstitialDismissed(AdView arg0) {

		}
		
		@Override
		public void onAdVisible(AdView arg0) {

		}
		
		@Override
		public void onFinishedLoadingView(AdView arg0) {

		}
		
		@Override
		public void onNoAdsAvailable(AdView arg0) {

		}
		
		@Override
		public void onAdViewDismissFullScreen(AdView arg0) {
			YAdLog.i("yadsdk_log",
					"YAdView: Medialets banner is dismissing full screen!",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			mIsStartedAsFullScreen = false;
			if (!mIsStartedAsFullScreen && !mIsStartedAsEmbeddedBrowser) {
				mIsOnLandingPage = false;
				triggerAutoDisappear();
				triggerAutoRefresh();
			}
		}

		@Override
		public void onAdViewExpandToFullScreen(AdView arg0) {
			YAdLog.i("yadsdk_log",
					"YAdView: Medialets banner is expanding to full screen!",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			mIsStartedAsFullScreen = true;
			mIsOnLandingPage = true;
			// Only the full-screen expand sends the "adlp" event, for the ad saved in
			// mLastMedialetsAd; opening the embedded browser does not.
			MiscUtils.sendEventBasedOnType(mApplicationContext,
					"adlp", mLastMedialetsAd, null);
			suspendAutoDisappear();
			suspendAutoRefresh();
		}

		@Override
		public void onAdViewDismissEmbeddedBrowser(AdView arg0) {
			YAdLog.i("yadsdk_log",
					"YAdView: Medialets banner is dismissing embedded browser!",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			mIsStartedAsEmbeddedBrowser = false;
			if (!mIsStartedAsFullScreen && !mIsStartedAsEmbeddedBrowser) {
				mIsOnLandingPage = false;
				triggerAutoDisappear();
				triggerAutoRefresh();
			}
		}
		
		@Override
		public void onAdViewDisplayEmbeddedBrowser(AdView arg0) {
			YAdLog.i("yadsdk_log",
					"YAdView: Medialets banner is displaying embedded browser!",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			mIsStartedAsEmbeddedBrowser = true;
			mIsOnLandingPage = true;
			suspendAutoDisappear();
			suspendAutoRefresh();
		}
	}
}
