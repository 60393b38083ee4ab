/*
 * Parses a "name=value; name=value" string into a map that callers can read and overwrite, and
 * rebuilds a cookie string from that map. A static helper parses Set-Cookie headers with
 * HttpClient's BestMatchSpec. The raw string is kept exactly as given and does not reflect later
 * setCookie calls.
 */
package com.yahoo.mobile.client.share.account;

import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.cookie.BestMatchSpec;

public class CookieJar {

    private static final String TAG = "CookieJar";
    /**
     * Holds the constructor input, or "" when it was null.
     */
    private String mRawCookieStr;
    private HashMap<String, String> mCookieMap;

    public CookieJar(String rawCookieStr) {
        mCookieMap = new HashMap<String, String>();

        if (rawCookieStr != null) {
            mRawCookieStr = rawCookieStr;
            // For example, "A=1; B=x=y; junk" yields A→"1" and B→"x=y", while "junk" is skipped
            // because it has no '='. When a name repeats, the last value wins.
            String[] tCookies = mRawCookieStr.split(";");
            for (String cookie : tCookies) {
                String[] keyValue = cookie.split("=", 2);
                if (keyValue.length != 2) {
                    continue;
                }
                String key = keyValue[0].trim();
                String val = keyValue[1].trim();
                mCookieMap.put(key, val);
            }
        } else {
            mRawCookieStr = "";
        }
    }

    public CookieJar() {
        this("");
    }

    public String getRawCookieStr() {
        return mRawCookieStr;
    }

    public String getCookie(String key) {
        return mCookieMap.get(key);
    }

    public void setCookie(String key, String val) {
        mCookieMap.put(key, val);
    }

    /**
     * Entries are joined with ';' and no space, in HashMap order, which is unspecified. An empty
     * map gives "".
     */
    @Override
    public String toString() {
        Iterator<Map.Entry<String, String>> iterator = mCookieMap.entrySet().iterator();
        Map.Entry<String, String> entry;
        StringBuilder cString = new StringBuilder();
        while (iterator.hasNext()) {
            entry = iterator.next();
            cString.append(entry.getKey() + "=" + entry.getValue() + ";");
        }

        // Remove the last ';'
        if (cString.length() > 1) {
            cString.delete(cString.length() - 1, cString.length());
        }

        return cString.toString();
    }

    /**
     * A malformed header yields an empty list rather than an exception. Callers therefore cannot
     * tell a bad header from one that carries no cookies.
     */
    public static List<Cookie> parseSetCookie(Header setCookieHeader, CookieOrigin origin) {
        BestMatchSpec cookieParser = new BestMatchSpec();
        List<Cookie> list;
        try {
            list = cookieParser.parse(setCookieHeader, origin);
        } catch (MalformedCookieException malformException) {

            Log.e(TAG, "Caught a malformed exception: " + malformException);
            list = new ArrayList<Cookie>();
        }
        return list;
    }
}
