/*
 * Receives broadcasts and routes them to the shared ConfigDataManager. A boot-completed or
 * app-startup action makes sure the repeating refresh alarm is registered, and the refresh action
 * that alarm fires starts a server fetch. Other actions are ignored.
 */
package com.yahoo.mobile.client.android.fantasybaseball.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.client.share.logging.Log;

public class ConfigBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        Log.v(ConfigDataManager.TAG, "ConfigDataSystemBroadcastReceiver called.");

        if (pIntent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.v(ConfigDataManager.TAG, "Device was booted. Check/Start config timer.");
            // startUpdateTimer registers only when no alarm is pending, so repeated boot or
            // startup broadcasts do not stack alarms.
            ConfigDataManager.getInstance().startUpdateTimer();
        } else if ("com.yahoo.mobile.client.android.APP_STARTUP".equals(pIntent.getAction())) {
            Log.v(ConfigDataManager.TAG, "App was started. Check/Start config timer.");
            ConfigDataManager.getInstance().startUpdateTimer();
        } else if (ConfigDataManager.ACTION_CONFIG_DATA_REFRESH.equals(pIntent.getAction())) {
            Log.v(ConfigDataManager.TAG, "Update timer was called. Update the ConfigDataData");
            ConfigDataManager.getInstance().refreshDataFromServer();
        }
    }

}
