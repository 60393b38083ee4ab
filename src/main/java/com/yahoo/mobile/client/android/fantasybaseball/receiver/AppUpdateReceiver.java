/*
 * Reacts to software-update broadcasts for this app. It first checks that the intent's
 * "swupd.app.id" extra matches the configured APP_ID. For a new-package or a new-dependency
 * action, it asks the currently visible BaseActivity to show its update dialog; any other action
 * is logged as an error.
 */
package com.yahoo.mobile.client.android.fantasybaseball.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.client.android.fantasybaseball.ui.BaseActivity;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.share.apps.ApplicationBase;

/**
 * AppUpdateReceiver. Used as BroadcastReceiver to receive update broadcast intents,
 * so we can notify user if an update for this specific app is found
 */
public class AppUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent pIntent) {
        // When the id extra is absent or differs, the match fails and the intent is only logged as
        // meant for another app.
        if (ApplicationBase.getStringConfig("APP_ID").equals(pIntent.getStringExtra("swupd.app.id"))) {
            // if it's update found action
            if (pIntent.getAction().equals("com.yahoo.mobile.android.swupdate.new.update")) {
                Logger.debug("New package update found");
                // With no visible activity, the update is dropped: no dialog is shown and nothing
                // is kept for later.
                BaseActivity currActiveActivity = BaseActivity.getVisibleActivity();
                if (currActiveActivity != null) {
                    currActiveActivity.displayUpdateMessageDialog();
                }
            }
            // if it's dependency update action
            else if ("com.yahoo.mobile.android.swupdate.new.dependency".equals(pIntent.getAction())) {
                // The dependency case triggers the same dialog as a package update; only the log
                // text differs.
                Logger.debug("Dependency package update found");
                BaseActivity currActiveActivity = BaseActivity.getVisibleActivity();
                if (currActiveActivity != null) {
                    currActiveActivity.displayUpdateMessageDialog();
                }
            }
            else {
                Logger.error("Received an app update message with unknown action type");
            }
        }
        else {
            Logger.debug("Received an app update message for someone else");
        }
    }
}
