package com.yahoo.mobile.client.android.fantasybaseball.ui;

/**
 * 
 * Extends TeamActivity for viewing another user's team.
 * 
 */
public class TeamOtherActivity extends TeamActivity {

    /*
     * (non-Javadoc)
     * 
     * @see com.yahoo.mobile.client.android.fantasybaseball.ui.BaseActivity#getActivityTag()
     */
    @Override
    protected String getActivityTag() {
        // Only this tag differs from TeamActivity; all other behavior is inherited.
        return "TeamOtherActivity";
    }
}
