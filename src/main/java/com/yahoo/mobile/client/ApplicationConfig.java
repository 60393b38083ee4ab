/*
 * Supplies one process-wide map from configuration names to values, filled once by the static
 * initializer when the class loads. Some names have public KEY_ constants and others exist only as
 * string literals below, so a lookup must use the exact string or the map returns null. Values are
 * stored as boxed Boolean, Integer, Long or String, and a reader must cast to the same boxed type.
 */
package com.yahoo.mobile.client;

import java.util.HashMap;

/**
 * Holds application configuration values keyed by name.
 */
public class ApplicationConfig {

    /**
     * App id used for MRS.
     */
    public static final String KEY_APP_ID_MRS = "APP_ID_MRS";

    /**
     * Customer care url for the fantasy baseball app.
     */
    public static final String KEY_APP_FANTASYBASEBALL_CUSTOMER_CARE = "APP_FANTASYBASEBALL_CUSTOMER_CARE";

    /**
     * OAuth consumer secret.
     */
    public static final String KEY_OAUTH_CONSUMER_SECRET = "OAUTH_CONSUMER_SECRET";

    /**
     * Used to differentiate the environment the app is targeted to (beta vs prod).
     */
    public static final String KEY_APP_TARGET_LEVEL = "APP_TARGET_LEVEL";

    /**
     * Customer care url for login.
     */
    public static final String KEY_APP_LOGIN_CUSTOMER_CARE = "APP_LOGIN_CUSTOMER_CARE";

    /**
     * MRS secret.
     */
    public static final String KEY_MRS_SECRET = "MRS_SECRET";

    /**
     * MRS url.
     */
    public static final String KEY_MRS_URL = "MRS_URL";

    /**
     * OAuth consumer key.
     */
    public static final String KEY_OAUTH_CONSUMER_KEY = "OAUTH_CONSUMER_KEY";
    
    /**
     * Game Registration URL.
     */
    public static final String KEY_GAME_REGISTRATION_URL = "GAME_REGISTRATION_URL";
    
    /**
     * YQL server URL.
     */
    public static final String KEY_YQL_SERVER = "YQL_SERVER";

    /**
     * Config URL
     */
    public static final String KEY_CONFIG_URL = "CONFIG_URL";
    
	/**
	 * Sportacular game translate host
	 */
	public static final String KEY_SPORTACULAR_GAME_TRANSLATE_HOST = "SPORTACULAR_GAME_TRANSLATE_HOST";

	/**
     * Application config key-value map.
     */
    public static final HashMap<String, Object> sAppConfig = new HashMap<String, Object>();
    static {
        sAppConfig.put("BUILD_ID", "120619103332503");
        sAppConfig.put("APP_ID", "fantasybaseball");
        sAppConfig.put("APP_DATA_DIR", "default");
        // Stored as a Boolean. The splash screen reads a boolean config under this same name to
        // pick its log level and to decide whether to show the season picker.
        sAppConfig.put("IS_RELEASE", true);
        // Autoboxed to Integer, as is YEAR_BUILT, so casting either one to Long throws
        // ClassCastException.
        sAppConfig.put("DEBUG_LEVEL", 5);
        // Format string with seven %s slots; String.format with fewer arguments throws
        // MissingFormatArgumentException.
        sAppConfig.put("UA_TEMPLATE", "YahooFantasyBaseball/%s (Android Fantasy Baseball; %s) (%s; %s; %s; %s/%s)");
        sAppConfig.put("APP_ONLY_ACCOUNT_LIB", true);
        sAppConfig.put("YEAR_BUILT", 2012);
        sAppConfig.put("OPENID_YT_RENEW_URL" ,"https://mlogin.yahoo.com/w/login/verify");
        // Has one %s slot for the caller to fill before use; CONFIG_URL below follows the same
        // pattern.
        sAppConfig.put("UPDATE_URL" ,"http://mobiledl.zenfs.com/4d8c5d92/92bcb62d/93A562A3/%s/update/prod/update.xml");
        sAppConfig.put("CAPTCHA_DONE_URL" ,"http://m.yahoo.com");
        // The L suffix makes this a Long; an int literal here would box to Integer and break
        // readers that cast to Long.
        sAppConfig.put("CHECK_INTERVAL_SECURITY_DISABLED" ,7200000L);
        // Uses positional %1$s and %2$s, so one argument can be reused or reordered; the string
        // ends at a parameter that has no value yet.
        sAppConfig.put("CAPTCHA_URL" ,"https://mlogin.yahoo.com/?captcha=1&.intl=%1$s&.lang=%2$s&.done=");
        sAppConfig.put(KEY_APP_ID_MRS ,"MRS_APP_ID_PLACEHOLDER");
        sAppConfig.put(KEY_OAUTH_CONSUMER_SECRET ,"OAUTH_CONSUMER_SECRET_PLACEHOLDER");
        sAppConfig.put("OPENID_SIGNOUT_URL","https://mlogin.yahoo.com/w/login/exit");
        sAppConfig.put(KEY_APP_FANTASYBASEBALL_CUSTOMER_CARE ,"http://m.yahoo.com/w/customercare/article?entry=androidbaseball02.xml&ref=customercare&.intl=us&.lang=en");
        sAppConfig.put("SMS_MESSAGE_OVERRIDE" ,"");
        sAppConfig.put("CHECK_INTERVAL_THREASHOLD" ,3600000L);
        sAppConfig.put("YSECRET" ,"");
        sAppConfig.put("MAXUPDATE_TIME_LEASE" ,604800000L);
        // Only %1$s is used, and String.format ignores any extra arguments passed.
        sAppConfig.put("REGISTRATION_SMS_INFO_URL" ,"http://mlogin.yahoo.com/w/login/reg_sms_info?.intl=%1$s");
        sAppConfig.put(KEY_CONFIG_URL ,"http://mobiledl.zenfs.com/4d8c5d92/92bcb62d/93A562A3/%s/update/prod/config.xml");
        sAppConfig.put("REGISTRATION_DESKTOP_URL" ,"http://edit.yahoo.com/registration?.intl=%1$s&lang=%2$s");
        sAppConfig.put("OPENID_INIT_URL" ,"https://mlogin.yahoo.com/w/login/social_login_init");
        sAppConfig.put("PARTNER_NAME" ,"yandrdoidemail");
        sAppConfig.put("REGISTRATION_DESKTOP_DONE_URL" ,"http://mmwap1.msg.yahoo.com/reg?.intl=%1$s&lang=%2$s");
        sAppConfig.put("APPGW_URL" ,"");
        sAppConfig.put(KEY_APP_TARGET_LEVEL ,"PRODUCTION");
        // A lowercase l is still the long suffix, so this is a Long like the other interval
        // entries.
        sAppConfig.put("CHECK_INTERVAL" ,86400000l);
        sAppConfig.put(KEY_MRS_SECRET ,"MRS_SECRET_PLACEHOLDER");
        sAppConfig.put("PACKAGE_NAME_BASE" ,"com.yahoo.mobile.client.android.");
        sAppConfig.put(KEY_OAUTH_CONSUMER_KEY ,"OAUTH_CONSUMER_KEY_PLACEHOLDER");
        sAppConfig.put(KEY_APP_LOGIN_CUSTOMER_CARE ,"http://m.yahoo.com/w/customercare/article?entry=androidbaseball04.xml&ref=&.ts=1333657428&.intl=us&.lang=en");
        sAppConfig.put("APP_ID_REGISTRATION", "");
        
        // MRS Url
        sAppConfig.put(KEY_MRS_URL, "http://l.yimg.com/lo/api/res/1.2/");
        
        //Sportacular url
        sAppConfig.put(KEY_SPORTACULAR_GAME_TRANSLATE_HOST, "http://qstreamingscores.protrade.com");
        
        // YQL server url
        sAppConfig.put(KEY_YQL_SERVER, "http://sports.query.yahoo.com/");
        
        // YQL crumb config url
        sAppConfig.put("YQL_CRUMB_URL", "http://sports.query.yahoo.com/v1/test/getcrumb");
        
        // Game registration url
        sAppConfig.put(KEY_GAME_REGISTRATION_URL, "http://baseball.fantasysports.yahoo.com");
    }
}
