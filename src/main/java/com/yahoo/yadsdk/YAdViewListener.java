package com.yahoo.yadsdk;

import com.yahoo.yadsdk.view.YAdView;

/**
 * An interface for Yahoo! Mobile Ads SDK users to implement, which will be used for
 * Yahoo! Mobile Ads-specific event callbacks.
 * 
 * @see YAdView
 */
public interface YAdViewListener {

    /**
     * The constants defined for return codes of onViewDismissed callback
     */
    public enum ReturnCode {
        /**
         * The codes 1 to 4 are what getValue reports to listeners, so existing constants must keep
         * their numbers when new ones are added.
         */
        VIEW_DISMISS_BY_AUTO_DISAPPEAR(1), VIEW_DISMISS_BY_SWIPE_GESTURE(2), VIEW_DISMISS_BY_EXPLICIT_CALL(3), 
        VIEW_DISMISS_BY_USER_CLOSE(4);
        
        private int mReturnCode;
        
        private ReturnCode(int code) {
            mReturnCode = code;
        }
        
        /**
         * Returns the fixed numeric code given at declaration, not ordinal(). Reordering the
         * constants does not change it.
         */
        public int getValue() {
            return mReturnCode;
        }
    }

    /**
     * Called when an Ad has been fetched successfully & the container is ready to be surfaced.
     * 
     * @param yAdView
     *            - The reference to the YAdView.
     */
    void onViewReadyToSurface(YAdView yAdView);

    /**
     * Called when an Ad has failed to fetch successfully.
     * 
     * @param yAdView
     *            - The reference to the YAdView.
     * @param yAdError
     *            - The error, if the Ad could not be fetched.
     */
    void onAdNotAvailable(YAdView yAdView, YAdError yAdError);

    /**
     * Called when the Ad is refreshed successfully.
     * 
     * @param yAdView
     *            - The reference to the YAdView.
     */
    void onAdRefreshSuccessful(YAdView yAdView);

    /**
     * Called when the Ad refresh fails.
     * 
     * @param yAdView
     *            - The reference to the YAdView.
     * @param yAdError
     *            - The error, if the Ad could not be refreshed.
     */
    void onAdRefreshFailed(YAdView yAdView, YAdError yAdError);

    /**
     * Called when the ad has been rendered in the corresponding YAdView.
     * 
     * @param yAdView
     *            - The reference to the YAdView.
     */
    void onAdRendered(YAdView yAdView);

    /**
     * Called when the YAdView is dismissed/closed.
     * 
     * @param yAdView
     *            - The reference to the YAdView.
     * @param returnCode
     *            - the reason for dismissing the YAdView
     */
    void onViewDismissed(YAdView yAdView, ReturnCode returnCode);
}
