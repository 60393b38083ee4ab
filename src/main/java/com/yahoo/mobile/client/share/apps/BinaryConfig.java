package com.yahoo.mobile.client.share.apps;

import com.yahoo.mobile.client.share.logging.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Used to store binary or otherwise-private config for the app.
 * Stored in the app's assets/ folder.. Uses java.util.Properties
 */

public class BinaryConfig extends Properties {

    private static final long serialVersionUID = 6710874541010202325L;

    private static final String FILENAME_BIN_CONFIG = "binconfig.properties";

    /**
     * Tag for logging
     */
    private static final String TAG = "binconfig";

    private String mBinConfigPath;

    /**
     * We use a singleton so we only 1 BinaryConfig is around
     */
    private static BinaryConfig sInstance;

    /**
     * Private constructor. Use the getInstance() methods.
     * @param pBinConfigPath asset path of the properties file
     */
    private BinaryConfig(String pBinConfigPath) {
        mBinConfigPath = pBinConfigPath;

        try {
            // Depends on ApplicationBase.getInstance(). Any failure here is caught and logged, and
            // the properties stay empty. That includes a missing asset or no application instance
            // yet.
            InputStream lIs = ApplicationBase.getInstance().getAssets().open(mBinConfigPath);

            if (lIs != null) {
                try {
                    load(lIs);
                } finally {
                    lIs.close();
                }
            }
        } catch (Exception e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error reading Binary Config", e);
            }
        }
    }

    /**
     * @return an instance of the BinConfig Singleton
     */
    public static BinaryConfig getInstance() {
        return getInstance(FILENAME_BIN_CONFIG);
    }

    public static BinaryConfig getInstance(String pBinConfigPath) {
        // A different non-null path replaces the singleton, so alternating between paths reloads
        // the file each time. A null path reuses an existing instance.
        if (sInstance == null || (pBinConfigPath != null && !pBinConfigPath.equals(sInstance.mBinConfigPath))) {
            sInstance = new BinaryConfig(pBinConfigPath);
        }
        return sInstance;
    }

}
