package com.yahoo.mobile.client.android.fantasybaseball.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

/**
 *
 * Class that allows to easily access the config server to get the configDataData.
 *
 * See the ACTION_ constants for the Intent actions that your activity can
 * listen to.
 */
public class ConfigDataManager {

    public static final String EXTRA_APP_ID = "swupd.app.id";
    public static final String ACTION_CONFIG_DATA_NEW_CONFIG = "com.yahoo.mobile.client.android.fantasybaseball.config.new.config";
    protected static final String ACTION_CONFIG_DATA_REFRESH = "com.yahoo.mobile.cliend.android.fantasybaseball.config.refresh";
    protected static final String TAG = "ConfigCheck";
    /**
     * 24 h in ms: 24 * 60 * 60 * 1000 = 86400000.
     */
    private static final long CHECK_INTERVAL = 86400000L;
    /**
     * 1 h of slack (3600000 ms), so an on-demand check only runs after the alarm has had its
     * chance.
     */
    private static final long CHECK_INTERVAL_THREASHOLD = 3600000L;

    protected static final String PREFS_KEY_CONFIG_REQUEST_TS = "config.LastConfigRequestTs";

    private static ConfigDataManager sInstance;
    private ConfigCheckTask mCurrentUpdateTask;

    private SharedPreferences mSharedPreferences;
    /**
     * -1 means never checked. With -1 the next check time is already past, so the first alarm
     * fires at once.
     */
    private long mLastConfigCheckTS = -1;
    private ConfigData mConfigData;
    private PendingIntent mCurConfigDataRefreshPI;
    private AlarmManager mAlarmManager;

    /**
     * Loads the persisted config and timestamp so that state survives a process restart.
     */
    private ConfigDataManager() {
        mSharedPreferences = ApplicationBase.getInstance().getSharedPreferences(
                Util.getSharedPrefsId(), Context.MODE_PRIVATE);
        mAlarmManager = (AlarmManager) ApplicationBase.getInstance().getSystemService(
                Context.ALARM_SERVICE);

        mConfigData = ConfigData.restore();
        mLastConfigCheckTS = mSharedPreferences.getLong(PREFS_KEY_CONFIG_REQUEST_TS, -1);
        Log.v(TAG, "ConfigManager initialized");
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized ConfigDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigDataManager();
        }

        return sInstance;
    }

    /**
     * Destroy singleton and clear data.
     */
    public static void deleteInstance() {
        sInstance.stopTimer();
        sInstance = null;
    }

    /**
     * Put a request to the AlarmManager to fire an intent to check the configDataData at a later
     * point in time.
     */
    public void startUpdateTimer() {
        // After stopTimer clears the field, a later call re-arms the alarm.
        if (mCurConfigDataRefreshPI == null) {
            Intent lAlarmIntent = new Intent();
            lAlarmIntent.setClass(ApplicationBase.getInstance(), ConfigBroadcastReceiver.class);
            lAlarmIntent.setAction(ACTION_CONFIG_DATA_REFRESH);

            mCurConfigDataRefreshPI = PendingIntent.getBroadcast(
                    ApplicationBase.getInstance(), 0, lAlarmIntent, 0);

            // Example: last check at T gives the first alarm at T + 86400000. If that time is
            // already past, the alarm fires immediately.
            long nextCheckTime = mLastConfigCheckTS + CHECK_INTERVAL;
            if (nextCheckTime < System.currentTimeMillis()) {
                nextCheckTime = System.currentTimeMillis();
            }

            // Inexact, so the system may shift delivery. RTC_WAKEUP wakes the device for it.
            mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextCheckTime,
                    CHECK_INTERVAL, mCurConfigDataRefreshPI);
            Log.v(TAG, "Registered config data refresh alarm timer to go off in: ",
                    new Long(CHECK_INTERVAL), " ms");
        }
    }

    /**
     * Cancel the update alarm timer
     *
     * @return TRUE if a timer was cancelled
     */
    private boolean cancelDataUpdateTimer() {
        boolean retValue = false;
        if (mCurConfigDataRefreshPI != null) {
            // Cancels both the PendingIntent and the alarm that references it.
            mCurConfigDataRefreshPI.cancel();
            mAlarmManager.cancel(mCurConfigDataRefreshPI);
            mCurConfigDataRefreshPI = null;
            retValue = true;
        }

        return retValue;
    }

    public void stopTimer() {
        cancelDataUpdateTimer();
        Log.v(TAG, "Stopped update data refresh alarm timer");
    }

    /**
     * Retrieve configuration from server, post a new {@link ConfigCheckTask} to retrieve config
     * XML asynchronously.
     *
     * {@link ConfigCheckTask#doInBackground(Object...)} for more details.
     */
    protected final void refreshDataFromServer() {
        // Allows at most one fetch in flight. receivedNewConfigData clears the field.
        if (mCurrentUpdateTask == null) {
            mCurrentUpdateTask = new ConfigCheckTask(this);
            // CONFIG_URL is a format string that takes the version code, so each app version
            // fetches its own config.
            mCurrentUpdateTask.execute(String.format(ApplicationBase.getStringConfig("CONFIG_URL"),
                    ApplicationBase.getInstance().getVersionCode()));
        }
    }

    /**
     * Refresh the config data if the last check is older than the check interval plus threshold.
     */
    protected void checkAndRefreshDataFromServer() {

        // Example: a check at time 0 triggers a refresh only after 90000000 ms (25 h). With -1,
        // the first call always refreshes.
        if ((mLastConfigCheckTS + CHECK_INTERVAL + CHECK_INTERVAL_THREASHOLD) < System
                .currentTimeMillis()) {
            refreshDataFromServer();
        }
    }

    /**
     * Get Last data update timestamp
     */
    protected long getLastDataUpdateTS() {
        return mLastConfigCheckTS;
    }

    /**
     * Update the last check update time stamp in the persistence
     */
    protected void updateTS() {
        setTS(System.currentTimeMillis());
    }

    /**
     * Write timestamp to persistence and update the local config data request TS.
     *
     * @param pTimeStamp
     */
    private void setTS(long pTimeStamp) {
        mLastConfigCheckTS = pTimeStamp;
        Editor lEditor = mSharedPreferences.edit();
        lEditor.putLong(PREFS_KEY_CONFIG_REQUEST_TS, mLastConfigCheckTS);
        lEditor.commit();
    }

    /**
     * Update Local ConfigData Data variable
     *
     * @param pConfigData
     */
    protected void setConfigData(ConfigData pConfigData) {
        mConfigData = pConfigData;
    }

    /**
     * Get Local ConfigData Data variable
     *
     * @return Local configDataData variable
     */
    protected ConfigData getConfigData() {
        return mConfigData;
    }

    /** Is ads disabled */
    public final boolean isAdsDisabled() {
        // Refresh settings
        checkAndRefreshDataFromServer();
        // The fetch above runs asynchronously, so this call returns the current value and a new
        // value only affects later calls.
        return (mConfigData != null ? mConfigData.isAdsDisabled() : false);
    }

    /**
     * Handle the config data received from the server.
     *
     * @param pResultConfigData from the server
     */
    public void receivedNewConfigData(ConfigData pResultConfigData) {
        // Updated even for null results, so after a failure the next on-demand check waits another
        // 25 h.
        ConfigDataManager.getInstance().updateTS();
        if (pResultConfigData != null) {
            // An empty config from a non-200 response also replaces the current one and triggers
            // the broadcast.
            ConfigDataManager.getInstance().setConfigData(pResultConfigData);
            Log.d(TAG, "New config settings available notify apps");
            Intent lNewConfigBroadcast = new Intent(ConfigDataManager.ACTION_CONFIG_DATA_NEW_CONFIG);
            lNewConfigBroadcast.putExtra(ConfigDataManager.EXTRA_APP_ID, ApplicationBase
                    .getStringConfig("APP_ID"));
            ApplicationBase.getInstance().sendBroadcast(lNewConfigBroadcast);
        }
        // Cleared last so that the next refresh can start a new task.
        mCurrentUpdateTask = null;
    }
}
