/*
 * Extends YAdView for an ad fetched from one URL, the adURL entry of the ad call parameters.
 * fillContainerWithAd decides from inherited flags whether to request an ad, defer until the
 * network returns, or build the view of an ad already received. getAd starts a background thread
 * running FetchAd. FetchAd downloads the URL body, wraps it as a custom banner ad and passes it to
 * a YAdRequestSubsequent callback. An empty, failed or missing fetch reports onAdReady(false,
 * null).
 */
package com.yahoo.yadsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YAdError;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YCustomBannerAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

public class YAdViewExtended extends YAdView {


	public YAdViewExtended(Context context) {
		super(context);
	}


	public YAdViewExtended(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public void fillContainerWithAd() {
        // A request starts only when no ad awaits rendering, none is in flight and the cached
        // connectivity is up.
        if (mAdPendingForRender == null && mIsAdRequested == false && mNotificationReceiver.isNetworkConnectionAvailable()) {
        	//Set flag for making sure that multiple Ad requests are not made if draw is called a second time before the Ad request is complete
            mIsAdRequested = true;
            getAd();
        } else if (!mNotificationReceiver.isNetworkConnectionAvailable()) {
        	// Records that a render should be retried once the network is back, and reports error
        	// -102 to the application.
        	mIsNetworkDisconnectRenderPending = true;
            notifyApplicationOnAdNotAvailable(new YAdError(-102, "No Internet connection available. Will retry once when the network is up again."));
        } else if (mAdPendingForRender != null && mIsCurrentlyDrawing == false) {
        	// Set before building so a second call during construction reaches the final branch
        	// and is ignored.
        	mIsCurrentlyDrawing  =true;
            //We have an ad response; build its view
            YAdViewReadyCallback adViewReadyCallback = new YAdViewReadyCallback() {
                @Override
                public void onViewReady(View adView, YAd yAd) {
                    YAdLog.i("yadsdk_log", "YAdViewExtended: Got AD successfully from YAdService...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    handleViewReady(adView, yAd);
                }

                @Override
                public void onViewFinishedLoading(View adView, YAd yAd) {
                    // Only these two web view types trigger the callback and the impression once
                    // loading finishes.
                    if (adView instanceof YMRAIDWebView || adView instanceof YInterstitialWebView) {
                        doCallBack();
                        //Send an impression event
                        sendImpressionEvent(yAd);
                    }
                }
            };

            YAdLog.d("yadsdk_log", "YAdViewExtended: Constructing Ad view...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            if (mAdPendingForRender != null) {
                mAdPendingForRender.constructView(getContext(), mAttributes, adViewReadyCallback ,mCallingActivity);
            }
        } else {
            YAdLog.i("yadsdk_log", "YAdViewExtended: Somebody has already initiated a draw. This request is ignored...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
	}
	
	@Override
	public void getAd() {

        YAdLog.i("yadsdk_log", "YAdViewExtended: Inside getAd()", Constants.LogSensitivity.YAHOO_SENSITIVE);

        // Without an adURL entry nothing is fetched and no callback is made.
        if (mAdCallParameters == null || mAdCallParameters.get("adURL")==null) {
            return;
        }
        URI uri = null;
        try {
            // A malformed URL leaves uri null, and FetchAd then reports that no ad is available.
            uri = new URI(mAdCallParameters.get("adURL"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        //Once an ad fetch request is finished, this callback is invoked with the ad
        YAdRequestSubsequent mAdReadyCallbackExtended = new YAdView.YAdRequestSubsequent(true);

        YAdLog.d("yadsdk_log", "YAdViewExtended: Requesting for the Ad...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        // The HTTP fetch runs off the calling thread, and the callback is invoked from that worker
        // thread.
        final Thread t = new Thread(new FetchAd(mAdReadyCallbackExtended , uri));
        t.start();

    }

	
	
	/**
	 * Runnable that performs one fetch for the given URI and always reports the outcome when a
	 * callback is present.
	 */
	public class FetchAd implements Runnable {

		YAdRequestSubsequent mAdReadyCallbackExtended;
		URI mUri;
		
		FetchAd(YAdRequestSubsequent adReadyCallbackExtended, URI uri) {
			mAdReadyCallbackExtended = adReadyCallbackExtended;
			mUri = uri;
		}
		
		@Override
		public void run() {
			// A null URI reports no ad; a null callback makes the run do nothing.
			if(mUri != null && mAdReadyCallbackExtended != null) {
    			YAdSDKHTTPHandler httpHandler = new YAdSDKHTTPHandler();
    			
    			YAdLog.d("yadsdk_log", "YAdViewExtended: Got Ad URL:"+mUri.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
				// Returns the response body as a string; null or empty means no ad.
				String adTag = httpHandler.fetchResponseFromURL(mUri, MiscUtils.getUserAgentString(getContext()), null, null, getContext(), false);
				if (adTag == null || adTag.equalsIgnoreCase("")){
					mAdReadyCallbackExtended.onAdReady(false, null);
				}
				else{

					// The body is treated as ad markup and tagged with a fixed format and ad type.
					YAd ad= new YCustomBannerAd(adTag);
					ad.mFormat =  "banner";
					ad.mActualAdType = "adInterax_custom_banner";
					mAdReadyCallbackExtended.onAdReady(true, ad);
				}
    		} else if (mAdReadyCallbackExtended != null) {
    			mAdReadyCallbackExtended.onAdReady(false, null);
    		}
		}
		
	}


	@Override
	public boolean validateAdCallParameters(HashMap<String, String> adCallParameters, String adFormat) {
		if (mAdCallParameters == null || mAdCallParameters.get("adURL") == null)
		{
			return false;
		}
		return true;
	}
	
	
}
