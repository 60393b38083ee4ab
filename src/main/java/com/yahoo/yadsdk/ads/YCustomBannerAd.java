/*
 * Builds the view for an HTML banner ad. The stored script is wrapped with tags and a bundled
 * JavaScript file, loaded into a YMRAIDWebView, and reported back through the caller's ready
 * callback. constructView hands over the web view right after starting the load, and a separate
 * callback fires when the page finishes loading. Without a network connection, the ready callback
 * receives a null view instead. A chrome-client callback handles full-screen video by swapping
 * views inside the host activity.
 */
package com.yahoo.yadsdk.ads;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YNotificationReceiver;
import com.yahoo.yadsdk.view.YAdView;
import com.yahoo.yadsdk.view.YMRAIDWebView;

/**
 * Class representing a custom banner Ad. Basically any HTML script which can be inserted into a webView, is a custom Ad.
 */
public class YCustomBannerAd extends YCustomAd {

    private static final long serialVersionUID = 103L;

    public YCustomBannerAd(String script) {
        super(script);
    }

    @Override
    public void constructView(final Context context, final AttributeSet attrs, final YAdView.YAdViewReadyCallback adViewReadyCallback,
            final Activity activity) {
        // The web view is created before the network check, so it is built even when the ad is not
        // loaded.
        final YMRAIDWebView webView = new YMRAIDWebView(context, attrs, this);
        YNotificationReceiver mNotificationReceiver = new YNotificationReceiver("YCustomAdReceiver",
                context, null);
        // Only load the Ad when a network connection is available right now.
        if (mNotificationReceiver.isNetworkConnectionAvailableNow(context.getApplicationContext())) {
            VideoCapableWebChromeClient.SetContentViewCallback contentViewCallback = new VideoCapableWebChromeClient.SetContentViewCallback() {
                // This state is shared across calls: the video view being shown, the tab content
                // it hides, and a flag that makes successive calls alternate between showing and
                // removing the video.
                View mVideoView;
                View mTabView;
                boolean mIsCustomVideoShown = false;

                @Override
                public void setContentView(View video) {
                    // With a null activity, the current content is left untouched and the call
                    // only logs.
                    if (activity == null) {
                        YAdLog.w("yadsdk_log", "YCustomBannerAd: The calling activity doesn't exist anymore! Gracefully exiting...",
                                Constants.LogSensitivity.YAHOO_SENSITIVE);
                        return;
                    }
                    if (activity instanceof TabActivity) {
                        TabHost tabHost = ((TabActivity) activity).getTabHost();
                        // If the activity is a tab activity, then the top-most level view would be the TabHost object.
                        // Extract the child TabView from that and get the video-playing view associated with it.
                        int tabNum = tabHost.getCurrentTab();
                        // This assumes the child at the current tab index is a ViewGroup whose
                        // first child is a FrameLayout. Any other layout throws ClassCastException
                        // here.
                        ViewGroup tabWindow = (ViewGroup) tabHost.getTabContentView().getChildAt(tabNum);
                        FrameLayout tabLayout = (FrameLayout) tabWindow.getChildAt(0);
                        // The first call hides the tab's existing view and adds the video on top
                        // of it. The next call ignores its argument, removes the stored video and
                        // makes the tab view visible again.
                        if (!mIsCustomVideoShown) {
                            mVideoView = video;
                            mTabView = tabLayout.getChildAt(0);
                            mTabView.setVisibility(View.INVISIBLE);
                            tabLayout.addView(mVideoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                            mIsCustomVideoShown = true;
                        } else {
                            tabLayout.removeView(mVideoView);
                            mTabView.setVisibility(View.VISIBLE);
                            mIsCustomVideoShown = false;
                        }
                    } else { // The activity object passed in was not a TabActivity, but an Activity
                        // Outside tabs, the video's root view becomes the activity's whole content
                        // when it exists; otherwise the video view itself is used.
                        if (video.getRootView() != null) {
                            activity.setContentView(video.getRootView());
                        } else {
                            activity.setContentView(video);
                        }
                    }
                }
            };
            // Set this up as the default WebChromeClient for this webView
            webView.setWebChromeClient(new VideoCapableWebChromeClient(webView, contentViewCallback, false));
            String adScript = getAdScript();
            // Reads the bundled script from an app file through MiscUtils.
            String ymraidScript = MiscUtils.readFileAsString(context, "ymraid.js");
            adScript = MiscUtils.addNecessaryTags(adScript);
            // A null or whitespace-only bundled script is skipped, leaving only the tagged ad
            // script.
            if (ymraidScript != null && !ymraidScript.trim().equalsIgnoreCase("")) {
                // The script is prepended after addNecessaryTags has run, so the inline script
                // block comes before any tags that call added.
                adScript = "<script>" + ymraidScript + "</script>" + adScript;
            }
            YAdLog.d("yadsdk_log", "YCustomBannerAd: Original Ad Script Received: " + getAdScript(), Constants.LogSensitivity.YAHOO_SENSITIVE);
            YAdLog.d("yadsdk_log", "YCustomBannerAd: Final Ad Script to be embedded: " + adScript,
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            webView.setAdFinishedLoadingCallback(new YAdView.YAdViewFinishedLoading() {

                @Override
                public void onPageFinishedLoading() {
                    // Signal the caller that the Ad has finished loading.
                    adViewReadyCallback.onViewFinishedLoading(webView, YCustomBannerAd.this);
                }
            });
            // Base URL and history URL are both null; the HTML comes from the string itself,
            // decoded as UTF-8.
            webView.loadDataWithBaseURL(null, adScript, "text/html", "utf-8", null);
            // Called as soon as loading has started, without waiting for the finished-loading
            // callback set above.
            callAdViewReadySafely(adViewReadyCallback, webView, this);
        } else {
            YAdLog.d("yadsdk_log", "YCustomBannerAd: No internet connection. Can't load the Ad now!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            // A null view tells the caller that nothing was loaded for this ad.
            callAdViewReadySafely(adViewReadyCallback, null, this);
        }

    }
}
