package com.yahoo.yadsdk.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.view.YAdView;

import java.io.Serializable;

/**
 * Abstract class to hold fields common to both banner and interstitial Ads. Will be extended to form more concrete base classes for producing
 * specific types of Ads like an image Ad, a vast Ad or a bumper Ad, etc.
 */
public abstract class YAd implements Serializable {

    /**
     * Ads travel between components as Serializable intent extras. Changing this value makes
     * previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 101L;

    public String mSectionId;
    public String mSpaceId;
    
    /**
     * Both the constructor and its defaults apply to every subclass.
     */
    public int mFrequency;
    public int mMaxCount; // max number of impressions for this Ad
    public long mExpiryTime;// time after which the Ad expires
    public long mInsertionTime;// time when the Ad was cached
    public int mNumImpressionsServed; // number of impressions served for this Ad
    public String mPixelTrackURL; //track Pixel url given the Ad server
    public String mCscBeaconURL; //Beacon URL fired for CSC request
    public String mFormat;
    public String mActualAdType;
    

    
    /**
     * Frequency and max count default to 1, so an ad that sets neither allows a single impression.
     */
    public YAd() {
        mFrequency = 1;
        mMaxCount = 1;
    }

    /**
     * Call this method to get the ad type.
     * 
     * @return return MAS or RMX depending on the ad type populated.
     *         If both ad type was populated MAS take precedence.
     *         If no ad type found then return UNKNOWN
     */
    public String getAdType() {
        // An empty id counts as missing, the same as null. When both ids are set, the space id
        // wins and the result is "MAS".
        String adType = "UNKNOWN";
        if (mSpaceId != null && !mSpaceId.equalsIgnoreCase("")) {
            adType = "MAS";
        } else if (mSectionId != null && !mSectionId.equalsIgnoreCase("")) {
            adType = "RMX";
        }else{
            adType = "UNKNOWN";
        }
        return adType;
    }
    
    /**
     * Call this method to get a ad-type unique id string.
     * 
     * @return Return a unique string represents the YAd instance
     *         Format: {Ad format}-{Ad type}-{SpaceID/SectionID}
     */
    public String getAdTypeUniqueId(){
        // Builds the id from getAdType(), so the same precedence applies. Example: format "banner"
        // with space id "123" gives "banner-MAS-123". With neither id set it gives
        // "banner-UNKNOWN". A null format appears as the text "null".
        String adTypeUniqueId = "";
        if(getAdType().equals("MAS")){
            adTypeUniqueId = mFormat + "-MAS-" + mSpaceId;
        }else if(getAdType().equals("RMX")){
            adTypeUniqueId = mFormat + "-RMX-" + mSectionId;
        }else{
            adTypeUniqueId = mFormat + "-UNKNOWN";
        }
        return adTypeUniqueId;
    }

    @Override
    public String toString() {
        StringBuilder ysb = new StringBuilder();
        ysb.append("Spaceid: " + mSpaceId + "\n");
        ysb.append("Sectionid: " + mSectionId +"\n");
        ysb.append("Format: " + mFormat +"\n");
        ysb.append("Actual Ad Type: " + mActualAdType + "\n");
        ysb.append("Frequency: " + mFrequency + "\n");
        ysb.append("Max Count: " + mMaxCount + "\n");
        ysb.append("Expiry Time: " + mExpiryTime + "\n");
        ysb.append("Insertion Time: " + mInsertionTime + "\n");
        ysb.append("Number of Impression Served: " + mNumImpressionsServed + "\n");
        if(mPixelTrackURL != null){
            ysb.append("Pixel Track URL: "+ mPixelTrackURL +"\n"); 
        }
        
        if(mCscBeaconURL != null){
            ysb.append("CSC Beacon URL:"+ mCscBeaconURL +"\n");
        }
        return ysb.toString();
    }

    @Override
    public int hashCode() {
        // Every field, mutable counters included, feeds the hash. Changing mNumImpressionsServed
        // or mInsertionTime changes both hashCode and equals for an instance already stored in a
        // hash-based collection.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mActualAdType == null) ? 0 : mActualAdType.hashCode());
        result = prime * result + ((mCscBeaconURL == null) ? 0 : mCscBeaconURL.hashCode());
        // Folds the 64-bit long into an int by XOR-ing its upper and lower halves.
        result = prime * result + (int) (mExpiryTime ^ (mExpiryTime >>> 32));
        result = prime * result + ((mFormat == null) ? 0 : mFormat.hashCode());
        result = prime * result + mFrequency;
        result = prime * result + (int) (mInsertionTime ^ (mInsertionTime >>> 32));
        result = prime * result + mMaxCount;
        result = prime * result + mNumImpressionsServed;
        result = prime * result + ((mPixelTrackURL == null) ? 0 : mPixelTrackURL.hashCode());
        result = prime * result + ((mSpaceId == null) ? 0 : mSpaceId.hashCode());
        result = prime * result + ((mSectionId == null) ? 0 : mSectionId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses instanceof, so two different subclasses can compare equal here. Subclasses add
        // their own exact-class check.
        if (!(obj instanceof YAd))
            return false;
        YAd other = (YAd) obj;
        if (mActualAdType == null) {
            if (other.mActualAdType != null)
                return false;
        } else if (!mActualAdType.equals(other.mActualAdType))
            return false;
        if (mCscBeaconURL == null) {
            if (other.mCscBeaconURL != null)
                return false;
        } else if (!mCscBeaconURL.equals(other.mCscBeaconURL))
            return false;
        if (mExpiryTime != other.mExpiryTime)
            return false;
        if (mFormat == null) {
            if (other.mFormat != null)
                return false;
        } else if (!mFormat.equals(other.mFormat))
            return false;
        if (mFrequency != other.mFrequency)
            return false;
        if (mInsertionTime != other.mInsertionTime)
            return false;
        if (mMaxCount != other.mMaxCount)
            return false;
        if (mNumImpressionsServed != other.mNumImpressionsServed)
            return false;
        if (mPixelTrackURL == null) {
            if (other.mPixelTrackURL != null)
                return false;
        } else if (!mPixelTrackURL.equals(other.mPixelTrackURL))
            return false;
        if (mSpaceId == null) {
            if (other.mSpaceId != null)
                return false;
        } else if (!mSpaceId.equals(other.mSpaceId))
            return false;
        if (mSectionId == null) {
            if (other.mSectionId != null)
                return false;
        } else if (!mSectionId.equals(other.mSectionId))
            return false;
        return true;
    }

    /**
     * Use this to make sure that the YAdView which initiated this request still exists and hasn't been GCed, when the Ad view is ready to be
     * passed back to the view.
     * 
     * @param callback
     * @param adView
     * @param ad
     */
    protected void callAdViewReadySafely(YAdView.YAdViewReadyCallback callback, View adView, YAd ad) {
        // A null callback raises NullPointerException and is logged, not propagated. Any other
        // exception thrown inside onViewReady is also swallowed and logged.
        try {
            callback.onViewReady(adView, ad);
        } catch (NullPointerException e) {
            YAdLog.w("yadsdk_log", "YAdViewCreator: The YAdView which initiated this request does not exist anymore. Gracefully exiting!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        } catch (Exception e) {
            YAdLog.w(
                    "yadsdk_log",
                    "YAdViewCreator: Some unknown exception occurred while calling back the YAdView which initiated this request does not exist anymore. Gracefully exiting!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }
    /**
     * Every subclass of YAd is expected to implement this method.
     * 
     * @param context
     * @param attrs
     * @param adViewReadyCallback
     * @param activity
     */
    public abstract void constructView(Context context, AttributeSet attrs, YAdView.YAdViewReadyCallback adViewReadyCallback, Activity activity);

}
