package com.yahoo.mobile.client.share.emoticons;

/**
 * One smiley: the text shortcut typed for it and the URL of its image.
 */
public class SmileySpec {

    private final String mPrimaryShortcut;
    private final String mUrl;

    public SmileySpec(String pPrimaryShortcut, String pUrl) {
        mPrimaryShortcut = pPrimaryShortcut;
        mUrl = pUrl;
    }

    public String getPrimaryShortcut() {
        return mPrimaryShortcut;
    }

    public String getUrl() {
        return mUrl;
    }
}
