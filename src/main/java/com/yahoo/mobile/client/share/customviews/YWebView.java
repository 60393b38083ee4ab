/*
 * Adds nothing to WebView: each constructor only passes its arguments to the matching WebView
 * constructor, so the view can be built in code or inflated from XML.
 */
package com.yahoo.mobile.client.share.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The library's WebView, for use in layouts.
 */
public class YWebView extends WebView {

    public YWebView(Context context) {
        super(context);
    }

    public YWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
