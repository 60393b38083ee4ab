package com.yahoo.mobile.client.android.fantasybaseball.externalApp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;

import org.json.JSONObject;

/**
 * Helpers for detecting and launching the Sportacular application.
 *
 */
public class Sportacular {
    /**
     * Persisted user choice on whether Sportacular content is offered. UNKNOWN covers both a
     * never-set preference and any unrecognised stored value.
     */
    public enum SportacularState { ENABLED, DISABLED, UNKNOWN };
    
    public enum SportacularCompatState { 
        /*
         *  Sportacular is not installed on the device.
         */
        NOT_INSTALLED, 
        /*
         * Sportacular is installed on the device; but the installed
         * version is below the COMPATIBLE_MIN_VERSION.
         */
        NEED_VERSION_UPDATE,
        /*
         * Sportacular is installed on the device; and the installed
         * version is equal to, or above, the COMPATIBLE_MIN_VERSION.
         */
        COMPATIBLE_VERSION_FOUND 
    };
    
    /*
     * Minimum Sportacular version code that is treated as compatible.
     * Older installed versions are reported as NEED_VERSION_UPDATE.
     */
    private static final int COMPATIBLE_MIN_VERSION = 44;

    private static final String PREF_SPORTACULAR = "Sportacular";
    private static final String ENABLED_STR = "ENABLED";
    private static final String DISABLED_STR = "DISABLED";
    /**
     * Stored for UNKNOWN. Any stored value other than ENABLED_STR or DISABLED_STR reads back as
     * UNKNOWN.
     */
    private static final String UNKNOWN_STR = "";
    private static final String FIELD_ENABLE_SPORTACULAR = "EnableSportacular";
    private static Sportacular sInstance;
    private Context mContext;
    /**
     * initPreference replaces this with the stored value, so an instance from getInstance never
     * keeps this default.
     */
    private SportacularState mSportacularState = SportacularState.ENABLED;
    private SharedPreferences mSportacularPref;

    private Sportacular(){

    }

    private Sportacular(Context pContext){
        mContext = pContext;
    }

    /**
     * Only the Context passed on the first call is kept for the life of the process; later
     * arguments are ignored.
     */
    public static Sportacular getInstance(Context pContext){
        if(sInstance==null){
            sInstance = new Sportacular(pContext);
            sInstance.initPreference();
        }
        return sInstance;
    }

    private void initPreference(){
        // Mode 0 is MODE_PRIVATE. A missing key reads as the default, which maps to UNKNOWN.
        mSportacularPref = mContext.getSharedPreferences(PREF_SPORTACULAR, 0);
        mSportacularState = getSportacularState(mSportacularPref.getString(FIELD_ENABLE_SPORTACULAR, ""));
    }

    /**
     * Maps a stored string back to a state. Null or unrecognised input yields UNKNOWN.
     */
    private SportacularState getSportacularState(String pState){
        SportacularState lState = SportacularState.ENABLED;
        if(ENABLED_STR.equals(pState)){
            lState = SportacularState.ENABLED;
        }else if(DISABLED_STR.equals(pState)){
            lState = SportacularState.DISABLED;
        }else{
            lState = SportacularState.UNKNOWN;
        }
        return lState;
    }

    public SportacularState getSportacularState(){
        return mSportacularState;
    }

    /**
     * Only an explicit DISABLED hides Sportacular. UNKNOWN behaves like ENABLED, so a user who
     * never chose still sees it.
     */
    public boolean shouldShowSportacular(){
        boolean lIsEnabled = true;
        switch (getSportacularState()) {
        // Falls through to the empty ENABLED/UNKNOWN cases, which change nothing.
        case DISABLED: // FALLTHRU
            lIsEnabled = false;
        case ENABLED:
        case UNKNOWN: // FALLTHRU
        }
        return lIsEnabled;
    }

    /**
     * Updates the in-memory state and persists it. pState must not be null, since a switch on a
     * null enum throws NullPointerException. Any state other than ENABLED or DISABLED is stored as
     * UNKNOWN.
     */
    public void setSportacularState(SportacularState pState){
        if(mSportacularPref != null){
            String lState = UNKNOWN_STR;
            SharedPreferences.Editor lEditor = mSportacularPref.edit();
            switch (pState) {
            case DISABLED:
                mSportacularState = SportacularState.DISABLED;
                lState = DISABLED_STR;
                break;
            case ENABLED:
                mSportacularState = SportacularState.ENABLED;
                lState = ENABLED_STR;
                break;
            default:
                mSportacularState = SportacularState.UNKNOWN;
                lState = UNKNOWN_STR;
                break;
            }

            lEditor.putString(FIELD_ENABLE_SPORTACULAR, lState);
            // commit writes synchronously, so the value is persisted before this returns.
            lEditor.commit();
        }
    }

    public Intent createIntentByYGameId(String pYGameId){
        Intent lIntent = null;

        String lGameId = parseGameId(pYGameId);
        
        lIntent = createIntent(null, lGameId);
        return lIntent;
    }
    
    /**
     * Builds a single-quoted JSON-like payload by hand around the first entry of the "GameDetails"
     * array, shaped { 'intentExtras' : { 'ACTIVITY_STATE' : {...}, 'YCSGameIntent.game' :{...} },
     * 'intentString' : '...' }. Returns null if pData is null, lacks GameDetails or the array is
     * empty.
     */
    private String createSportacularData(JSONObject pData){
        StringBuffer lSportacularData = new StringBuffer("{ 'intentExtras' : { ");
        lSportacularData.append("'ACTIVITY_STATE' : { 'supportedSport' : 'MLB' }, ");
        lSportacularData.append("'YCSGameIntent.game' :");

        try{
            lSportacularData.append(pData.getJSONArray("GameDetails").getJSONObject(0).toString() + " }, ");
        }catch(Exception e){
            Logger.error(e);
            return null;
        }

        lSportacularData.append("'intentString' : 'com.protrade.sportacular.activities.GameAlertClickActivity' ");
        lSportacularData.append("}");
        
        Logger.debug("sportacular payload: " + lSportacularData.toString());
        
        return lSportacularData.toString();
    }
    
    /**
     * Create an Intent that refers a specific sportacular activity, such as
     * GameAlertClickActivity.
     * 
     * @param pData The json data in the Intent.
     * @param pSportacularGameId The ID in Sportacular. A corresponding version
     *          of Sportacular should be installed for the Intent to work.
     * @return The created Intent.
     */
    public Intent createIntent(JSONObject pData, String pSportacularGameId){
        Logger.debug("Trying to check if the game id exists: " + pSportacularGameId);
        Intent lIntent = new Intent("com.protrade.sportacular.activities.GameAlertClickActivity");

        if(pData != null){
            String lSportacularData = createSportacularData(pData);
            // A payload that failed to build is left out rather than sent half-formed.
            if(lSportacularData != null){
                lIntent.putExtra("com.protrade.android.core.lang.YCSIntent.JSON", lSportacularData);
            }
        }

        // The game ID travels in the data URI; a null ID is concatenated as the text "null".
        lIntent.setData(Uri.parse("intentId://" + pSportacularGameId));
        // Setting the class name makes this an explicit Intent, so it resolves only if that
        // package and activity are installed.
        lIntent.setClassName("com.protrade.sportacular", "com.protrade.sportacular.activities.GameAlertClickActivity");

        return lIntent;
    }
    
    /**
     * Parse an YGameId to acquire the corresponding game ID in Sportacular.
     * 
     * @param pYGameId The YGameId from which the Sportacular game ID should be acquired.
     * @return Sportacular game ID that's tokenized from the YGameId. 
     *          If the pYGameId is null or malformed such that the method cannot parse it,
     *          the method returns null.
     */
    public static String parseGameId(String pYGameId){
        String lGameId = null;
        Logger.debug("get gameId: " + pYGameId);
        if (pYGameId != null) {
            // split takes a regex, so the dot must be escaped. Trailing empty pieces are dropped:
            // "x.y.123" gives "123", "x..123" also gives "123", and "x.y." yields only two pieces
            // and so null.
            String[] lSplits = pYGameId.split("\\.");
            Logger.debug("the game id is: " + lSplits.length);
            if (3 == lSplits.length) {
                lGameId = lSplits[2];
            }
        }
        return lGameId;
    }

    /**
     * Determine whether a compatible Sportacular is installed on this device
     * 
     * @param pYGameId the YGameId used to build the Intent that is resolved
     * @return the installation and compatibility state of Sportacular
     */
    public SportacularCompatState isAppInstalled(String pYGameId){
        SportacularCompatState lInstallState = SportacularCompatState.NOT_INSTALLED;

        PackageManager lPackageManager = mContext.getPackageManager();

        // A null game ID returns NOT_INSTALLED without querying the package manager.
        if (lPackageManager != null && pYGameId != null) {

            Intent lIntent = createIntentByYGameId(pYGameId);
            
            // Resolving the same Intent that createIntent builds ties the check to the activity
            // that would actually be launched.
            ResolveInfo lResolvedInfo = lPackageManager.resolveActivity(lIntent, PackageManager.MATCH_DEFAULT_ONLY);

            if(lResolvedInfo != null && lResolvedInfo.activityInfo != null
                    && lResolvedInfo.activityInfo.applicationInfo != null){
                try {
                    PackageInfo lPackageInfo = lPackageManager.getPackageInfo(lResolvedInfo.activityInfo.applicationInfo.packageName, 0);
                    if(lPackageInfo != null){
                        // versionCode is compared, not versionName: 43 gives NEED_VERSION_UPDATE
                        // and 44 gives COMPATIBLE_VERSION_FOUND.
                        if(lPackageInfo.versionCode >= COMPATIBLE_MIN_VERSION){
                            lInstallState = SportacularCompatState.COMPATIBLE_VERSION_FOUND;
                        }else{
                            lInstallState = SportacularCompatState.NEED_VERSION_UPDATE;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that disappears between resolving and lookup leaves the result
                    // NOT_INSTALLED.
                    Logger.error(e);
                }
            }
        }
        return lInstallState;
    }
    
    /**
     * Create an Intent that refers to market://details?id=com.protrade.sportacular
     * @return the market Intent
     */
    public static Intent createIntentToMarket(){
        // The market: scheme needs a store app to handle it; startActivity throws
        // ActivityNotFoundException when none does.
        String lMarketUri = "market://details?id=com.protrade.sportacular";
        Intent lIntent = new Intent(Intent.ACTION_VIEW);
        lIntent.setData(Uri.parse(lMarketUri));
        
        return lIntent;
    }

}
