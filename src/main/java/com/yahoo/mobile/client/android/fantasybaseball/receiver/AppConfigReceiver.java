package com.yahoo.mobile.client.android.fantasybaseball.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.client.android.fantasybaseball.ui.BaseActivity;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.share.apps.ApplicationBase;

/**
 * AppConfigReceiver. Used as BroadcastReceiver to receive new config broadcast intents,
 * so the visible activity can process the config for this specific app
 */
public class AppConfigReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent pIntent) {
        // Only broadcasts tagged with this app's configured id are handled. An intent without the
        // id extra compares as unequal and is just logged below.
        if (ApplicationBase.getStringConfig("APP_ID").equals(pIntent.getStringExtra("swupd.app.id"))) {
            // if it's config update action
            if (pIntent.getAction().equals("com.yahoo.mobile.client.android.fantasybaseball.config.new.config")) {
                Logger.debug("New config found");
                BaseActivity currActiveActivity = BaseActivity.getVisibleActivity();
                // With no visible activity the new config is not processed here; the broadcast is
                // only logged.
                if (currActiveActivity != null) {
                    currActiveActivity.processConfig();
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
