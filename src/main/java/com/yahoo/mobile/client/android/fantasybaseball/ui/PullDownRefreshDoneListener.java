package com.yahoo.mobile.client.android.fantasybaseball.ui;

import android.app.Activity;

/**
 * Interface definition for a callback to be invoked when a pull down refresh is done.
 */
public interface PullDownRefreshDoneListener {

    /**
     * Called when the refresh has completed.
     */
    public void onPullDownRefreshDone(Activity activity);
}
