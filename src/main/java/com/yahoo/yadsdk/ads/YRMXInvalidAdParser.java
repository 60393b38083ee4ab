package com.yahoo.yadsdk.ads;

/**
 * This class is for parsing out invalid ads from YRMX.
 * 
 */
public class YRMXInvalidAdParser {
    /**
     * If the ad script is a NO AD string
     */
    public YAd parse(String adResponseString) {
        // A null response throws. Blank input, an empty html body or either error message gives a
        // non-transient invalid ad.
        if ((adResponseString.contains("Invalid entity-site-section"))
                || (adResponseString.contains("Invalid size"))
                || adResponseString.trim().equalsIgnoreCase("")
                || adResponseString.trim().equalsIgnoreCase("<html><body></body></html>")) {
            return new YInvalidAd(false);
        }
        
        // Null means the response isn't recognized as invalid.
        return null;
    }
}
