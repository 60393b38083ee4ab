/*
 * Builds the web view for an interstitial ad, but only while a network connection is available;
 * otherwise it reports a null view. On the connected path it sets up a YInterstitialWebView with a
 * download listener, a video-capable chrome client and a page-finished callback, then loads the ad
 * markup. The chrome client's content-view callback handles full-screen HTML5 video. Inside a
 * TabActivity it swaps the video in and out of the current tab, and in any other activity it
 * replaces the activity's content. The ready callback hears about the view once right after
 * loading starts and again when the page finishes.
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
import com.yahoo.yadsdk.util.WebViewUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YNotificationReceiver;
import com.yahoo.yadsdk.view.YAdView;
import com.yahoo.yadsdk.view.YInterstitialWebView;

/**
 * The YAd object for Interstitial type ads.
 */
public class YInterstitialAd extends YCustomAd {
    /**
     * Fixed serialization version; changing it stops previously serialized instances from
     * deserializing.
     */
    private static final long serialVersionUID = 105L;

    /**
     * Public constructor.
     * @param adScript The raw ad markup returned from the server.
     */
    public YInterstitialAd(String adScript) {
        // The superclass keeps the markup, and constructView reads it back through getAdScript.
        super(adScript);
    }

    /**
     * Called internally to build the view.
     * {@inheritDoc}
     */
    @Override
    public void constructView(final Context context, AttributeSet attrs, final YAdView.YAdViewReadyCallback adViewReadyCallback, final Activity activity) {
        final YInterstitialWebView webView = new YInterstitialWebView(context, attrs, this);
        // This receiver is used only to ask whether the network is reachable right now.
        YNotificationReceiver mNotificationReceiver = new YNotificationReceiver("YInterstitialAdReceiver", context, null);
        if (mNotificationReceiver.isNetworkConnectionAvailableNow(context.getApplicationContext())) {
            // Enable HTML5 video
            VideoCapableWebChromeClient.SetContentViewCallback setContentViewCallback = new VideoCapableWebChromeClient.SetContentViewCallback() {
                // These fields persist between calls, so calls alternate: the first shows the
                // video, the next hides it, and so on.
                View mVideoView;
                View mTabView;
                boolean mIsCustomVideoShown = false;
                
                @Override
                public void setContentView(View view) {
                    // With no activity, the call only logs, so the video is neither shown nor
                    // hidden and the toggle state does not flip.
                    if (activity == null) {
                        YAdLog.w("yadsdk_log", "YInterstitialAd: The calling activity doesn't exist anymore! Gracefully exiting...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    } else {
                        if (activity instanceof TabActivity) {
                            TabHost tabHost = ((TabActivity)activity).getTabHost();
                            int tabNum = tabHost.getCurrentTab();
                            // Takes the current tab's window and casts its first child to
                            // FrameLayout; a different layout throws ClassCastException.
                            ViewGroup tabWindow = (ViewGroup)tabHost.getTabContentView().getChildAt(tabNum);
                            FrameLayout tabLayout = (FrameLayout)tabWindow.getChildAt(0);
                            if (!mIsCustomVideoShown) {
                                mVideoView = view;
                                mTabView = tabLayout.getChildAt(0);
                                mTabView.setVisibility(View.INVISIBLE);
                                // -1 is MATCH_PARENT, so the video fills the tab layout, covering
                                // the hidden original view.
                                tabLayout.addView(mVideoView, -1, -1);
                                mIsCustomVideoShown = true;
                            } else {
                                // Hiding removes the view stored by the previous show call and
                                // ignores the view passed in now.
                                tabLayout.removeView(mVideoView);
                                mTabView.setVisibility(View.VISIBLE);
                                mIsCustomVideoShown = false;
                            }
                        } else {
                            // Outside tabs, the whole root of the passed view becomes the
                            // activity's content, falling back to the view itself.
                            if (view.getRootView() != null) {
                                activity.setContentView(view.getRootView());
                            } else {
                                activity.setContentView(view);
                            }
                        }
                    }
                }
            };
            
            // Enable download listening for interstitial
            WebViewUtils.setDownloadListener(webView, context);
            webView.setWebChromeClient(new VideoCapableWebChromeClient(webView, setContentViewCallback, true));
            webView.setAdFinishedLoadingCallback(new YAdView.YAdViewFinishedLoading() {
                @Override
                public void onPageFinishedLoading() {
                    // Fires the finished-loading notification with this ad once the page
                    // completes.
                    adViewReadyCallback.onViewFinishedLoading(webView, YInterstitialAd.this);    
                }
            });
            // The markup goes through addNecessaryTags and loads as UTF-8 HTML with no base URL.
            webView.loadDataWithBaseURL(null, MiscUtils.addNecessaryTags(getAdScript()), "text/html", "utf-8", null);

            // Called before the page finishes, so the callback gets the view now and again from
            // onPageFinishedLoading.
            callAdViewReadySafely(adViewReadyCallback, webView, this);
        } else {
            // Time to tell the world that this has failed because there is no internet connection available now
            YAdLog.d("yadsdk_log", "YInterstitialAd: No internet connection. Can't load the Ad now!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            // A null view tells the caller that no interstitial could be built.
            callAdViewReadySafely(adViewReadyCallback, null, this);
        }
    }
}
