/*
 * Holds the app's shared configuration and version details on the Application object. A static
 * map, installed through setConfig, is read by typed getters that cast the stored value or fall
 * back to a fixed default when Util.isEmpty reports the map empty. Version name, code and combined
 * string are read from the PackageManager on first request and cached. User-agent strings are
 * formatted once from config templates plus the version and Build fields. The constructor
 * publishes the instance in a static field that getInstance returns.
 */
package com.yahoo.mobile.client.share.apps;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.yahoo.mobile.client.share.util.Util;

import java.util.HashMap;

/**
 * ApplicationBase holds all the config for the app
 * AppBase injects the application config into the config map to make it available for all classes. 
 * It is a singleton. Do not do stuff in static constructors!
 */
public class ApplicationBase extends Application {

    // Constants for the configuration map

    // Commmon
    public static final String KEY_PARTNER_NAME = "PARTNER_NAME";
    public static final String KEY_DEBUG_LEVEL = "DEBUG_LEVEL";
    public static final String KEY_YEAR_BUILT = "YEAR_BUILT";
    public static final String KEY_BUILD_ID = "BUILD_ID";
    public static final String KEY_APP_DATA_DIR = "APP_DATA_DIR";

    // Mail
    public static final String KEY_CHECK_INTERVAL = "CHECK_INTERVAL";
    public static final String KEY_CHECK_INTERVAL_SECURITY_DISABLED = "CHECK_INTERVAL_SECURITY_DISABLED";
    public static final String KEY_CHECK_INTERVAL_THREASHOLD = "CHECK_INTERVAL_THREASHOLD";
    public static final String KEY_UA_TEMPLATE = "UA_TEMPLATE";
    public static final String KEY_UA_PUSH_TEMPLATE = "UA_PUSH_TEMPLATE";
    public static final String KEY_MAXUPDATE_TIME_LEASE = "MAXUPDATE_TIME_LEASE";
    public static final String KEY_APP_ID = "APP_ID";
    public static final String KEY_APPGW_URL = "APPGW_URL";
    public static final String KEY_PACKAGE_NAME_BASE = "PACKAGE_NAME_BASE";

    // Registration
    public static final String KEY_REGISTRATION_DESKTOP_URL = "REGISTRATION_DESKTOP_URL";
    public static final String KEY_REGISTRATION_DESKTOP_DONE_URL = "REGISTRATION_DESKTOP_DONE_URL";
    public static final String KEY_REGISTRATION_SMS_INFO_URL = "REGISTRATION_SMS_INFO_URL";
    public static final String KEY_APP_ID_REGISTRATION = "APP_ID_REGISTRATION";

    // Service module
    public static final String KEY_MRS_URL = "MRS_URL";
    public static final String KEY_APP_ID_MRS = "APP_ID_MRS";
    public static final String KEY_MRS_SECRET = "MRS_SECRET";

    // CareKit
    public static final String KEY_YSECRET = "YSECRET";

    // SMS Passcode
    public static final String KEY_SMS_MESSAGE_OVERRIDE = "SMS_MESSAGE_OVERRIDE";
    public static final String KEY_YQL_CRUMB_URL = "YQL_CRUMB_URL";

    // Open ID Connect
    public static final String KEY_OPENID_YT_RENEW_URL = "OPENID_YT_RENEW_URL";
    public static final String KEY_OPENID_INIT_URL = "OPENID_INIT_URL";
    public static final String KEY_OPENID_SIGNOUT_URL = "OPENID_SIGNOUT_URL";
    public static final String KEY_APP_ONLY_ACCOUNT_LIB = "APP_ONLY_ACCOUNT_LIB";

    // Captcha
    public static final String KEY_CAPTCHA_URL = "CAPTCHA_URL";
    public static final String KEY_CAPTCHA_DONE_URL = "CAPTCHA_DONE_URL";

    // GenericApp
    public static final String KEY_IS_RELEASE = "IS_RELEASE";
    public static final String KEY_UPDATE_URL = "UPDATE_URL";
    public static final String KEY_SYNCADATPER_CARDDAV_SERVER = "CARD_DAV_SERVER";

    @Deprecated
    private static ApplicationBase _instance = null;

    private String mVersion;
    private int mVersionCode;
    private String mVersionString;

    private String s_UserAgent;
    private String s_UserAgent_Push;

    /**
     * Static, so every caller in the process sees the same map. Until setConfig runs, each typed
     * getter returns its default.
     */
    protected static HashMap<String, Object> sApplicationConfig;

    /**
     * The value stored under pKey must be a Boolean, because the cast needs that exact boxed type.
     * False is returned only when the map is empty or unset.
     */
    public static boolean getBooleanConfig(final String pKey) {
        boolean val = false;
        if (!Util.isEmpty(sApplicationConfig)) {
            val = (Boolean) sApplicationConfig.get(pKey);
        }
        return val;
    }

    public static byte getByteConfig(final String pKey) {
        // The numeric getters share this pattern with a default of -1. For example, getIntConfig
        // returns -1 before any config is set.
        byte val = -1;
        if (!Util.isEmpty(sApplicationConfig)) {
            val = (Byte) sApplicationConfig.get(pKey);
        }
        return val;
    }

    public static short getShortConfig(final String pKey) {
        short val = -1;
        if (!Util.isEmpty(sApplicationConfig)) {
            val = (Short) sApplicationConfig.get(pKey);
        }
        return val;
    }

    public static int getIntConfig(final String pKey) {
        int val = -1;
        if (!Util.isEmpty(sApplicationConfig)) {
            val = (Integer) sApplicationConfig.get(pKey);
        }
        return val;
    }

    public static long getLongConfig(final String pKey) {
        long val = -1;
        if (!Util.isEmpty(sApplicationConfig)) {
            val = (Long) sApplicationConfig.get(pKey);
        }
        return val;
    }

    public static float getFloatConfig(final String pKey) {
        float val = -1;
        if (!Util.isEmpty(sApplicationConfig)) {
            val = (Float) sApplicationConfig.get(pKey);
        }
        return val;
    }

    public static double getDoubleConfig(final String pKey) {
        double val = -1;
        if (!Util.isEmpty(sApplicationConfig)) {
            val = (Double) sApplicationConfig.get(pKey);
        }
        return val;
    }

    public static char getCharConfig(final String pKey) {
        // A space is the fallback character when there is no config.
        char val = ' ';
        if (!Util.isEmpty(sApplicationConfig)) {
            val = (Character) sApplicationConfig.get(pKey);
        }
        return val;
    }

    public static String getStringConfig(final String pKey) {
        // The result is null when there is no map, and also when the key is absent, since casting
        // a null entry to String stays null.
        String val = null;
        if (!Util.isEmpty(sApplicationConfig)) {
            val = (String) sApplicationConfig.get(pKey);
        }
        return val;
    }

    /**
     * Must be used by Application class
     */
    protected static void setConfig(final HashMap<String, Object> lConfig) {
        // Stores the caller's map by reference, so later puts into that same map are visible to
        // every getter.
        sApplicationConfig = lConfig;
    }

    /**
     * A null mVersion is the only "not yet loaded" marker. Once this runs, mVersion is non-null on
     * both branches, so the lookup happens at most once.
     */
    private void initVersions() {
        if (mVersion == null) {
            PackageInfo lPackInfo = null;
            try {
                // Looks up the app's own package with no extra flags. A failure leaves lPackInfo
                // null, which the else branch handles.
                lPackInfo = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0);
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                // do nothing, we cover for lPackInfo == null below
            }
            if (lPackInfo != null) {
                mVersion = lPackInfo.versionName;
                mVersionCode = lPackInfo.versionCode;
                // For example, versionName "2.1" and versionCode 15 give "2.1.15".
                mVersionString = lPackInfo.versionName + "." + lPackInfo.versionCode;
            } else {
                // Placeholder values keep mVersion non-null so the lookup is not retried, and they
                // tell callers the real version was unavailable.
                mVersion = "notInit";
                mVersionCode = -1;
                mVersionString = "notInit";
            }
        }
    }

    public String getVersion() {
        if (mVersion == null) {
            initVersions();
        }
        return mVersion;
    }

    public int getVersionCode() {
        // This checks mVersion rather than mVersionCode because the int code has no unset value of
        // its own.
        if (mVersion == null) {
            initVersions();
        }
        return mVersionCode;
    }

    public String getVersionString() {
        if (mVersion == null) {
            initVersions();
        }
        return mVersionString;
    }

    /**
     * @return the instance of the application
     */
    @Deprecated
    public static ApplicationBase getInstance() {
        return _instance;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD", justification = "This is known to be wrong and it was already deprecated. But currently is sitll used by some consumers.")
    public ApplicationBase() {
        // Each constructed instance overwrites the static field, and getInstance returns null
        // until the first construction.
        _instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Each flavour is built once and cached. The template is formatted with seven arguments in
     * order: "1.0", the version name, device, manufacturer, model, OS release and build ID. Later
     * config or version changes don't alter a string already cached.
     */
    public String getUserAgent(boolean pPush) {
        if (pPush && s_UserAgent_Push == null) {
            s_UserAgent_Push = String.format(getStringConfig(KEY_UA_PUSH_TEMPLATE), "1.0", getVersion(),
                    Build.DEVICE,
                    Build.MANUFACTURER,
                    Build.MODEL,
                    Build.VERSION.RELEASE,
                    Build.ID);
        }
        if (!pPush && s_UserAgent == null) {
            s_UserAgent = String.format(getStringConfig(KEY_UA_TEMPLATE), "1.0", getVersion(),
                    Build.DEVICE,
                    Build.MANUFACTURER,
                    Build.MODEL,
                    Build.VERSION.RELEASE,
                    Build.ID);
        }
        // Returns the cached string matching pPush. The other flavour is left unbuilt until it is
        // requested.
        return (pPush) ? s_UserAgent_Push : s_UserAgent;
    }
}
