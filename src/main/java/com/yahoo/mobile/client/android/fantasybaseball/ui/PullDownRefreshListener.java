package com.yahoo.mobile.client.android.fantasybaseball.ui;

/**
 * Interface definition for a callback to be invoked when the PullDownRefresh gesture triggers a refresh.
 */
public interface PullDownRefreshListener {
    /**
     * Called when view is being refreshed by the user.
     */
    public void pulldownRefresh();
    
    /**
     * Sets the listener to be notified when the refresh is done.
     */
    public void setPullDownRefreshDoneListener(PullDownRefreshDoneListener pullDownListener);
}
