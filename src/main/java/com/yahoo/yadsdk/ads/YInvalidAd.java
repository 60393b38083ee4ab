package com.yahoo.yadsdk.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.yahoo.yadsdk.view.YAdView;

/**
 * This class represents an invalid ad.
 *
 */
public class YInvalidAd extends YAd {

    /**
     * Well meaning developers are warned not to change the value of this
     * unless they know what they're doing.
     */
    private static final long serialVersionUID = 106L;

    /**
     * A parse action can cause two kinds of problems:
     * 1. The server potentially returned a valid ad, but a transient error occurred at or near the ad network leading
     *    to a bad response.
     * 2. The server returned an ad which could not be parsed by the SDK (Non-transient errors)
     *    Example - ad server error 604
     */
    public boolean mIsTransientError;
    
    /**
     * Constructs a YInvalidAd with the specified error kind.
     * @param isTransientError if the error was caused by a transient problem on the server side
     */
	public YInvalidAd(boolean isTransientError) {
		// Every instance is typed "invalid", whatever the error kind.
		mActualAdType = "invalid";
		mIsTransientError = isTransientError;
	}
	
    /**
     * A convenience function to print this object's attributes in a nice formatted manner
     * @return a string to be printed to the output
     */
    public String toString() {
        String str = super.toString();
        // Only the format is appended; the transient flag is not printed.
        str += "Format: " + mFormat;
        return str;
    }
    
    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (mIsTransientError ? 1231 : 1237);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Exact class match, so a subclass instance never equals a YInvalidAd.
        if (getClass() != obj.getClass())
            return false;
        YInvalidAd other = (YInvalidAd) obj;
        if (this.mIsTransientError != other.mIsTransientError)
            return false;
        return true;
    }
    
	@Override
	public void constructView(Context context, AttributeSet attrs,
			YAdView.YAdViewReadyCallback adViewReadyCallback, Activity activity) {
		// No view is ever built; a null view goes through the normal ready path.
		callAdViewReadySafely(adViewReadyCallback, null, this);
	}
}
