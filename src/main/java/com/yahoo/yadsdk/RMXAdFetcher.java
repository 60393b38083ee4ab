/*
 * Fetches one ad from the RMX server over HTTP and turns the response into a YAd. getAdFromRMX
 * sends an ad call event and builds the request URI from the section id, width and height in the
 * caller's map. It then fetches the body with a User-Agent header and classifies it with
 * RMXBasicAdResponseParser. A valid body becomes a custom banner or interstitial ad; anything else
 * becomes an invalid ad and triggers an ad error event. Run validateAdCallParameters first,
 * because the URI builder appends width and height unchecked, and a missing one would appear as
 * null in the query.
 */
package com.yahoo.yadsdk;

import android.content.Context;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YCustomBannerAd;
import com.yahoo.yadsdk.ads.YInterstitialAd;
import com.yahoo.yadsdk.ads.YInvalidAd;
import com.yahoo.yadsdk.ads.YRMXInvalidAdParser;
import com.yahoo.yadsdk.events.YEventManager;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

public class RMXAdFetcher {

    private static RMXAdFetcher mInstance = null;

    /**
     * Returns false for a null map, or for a missing or empty SectionId, which it also logs.
     * Otherwise it writes Height 50 and Width 300 into the caller's own map for any that are
     * missing or empty, then returns true. Only the exact empty string counts as empty; whitespace
     * passes.
     */
    public static boolean validateAdCallParameters(
            HashMap<String, String> adCallParameters) {
        String sectionId = null;
        String height = null;
        String width = null;

        if (adCallParameters != null) {
            sectionId = adCallParameters.get(Constants.AdCallParameterName.SECTION_ID);
            height = adCallParameters.get(Constants.AdCallParameterName.HEIGHT);
            width = adCallParameters.get(Constants.AdCallParameterName.WIDTH);
        } else {
            return false;
        }

        if (sectionId == null || sectionId.equals("")) {
            YAdLog.e(Constants.Util.LOG_TAG,
                    "One of space id or property id is invalid. Please recheck these parameters!",
                    Constants.LogSensitivity.WHOLE_WORLD);
            return false;
        }
        if (height == null || height.equals("")) {
            YAdLog.d(Constants.Util.LOG_TAG, "Ad Height is not provided. Using the default height:"
                    + Constants.Defaults.DEFAULT_HEIGHT + "!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            adCallParameters.put(Constants.AdCallParameterName.HEIGHT,
                    Constants.Defaults.DEFAULT_HEIGHT);
        }

        if (width == null || width.equals("")) {
            YAdLog.d(Constants.Util.LOG_TAG, "Ad Width is not provided. Using the default width:"
                    + Constants.Defaults.DEFAULT_WIDTH + "!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            adCallParameters.put(Constants.AdCallParameterName.WIDTH,
                    Constants.Defaults.DEFAULT_WIDTH);
        }

        return true;
    }

    private final String mUserAgentParam;
    private final String RMX_HOST;
    private final String RMX_PATH;
    /**
     * Created on the first fetch rather than in the constructor, then reused for every later
     * request of this instance.
     */
    protected YAdSDKHTTPHandler mHttpHandler;

    protected RMXAdFetcher() {
        mUserAgentParam = "User-Agent";
        RMX_HOST = "ad.yieldmanager.com";
        RMX_PATH = "/imp";
        mHttpHandler = null;
    }

    public static RMXAdFetcher getInstance() {
        // The lock is the YAdFetcher class monitor, not this class, so creation here is serialized
        // with any other code locking that class; the null check inside the lock keeps two threads
        // from creating two instances.
        synchronized (YAdFetcher.class) {
            if (mInstance == null) {
                YAdLog.i(Constants.Util.LOG_TAG, "No instance of RMXAdFetcher found. Creating one...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                mInstance = new RMXAdFetcher();
            }
        }

        return mInstance;
    }

    /**
     * Example: SectionId 123, Width 300, Height 50 give the query s=123&Z=300x50&t=3. The
     * multi-argument URI constructor quotes illegal characters, and a URISyntaxException is logged
     * and returns null, which makes fetchAdResponseString skip the request.
     */
    protected URI constructRMXURL(HashMap<String, String> adCallParameters) {
        String sectionId = adCallParameters.get(Constants.AdCallParameterName.SECTION_ID);
        String height = adCallParameters.get(Constants.AdCallParameterName.HEIGHT);
        String width = adCallParameters.get(Constants.AdCallParameterName.WIDTH);

        StringBuilder rmxQuery = new StringBuilder();
        rmxQuery.append("s=").append(sectionId).append("&Z=").append(width).append("x").append(
                height).append("&t=3");

        URI uri = null;
        try {
            uri = new URI("http", RMX_HOST, RMX_PATH, rmxQuery.toString(), null);
        } catch (URISyntaxException e) {
            YAdLog
                    .e(
                            Constants.Util.LOG_TAG,
                            "RMXAdFetcher: Unable to create a well-formed URI for the RMX Query using the given parameters!",
                            Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            return null;
        }

        YAdLog.v(Constants.Util.LOG_TAG, "RMXAdFetcher: The RMX Url used is "
                + uri.toASCIIString(), Constants.LogSensitivity.YAHOO_SENSITIVE);

        return uri;
    }

    /**
     * Returns null without a network call when no URI can be built, otherwise whatever the handler
     * returns; getAdFromRMX treats a null from either path as a failed attempt.
     */
    protected String fetchAdResponseString(HashMap<String, String> adCallParameters, String ua,
            Context ctx) {
        String adResponseString = null;
        HashMap<String, String> RMXPostMethodHeaderParamsMap = createPostMethodHeaderMap(
                adCallParameters, ua);

        URI actualRMXURI = constructRMXURL(adCallParameters);
        if (actualRMXURI != null) {
        	if (mHttpHandler == null) {
        		mHttpHandler = new YAdSDKHTTPHandler();
        	}
            adResponseString = mHttpHandler.fetchResponseFromURL(actualRMXURI, ua,
                    RMXPostMethodHeaderParamsMap, null, ctx, false);

            YAdLog.v(Constants.Util.LOG_TAG, "RMXAdFetcher: The ad string response is:"
                    + adResponseString, Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

        return adResponseString;

    }

    protected HashMap<String, String> createPostMethodHeaderMap(
            HashMap<String, String> adCallParameters, String ua) {
        HashMap<String, String> postMethodHeaderMap = new HashMap<String, String>();
        postMethodHeaderMap.put(mUserAgentParam, ua);

        return postMethodHeaderMap;
    }

    /**
     * Builds a real ad only when the format and subtype agree, compared ignoring case, and the
     * body is non-null: banner with the custom banner subtype, or interstitial with the
     * interstitial subtype; any other pairing yields YInvalidAd(true) tagged INVALID_AD.
     */
    protected YAd constructAdObjectFromAdResponseString(String adResponseString, String adFormat,
            String actualAdType) {
        YAd yAd = null;
        if (adFormat.equalsIgnoreCase(Constants.AdFormat.BANNER_AD)
                && actualAdType.equalsIgnoreCase(Constants.AdSubType.RMX_CUSTOM_BANNER_AD)
                && adResponseString != null) {
            yAd = new YCustomBannerAd(adResponseString);
            yAd.mActualAdType = actualAdType;
        } else if (adFormat.equalsIgnoreCase(Constants.AdFormat.INTERSTITIAL_AD)
                && actualAdType.equalsIgnoreCase(Constants.AdSubType.RMX_INTERSTITIAL_AD)
                && adResponseString != null) {
            yAd = new YInterstitialAd(adResponseString);
            yAd.mActualAdType = actualAdType;
        } else {
            // Sending an invalid ad object for now
            yAd = new YInvalidAd(true);
            yAd.mActualAdType = Constants.AdSubType.INVALID_AD;

        }
        return yAd;
    }

    public YAd getAdFromRMX(HashMap<String, String> adCallParameters, String ua, Context ctx) {
        String adResponseString = null;
        String adFormat = adCallParameters.get(Constants.AdCallParameterName.AD_FORMAT);
        int numAdFetchTries = 0;

        // A do-while, so at least one attempt runs whatever the limit is.
        do {

            // Send the Ad Call event
            HashMap<String, String> adCallEventDataMap = new HashMap<String, String>();
            adCallEventDataMap.put(Constants.EventParameter.KEY_AD_TYPE, MiscUtils
                    .getAdTypeUniqueId(adCallParameters));
            // An ad call event goes out before every attempt and an ad error event after every
            // failed one, so each failure is paired with its call.
            YEventManager.getInstance().sendEvent(ctx, null, Constants.EventType.AD_CALL,
                    adCallEventDataMap);

            YAdLog.v(Constants.Util.LOG_TAG, "RMXAdFetcher: Attempt " + numAdFetchTries
                    + " to fetch the Ad!", Constants.LogSensitivity.WHOLE_WORLD);
            adResponseString = fetchAdResponseString(adCallParameters, ua, ctx);

            numAdFetchTries++;

            // Stop retrying once a valid ad has been received
            if (adResponseString != null
                    && (!RMXBasicAdResponseParser.getAdType(adResponseString, adFormat).equals(
                            Constants.AdSubType.INVALID_AD))) {
                break;
            }

            HashMap<String, String> adErrorEventDataMap = new HashMap<String, String>();
            adErrorEventDataMap.put(Constants.EventParameter.KEY_AD_TYPE, MiscUtils
                    .getAdTypeUniqueId(adCallParameters));
            YEventManager.getInstance().sendEvent(ctx, null, Constants.EventType.AD_ERROR,
                    adErrorEventDataMap);
        } while (numAdFetchTries < Constants.ConfigurationParams.RMX_MAX_AD_FETCH_TRIES);

        YAd yAd = null;

        // The validity check is repeated because the loop can also end by running out of tries
        // with a failed response in hand.
        if (adResponseString != null
                && (!RMXBasicAdResponseParser.getAdType(adResponseString, adFormat).equals(
                        Constants.AdSubType.INVALID_AD))) {

            // Any exception while building the ad falls back to YInvalidAd(true), so a non-null ad
            // is still returned.
            try {
                String actualAdType = RMXBasicAdResponseParser.getAdType(adResponseString, adFormat);
                yAd = constructAdObjectFromAdResponseString(adResponseString, adFormat, actualAdType);
            } catch (Exception e) {
                YAdLog
                        .w(
                                Constants.Util.LOG_TAG,
                                "RMXAdFetcher: Something wrong with Ad object construction! Exiting gracefully...",
                                Constants.LogSensitivity.YAHOO_SENSITIVE, e);
                yAd = new YInvalidAd(true);
            }

        } else {
            YAdLog.v(Constants.Util.LOG_TAG, "RMXAdFetcher: Unable to fetch Ad of type: "
                    + adFormat, Constants.LogSensitivity.WHOLE_WORLD);
            YAdLog.e(Constants.Util.LOG_TAG, "RMXAdFetcher: Last ad string fetched: "
                    + adResponseString, Constants.LogSensitivity.YAHOO_SENSITIVE);

            // An invalid body is handed to YRMXInvalidAdParser; a null parse result, or no body at
            // all, falls back to YInvalidAd(true).
            if (adResponseString != null) {
                YRMXInvalidAdParser parser = new YRMXInvalidAdParser();
                yAd = parser.parse(adResponseString);
                if (yAd == null) {
                    yAd = new YInvalidAd(true);
                }
            } else {
                yAd = new YInvalidAd(true);
            }

        }

        // Every branch above leaves yAd non-null, so these fields are set on valid and invalid ads
        // alike.
        yAd.mFormat = adFormat;

        yAd.mSectionId = adCallParameters.get(Constants.AdCallParameterName.SECTION_ID);
        // Times are whole seconds since the epoch; an ad inserted at second 1000 expires at 2500.
        // currentTimeMillis is read twice, so the two can differ by one second at a boundary.
        yAd.mInsertionTime = System.currentTimeMillis() / 1000;
        yAd.mExpiryTime = System.currentTimeMillis() / 1000
                + Constants.ConfigurationParams.EXPIRY_TIME_FOR_ADS;

        return yAd;
    }

}
