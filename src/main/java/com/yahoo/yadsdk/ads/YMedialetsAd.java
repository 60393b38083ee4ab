/*
 * Wraps a Medialets banner ad tag and delivers its view asynchronously. constructView starts a
 * background thread that polls the MedialetsIntegrator service connection, waiting four seconds
 * between tries. Once connected, it posts a banner request to the main thread. The request's
 * callback either displays the banner and reports it, or reports null. If the service never
 * connects, a null view is reported on the main thread. Equality and hashing cover the tag, width
 * and height on top of the superclass fields.
 */
package com.yahoo.yadsdk.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.medialets.advertising.AdView;
import com.medialets.advertising.BannerAdView;
import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.MedialetsIntegrator;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.view.YAdView;

public class YMedialetsAd extends YAd {
	private static final long serialVersionUID = 107L;

	protected String mAdTag;
	
	/**
	 * Default banner size 320x50, passed to getBannerAd; since it is public, set it before
	 * constructView to request another size.
	 */
	public int mWidth = 320;
	public int mHeight = 50;
	
	public YMedialetsAd(String adTag) {
		mAdTag = adTag;
	}
	
	public String getAdTag() {
		return mAdTag;
	}
	
	public void setAdTag(String adTag) {
		mAdTag = adTag;
	}

    public String toString() {
        String str = super.toString();
        str += "Ad Tag: " + mAdTag + "\n";
        return str;
    }
	
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // A null tag contributes 0, matching equals, which treats two null tags as equal.
        result = prime * result + ((mAdTag == null) ? 0 : mAdTag.hashCode());
        result = prime * result + mHeight;
        result = prime * result + mWidth;
        return result;
    }

	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Requires the exact same class, so a subclass instance never equals a YMedialetsAd.
        if (getClass() != obj.getClass())
            return false;
        YMedialetsAd other = (YMedialetsAd) obj;
        if (mAdTag == null) {
            if (other.mAdTag != null)
                return false;
        } else if (!mAdTag.equals(other.mAdTag))
            return false;
        if (mHeight != other.mHeight)
            return false;
        if (mWidth != other.mWidth)
            return false;
        return true;
    }

	@Override
	public void constructView(final Context context, AttributeSet attrs,
			final YAdView.YAdViewReadyCallback adViewReadyCallback, final Activity activity) {
		Thread medialetsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				// Each pass checks the connection once; on success it posts the request and leaves
				// at once without counting.
				do {
					if (MedialetsIntegrator.getInstance().isServiceConnected()) {
						MedialetsIntegrator.IntegratorToYadsdkCallback ysdkCallback = new MedialetsIntegrator.IntegratorToYadsdkCallback() {
							@Override
							public void onAdReady(AdView adView) {
								// Assumes the integrator always hands back a BannerAdView; another
								// AdView type would throw here.
								BannerAdView bAdView = (BannerAdView) adView;
								bAdView.display();
								callAdViewReadySafely(adViewReadyCallback, adView, YMedialetsAd.this);
							}

							@Override
							public void onAdNotReady(AdView adView) {
								YAdLog.v("yadsdk_log", "YMedialetsAd: Not able to fetch adView using Ad Tag... Posting the callback to the banner ad view listener with a null medialets ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
								callAdViewReadySafely(adViewReadyCallback, null, YMedialetsAd.this);
							}
						};
						
						// A main-looper handler both runs the request and is handed to the
						// integrator for its own callbacks.
						final Handler uiHandler = new Handler(Looper.getMainLooper());
						final MedialetsIntegrator mlIntegrator = MedialetsIntegrator.getInstance();
	
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// getAdTag is read when this runs, so a setAdTag before the post
								// executes changes the requested tag.
								mlIntegrator.getBannerAd(getAdTag(), "MySampleBanner", mWidth, mHeight, context, uiHandler, ysdkCallback);
							}
						});
						break;
					} else {
						YAdLog.d("yadsdk_log", "YMedialetsAd: Medialets Ad Manager to service connection is not available. Will retry after a while...", Constants.LogSensitivity.YAHOO_SENSITIVE);
						try {
							// An interrupt only cuts the wait short; the loop still counts the
							// attempt and carries on.
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							YAdLog.d("yadsdk_log", "YMedialetsAd: An interrupt occurred during Medialets service connection wait. Will retry now...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
						}
					}
					// Counts failed attempts: i goes 1..11, so giving up comes after 11 checks and
					// about 44 seconds of sleeping.
					if (++i > 10) {
						YAdLog.d("yadsdk_log", "YMedialetsAd: Unable to connect to Medialets Ad Manager service. Giving up...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			            // The failure is posted to the main thread, like the success path, rather
			            // than reported from this worker thread.
			            final Handler uiHandler = new Handler(Looper.getMainLooper());
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								YAdLog.w("yadsdk_log", "YMedialetsAd: Posting a null Medialets view to the YAdView!", Constants.LogSensitivity.YAHOO_SENSITIVE);
								callAdViewReadySafely(adViewReadyCallback, null, YMedialetsAd.this);
							}
						});
						break;
					}
				} while (i <= 10);
			}
		}, "MedialetsViewCreatorThread");
		// constructView returns at once; the ready callback arrives later, from the main thread.
		medialetsThread.start();
	}
}
