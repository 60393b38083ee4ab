package com.yahoo.yadsdk;

import com.yahoo.yadsdk.util.YAdLog;

public class RMXBasicAdResponseParser {

    /**
     * Returns INVALID_AD when the response contains "Invalid tag - code", is blank, or trims to an
     * empty html document (compared ignoring case). It also returns INVALID_AD when the format is
     * neither banner nor interstitial; that format check is case-sensitive. adResponseString must
     * be non-null.
     */
    public static final String getAdType(String adResponseString, String adFormat) {
        String actualAdType = Constants.AdSubType.INVALID_AD;

        // The response is a valid ad only if it has no invalid tags and is not an empty html file
        if (!adResponseString.contains("Invalid tag - code")
                && (!adResponseString.trim().equalsIgnoreCase(""))
                && (!adResponseString.trim().equalsIgnoreCase("<html><body></body></html>"))) {
            if (adFormat.equals(Constants.AdFormat.BANNER_AD)) {
                actualAdType = Constants.AdSubType.RMX_CUSTOM_BANNER_AD;
            } else if (adFormat.equals(Constants.AdFormat.INTERSTITIAL_AD)) {
                actualAdType = Constants.AdSubType.RMX_INTERSTITIAL_AD;
            }
        }

        YAdLog.v(Constants.Util.LOG_TAG, "The passed adString is of type:" + actualAdType,
                Constants.LogSensitivity.YAHOO_SENSITIVE);
        return actualAdType;
    }
}
