/*
 * The same page as WebViewActivity, except that onCreateOptionsMenu returns false so no options
 * menu is shown, and it has its own activity tag.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.view.Menu;

/**
 * No option menu version of WebViewActivity
 * 
 */
public class WebViewActivityNoOptionMenu extends WebViewActivity {

    private static final String TAG = "WebViewActivityNoOptionMenu";

    @Override
    protected String getActivityTag() {
        return TAG;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
