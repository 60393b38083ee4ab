/*
 * WebView for ad markup that signals it finished loading only once drawing has settled.
 * onPageFinished marks a notification pending and posts a runnable for 2000 ms later. While it is
 * pending and a callback is set, every onDraw cancels that runnable and reposts it for 500 ms, so
 * the callback fires after half a second without draws. Rescheduling stops after 100 counted
 * draws. invokeCallback runs the YAdViewFinishedLoading callback and resets the pending state.
 * Link taps open video links and market links in outside activities, with an event sent for market
 * links; other URLs load in this view.
 */
package com.yahoo.yadsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;

public class YInterstitialWebView extends WebView {

    /**
     * Set through setAdFinishedLoadingCallback; while null, draws do not reschedule and the
     * runnable leaves the notification pending.
     */
    private YAdView.YAdViewFinishedLoading mYAdViewFinishedLoading;

    /**
     * Set by onPageFinished and cleared only when the callback actually runs.
     */
    private boolean mIsAdLoadedNotificationPending = false;
    /**
     * The one runnable currently posted; null means none is scheduled, which lets onPageFinished
     * post the first one.
     */
    private AdLoadedNotificationRunnable mAdLoadedNotificationRunnable = null;

    /**
     * Counts draws while pending; reset to zero after the callback runs.
     */
    private int mOnDrawCalledCount = 0;

    /**
     * Passed along when reporting market-link events; stays null with the single-argument
     * constructor.
     */
    private YAd mYAd;

    private Context mContext;

    public YInterstitialWebView(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public YInterstitialWebView(Context context, AttributeSet paramAttributeSet, YAd yAd) {
        super(context, paramAttributeSet);
        mContext = context;
        initialize();
        mYAd = yAd;
    }

    private void initialize() {
        // Ad markup may rely on JavaScript.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setSupportZoom(true);
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);
        // Fully transparent, so the container shows through behind the ad.
        setBackgroundColor(0x00000000);
        setWebViewClient(new YInterstitialWebViewClient());
    }

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
        // Draws before the callback is set are neither counted nor used to reschedule.
        if (mIsAdLoadedNotificationPending == true && mYAdViewFinishedLoading != null) {
            mOnDrawCalledCount++;
            /*
             * Ads must render in some unknown sort of time. So, once the on draw calls reach 100,
             * no further delayed notification is rescheduled
             */
            if (mOnDrawCalledCount < 100) {
                if ( mAdLoadedNotificationRunnable != null ) {
                    YAdLog.v("yadsdk_log", "YMRAIDWebView: Removing older notification...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    // Cancels the earlier delayed post so only the newest one can fire.
                    removeCallbacks(mAdLoadedNotificationRunnable);
                }
                mAdLoadedNotificationRunnable = new AdLoadedNotificationRunnable();
                postDelayed(mAdLoadedNotificationRunnable, 500);
            }

        }
    }

    private void invokeCallback() {
        if (mYAdViewFinishedLoading == null) {
            // Keep the notification pending so a draw after the callback is set reschedules it.
            mAdLoadedNotificationRunnable = null;
            return;
        }
        // Fires on the UI thread, since View.postDelayed runs the runnable there.
        mYAdViewFinishedLoading.onPageFinishedLoading();
        mIsAdLoadedNotificationPending = false;
        mAdLoadedNotificationRunnable = null;
        mOnDrawCalledCount = 0;
    }

    class YInterstitialWebViewClient extends WebViewClient {

        boolean mIsInterstitialAd = false;



        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            YAdLog.i("yadsdk_log", "YInterstitialWebView: Ad finished loading...", Constants.LogSensitivity.YAHOO_SENSITIVE);

            // Draws from now on push the notification back.
            mIsAdLoadedNotificationPending = true;

            // If a runnable is already scheduled, for example after a second page finish, no extra
            // one is posted.
            if (mAdLoadedNotificationRunnable == null) {
                mAdLoadedNotificationRunnable = new AdLoadedNotificationRunnable();
                postDelayed(mAdLoadedNotificationRunnable, 2000);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means the view never navigates by itself; ordinary
            // links are loaded here through loadUrl.
            if(MiscUtils.isUrlAVideoFileLink(url)){
                MiscUtils.startActivity(url,"video/*", mContext);
            }
            else{
                String appId = MiscUtils.getAppIdIfMarketURL(url);
                if (appId!=null){
                    // Reports the market link with its app id before opening it outside this view.
                    MiscUtils.sendEventBasedOnType(mContext.getApplicationContext(), "apd", mYAd, appId);
                    MiscUtils.startActivity(url,null, mContext);
                }
                else{
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // Errors are only logged; the pending notification is left as it was.
            super.onReceivedError(view, errorCode, description, failingUrl);
            YAdLog.e("yadsdk_log", "YInterstitialWebView: onReceivedError Called... errorCode:"+errorCode+" description:"+description+" failingUrl:"+failingUrl, Constants.LogSensitivity.YAHOO_SENSITIVE);
        }


    }


    public void setAdFinishedLoadingCallback(YAdView.YAdViewFinishedLoading yAdViewFinishedLoading) {
        YAdLog.v("yadsdk_log", "YInterstitialWebView: setting mYAdViewFinishedLoading callback...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        this.mYAdViewFinishedLoading = yAdViewFinishedLoading;
    }

    /**
     * Runs the finished-loading check once its delay has passed without being cancelled.
     */
    private class AdLoadedNotificationRunnable implements Runnable{

        @Override
        public void run() {
            YAdLog.i("yadsdk_log", "YInterstitialWebView: Notifying ad loading completed...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            invokeCallback();
        }

    }


}
