package com.yahoo.yadsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.WebViewUtils;
import com.yahoo.yadsdk.util.YAdLog;

import java.io.InputStream;

/**
 * MRAID WebView responsible for expanding and closing the Ad.
 */
public class YMRAIDWebView extends WebView {

	// The ad rendered by this view
	private YAd mYAd;
	/**
	 * Last window focus reported; true only between a focus gain and the next focus loss.
	 */
	private boolean mIsAdWindowVisibleOnScreen;
    private ImageView mCloseButtonImage;

	// Scheme used for MRAID Handling
	private static final String IAB_SCHEME = "iab://";
	// Simple expand call - no URL
	private static final String IAB_SIMPLE_EXPAND = IAB_SCHEME + "expand";
	// e.g. iab://expand?url=http://foo.example/content
	private static final String IAB_URL_EXPAND = IAB_SIMPLE_EXPAND + "?url=";
	// e.g. iab://open?url=http://foo.example/landing_page
	private static final String IAB_OPEN = IAB_SCHEME + "open?url=";
	// e.g. iab://close
	private static final String IAB_CLOSE = IAB_SCHEME + "close";
	// Result returned by MRAID JS after processing our intent
	private static final String	JS_RESULT = "yjsresult:";
	// Our custom MRAID JS result returned from JavaScript which contains the expand properties specified by the ad
	private static final String JS_RESULT_EXPAND_PROPERTIES = "expandSDKProperties";

	// MRAID state
	enum MRAID_STATE {
		/**
		 * States move LOADING to DEFAULT on the first page finish, DEFAULT to EXPANDED on expand,
		 * EXPANDED back to DEFAULT on close, and DEFAULT to HIDDEN on close.
		 */
		LOADING,
		DEFAULT,
		EXPANDED,
		HIDDEN
	}

	// Current MRAID state
	MRAID_STATE mMRAIDState = MRAID_STATE.LOADING;

	// Callback to parent
	private YAdView.YAdViewFinishedLoading mYAdViewFinishedLoading;

	/**
	 * Height of this WebView in pixels before its first expand; 0 means not captured yet. close()
	 * restores the parent's height from this value, not from mOriginalLayoutParams.
	 */
	private int mOriginalHeight = 0;
	// The original layout params of YAdView
	private ViewGroup.LayoutParams mOriginalLayoutParams;

	// Pending ad loaded notification; a runnable notifies the parent once drawing has settled
	private boolean mIsAdLoadedNotificationPending = false;
	/**
	 * Null when no notification is scheduled, so onPageFinished posts its fallback only once.
	 */
	private AdLoadedNotificationRunnable mAdLoadedNotificationRunnable = null;
	
	//Used to prevent the notification from being called for ever
	private int mOnDrawCalledCount = 0;

	/**
	 * Use this constructor to inflate directly via code
	 *
	 * @param context
	 */
	public YMRAIDWebView(Context context) {
		// mYAd stays null with this constructor, so events from this view are reported with a null
		// ad.
		super(context);
		initialize();
	}

	/**
	 * Creates the view with the given attributes for the given ad
	 * @param context
	 * @param set
	 * @param yAd
	 */
	public YMRAIDWebView(final Context context, final AttributeSet set, final YAd yAd) {
		super(context, set);
		mYAd = yAd;
		initialize();
	}

	/**
	 * Common initialization method called from both constructors
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initialize() {
		// Required because every MRAID call here goes through "javascript:" URLs.
		this.getSettings().setJavaScriptEnabled(true);
		// Transparent so the parent shows through any area the ad does not paint.
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setVisibility(View.VISIBLE);
		this.setClickable(true);
		// We don't need extra scrolling nuance from WebView
		this.setScrollContainer(false);
		// USE THE CUSTOM WEB VIEW CLIENT
		this.setWebViewClient(new YMRAIDWebViewClient());
		WebViewUtils.setDownloadListener(this, getContext());
	}

	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		YAdLog.i("yadsdk_log", "YMRAIDWebView::dispatchWindowFocusChanged: " + hasFocus, LogSensitivity.YAHOO_SENSITIVE);
		
		try {
			super.dispatchWindowFocusChanged(hasFocus);
			mIsAdWindowVisibleOnScreen = hasFocus;
			
			if (!mIsAdWindowVisibleOnScreen) {
				loadUrl("javascript:mraid.setViewable(\"false\")");
				YAdLog.log_share(this.getContext().getApplicationContext(), 
						"YMRAIDWebView: Set Viewable:false");
			}

			// Viewable is true only when the window has focus, this view is VISIBLE and the parent
			// YAdView is VISIBLE; otherwise it is false.
			if (mIsAdWindowVisibleOnScreen && getVisibility() == VISIBLE) {
				// Depends on if the parent is also Visible
				try {
					if (((YAdView) getParent()).getVisibility() == VISIBLE) {
						loadUrl("javascript:mraid.setViewable(\"true\")");
						YAdLog.log_share(this.getContext().getApplicationContext(), 
								"YMRAIDWebView: Set Viewable:true");
					} else {
						loadUrl("javascript:mraid.setViewable(\"false\")");
						YAdLog.log_share(this.getContext().getApplicationContext(), 
								"YMRAIDWebView: Set Viewable:false");
					}
				} catch (Exception ex) {
					// Reached when getParent() is null or not a YAdView.
					YAdLog.w("yadsdk_log", "YMRAIDWebViewClient: The ADView is not attached to a layout or ViewGroup." +
							"Setting viewable to false...", LogSensitivity.YAHOO_SENSITIVE, ex);
					loadUrl("javascript:mraid.setViewable(\"false\")");
					YAdLog.log_share(this.getContext().getApplicationContext(), 
							"YMRAIDWebView: Set Viewable:false");
				}
			} else {
				loadUrl("javascript:mraid.setViewable(\"false\")");
				YAdLog.log_share(this.getContext().getApplicationContext(), 
						"YMRAIDWebView: Set Viewable:false");
			}
		} catch (Exception ex) {
			YAdLog.w("yadsdk_log", "YMRAIDWebViewClient: Some problem occured while handling dispatchWindowFocusChanged...", 
					LogSensitivity.YAHOO_SENSITIVE, ex);
		}
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		
		if (mIsAdLoadedNotificationPending && mYAdViewFinishedLoading != null) {
			mOnDrawCalledCount++;
			// Each draw while the notification is pending pushes the callback 500 ms further out,
			// so it fires 500 ms after drawing goes quiet. From the 100th draw on nothing is
			// rescheduled, and the runnable posted by the 99th draw is left to fire.
			if (mOnDrawCalledCount < 100) {
				if (mAdLoadedNotificationRunnable != null) {
					// Reschedule the ad loaded notification after some time - the onDraw may take some time to settle down
					YAdLog.v("yadsdk_log", "YMRAIDWebView: Removing older notification...", LogSensitivity.YAHOO_SENSITIVE);
					removeCallbacks(mAdLoadedNotificationRunnable);
				}
				mAdLoadedNotificationRunnable = new AdLoadedNotificationRunnable();
				postDelayed(mAdLoadedNotificationRunnable, 500);
			}
		}
	}
	
	/**
	 * Notifies the parent and resets the notification fields:
	 */
	private void invokeCallback() {
		// Clearing the pending flag stops onDraw from rescheduling. Zeroing the count gives the
		// next pending notification a fresh budget of draws.
		if (mYAdViewFinishedLoading == null) {
			// Keep the notification pending so a draw after the callback is set reschedules it.
			mAdLoadedNotificationRunnable = null;
			return;
		}
		mYAdViewFinishedLoading.onPageFinishedLoading();
		// Reset all the appropriate flags:
		mIsAdLoadedNotificationPending = false;
		mAdLoadedNotificationRunnable = null;
		mOnDrawCalledCount = 0;
	}

	/**
	 * Expands the web view (called in the javascript response of expand call with expand properties)
	 * Expand properties is a comma separated string of format:
	 * <pre>
	 * <code>
	 * height,width,useCustomClose
	 * </code>
	 * </pre>
	 * @param expandPropsStr -- the expand properties string to be passed
	 */
	private void expandWebView(final String expandPropsStr) {
		YAdLog.i("yadsdk_log", "YMRAIDWebView: Expand Properties String:" + expandPropsStr, LogSensitivity.YAHOO_SENSITIVE);

		// Fields are height first, then width, then useCustomClose, e.g. "250px,320,0" gives 250
		// high, 320 wide and the built-in close button. Integer.parseInt does not trim, so "250,
		// 320" falls back to FILL_PARENT width. Missing or non-numeric fields fall back to
		// WRAP_CONTENT height, FILL_PARENT width and useCustomClose 0.
		final String[] expandProps = expandPropsStr.split(",");
		int height;
		int width;
		// Stays 0 when the third field is missing or not an integer, which shows the built-in
		// close button. Any non-zero value, such as 1 or -1, gives a transparent hit area instead.
		int useCustomClose = 0;
		
		// Default values if the properties are buggy or not defined:
		try {
			String heightStr = expandProps[0].replaceAll("px", "");
			height = MiscUtils.convertDipToPixels(Integer.parseInt(heightStr), 
					getContext());
		} catch (NumberFormatException e) {
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
			YAdLog.w("yadsdk_log", "YMRAIDWebView: Height for expansion is not a valid integer! Using Default:WRAP_CONTENT", 
					LogSensitivity.YAHOO_SENSITIVE, e);
			YAdLog.log_share(this.getContext().getApplicationContext(), 
					"YMRAIDWebView: Height for expansion is not a valid integer! Using Default:WRAP_CONTENT");
		}
		catch (ArrayIndexOutOfBoundsException e) {
			YAdLog.w("yadsdk_log", "YMRAIDWebView: ArrayIndexOutOfBoundsException: " +
					"the expand properties is not set properly for height!", LogSensitivity.YAHOO_SENSITIVE, e);
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		
		try {
			String widthStr = expandProps[1].replaceAll("px", "");
			width = MiscUtils.convertDipToPixels(Integer.parseInt(widthStr), 
					getContext());
		} catch (NumberFormatException e) {
			width = ViewGroup.LayoutParams.FILL_PARENT;
			YAdLog.w("yadsdk_log", "YMRAIDWebView: Width for expansion is not a valid integer! Using Default:FILL_PARENT", 
					LogSensitivity.YAHOO_SENSITIVE, e);
			YAdLog.log_share(this.getContext().getApplicationContext(), 
					"YMRAIDWebView: Width for expansion is not a valid integer! Using Default:FILL_PARENT");
		}
		catch (ArrayIndexOutOfBoundsException e) {
			YAdLog.w("yadsdk_log", "YMRAIDWebView: ArrayIndexOutOfBoundsException: " +
					"the expand properties is not set properly for width!", LogSensitivity.YAHOO_SENSITIVE, e);
			width = ViewGroup.LayoutParams.FILL_PARENT;
		}
		
		try {
			String useCustomCloseStr = expandProps[2];
			useCustomClose = Integer.parseInt(useCustomCloseStr);
		} catch (NumberFormatException e) {
			YAdLog.w("yadsdk_log", "YMRAIDWebView: UseCustomClose for expansion is not a valid integer! " +
					"Putting a close button!!!", LogSensitivity.YAHOO_SENSITIVE, e);
			YAdLog.log_share(this.getContext().getApplicationContext(), 
					"YMRAIDWebView: UseCustomClose for expansion is not a valid integer! Putting a close button!!!");
		}
		catch (ArrayIndexOutOfBoundsException e) {
			YAdLog.w("yadsdk_log", "YMRAIDWebView: ArrayIndexOutOfBoundsException: " +
					"the expand properties is not set properly for custom close button!", LogSensitivity.YAHOO_SENSITIVE, e);
		}
		
		// The close button rendering is based on this flag:
		boolean isCloseRequired = (useCustomClose == 0);
		
		// Adjust the dimension of the current WebView:
		this.setLayoutParams(new FrameLayout.LayoutParams(width, height));

		// If the parent is not a YAdView the cast throws and the rest is abandoned. The WebView
		// keeps its new size, but the state stays unchanged and no close button is added.
		try {
			// Fetch the parent to adjust its alignment etc.
			final YAdView adView = (YAdView) getParent();
			// The copy is taken before lp is changed, because getLayoutParams() returns the object
			// the parent keeps and lp below is edited in place. close() reads the width back from
			// this copy.
			mOriginalLayoutParams = new ViewGroup.LayoutParams(adView.getLayoutParams());

			// Resize the parent to accommodate the expanded view:
			ViewGroup.LayoutParams lp = adView.getLayoutParams();

			lp.height = height;
			lp.width = width;
			YAdLog.v("yadsdk_log", "YMRAIDWebView: Expanding to New Height:" + 
					((height == ViewGroup.LayoutParams.WRAP_CONTENT) ? "WRAP_CONTENT" : height) + 
					" New Width:" + ((width == ViewGroup.LayoutParams.FILL_PARENT) ? "FILL_PARENT" : width), LogSensitivity.YAHOO_SENSITIVE);
			YAdLog.log_share(this.getContext().getApplicationContext(), 
					"YMRAIDWebView: Expanding to New Height:" + 
							((height == ViewGroup.LayoutParams.WRAP_CONTENT) ? "WRAP_CONTENT" : height) + 
							" New Width:" + ((width == ViewGroup.LayoutParams.FILL_PARENT) ? "FILL_PARENT" : width));
			adView.setLayoutParams(lp);
			// Set this Ad is on the landing page:
			adView.mIsOnLandingPage = true;

			// Suspend any refresh or disappear timers:
			adView.suspendAutoDisappear();
			adView.suspendAutoRefresh();

			// Create the close button
			mCloseButtonImage = new ImageView(getContext());

			// Add image resource
			if (isCloseRequired) {
				// Add resources based on different resolutions if required:
				InputStream is = this.getClass().getResourceAsStream("/closebutton.png");
				final Drawable closeButtonDrawable = MiscUtils.LoadImageFromInputStream(is);
				is.close();
				mCloseButtonImage.setImageDrawable(closeButtonDrawable);
			} else {
				// Custom close: a transparent click area instead of the image
				mCloseButtonImage = new ImageView(getContext());
				mCloseButtonImage.setBackgroundColor(Color.TRANSPARENT);
			}
			mCloseButtonImage.setClickable(true);
			mCloseButtonImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View closeButton) {
					close();
				}
			});

			// Add it to the parent at the top right:
			if (isCloseRequired) {
				// Added after the WebView, so the FrameLayout parent draws it on top at the right
				// edge.
				adView.addView(mCloseButtonImage, 
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT, 
								FrameLayout.LayoutParams.WRAP_CONTENT,
								Gravity.RIGHT));
			} else {
				// Set to a predefined size:
				int scaleFactor = (int)TypedValue.applyDimension(
					  TypedValue.COMPLEX_UNIT_DIP, 
					  50, // Let this be a constant for now
					  getResources().getDisplayMetrics()
				);
				// The transparent hit area is 50 dp square, converted to pixels for this display;
				// at density 2.0 it is 100 x 100 px.
				adView.addView(mCloseButtonImage, 
						new FrameLayout.LayoutParams(
								scaleFactor, 
								scaleFactor,
								Gravity.RIGHT));
			}

			// Report to the Controller that the Ad landing page has opened:
			MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", mYAd, null);
			// Set MRAID state to expanded
			loadUrl("javascript:mraid.setState(\"expanded\")");	
			mMRAIDState = MRAID_STATE.EXPANDED;
			YAdLog.i("yadsdk_log", "YMRAIDWebView: Current MRAID state:" + mMRAIDState, LogSensitivity.YAHOO_SENSITIVE);
			YAdLog.log_share(this.getContext().getApplicationContext(), 
					"YMRAIDWebView: Current MRAID state:" + mMRAIDState);
		} catch (Exception e) {
			YAdLog.w("yadsdk_log", "YMRAIDWebView: Some thing wrong happened while expanding Ad:" + e.getMessage(), LogSensitivity.YAHOO_SENSITIVE, e);
			YAdLog.log_share(this.getContext().getApplicationContext(), 
					"YMRAIDWebView: Some thing wrong happened while expanding Ad:" + e.getMessage());
		}
	}

	/**
	 * Method that closes the WebView:
	 */
	/* package scoped: to be called by user click on the ImageView */
	void close() {
		try {
			// close() acts by state. EXPANDED shrinks back and returns to DEFAULT, and DEFAULT
			// hides the ad and moves to HIDDEN. LOADING and HIDDEN only log, so a second close
			// after hiding does nothing.
			if (mMRAIDState == MRAID_STATE.EXPANDED) {
				// The right parent to reset...
				final YAdView adView = (YAdView) getParent();

				// Reset the size
				ViewGroup.LayoutParams lp = adView.getLayoutParams();
				// Width comes from the copy made in expandWebView, height from mOriginalHeight
				// captured on the simple expand call.
				lp.width = mOriginalLayoutParams.width;
				lp.height = mOriginalHeight;
				YAdLog.v("yadsdk_log", "YMRAIDWebView: Restoring to Old Height:" + 
						((mOriginalHeight == ViewGroup.LayoutParams.WRAP_CONTENT) ? "WRAP_CONTENT" : mOriginalHeight) + 
						" Old Width:" + ((mOriginalLayoutParams.width == ViewGroup.LayoutParams.FILL_PARENT) ? "FILL_PARENT" : mOriginalLayoutParams.width), LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.log_share(this.getContext().getApplicationContext(), 
						"YMRAIDWebView: Restoring to Old Height:" + 
								((mOriginalHeight == ViewGroup.LayoutParams.WRAP_CONTENT) ? "WRAP_CONTENT" : mOriginalHeight) + 
								" Old Width:" + ((mOriginalLayoutParams.width == ViewGroup.LayoutParams.FILL_PARENT) ? "FILL_PARENT" : mOriginalLayoutParams.width));
				adView.setLayoutParams(lp);

				// The Ad is no longer on the landing page
				adView.mIsOnLandingPage = false;

				// Re-enable Refresh and disappear timers on the parent:
				adView.triggerAutoDisappear();
				adView.triggerAutoRefresh();

				// Discard the old one
				mOriginalLayoutParams = null;

				// Set MRAID state to DEFAULT
				loadUrl("javascript:mraid.setState(\"default\")");	
				mMRAIDState = MRAID_STATE.DEFAULT;
				YAdLog.i("yadsdk_log", "YMRAIDWebView: Current MRAID state:" + mMRAIDState, LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.log_share(this.getContext().getApplicationContext(), 
						"YMRAIDWebView: Current MRAID state:" + mMRAIDState);

				// Remove button
				if(mCloseButtonImage != null) {
					adView.removeView(mCloseButtonImage);
					mCloseButtonImage = null;
				}
			} else if (mMRAIDState == MRAID_STATE.DEFAULT) {
				// Trying to close a default state window:
				loadUrl("javascript:mraid.setState(\"hidden\")");
				// Hide self
				setVisibility(View.GONE);
				// The right usage:
				final YAdView adView = (YAdView) getParent();
				// The view is hidden and the JS told "hidden" before the parent dismisses the ad.
				adView._disAppearAd(YAdViewListener.ReturnCode.VIEW_DISMISS_BY_USER_CLOSE);
				// Set MRAID state to HIDDEN
				mMRAIDState = MRAID_STATE.HIDDEN;
				YAdLog.i("yadsdk_log", "YMRAIDWebView: Current MRAID state:" + mMRAIDState, LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.log_share(this.getContext().getApplicationContext(), 
						"YMRAIDWebView: Current MRAID state:" + mMRAIDState);
			} else {
				// Any other states?
				YAdLog.e("yadsdk_log", "YMRAIDWebView: Encountered an invalid state while honoring a close() call!", LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.log_share(this.getContext().getApplicationContext(), 
						"YMRAIDWebView: Encountered an invalid state while honoring a close() call!");
			}
		} catch (Exception e) {
			YAdLog.w("yadsdk_log", "YMRAIDWebView: Some thing wrong happened while closing the AD..." + e.getMessage(), LogSensitivity.YAHOO_SENSITIVE, e);
			YAdLog.log_share(this.getContext().getApplicationContext(), 
					"YMRAIDWebView: Some thing wrong happened while closing the AD..." + e.getMessage());
		}
	}

	/**
	 * Checks for the MRAID specific URL scheme
	 *
	 * @param url
	 * @return
	 */
	private boolean isSchemeMRAID(final String url) {
		return url.startsWith(IAB_SCHEME);
	}

	/**
	 * Simplest expand mode where only "iab://expand" is passed
	 *
	 * @param url
	 * @return
	 */
	private boolean isSimpleExpandCall(final String url) {
		return url.startsWith(IAB_SIMPLE_EXPAND);
	}

	/**
	 * To enable the MRAID URL expand call
	 *
	 * @param url
	 * @return
	 */
	private boolean isUrlExpandCall(final String url) {
		return url.startsWith(IAB_URL_EXPAND);
	}

	/**
	 * Checks if the open call redirect comes from mraid JS code.
	 *
	 * @param url
	 * @return
	 */
	private boolean isOpenCall(final String url) {
		return url.startsWith(IAB_OPEN);
	}

	/**
	 * Various Javascript methods may request this through an iab:// URL
	 *
	 * @param url
	 * @return
	 */
	private boolean isCloseCall(final String url) {
		return url.startsWith(IAB_CLOSE);
	}

	/**
	 * The MRAID JavaScript returns its results through a URL of the form
	 * yjsresult:<additional properties appended here>, which we need to
	 * handle appropriately with onLoadResource calls.
	 *
	 * @param url
	 * @return
	 */
	private boolean isJsResult(final String url) {
		return url.startsWith(JS_RESULT);
	}

	/**
	 * The expand properties call contains this URL fragment and needs to be handled appropriately
	 *
	 * @param url
	 * @return
	 */
	private boolean isExpandProperties(final String url) {
		// Matched anywhere in the URL, not only as a prefix.
		return url.contains(JS_RESULT_EXPAND_PROPERTIES);
	}
	
	/**
	 * Sets the callback notified when the ad has finished loading.
	 * NOTE: Aware that WebViews may show a "blink" before ad properly renders.
	 * @param yAdViewFinishedLoading
	 */
	public void setAdFinishedLoadingCallback(
			YAdView.YAdViewFinishedLoading yAdViewFinishedLoading) {
		this.mYAdViewFinishedLoading = yAdViewFinishedLoading;
	}
	
	/**
	 * Custom web view client that responds to MRAID commands.
	 */
	class YMRAIDWebViewClient extends WebViewClient {

		// Set once an MRAID call has been seen. If true => internal links are loaded in the same WebView.
		boolean mIsMraidAd = false;

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			YAdLog.i("yadsdk_log", "YMRAIDWebView: Ad finished loading.But may not be drawn completely...", LogSensitivity.YAHOO_SENSITIVE);

			// Sent on every page load, because a later ad in this view may have a different
			// format. "banner" maps to inline and every other format to interstitial. A null
			// format throws, and nothing is sent.
			try {
				// Set the placement type on every page load as next ad might have different format:
				String adFormat = ((YAdView) getParent()).mAdFormat;
				YAdLog.i("yadsdk_log", "YMRAIDWebView: Got adFormat:" + adFormat + ". Passing the same info to MRAID", LogSensitivity.YAHOO_SENSITIVE);
				if (adFormat.equals("banner")) {
					loadUrl("javascript:mraid.setPlacementType(\"inline\")");
					YAdLog.log_share(getContext().getApplicationContext(), 
							"YMRAIDWebView: Set Placement Type: inline");
				} else {
					loadUrl("javascript:mraid.setPlacementType(\"interstitial\")");
					YAdLog.log_share(getContext().getApplicationContext(), 
							"YMRAIDWebView: Set Placement Type: interstitial");
				}
			} catch (Exception ex) {
				// In case the View Parent Mechanism does not work (as layout changes, cast might fail):
				YAdLog.w("yadsdk_log", "YMRAIDWebViewClient: Some thing wrong happened while fetching adFormat:" + ex.getMessage(), LogSensitivity.YAHOO_SENSITIVE, ex);
			}

			// Only the first finished page moves LOADING to DEFAULT. Later loads in the same
			// container leave the state alone and do not re-announce viewable.
			if (mMRAIDState == MRAID_STATE.LOADING) {
				loadUrl("javascript:mraid.setViewable(\"true\")");
				YAdLog.i("yadsdk_log", "YMRAIDWebView: Set Viewable: true!!!", LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.log_share(getContext().getApplicationContext(), 
						"YMRAIDWebView: Set Viewable: true");
				loadUrl("javascript:mraid.setState(\"default\")");
				YAdLog.i("yadsdk_log", "YMRAIDWebView: Setting MRAID state to default!!!", LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.log_share(getContext().getApplicationContext(), 
						"YMRAIDWebView: Set MRAID state: default");
				mMRAIDState = MRAID_STATE.DEFAULT;
				// Fire callback:
				mIsAdLoadedNotificationPending = true; 
				
				// In case the onDraw misfires or is NEVER called from onPageFinished,
				// Prepare a runnable to notify adLoaded explicitly:
				if (mAdLoadedNotificationRunnable == null) {
					mAdLoadedNotificationRunnable = new AdLoadedNotificationRunnable();
					// Fallback for when onDraw never runs after the load: the callback fires after
					// 2000 ms. It is skipped if a runnable is already pending, and the first
					// onDraw replaces it with a 500 ms one.
					postDelayed(mAdLoadedNotificationRunnable, 2000);
				}
			}
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode,
				final String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			YAdLog.v("yadsdk_log",
					"YMRAIDWebView: onReceivedError Called... errorCode:" + errorCode
							+ " description:" + description + " failingUrl:"
							+ failingUrl, LogSensitivity.YAHOO_SENSITIVE);
			YAdLog.log_share(YMRAIDWebView.this.getContext().getApplicationContext(), 
					"YMRAIDWebView: Received Error:> errorCode:" + errorCode
							+ " description:" + description + " failingUrl:"
							+ failingUrl);
		}

		@Override
		public void onLoadResource(final WebView view, final String url) {
			// JavaScript to native communication
			YAdLog.log_share(YMRAIDWebView.this.getContext().getApplicationContext(), 
					"YMRAIDWebView: Loading Resource: " + url);
			// Expand properties are the third colon-separated field, e.g.
			// "yjsresult:expandSDKProperties:250,320,1" yields "250,320,1". A colon inside the
			// properties would cut them short.
			if (isJsResult(url)) {
				// JS to Java Result handling:
				if (isExpandProperties(url)) {
					// Handle the Expand Properties requirement of the MRAID JS;
					YAdLog.i("yadsdk_log", "YMRAIDWebView: isExpandProperties called with URL: " + url, LogSensitivity.YAHOO_SENSITIVE);
					// Get the Expand Properties String and expand the parent
					final String expandPropsStr = url.split(":")[2];
					// Have a different function specifically to handle expansion:
					expandWebView(expandPropsStr);
				}
			}
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String urlStr) {
			YAdLog.v("yadsdk_log", "YMRAIDWebView: Received Click URL: " +
					urlStr, LogSensitivity.YAHOO_SENSITIVE);
			YAdLog.log_share(YMRAIDWebView.this.getContext().getApplicationContext(), 
					"YMRAIDWebView: Received Click URL: " + urlStr);
			try {
				// Check if the URL is a market url:
				String appId = MiscUtils.getAppIdIfMarketURL(urlStr);

				if (appId != null) {
					// EXPLICITLY INVOKE THE CALL BACK TO TRANSITION:
					final YAdView adView = (YAdView) getParent();
					adView.transitionToLandingPage();
					// Report to the Controller that an app download link was clicked:
					MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "apd", mYAd, appId);
					// Instead of starting a WebView, create and trigger an intent to be handled by the market:
					MiscUtils.startActivity(urlStr, null, getContext().getApplicationContext());
				} else if (MiscUtils.isUrlAVideoFileLink(urlStr)) {
					String url = urlStr;
					// Get the URL portion of the string:
					if (url.contains(IAB_OPEN)) {
						final int startIndex = url.indexOf(IAB_OPEN) + IAB_OPEN.length();
						url = url.substring(startIndex);
					}
					// Video file link: launch a video viewer
					MiscUtils.startActivity(url, "video/*", getContext());
				} else {
					if (isSchemeMRAID(urlStr)) {
						// MRAID Call have been encountered. regard the ad as mraid
						mIsMraidAd = true;
						if (isUrlExpandCall(urlStr)) {
							// Open the target URL of the expand call in the ad activity
							final YAdView adView = (YAdView) getParent();
							adView.transitionToLandingPage();
							final int startIndex = urlStr.indexOf(IAB_URL_EXPAND) + IAB_URL_EXPAND.length();
							final String targetUrlStr = urlStr.substring(startIndex);
							YAdLog.i("yadsdk_log", "YMRAIDWebView: MRAID Expand Call:" +
									targetUrlStr, LogSensitivity.YAHOO_SENSITIVE);
							YAdLog.log_share(YMRAIDWebView.this.getContext().getApplicationContext(), 
									"YMRAIDWebView: MRAID Expand Call:" +
											targetUrlStr);
							MiscUtils.startYAdActivity(targetUrlStr, mYAd, getContext());
							return true;
						} else if (isSimpleExpandCall(urlStr)) {
							// This notifies us that JS wants us to expand the application.
							
							// Set Original Height:
							if ((mMRAIDState == MRAID_STATE.LOADING || mMRAIDState == MRAID_STATE.DEFAULT) &&
									(mOriginalHeight == 0) &&
									getHeight() != 0) {
								// Captured only once, before any expand, and only after layout has
								// given a non-zero height, so a later expand cannot overwrite the
								// pre-expand size.
								mOriginalHeight = getHeight();
								YAdLog.v("yadsdk_log", "YMRAIDWebView: MRAID Simple Expand Call - Setting original Height:" +
										mOriginalHeight, LogSensitivity.YAHOO_SENSITIVE);
							}
							
							// Request JavaScript to provide the expand properties. In turn the
							// YMRAIDWebViewClient#onLoadResource method will pick up the returned yjsresult: URL
							loadUrl("javascript:mraid.getSDKExpandProperties()");
							return true;
						} else if (isOpenCall(urlStr)) {
							// Open the target URL inside the landing page
							// Remove the iab: to obtain the target URL
							final YAdView adView = (YAdView) getParent();
							adView.transitionToLandingPage();
							final int startIndex = (urlStr.indexOf(IAB_OPEN) + IAB_OPEN.length());
							final String targetUrlStr = urlStr.substring(startIndex);
							YAdLog.i("yadsdk_log", "YMRAIDWebView: MRAID Open Call:" +
									targetUrlStr, LogSensitivity.YAHOO_SENSITIVE);
							YAdLog.log_share(YMRAIDWebView.this.getContext().getApplicationContext(), 
									"YMRAIDWebView: MRAID Open Call:" +
											targetUrlStr);
							// Report to the Controller that the Ad landing page has opened:
							MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", mYAd, null);
							MiscUtils.startYAdActivity(targetUrlStr, mYAd, getContext());
							return true;
						} else if (isCloseCall(urlStr)) {
							// MRAID SPEC: Allows an ad to close itself
							YAdLog.log_share(YMRAIDWebView.this.getContext().getApplicationContext(), 
									"YMRAIDWebView: MRAID Close Called");
							close();
							return true;
						}
					}
					if (mIsMraidAd) {
						// MRAID SPEC:
						YAdLog.log_share(YMRAIDWebView.this.getContext().getApplicationContext(), 
								"YMRAIDWebView: MRAID: Loading URL in same Container: " +
								urlStr);
						view.loadUrl(urlStr);
					} else {
						// Non MRAID ad: open the URL in the landing page
						final YAdView adView = (YAdView) getParent();
						adView.transitionToLandingPage();
						YAdLog.i("yadsdk_log", "YMRAIDWebView: MRAID Open Call:" +
								urlStr, LogSensitivity.YAHOO_SENSITIVE);
						YAdLog.log_share(YMRAIDWebView.this.getContext().getApplicationContext(), 
								"YMRAIDWebView: MRAID Open Call:" +
										urlStr);
						// Report to the Controller that the Ad landing page has opened:
						MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", mYAd, null);
						MiscUtils.startYAdActivity(urlStr, mYAd, getContext().getApplicationContext());
					}
				}
			} catch (Exception ex) {
				YAdLog.w("yadsdk_log", "YMRAIDWebView: Some thing wrong happened while handling the URL:" + urlStr, 
						LogSensitivity.YAHOO_SENSITIVE, ex);
				YAdLog.log_share(YMRAIDWebView.this.getContext().getApplicationContext(), 
						"YMRAIDWebView: Some thing wrong happened while handling the URL:" + urlStr);
			}
			// Every path returns true, including after an exception, so the WebView never
			// navigates on its own. In-container loads go through view.loadUrl above.
			return true;
		}
	}

	/**
	 * An Ad Loaded notification Runnable is scheduled after the onDraw is called first. 
	 * This Runnable is executed after some time if no other onDraws have been called.
	 * On execution this notifies the caller that the ad loading has completed.   
	 *
	 */
	private class AdLoadedNotificationRunnable implements Runnable {

		@Override
		public void run() {
			// Self destructs after running:
			YAdLog.i("yadsdk_log", 
					"YMRAIDWebView: Notifying ad loading completed...", 
					LogSensitivity.YAHOO_SENSITIVE);
			invokeCallback();
		}
		
	}
}
