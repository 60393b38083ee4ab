/*
 * Collects the SDK's shared values as public static finals grouped in nested classes, plus two
 * enums, so callers read them as Constants.Group.NAME without creating any object. String groups
 * supply map keys, event codes, ad format and subtype tags and default parameter values. Numeric
 * groups supply error codes, limits, retry counts and timing defaults. The static final primitive
 * and String fields are compile-time constants, so Java inlines them into the classes that read
 * them, and a change here needs those classes recompiled as well.
 */
package com.yahoo.yadsdk;

/**
 * Constants used across the SDK
 * 
 * 
 */
public class Constants {

    /**
     * Version-specific information for the YAdSDK
     */
    public static class Version {
        public static final String SDK_VERSION = "1.9.0.1";
    }

    /**
     * List of constants used across the SDK for logging. Two sensitivity
     * options are provided, one to filter logs for external users and one to
     * provide the full set of logs internally.
     */
    public enum LogSensitivity {
        WHOLE_WORLD, YAHOO_SENSITIVE;

        /**
         * The default log sensitivity is set to WHOLE_WORLD.
         * 
         * @return The current sensitivity of the logs to be used.
         */
        public static LogSensitivity getCurrentLogSensitivity() {
            // Fixed at WHOLE_WORLD, with no setter and no state, so every caller gets the same
            // value; changing the default means editing this return.
            return WHOLE_WORLD;
        }

    };

    /**
     * The ad server an ad request goes to, as chosen by YAdFetcher.getAdFetcherType.
     */
    public enum AdFetcherType {
        THROUGH_YQL, THROUGH_RMX, UNKNOWN
    }

    /**
     * List of all the types of configuration file entries
     */
    public static class ConfigurationEntries {
        /**
         * Each value is the literal key text of a configuration entry; field names and key text
         * can differ, as LOW_WATER_MARK carries the key NumAdsToPrefetch, so search by the string
         * when tracing where a key is read.
         */
        public static final String ENABLE_ADS = "EnableAds";
        public static final String ENABLE_EVENTS = "EnableEvents";
        public static final String ENABLE_BEAP_EVENTS = "EnableBeapEvents";
        public static final String ENABLE_NAPMON_BEAP_EVENTS = "EnableNapmonBeapEvents";
        public static final String ENABLE_YWA_EVENTS = "EnableYwaEvents";
        public static final String BEAP_HOST = "BeapHost";
        public static final String BEAP_PLUGIN = "BeapPlugin";
        public static final String BEAP_VERSION = "BeapVersion";
        public static final String BEAP_SIGNATURE = "BeapSignature";
        public static final String NAPMON_BEAP_HOST = "NapmonBeapHost";
        public static final String NAPMON_BEAP_PLUGIN = "NapmonBeapPlugin";
        public static final String NAPMON_BEAP_VERSION = "NapmonBeapVersion";
        public static final String YWA_COMMON_PROJECT_ID = "YWACommonProjectId";
        public static final String YWA_APP_PROJECT_ID = "YWAAppProjectId";
        public static final String LOW_WATER_MARK = "NumAdsToPrefetch";
        public static final String ENABLE_CSC_ADS = "EnableCSCAds";
    }

    /**
     * Keys of the parameters sent along with events to the event tracking
     * service.
     */
    public static class EventParameter {
        /**
         * Short keys used in event data maps; RMXAdFetcher puts KEY_AD_TYPE in its ad call and ad
         * error events and YAdAnalytics puts KEY_POST_DOWNLOAD_EVENT_ID in app events, each with a
         * String value.
         */
        public static final String KEY_AD_TYPE = "adType";
        public static final String KEY_TARGET_APP_MARKET_ID = "tarId";
        public static final String KEY_SOURCE_APP_MARKET_ID = "srcId";
        public static final String KEY_POST_DOWNLOAD_EVENT_ID = "pdEvId";
        public static final String KEY_AUTHORING_TOOL = "auth";
        public static final String KEY_SCREEN_ORIENTATION = "ori";
        public static final String KEY_USAGE_ACTION = "usage";
        public static final String KEY_DEVICE_TIMESTAMP = "dts";
    }

    /**
     * List of all the event types supported by the SDK
     */
    public static class EventType {
        /**
         * Short codes passed as the event type argument of YEventManager.sendEvent; AD_CALL and
         * AD_ERROR are sent by RMXAdFetcher and APP_EVENT by YAdAnalytics, and the longer names in
         * BeapDispatcher.EventType pair with every code here except INTERNAL.
         */
        public static final String INTERNAL = "internal";
        public static final String AD_CALL = "adc";
        public static final String AD_IMPRESSION = "adi";
        public static final String AD_LANDING_PAGE = "adlp";
        public static final String AD_EXPAND = "adexp";
        public static final String AD_ERROR = "ade";
        public static final String APP_FIRST_LAUNCH = "apf";
        public static final String APP_DOWNLOAD = "apd";
        public static final String APP_USAGE = "apu";
        public static final String APP_EVENT = "appd";
    }

    /**
     * List of the accept types of ads
     */
    public static class AdAcceptType {
        public static final String CUSTOM_AD = "custom";
        public static final String DISPLAY_AD = "display";
    }

    /**
     * List of all the types of ads fetched that can be shown to the user.
     */
    public static class AdType {
        public static final String MAS_AD = "MAS";
        public static final String RMX_AD = "RMX";
        public static final String UNKNOWN_AD = "UNKNOWN";
    }

    /**
     * List of all the sub-types of the ads the SDK is capable of supporting
     */
    public static class AdSubType {
        /**
         * RMXAdFetcher compares these ignoring case, while RMXBasicAdResponseParser returns
         * INVALID_AD unless the response passes its checks, and returns RMX_CUSTOM_BANNER_AD or
         * RMX_INTERSTITIAL_AD only for a banner or interstitial format.
         */
        public static final String ADINTERAX_IMAGE_BANNER_AD = "adInterax_image_banner";
        public static final String ADINTERAX_CUSTOM_BANNER_AD = "adInterax_custom_banner";
        public static final String ADINTERAX_INTERSTITIAL_AD = "adInterax_interstitial";
        public static final String MEDIALETS_BANNER_AD = "medialets_banner";
        public static final String MEDIALETS_INTERSTITIAL_AD = "medialets_interstitial";
        public static final String INVALID_AD = "invalid";
        public static final String RMX_CUSTOM_BANNER_AD = "rmx_custom_banner";
        public static final String RMX_INTERSTITIAL_AD = "rmx_interstitial";
    }

    /**
     * List of all the SpaceIds used by the SDK
     */
    public static class Spaceid {
        /**
         * Space ids are kept as decimal digit Strings rather than numbers, matching the
         * String-valued ad call parameter map they are placed in.
         */
        public static final String BANNER_AD = "954007412";
        public static final String CUSTOM_BANNER_AD = "954007885";
        public static final String INTERSTITIAL_AD = "954007413";
        public static final String PRE_EXPANDABLE_MRAID_BANNER_AD = "954005381";
        public static final String VIDEO_BANNER_AD = "954006696";
        public static final String MEDIALETS_BANNER_AD = "954006533";
        public static final String MEDIALETS_INTERSTITIAL_AD = "954006531";
        public static final String MRAID_BANNER_AD = "954010956";
    }

    /**
     * validateAdCallParameters in RMXAdFetcher rejects a request whose SectionId entry is missing
     * or empty and does not fall back to this value.
     */
    public static class Sectionid {
        public static final String BANNER_AD = "2601941";
    }

    /**
     * List of all the formats of the ad supported by the SDK
     * 
     */
    public static class AdFormat {
        public static final String BANNER_AD = "banner";
        public static final String INTERSTITIAL_AD = "interstitial";
        /**
         * DEFAULT aliases BANNER_AD, so it equals "banner" and matches both the banner branch of
         * RMXBasicAdResponseParser.getAdType and the banner check in RMXAdFetcher.
         */
        public static final String DEFAULT = BANNER_AD;
    }

    /**
     * List of all AdCall parameters that need to be provided by the
     * application while initializing an Ad
     */
    public static class AdCallParameterName {
        /**
         * These are keys of the String map an application passes in; RMXAdFetcher reads
         * SECTION_ID, HEIGHT, WIDTH and AD_FORMAT, and validateAdCallParameters fills HEIGHT and
         * WIDTH from Defaults when they are missing or empty.
         */
        public static final String SPACE_ID = "SpaceId";
        public static final String SECTION_ID = "SectionId";
        public static final String PROPERTY_ID = "PropertyId";
        public static final String PARTNER_NAME = "PartnerName";
        public static final String APPLY_OFFSET = "ApplyOffset";
        public static final String HEIGHT = "Height";
        public static final String WIDTH = "Width";
        public static final String AD_POSITION = "AdPosition";
        public static final String AD_FORMAT = "AdFormat";
    }

    /**
     * List of all ErrorCodes that are associated with specific errors that can
     * occur, while ads are being fetched or while clients are using the ad view.
     */
    public static class ErrorCode {
        /**
         * Codes are negative ints: the minus one hundreds cover ad fetching, the view and
         * connectivity, and -200 and -201 the configuration manager; -102 sits out of numeric
         * order, so check the whole list for a free number before adding one.
         */
        public static final int NO_AD_AVAILABLE = -100;
        public static final int AD_VIEW_INITIALIZIATION_FAILED = -101;
        public static final int AD_ASSETS_UNAVAILABLE = -103;
        public static final int CONFIG_MANAGER_INITIALIZIATION_FAILED = -200;
        public static final int CONFIG_MANAGER_REFRESH_FAILED = -201;
        public static final int NO_INTERNET_CONNECTION_AVAILABLE = -102;
        public static final int ADS_NOT_ENABLED_FOR_APPLICATION = -104;
    }

    /**
     * List of default values used by the configuration manager
     */
    public static class ConfigurationParams {
        /**
         * RMXAdFetcher adds this to the insertion time in seconds, so an ad inserted at second T
         * expires at T + 1500, which is 25 minutes later.
         */
        public static final long EXPIRY_TIME_FOR_ADS = 1500;
        public static final long EXPIRY_THREAD_SLEEP_DURATION = 600;
        public static final int SLEEP_DURATION_FOR_ADFETCHER_RETRY = 30;
        public static final int SLEEP_DURATION_FOR_EVENT_SEND_RETRY = 15;
        public static final int MAX_AD_FETCH_FAILURE_COUNT = 3;
        public static final int BEAP_EVENT_FAILURE_COUNT = 5;
        public static final int MAX_COUNT_FOR_ADS = 1;
        public static final int FREQUENCY_FOR_ADS = 1;
        /**
         * Inclusive upper bound checked by YAdAnalytics.sendEvent: ids 0 through 255 pass and 256
         * is rejected; the id is a short, so a bound of 32767 or more would reject nothing above
         * it.
         */
        public static final int MAX_YADANALYTICS_EVENT_ID = 255;
        public static final long WAITING_TIME_FOR_THREAD_POOLS_SHUTDOWN = 15;
        /**
         * getAdFromRMX tests this only after the first attempt of a do-while, so 1 gives exactly
         * one try, and 0 or a negative value still gives one.
         */
        public static final int RMX_MAX_AD_FETCH_TRIES = 1;
        public static final int CONFIG_MANAGER_FETCH_TRIES = 2;
        public static final int YADSERVICE_THREADPOOL_SIZE = 3;
        public static final int YEVENTDISPATCHER_THREADPOOL_SIZE = 1;
        public static final int YADFETCHER_THREADPOOL_SIZE = 3;
        public static final int AD_SERVING_NUM_IMPRESSIONS = 1;
        public static final int MIN_DISTANCE_FOR_GEO_UPDATES = 10000;
        public static final int MIN_TIME_FOR_GEO_UPDATES = 300000;
        public static final int HTTP_TIMEOUT = 60000;
        public static final int YQL_MAX_AD_FETCH_TRIES = 1;
    }

    /**
     * List of all the default values used by the SDK
     * 
     */
    public static class Defaults {
        public static final float AD_CLOSE_BUTTON_SIZE = 50;
        public static final String DEFAULT_PARTNER_NAME = "";
        /**
         * Booleans and sizes in this group are Strings because they feed the String-valued ad call
         * parameter map.
         */
        public static final String DEFAULT_APPLY_OFFSET = "false";
        /**
         * The default of 60 lies inside the 30 to 300 range set by the MIN and MAX below; the
         * disappear default of 15 equals its minimum, so both defaults satisfy their own bounds.
         */
        public static final int DEFAULT_AUTO_REFRESH_INTERVAL = 60;
        public static final int AUTO_REFRESH_INTERVAL_MIN = 30;
        public static final int AUTO_REFRESH_INTERVAL_MAX = 300;
        public static final int DEFAULT_AUTO_DISAPPEAR_INTERVAL = 15;
        public static final int AUTO_DISAPPEAR_INTERVAL_MIN = 15;
        public static final int AUTO_DISAPPEAR_INTERVAL_MAX = 60;
        public static final int PAGE_FINISHED_LOADING_POST_DELAYED_MILLIS = 2000;
        public static final int ONDRAW_CALL_THRESHOLD = 100;
        public static final int ONDRAW_POST_DELAYED_MILLIS = 500;
        public static final int TIME_CAP_ON_REFRESH = 12000;
        public static final String FIRST_LAUNCH_PREF_FILE_NAME = "YFirstLaunch.dat";
        public static final String EVENTS_FILE_NAME = "YEventsData.dat";
        public static final String COOKIE_URL = "yahoo.com";

        public static final int ANIMATION_DURATION_MILLIS = 250;
        /**
         * Used by RMXAdFetcher.validateAdCallParameters as the fallback Width and Height, which
         * give Z=300x50 in the RMX query when neither is supplied.
         */
        public static final String DEFAULT_WIDTH = "300";
        public static final String DEFAULT_HEIGHT = "50";
        public static final String DEFAULT_AD_POSITION = "WP";

        /**
         * Each ID URL below is its matching prefix with details?id= appended, one pair per scheme
         * (market, http, https), so keep each pair in step when editing.
         */
        public static final String MARKET_PLACE_APP_URL = "market://";
        public static final String MARKET_PLACE_HTTP_URL = "http://market.android.com/";
        public static final String MARKET_PLACE_HTTPS_URL = "https://market.android.com/";
        public static final String MARKET_APP_ID_URL = "market://details?id=";
        public static final String MARKET_HTTP_ID_URL = "http://market.android.com/details?id=";
        public static final String MARKET_HTTPS_ID_URL = "https://market.android.com/details?id=";
        public static final int SWIPE_DOWN_TO_CLOSE_IMAGE_VISIBILITY_DURATION = 4000;
    }

    public static class ManifestEntries {
        public static final String APP_ID = "YAdSdkAppId";
        public static final String PROJECT_ID = "YAdSdkProjectId";
        public static final String EVENT_TRACKING_ENABLED = "YAdSdkEventTrackingEnabled";
        public static final String GEO_TRACKING_ENABLED = "YAdSdkGeoTrackingEnabled";
    }

    /**
     * Other miscellaneous constants that are used across the SDK
     * 
     */
    public static class Util {

        public static final String AD_VERIFIER_APP_ID = "YAdVerifierApp";
        public static final String AD_RELEASE = "rel";
        public static final String AD_INTERAX_IDENTIFIER = "http://mi.adinterax.com";
        public static final String APPLICATION_EVENT = "app";
        public static final String BACKGROUND = "bgd";
        public static final String FOREGROUND = "fgd";
        public static final String YADSDK_EVENT = "ad";
        public static final int VERIZON_4G_SOCKET_BUFFER_SIZE = 8192;
        /**
         * LOG_TAG is the tag passed by every YAdLog call in the fetcher, parser and analytics
         * code.
         */
        public static final String LOG_TAG = "yadsdk_log";
        public static final String LOG_TAG_SHARE = "yadsdk_share_log";
        public static final String VERIZON_WIRELESS_CARRIER = "Verizon Wireless";
        public static final String AD_TAG = "YAd";
        public static final String SWIPE_DOWN_TO_CLOSE_IMAGE_TAG = "SwipeToClose";
        public static final String SWIPE_DOWN_TO_CLOSE_IMAGE_LOC = "/swipedowntoclose.jpg";
        public static final boolean MEDIALETS_BUG_4497433 = true;
    }

    /**
     * All Medialets specific configuration constants
     * 
     */
    public static class Medialets {
        public static final String SLOT_NAME = "MySampleBanner";
        public static final int BANNER_AD_HEIGHT = 50;
        public static final int BANNER_AD_WIDTH = 320;
        public static final int SERVICE_CONNECT_NUM_RETRIES = 10;
        public static final int SERVICE_CONNECT_CHECK_RETRY_INTERVAL = 4000;
        public static final int PREPARE_RETRY_COUNT = 10;
        public static final int PREPARE_RETRY_INTERVAL = 3000;
    }

    /**
     * All Beap Event specific configuration constants
     * 
     */
    public static class BeapDispatcher {
        /**
         * These long names pair one-to-one with the short codes in the outer EventType, except
         * INTERNAL, which has no entry here.
         */
        public static class EventType {
            // Note: Do not change these values.
            public static final String AD_CALL = "adCall";
            public static final String AD_IMPRESSION = "adImpression";
            public static final String AD_LANDING_PAGE = "adLandingPage";
            public static final String AD_EXPAND = "adExpand";
            public static final String AD_ERROR = "adError";
            public static final String APP_FIRST_LAUNCH = "firstLaunch";
            public static final String APP_USAGE = "appUsage";
            public static final String APP_EVENT = "appEvent";
            public static final String APP_DOWNLOAD = "appDownload";
        }

        public static class EventParams {

            // Note: Do not change these keys value.
            public static final String KEY_EVENT_COUNT = "kid";
            /**
             * Several wire keys differ from their Java names: the source and target market ids go
             * out as value and label, and the SDK version as cmpid, so map by string, not by field
             * name.
             */
            public static final String KEY_DEVICE_HASH = "cid";
            public static final String KEY_DEVICE_TIMESTAMP = "time";
            public static final String KEY_SDK_VERSION = "cmpid";
            public static final String KEY_YADSDK_APP_ID = "pid";
            public static final String KEY_EVENT_NAME = "component";
            public static final String KEY_SOURCE_APP_MARKET_ID = "value";
            public static final String KEY_TARGET_APP_MARKET_ID = "label";
            public static final String KEY_AD_TYPE = "type";
            public static final String KEY_POST_DOWNLOAD_EVENT_ID = "seq";
            public static final String NAPMON_IDENTIFIER = "aid$napmon";
        }
    }

}
