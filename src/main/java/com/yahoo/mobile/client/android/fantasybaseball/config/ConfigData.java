/*
 * Holds the configuration as an untyped Object array whose slot CFG_DISABLE_ADS carries the ads
 * flag, and stores it in the app's private SharedPreferences under one key. persist and
 * resetConfigData write or remove that key, restore builds an instance from it, and equals lets
 * the fetch task decide whether downloaded data differs from what is held.
 */
package com.yahoo.mobile.client.android.fantasybaseball.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.util.Util;

/**
 * Class to manage the configDataData object.
 */
public class ConfigData {

    private static final int STORE_VER = 1;
    private static final String PREFS_KEY_CONFIG_RESPONSE = "config.ConfigResponse";
    public static final String DEF_KEY_URI = "%%%DEFAULT%%%";
    /**
     * Slot count of the config array; CFG_DISABLE_ADS, index 0, is its only slot.
     */
    public static final int CFG_DATA_SIZE = 1;
    public static final int CFG_DISABLE_ADS = 0;
    private Object[] m_ConfigData;

    public ConfigData(Object[] pConfigData) {
        m_ConfigData = pConfigData;
    }

    public void resetConfigData() {
        SharedPreferences lSharedPrefs = ApplicationBase.getInstance().getSharedPreferences(
                Util.getSharedPrefsId(), Context.MODE_PRIVATE);
        Editor lEditor = lSharedPrefs.edit();
        lEditor.remove(PREFS_KEY_CONFIG_RESPONSE);
        lEditor.commit();
        // Clears the in-memory copy too, so isAdsDisabled returns false afterwards.
        m_ConfigData = null;
    }

    public Object[] getConfigData() {
        return m_ConfigData;
    }

    /**
     * Check if storage needs to be reset
     * @return always FALSE
     */
    public final boolean mustResetDeviceStorage() {
        return false;
    }

    /**
     * See if disable ads feature is set
     *
     * @return TRUE if disabling ads
     */
    public final boolean isAdsDisabled() {
        // A null array, a null slot or a false value all read as ads enabled; only a Boolean true
        // in slot 0 disables them.
        return (m_ConfigData != null && m_ConfigData[CFG_DISABLE_ADS] != null
                && (Boolean) m_ConfigData[CFG_DISABLE_ADS]);
    }

    /** Persist the configDataData object to sharedPreferences */
    public void persist() {
        SharedPreferences lSharedPrefs = ApplicationBase.getInstance().getSharedPreferences(
                Util.getSharedPrefsId(), Context.MODE_PRIVATE);
        Editor lEditor = lSharedPrefs.edit();
        Util.storeObjectArray(PREFS_KEY_CONFIG_RESPONSE, m_ConfigData, lEditor);
        // commit writes to disk before returning.
        lEditor.commit();
    }

    @Override
    public boolean equals(Object pConfigData) {
        boolean retValue = false;
        if (pConfigData != null) {
            Object[] lCompareUpdateData = ((ConfigData) pConfigData).getConfigData();
            // Instances with a null array never compare equal, not even two that both wrap null,
            // so an empty result always looks changed.
            if (m_ConfigData != null && lCompareUpdateData != null
                    && m_ConfigData.length == lCompareUpdateData.length) {
                retValue = true;
                for (int x = 0; x < m_ConfigData.length; x++) {
                    // For example [true] against [false] fails at index 0 and returns false, while
                    // [true] against [true] runs to the end and returns true.
                    if (!Util.isEqual(m_ConfigData[x], lCompareUpdateData[x])) {
                        retValue = false;
                        break;
                    }
                }
            }
        }

        return retValue;
    }

    /**
     * Restore a previously persisted configDataData.
     *
     * @return The configDataData, wrapping the stored data (which may be null).
     */
    public static ConfigData restore() {
        SharedPreferences lSharedPrefs = ApplicationBase.getInstance().getSharedPreferences(
                Util.getSharedPrefsId(), Context.MODE_PRIVATE);
        Object[] lUpdateData = Util.retrieveObjectArray(PREFS_KEY_CONFIG_RESPONSE,
                lSharedPrefs);

        return new ConfigData(lUpdateData);
    }
}
