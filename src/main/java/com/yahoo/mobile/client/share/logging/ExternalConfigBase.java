package com.yahoo.mobile.client.share.logging;

import com.yahoo.mobile.client.share.apps.ApplicationBase;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.Set;

/**
 * Loads properties from the config.properties file in the debug file folder.
 */

public final class ExternalConfigBase {
    private static final String TAG = "ExternalConfig";
    private static ExternalConfigBase sInstance;
    /**
     * One shared object. reload clears and refills it in place, so a reference taken from
     * getProperties sees every later reload.
     */
    private static Properties sProps = new Properties();

    /** Protected constructor; reloads the properties. */
    protected ExternalConfigBase() {
        reload();
    }

    /**
     * Gets a singleton instance of this class.
     * 
     * @return The singleton.
     */
    public static ExternalConfigBase getInstance() {
        // Each new instance runs reload again, on top of the load done by the static block.
        if (sInstance == null) {
            sInstance = new ExternalConfigBase();
        }

        return sInstance;
    }

    /**
     * Reloads the properties from file.
     */
    public static void reload() {
        // Cleared first so keys removed from the file do not linger. When the file is missing, the
        // set stays empty and every getter falls back to its default or null.
        sProps.clear();

        try {
            if (Log.getLogLevel() <= Log.INFO) {
                Log.i(TAG,
                        "com.yahoo.log."
                                + ApplicationBase
                                        .getStringConfig("APP_ID")
                                + ": Loading external properties");
            }

            // The file is config.properties in the folder from getDebugFilePath, for example the
            // debug folder followed by /config.properties.
            FileInputStream in = new FileInputStream(
                    DebugHelperBase.getDebugFilePath() + "/config.properties");
            try {
                sProps.load(in);
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }

            Set<Object> keys = sProps.keySet();

            for (Object k : keys) {
                if (Log.getLogLevel() <= Log.INFO) {
                    Log.i(TAG,
                            "com.yahoo.log."
                                    + ApplicationBase
                                            .getStringConfig("APP_ID")
                                    + ": k=" + k + ", v=" + sProps.get(k));
                }
            }
        } catch (final Exception e) {
            if (Log.getLogLevel() <= Log.INFO) {
                Log.i(TAG,
                        "com.yahoo.log."
                                + ApplicationBase
                                        .getStringConfig("APP_ID")
                                + ": No external config found");
            }
        }
    }

    /**
     * Gets the integer value for the specified property name.
     * 
     * @param propName
     *            The property name.
     * @param defValue
     *            The default value.
     * @return The integer value for the property if found; else, the default
     *         value.
     */
    public static int getIntValue(final String propName, final int defValue) {
        final String strValue = sProps.getProperty(propName);
        // A present value that is not a decimal integer throws NumberFormatException; defValue is
        // used only when the key is absent.
        return strValue != null ? Integer.parseInt(strValue) : defValue;
    }

    /**
     * Gets the property value for the specified property name.
     * 
     * @param propName
     *            The property name.
     * @return The property value.
     */
    public static String getProperty(final String propName) {
        return sProps.getProperty(propName);
    }

    /**
     * Gets the property value for the specified property name.
     * 
     * @param propName
     *            The property name.
     * @param defaultValue
     *            The default value.
     * @return The property value if found; else, the default value.
     */
    public static String getProperty(final String propName, final String defaultValue) {
        return sProps.getProperty(propName, defaultValue);
    }

    /**
     * Gets all the properties.
     * 
     * @return All the properties.
     */
    public static Properties getProperties() {
        return sProps;
    }

    // Initializes this class.
    static {
        // Runs on first use of the class, so properties are loaded even if getInstance is never
        // called.
        reload();
    }
}
