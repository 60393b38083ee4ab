package com.yahoo.mobile.client.android.oauth.util;

import net.oauth.OAuth;
import net.oauth.OAuthException;
import net.oauth.OAuthProblemException;

import java.util.List;
import java.util.Map;

/**
 * Keeps OAuth timestamps within the server's window when the device clock is off: after the
 * server refuses a timestamp and names the ones it accepts ("min-max" seconds), later requests
 * carry the local time shifted to the middle of that window.
 */
public class OAuthTimeAdjuster {

    /** Seconds added to the local clock. */
    private long mOffsetSeconds = 0;

    public static OAuthTimeAdjuster create() {
        return new OAuthTimeAdjuster();
    }

    /** Adds oauth_timestamp, the adjusted time in seconds. */
    public void addTimestampToParams(List<Map.Entry<String, String>> pParams) {
        pParams.add(new OAuth.Parameter(OAuth.OAUTH_TIMESTAMP,
                Long.toString(System.currentTimeMillis() / 1000 + mOffsetSeconds)));
    }

    /** Learns the offset from a timestamp_refused problem; other exceptions leave it unchanged. */
    public void adjustAccoridngToOAuthException(OAuthException pException) {
        if (!(pException instanceof OAuthProblemException)) {
            return;
        }
        OAuthProblemException lProblem = (OAuthProblemException) pException;
        if (!OAuth.Problems.TIMESTAMP_REFUSED.equals(lProblem.getProblem())) {
            return;
        }
        Object lAcceptable = lProblem.getParameters().get(OAuth.Problems.OAUTH_ACCEPTABLE_TIMESTAMPS);
        if (lAcceptable == null) {
            return;
        }
        String[] lRange = lAcceptable.toString().split("-");
        try {
            long lMin = Long.parseLong(lRange[0].trim());
            long lMax = lRange.length > 1 ? Long.parseLong(lRange[1].trim()) : lMin;
            mOffsetSeconds = (lMin + lMax) / 2 - System.currentTimeMillis() / 1000;
        } catch (NumberFormatException e) {
            // unreadable window: keep the current offset
        }
    }
}
