/*
 * Represents a banner ad shown as a single fetched image, holding an image URL, a target URL and
 * preview dimensions. constructView starts an image download with a handler on the main looper.
 * The download callback wraps the bitmap in a new ImageView and passes it, or null when there is
 * no bitmap, to the caller's ready callback. All fields feed toString, hashCode and equals, so two
 * instances are equal only when these and the inherited fields all match.
 */
package com.yahoo.yadsdk.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.AsyncImageLoader;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.view.YAdView;

/**
 * Class representing a image-preview banner Ad
 */
public class YImageBannerAd extends YAd {

    private static final long serialVersionUID = 104L;

    protected String mPreviewImageUrl;
    protected String mTargetUrl;
    /**
     * Height and width start at zero and change only through the setters; constructView does not
     * use them.
     */
    protected int mPreviewImageHeight;
    protected int mPreviewImageWidth;

    public YImageBannerAd(String previewImageUrl, String targetUrl) {
        super();
        mPreviewImageUrl = previewImageUrl;
        mTargetUrl = targetUrl;
    }

    /**
     * @return the previewImageHeight
     */
    public int getPreviewImageHeight() {
        return mPreviewImageHeight;
    }

    /**
     * @param previewImageHeight the previewImageHeight to set
     */
    public void setPreviewImageHeight(int previewImageHeight) {
        this.mPreviewImageHeight = previewImageHeight;
    }

    /**
     * @return the previewImageWidth
     */
    public int getPreviewImageWidth() {
        return mPreviewImageWidth;
    }

    /**
     * @param previewImageWidth the previewImageWidth to set
     */
    public void setPreviewImageWidth(int previewImageWidth) {
        this.mPreviewImageWidth = previewImageWidth;
    }

    /**
     * Use this method to get the preview image URL associated with this Ad
     * 
     * @return
     */
    public String getPreviewImage() {
        return mPreviewImageUrl;
    }

    /**
     * Returned as stored; constructView does not attach it to the image view.
     */
    public String getTargetUrl() {
        return mTargetUrl;
    }

    @Override
    public String toString() {
        String superYAd = super.toString();
        StringBuilder ysb = new StringBuilder();
        ysb.append("Preview URL: " + mPreviewImageUrl + "\n");
        ysb.append("Target URL: " + mTargetUrl + "\n");
        ysb.append("Image Height: " + mPreviewImageHeight + "  & Image Width: " + mPreviewImageWidth + "\n");
        return superYAd + ysb.toString();
    }
    
    @Override
    public int hashCode() {
    	final int prime = 31;
    	// Starts from the parent hash so the inherited fields count too, then folds in each field
    	// with the multiplier 31. Null strings contribute 0.
    	int result = super.hashCode();
    	result = prime * result + mPreviewImageHeight;
    	result = prime * result + ((mPreviewImageUrl == null) ? 0 : mPreviewImageUrl.hashCode());
    	result = prime * result + mPreviewImageWidth;
    	result = prime * result + ((mTargetUrl == null) ? 0 : mTargetUrl.hashCode());
    	return result;
    }
    
    @Override
    public boolean equals(Object obj) {
    	if (this == obj)
    		return true;
    	// The parent check already rejects null and non-YAd objects, so obj is non-null when
    	// getClass is called below.
    	if (!super.equals(obj))
    		return false;
    	// Requires an exact class match: a subclass instance with identical fields is not equal to
    	// a plain YImageBannerAd.
    	if (getClass() != obj.getClass())
    		return false;
    	YImageBannerAd other = (YImageBannerAd) obj;
    	if (mPreviewImageHeight != other.mPreviewImageHeight)
    		return false;
    	if (mPreviewImageUrl == null) {
    		if (other.mPreviewImageUrl != null)
    			return false;
    	} else if (!mPreviewImageUrl.equals(other.mPreviewImageUrl))
    		return false;
    	if (mPreviewImageWidth != other.mPreviewImageWidth)
    		return false;
    	if (mTargetUrl == null) {
    		if (other.mTargetUrl != null)
    			return false;
    	} else if (!mTargetUrl.equals(other.mTargetUrl))
    		return false;
    	return true;
    }

    @Override
    public void constructView(final Context context, final AttributeSet attrs, final YAdView.YAdViewReadyCallback adViewReadyCallback,
            final Activity activity) {
        AsyncImageLoader.AsyncImageCallback imageAsyncCallback = new AsyncImageLoader.AsyncImageCallback() {

            @Override
            public void onImageReceived(String url, Bitmap bm) {
                // A fresh ImageView is built on each callback from the context and attributes
                // captured when constructView was called.
                ImageView bannerImageView = new ImageView(context, attrs);
                callAdViewReadySafely(adViewReadyCallback, _constructView(bannerImageView, bm),YImageBannerAd.this);
            }
        };
        // The loader receives a handler bound to the main looper, so anything it posts there runs
        // on the UI thread.
        new AsyncImageLoader(getPreviewImage(), new Handler(Looper.getMainLooper()), imageAsyncCallback);
    }

    /**
     * Internal method to set up an image view with the Ad image, or return null when no image was fetched.
     * 
     * @param bannerImageView
     * @param bm
     * @return
     */
    protected ImageView _constructView(ImageView bannerImageView, Bitmap bm) {
        // A null bitmap, for example from a failed fetch, yields a null view, which the caller
        // then receives through callAdViewReadySafely.
        if (bm == null) {
            bannerImageView = null;
            YAdLog.w("yadsdk_log", "YImageBannerAd: Unable to fetch the bitmap for this banner Ad. Giving up!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
        } else {
            bannerImageView.setBackgroundColor(Color.TRANSPARENT);
            bannerImageView.setImageBitmap(bm);
            // Made clickable so it receives touch events; no click listener is attached here.
            bannerImageView.setClickable(true);
        }
        return bannerImageView;
    }
}
