/*
 * Sorts a raw ad markup string into one of a fixed set of ad-type labels using plain substring and
 * position tests. It branches first on the requested format and then on which tags and links
 * appear. The result is a string label that is logged and returned; nothing is parsed into
 * objects.
 */
package com.yahoo.yadsdk;

import com.yahoo.yadsdk.util.YAdLog;

/**
 * Parser class for Ad responses. This class currently handles Ad responses retrieved from Medialets and/or AdInterax.
 */
public class YqlBasicAdResponseParser {

    public static final String getAdType(String adString, String format) {
        // Returns "invalid" when format is neither "banner" nor "interstitial", or when no
        // recognised markup is found. Both arguments must be non-null. Tags are matched both raw
        // ("<custom") and HTML-escaped ("&lt;custom").
        String adType = "invalid";
        if (format.equalsIgnoreCase("banner")) {
            // An image banner needs both a url tag and an image tag in the same encoding. Mixing
            // one raw and one escaped tag does not match: for example "<url ...&lt;image" falls
            // through to the custom checks.
            if ((adString.contains("<url") && adString.contains("<image")) || (adString.contains("&lt;url") && adString.contains("&lt;image"))) {
                adType = "adInterax_image_banner";
            } else if (adString.contains("<custom")) {
                // A custom tag plus the fixed ad-network host anywhere in the string decides the
                // custom type, without checking where the host appears.
                if (adString.contains("http://mi.adinterax.com")) {
                    adType = "adInterax_custom_banner";
                } else {
                    if (adString.indexOf("http://", adString.indexOf("<custom")) > -1
                            && adString.indexOf("http://", adString.indexOf("<custom")) < adString.indexOf("</custom>",
                                    adString.indexOf("<custom"))) {
                        adType = "adInterax_custom_banner";
                    } else {
                        adType = "medialets_banner";
                    }
                }
            } else if (adString.contains("&lt;custom")) {
                if (adString.contains("http://mi.adinterax.com")) {
                    adType = "adInterax_custom_banner";
                } else {
                    if (adString.indexOf("http://", adString.indexOf("&lt;custom")) > -1
                            && adString.indexOf("http://", adString.indexOf("&lt;custom")) < adString.indexOf("&lt;/custom&gt;",
                                    adString.indexOf("&lt;custom"))) {
                        adType = "adInterax_custom_banner";
                    } else {
                        adType = "medialets_banner";
                    }
                }
            }
        } else if (format.equalsIgnoreCase("interstitial")) {
            // Interstitials accept either encoding of the custom tag. There is no image-tag case
            // here, so markup without a custom tag returns "invalid".
            if (adString.contains("<custom") || adString.contains("&lt;custom")) {
                if (adString.contains("http://mi.adinterax.com")) {
                    adType = "adInterax_interstitial";
                } else {
                    // The raw-tag position test runs first and the escaped one second. A link
                    // inside the custom block produces the custom banner label even though the
                    // format is interstitial.
                    if (adString.indexOf("http://", adString.indexOf("<custom")) > -1
                            && adString.indexOf("http://", adString.indexOf("<custom")) < adString.indexOf("</custom>",
                                    adString.indexOf("<custom"))) {
                        adType = "adInterax_custom_banner";
                    } else if (adString.indexOf("http://", adString.indexOf("&lt;custom")) > -1
                            && adString.indexOf("http://", adString.indexOf("&lt;custom")) < adString.indexOf("&lt;/custom&gt;",
                                    adString.indexOf("&lt;custom"))) {
                        adType = "adInterax_custom_banner";
                    } else {
                        adType = "medialets_interstitial";
                    }
                }
            }
        }
        YAdLog.v("yadsdk_log", "The passed adString is of type " + adType, Constants.LogSensitivity.YAHOO_SENSITIVE);
        return adType;
    }


}
