package com.yahoo.mobile.client.share.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.activity.AntiBotActivity;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.network.DefaultNetworkApi;
import com.yahoo.mobile.client.share.network.HttpConnException;
import com.yahoo.mobile.client.share.network.HttpConnector;
import com.yahoo.mobile.client.share.network.INetworkApi;
import com.yahoo.mobile.client.share.provider.Share;
import com.yahoo.mobile.client.share.provider.ShareDb;
import com.yahoo.mobile.client.share.util.StringHelper;
import com.yahoo.mobile.client.share.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Account Manager class that manages the user accounts. For eg, account
 * login and logout and validating the yahoo password.
 */
public final class AccountManager implements IAccountManager {
    /** Internal tag for logging */
    private static final String TAG = "AccountManager";

    /** Login transport error for network errors */
    public static final int LOGIN_TRANSPORT_ERROR = -1;

    /** Invalid challenge error */
    public static final int LOGIN_INVALID_CHALLENGE_ERROR = 1219;

    /** General Login error */
    public static final int LOGIN_GENERAL_ERROR = 100;

    /** UDB down error */
    public static final int LOGIN_UDB_DOWN_ERROR = 200;

    /** Account locked error */
    public static final int LOGIN_ACCT_LOCKED_STATE_ERROR = 1218;

    /** Account Anti Bot enabled error */
    public static final int LOGIN_ACCT_ANTIBOT_STATE_ERROR = 1213;

    /** Invalid credentials error */
    public static final int LOGIN_INVALID_CREDENTIALS_ERROR = 1212;

    /** Anti Bot check retry maximum reached error */
    public static final int LOGIN_ACCT_ANTIBOT_STATE_MAX_RETRIES_ERROR = 1214;

    /** Too many failed attempts */
    public static final int LOGIN_TOO_MANY_FAILED_ATTEMPTS = 1236;

    /** Invalid yid. Click forgot username instead*/
    public static final int LOGIN_INVALID_UID_ERROR = 1235;

    /** User is below 13 years */
    public static final int LOGIN_USER_BELOW_13_YRS_ERROR = 1238;

    /** Restricted locked error */
    public static final int LOGIN_ACCT_RESTRICTED_LOCKED_STATE_ERROR = 1221;

    /** Login required error */
    @Deprecated
    public static final int LOGIN_REQUIRED = 123456;

    /** Y COOKIE */
    public static final String YTOK = "Y=";

    /** T COOKIE */
    public static final String TTOK = "T=";

    /** B COOKIE */
    public static final String BTOK = "B=";

    /** F COOKIE */
    public static final String FTOK = "F=";

    /** Crumb Token */
    public static final String CRUMBTOK = "crumb";

    /** Cookie Header Name*/
    public static final String COOKIE = "Cookie";

    /** separator */
    public static final Character TOK_SEPARATOR = ';';

    /** index position of id in cursor **/
    public static final int COLUMN_INDEX_ID = 0;

    /** index position of username in cursor **/
    public static final int COLUMN_INDEX_USERNAME = 1;

    /** index position of token in cursor **/
    public static final int COLUMN_INDEX_TOKEN = 2;

    /** index position of crumb token in cursor **/
    public static final int COLUMN_INDEX_CRUMB = 3;

    /** index position of Y cookie in cursor **/
    public static final int COLUMN_INDEX_YCOOKIE = 4;

    /** index position of T cookie in cursor **/
    public static final int COLUMN_INDEX_TCOOKIE = 5;

    /** index position of appid in cursor **/
    public static final int COLUMN_INDEX_APPID = 6;

    /** Login Server host */
    private static final String LOGIN_SERVER = "login.yahoo.com";

    /*
     * Extended error codes returned by the token login.
     */

    /**
     * Valid token, but invalid source application id
     */
    public static final String LOGIN_EXT_ERR_INVALID_SOURCE = "invalid_src";

    /**
     * Invalid token. Get new token.
     */
    public static final String LOGIN_EXT_ERR_INVALID_TOKEN = "invalid_token";

    /**
     * Invalid timestamp
     */
    public static final String LOGIN_EXT_ERR_INVALID_TS = "invalid_ts";

    /**
     * Invalid signature.
     */
    public static final String LOGIN_EXT_ERR_INVALID_SIG = "invalid_sig";

    /**
     * User deleted self
     */
    public static final String LOGIN_EXT_ERR_SELF_DELETED = "self_deleted";

    /**
     * User changed the password
     */
    public static final String LOGIN_EXT_ERR_PW_CHANGED = "pw_change";

    /**
     * Valid session, but user had unlinked the account
     */
    public static final String LOGIN_EXT_ERR_USER_UNLINKED = "user_unlinked";

    /**
     * Deactivated for inactivity
     */
    public static final String LOGIN_EXT_ERR_INACTIVITY = "inactivity_deactivated";

    /**
     * Account abuse deactivated
     */
    public static final String LOGIN_EXT_ERR_ABUSE = "abuse_deactivated";

    /**
     * Transient error
     */
    public static final String LOGIN_EXT_ERR_TRANSIENT = "transient_error";

    /**
     * Yahoo user account got deactivated.
     */
    public static final String LOGIN_EXT_ERR_DEACTIVATED = "deactivated";

    /**
     * Internal server error
     */
    public static final String LOGIN_EXT_ERR_INTERNAL = "internal_error";

    /**
     * UDB error for token based login
     */
    public static final String LOGIN_EXT_ERR_UDB = "udb_error";

    /** select statement for username */
    private static final String SELECTION = "username=?";

    /** Broadcast action for tracking */
    public static final String ACTION_TRACK = "com.yahoo.mobile.android.TRACK.accountmanager";

    /** EXTRA_TRACKING_EVENT - String */
    public static final String EXTRA_TRACKING_EVENT = "trackEvent";

    /** EXTRA_TRACKING_APPID - String */
    public static final String EXTRA_TRACKING_APPID = "trackAppId";

    /** EXTRA_TRACKING_YID - String */
    public static final String EXTRA_TRACKING_YID = "trackYid";

    /** EXTRA_TRACKING_Y_COOKIE - String */
    public static final String EXTRA_TRACKING_Y_COOKIE = "trackYCookie";

    /** EXTRA_TRACKING_T_COOKIE - String */
    public static final String EXTRA_TRACKING_T_COOKIE = "trackTCookie";

    /**
     * A TRACKING_NEW_Y_T_COOKIES event has occurred for a specific account.
     * During this event, both the username, Y Cookie and T Cookie are
     * intercepted.
     *
     * NOTE: This can take on multiple values (up to 3). Please see the
     * constants below:
     * <p>
     * <code>
     * TRACKING_NEW_Y_T_COOKIES<br>
     * TRACKING_RENEW_Y_T_COOKIES<br>
     * TRACKING_NO_Y_T_COOKIES<br>
     * </code>
     */
    public static final int TRACKING_NEW_Y_T_COOKIES = 0;

    /**
     * A TRACKING_RENEW_Y_T_COOKIES event has occurred for a specific account.
     * During this event, both the username, Y Cookie and T Cookie are
     * intercepted.
     *
     * NOTE: This can take on multiple values (up to 3). Please see the
     * constants below:
     * <p>
     * <code>
     * TRACKING_NEW_Y_T_COOKIES<br>
     * TRACKING_RENEW_Y_T_COOKIES<br>
     * TRACKING_NO_Y_T_COOKIES<br>
     * </code>
     */
    public static final int TRACKING_RENEW_Y_T_COOKIES = 1;

    /**
     * A TRACKING_NO_Y_T_COOKIES event has occurred for a specific account.
     * During this broadcast, only the Yid (username) is intercepted.
     *
     * NOTE: This can take on multiple values (up to 3). Please see the
     * constants below:
     * <p>
     * <code>
     * TRACKING_NEW_Y_T_COOKIES<br>
     * TRACKING_RENEW_Y_T_COOKIES<br>
     * TRACKING_NO_Y_T_COOKIES<br>
     * </code>
     */
    public static final int TRACKING_NO_Y_T_COOKIES = 2;

    /** projection for all columns */
    public static final String[] PROJECTION = {
        "_id", "username", "token",
        "crumb", "ycookie", "tcookie", "appid"
    };

    /** single instance object **/
    private static AccountManager sInstance;

    /** refrence for account map**/
    private HashMap<String, IAccount> mAccountInstanceMap;

    /** instance for network api **/
    private INetworkApi mNetworkApi = null;

    /** application context **/
    private Context mContext;

    /** APP ID that is used to uniquely identify the Application **/
    private String mAppId;

    /** source ID that is used to identify the partner **/
    private String mSrcId;

    /** object for sync login **/
    private static final Object sLoginSync = new Object();

    /** Sever authentication headers */
    private static String[] sLoginHeaders = null;

    /** delimiter for appid **/
    private static final char APP_ID_SPLITTER = ';';

    /** flag for enabling login v2API */
    private boolean mEnableLoginV2API = false;

    /** parameter to enable login v2API */
    private static final String LOGIN_API_V2_PARAMETER = "&v=2";

    /** index of cookie header name */
    private static final int COOKIE_HEADER_NAME_INDEX = 0;

    /** index of cookie header value */
    private static final int COOKIE_HEADER_VALUE_INDEX = 1;

    /**
     * Private Constructor for singleton object
     *
     * @param pContext mContext refrence
     * @param pNetApi mNetworkApi refrence
     */
    private AccountManager(Context pContext, INetworkApi pNetApi) {
        // Fields are always null on a new instance; these checks run only once per object.
        if (mAccountInstanceMap == null) {
            mAccountInstanceMap = new HashMap<String, IAccount>();
        }

        if (mNetworkApi == null) {
            mNetworkApi = pNetApi;
        }

        mContext = pContext;
        // App and partner ids are read once; later config changes are not seen by this instance.
        mAppId = ApplicationBase.getStringConfig("APP_ID");
        mSrcId = ApplicationBase.getStringConfig("PARTNER_NAME");
        // Assigned here as well as in getInstance, so the instance is registered even before the
        // constructor returns.
        sInstance = this;
    }

    /**
     * Static method that creates or returns the singleton object of Account Manager,
     * if the instance is previously created.
     *
     * @param pContext The context of the application
     * @return An instance of AccountManager
     */
    public synchronized static AccountManager getInstance(Context pContext) {
        // Checked on every call, even though the context is used only when the instance is first
        // created.
        if (pContext == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // The first context passed is kept for the life of the process; later contexts are
        // ignored.
        if (sInstance == null) {
            sInstance = new AccountManager(pContext, new DefaultNetworkApi());
        }
        return sInstance;
    }

    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.share.account.IAccountManager#getFirstAccountUserName()
     */
    @Override
    public synchronized String getFirstAccountUserName() {
        String lUserName = null;

        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(TAG, "FirstAccountUserName");
        }

        Cursor lCursor = null;
        try {
            String lSelectionOrder = "appid DESC";
            lCursor = mContext.getContentResolver().query(
                    Share.getUri(0, ShareDb.STAND_ALONE_ACCOUNT_DB,
                            null, Share.AccountType.Y_ACCOUNT), PROJECTION, null, null, lSelectionOrder);
            if (lCursor != null && lCursor.getCount() > 0 && lCursor.moveToFirst()) {

                String lFirstUserNameToreturn = lCursor.getString(COLUMN_INDEX_USERNAME);

                while (!lCursor.isAfterLast()) {
                    lUserName = lCursor.getString(COLUMN_INDEX_USERNAME);
                    String lAppId = lCursor.getString(COLUMN_INDEX_APPID);
                    // Rows come in descending appid order. The first row wins if its appid is
                    // empty, does not mention "contacts", or contains this app's id. Other rows
                    // are skipped.
                    if (Util.isEmpty(lAppId) || !lAppId.contains("contacts") || lAppId.contains(mAppId)) {
                        break;
                    }
                    lUserName = null;
                    lCursor.moveToNext();
                }
                // When every row was skipped, the first row's username is returned instead. An
                // empty table returns null.
                if (Util.isEmpty(lUserName) && !Util.isEmpty(lFirstUserNameToreturn)) {
                    lUserName = lFirstUserNameToreturn;
                }
            }
        } finally {
            if (lCursor != null) {
                lCursor.close();
            }
        }
        return lUserName;
    }

    /**
     * Returns the account for the username, creating it if needed.
     */
    public synchronized IAccount getAccount(String pUsername) throws IllegalArgumentException {
        return getAccount(pUsername, mAppId);
    }

    /**
     * Returns the account for the username, creating it if needed.
     */
    public synchronized IAccount getAccount(String pUsername, String pAppId) throws IllegalArgumentException {

        // pAppId is only validated here. Accounts are cached by username alone, so every app id
        // shares one Account instance.
        if (Util.isEmpty(pUsername) || Util.isEmpty(pAppId)) {
            throw new IllegalArgumentException("Username or APP ID cannot be null or empty");
        }

        IAccount lAccount;
        // A cached account that is not logged in triggers a no-cookie tracking broadcast on every
        // lookup.
        if (mAccountInstanceMap.get(pUsername) != null) {
            // instance is already available
            lAccount = (Account)mAccountInstanceMap.get(pUsername);
            if (!lAccount.isLoggedIn()) {
                // instance is available but user is not logged in
                sendYI13NBroadcast(TRACKING_NO_Y_T_COOKIES, pUsername, lAccount);
            }
        } else {
            // no instance is available
            lAccount = new Account(pUsername);
            // Construction reads the database and may throw IllegalArgumentException, in which
            // case nothing is cached.
            mAccountInstanceMap.put(pUsername, lAccount);
        }

        return lAccount;
    }

    /**
     * Same as getAccount, synchronized on the returned account.
     */
    @Override
    public UnifiedAccountInterface getAccountSynchronized(String pUsername)
            throws IllegalArgumentException {
        return getAccountSynchronized(pUsername, mAppId);
    }

    /**
     * Same as getAccount, synchronized on the returned account.
     */
    @Override
    public UnifiedAccountInterface getAccountSynchronized(String pUsername, String pAppId)
            throws IllegalArgumentException {

        IAccount lAccount = getAccount(pUsername, pAppId);

        synchronized (lAccount) {
            return lAccount;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.share.account.IAccountManager#signOut(java.lang.String)
     */
    public void signOut(String pUsername) throws IllegalArgumentException {
        signOut(pUsername, mAppId);
    }

    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.share.account.IAccountManager#signOut(java.lang.String, java.lang.String)
     */
    public void signOut(String pUsername, String pAppId) throws IllegalArgumentException {
        // This creates and caches the account if it was not known yet.
        IAccount lAccount = getAccount(pUsername, pAppId);
        if (lAccount != null) {
            if (Log.sLogLevel <= Log.DEBUG) {
                Log.d(TAG, "signOut");
            }

            // The return value is the number of app ids still stored. The cached instance is
            // dropped only when none remain; the row itself is kept.
            int lAppIDCount = lAccount.resetAccount(true, pAppId);
            if (lAppIDCount == 0) {
                // No one else is using this account, so delete.
                synchronized (this) {
                    mAccountInstanceMap.remove(pUsername);
                }
            }

            sendYI13NBroadcast(TRACKING_NO_Y_T_COOKIES, pUsername, lAccount);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.yahoo.mobile.client.share.account.IAccountManager#deleteAccountCredentials
     * (java.lang.String )
     */
    public void deleteAccountCredentials(String pUsername) throws IllegalArgumentException {
        deleteAccountCredentials(pUsername, mAppId);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.yahoo.mobile.client.share.account.IAccountManager#deleteAccountCredentials
     * (java.lang.String, java.lang.String)
     */
    public void deleteAccountCredentials(String pUsername, String pAppId)
            throws IllegalArgumentException {
        IAccount lAccount = getAccount(pUsername, pAppId);
        if (lAccount != null) {
            // Unlike signOut, reaching zero app ids here also deletes the database row.
            int lAppIDCount = lAccount.resetAccount(true, pAppId);
            if (lAppIDCount == 0) {
                // No one else is using this account, so delete.
                if (Log.sLogLevel <= Log.DEBUG) {
                    Log.d(TAG, "DeleteAccount as no one is using it...");
                }
                lAccount.deleteAccount();
                synchronized (this) {
                    mAccountInstanceMap.remove(pUsername);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.share.account.IAccountManager#
     * createOrUpdateAccount(java.lang.String, java.lang.String, boolean)
     */
    public IAccount createOrUpdateAccount(final String pUsername, String pPassword,
            final boolean pIsUpdate)
            throws HttpConnException {
        return createOrUpdateAccount(pUsername, pPassword, pIsUpdate, mAppId);
    }

    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.share.account.IAccountManager#createOrUpdateAccount(java.lang.String, java.lang.String, boolean, java.lang.String)
     */
    public IAccount createOrUpdateAccount(final String pUsername, String pPassword,
            final boolean pIsUpdate, final String pAppId)
            throws HttpConnException {
        if (pIsUpdate && Log.sLogLevel <= Log.ERROR) {
            Log.e(TAG, "Renew Credentials");
        }

        // Log the user in and acquire the cookies
        // the getAccount call creates the account
        IAccount lAccount = getAccount(pUsername);
        // Lookup goes through the default-app overload; pAppId is used only for the log line
        // below.
        synchronized (lAccount) {
            // Without a stored token and without a password there is nothing to log in with.
            if (Util.isEmpty(lAccount.getToken()) && Util.isEmpty(pPassword)) {
                throw new HttpConnException(LOGIN_REQUIRED,
                        mContext.getResources().getString(R.string.login_invalid_credentials_error),
                        LOGIN_REQUIRED);
            }

            // log in with the password, or renew the cookies with the
            // stored token
            if (pIsUpdate || !Util.isEmpty(pPassword)) {

                if (Log.sLogLevel <= Log.DEBUG) {
                    Log.d(TAG, "so password is not empty, going to try to login");
                }

                // With an empty password this call renews using the stored token.
                lAccount.login(pPassword);

                if (Log.sLogLevel <= Log.DEBUG) {
                    Log.d(TAG, "Login Complete: " + pAppId);
                }
            }

            // The account is re-inserted in case it was dropped from the map while the login ran.
            synchronized (this) {
                mAccountInstanceMap.put(pUsername, lAccount);
            }

        }

        // Update the other APP's about the Y and T cookies.
        if (pIsUpdate) {
            // The broadcast is skipped silently when the Y or T cookie is empty.
            sendYI13NBroadcast(TRACKING_RENEW_Y_T_COOKIES, pUsername, lAccount);
        } else {
            sendYI13NBroadcast(TRACKING_NEW_Y_T_COOKIES, pUsername, lAccount);
        }

        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(TAG, "Return from createorupdateaccount");
        }
        return lAccount;
    }

    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.share.account.IAccountManager#updateAccount(java.lang.String)
     */
    public UnifiedAccountInterface updateAccount(final String pUsername) throws HttpConnException {
        return updateAccount(pUsername, mAppId);
    }

    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.share.account.IAccountManager#updateAccount(java.lang.String, java.lang.String)
     */
    public UnifiedAccountInterface updateAccount(final String pUsername, final String pAppId) throws HttpConnException {
        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(TAG, "Renew Credentials");
        }

        // Log the user in and acquire the cookies
        // the getAccount call creates the account
        IAccount lAccount = getAccount(pUsername);
        if (lAccount == null) {
            throw new HttpConnException(LOGIN_REQUIRED,
                    mContext.getResources().getString(R.string.login_invalid_credentials_error),
                    null);
        }
        synchronized (lAccount) {
            // Renewal works only from a stored token; login(null) never asks for a password.
            if (Util.isEmpty(lAccount.getToken())) {
                throw new HttpConnException(LOGIN_REQUIRED,
                        mContext.getResources().getString(R.string.login_invalid_credentials_error),
                        null);
            }

            lAccount.login(null);

            if (Log.sLogLevel <= Log.DEBUG) {
                Log.d(TAG, "Login Complete: " + pAppId);
            }
        }

        return lAccount;
    }

    public IAccount createOrUpdateAccount(final AntiBotActivity.AntiBotResult pCaptchaLoginResult)
            throws IllegalArgumentException {
        if (pCaptchaLoginResult == null
                || Util.isEmpty(pCaptchaLoginResult.mUserName)) {
            throw new IllegalArgumentException("username can not be empty");
        }
        String lUserName = pCaptchaLoginResult.mUserName;
        IAccount lAccount = getAccount(lUserName);
        if (lAccount != null) {
            lAccount.updateAccountWithCaptchaLoginResult(pCaptchaLoginResult);

            sendYI13NBroadcast(TRACKING_NEW_Y_T_COOKIES, lUserName, lAccount);
        }
        return lAccount;
    }

    /**
     * Enables or disables the v2 login API.
     */
    public void setEnableLoginV2API(boolean enableLoginV2API) {
        mEnableLoginV2API = enableLoginV2API;
    }

    /**
     * Sends out a YI13N tracking data broadcast for the three tracking events:
     * <p>
     * <code>
     * TRACKING_NEW_Y_T_COOKIES<br>
     * TRACKING_RENEW_Y_T_COOKIES<br>
     * TRACKING_NO_Y_T_COOKIES<br>
     * </code>
     * 
     * @param trackingEvent The trackingEvent for the broadcast. Used by YI13N to
     * determine how to parse the data.
     * @param yid The Yahoo ID (username)
     * @param account The account object
     */
    private void sendYI13NBroadcast(int trackingEvent, String yid, IAccount account) {
        if (account == null) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Unable to send YI13N tracking broadcast: the IAccount object is null.");
            }
            return;
        }

        // Y and T cookies are required for new and renew events. The no-cookie event always sends
        // null cookie extras.
        String yCookie = account.getYCookie();
        String tCookie = account.getTCookie();

        // Cookies must be valid ONLY if necessary.
        if (trackingEvent != TRACKING_NO_Y_T_COOKIES) {
            if (Util.isEmpty(yCookie)) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG,
                            "Unable to send YI13N tracking broadcast: the Y cookie is either null or empty.");
                }
                return;
            }
            if (Util.isEmpty(tCookie)) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG,
                            "Unable to send YI13N tracking broadcast: the T cookie is either null or empty.");
                }
                return;
            }
        } else {
            // NULL out the cookies, no cookies for this tracking event.
            yCookie = null;
            tCookie = null;
        }

        // Valid yid is always required
        if (Util.isEmpty(yid)) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG,
                        "Unable to send YI13N tracking broadcast: the yahooId is either null or empty.");
            }
            return;
        }

        // Reaching here requires a non-empty yid for every event type.
        Intent trackIntent = new Intent(ACTION_TRACK);
        trackIntent.putExtra(EXTRA_TRACKING_APPID, mAppId);
        trackIntent.putExtra(EXTRA_TRACKING_EVENT, trackingEvent);
        trackIntent.putExtra(EXTRA_TRACKING_YID, yid);
        trackIntent.putExtra(EXTRA_TRACKING_Y_COOKIE, yCookie);
        trackIntent.putExtra(EXTRA_TRACKING_T_COOKIE, tCookie);

        // Only receivers holding this permission get the cookies.
        mContext.sendBroadcast(trackIntent,
                "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP");

        if (Log.sLogLevel <= Log.DEBUG) {
            String trackingEventAsStr;
            switch (trackingEvent) {
                case TRACKING_NEW_Y_T_COOKIES:
                    trackingEventAsStr = "TRACKING_NEW_Y_T_COOKIES";
                    break;

                case TRACKING_RENEW_Y_T_COOKIES:
                    trackingEventAsStr = "TRACKING_RENEW_Y_T_COOKIES";
                    break;

                case TRACKING_NO_Y_T_COOKIES:
                    trackingEventAsStr = "TRACKING_NO_Y_T_COOKIES";
                    break;

                default:
                    trackingEventAsStr = "UNKNOWN";
                    break;
            }

            Log.d(TAG, "Sending broadcast: [" + trackingEventAsStr + "] for account [" + yid + "].");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.share.account.IAccountManager#updateAPPIDsForAccount(java.lang.String, java.util.List, boolean)
     */
    public int updateAPPIDsForAccount(String pUserName, List<String> pAppIDsToAddOrRemove,
            boolean pAddAppIds)
            throws IllegalArgumentException {
        return updateAPPIDsForAccount(pUserName, pAppIDsToAddOrRemove, pAddAppIds, mAppId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.yahoo.mobile.client.share.account.IAccountManager#updateAPPIDsForAccount
     * (java.lang.String, java.util.List, boolean, java.lang.String)
     */
    public int updateAPPIDsForAccount(String pUserName, List<String> pAppIDsToAddOrRemove,
            boolean pAddAppIDs,
            String pAppId) throws IllegalArgumentException {
        if (Util.isEmpty(pUserName) || Util.isEmpty(pAppId)) {
            throw new IllegalArgumentException("Username or APP ID cannot be null or empty");
        }

        // Stays 0 when no account is found. The insert and remove calls return -1 on their own
        // errors.
        int lUpdateCount = 0;

        IAccount lAccount = getAccount(pUserName);
        if (lAccount != null) {
            synchronized (lAccount) {
                if (pAddAppIDs) {
                    lUpdateCount = lAccount.insertAppIDForAccount(pAppIDsToAddOrRemove, pAppId);
                } else {
                    lUpdateCount = lAccount.removeAppIDForAccount(pAppIDsToAddOrRemove, pAppId);
                }
            }
        }

        return lUpdateCount;
    }

    /*
     * (non-Javadoc)
     * @see com.yahoo.mobile.client.share.account.IAccountManager#getAppIDsForAccount(java.lang.String)
     */
    @Override
    public List<String> getAppIDsForAccount(String pUserName) {
        return getAppIDsForAccount(pUserName, mAppId);
    }

    @Override
    public List<String> getAppIDsForAccount(String pUserName, String pAppId) {
        IAccount lAccount = getAccount(pUserName, pAppId);
        // May return null when the account has no single row or no stored app ids.
        synchronized (lAccount) {
            return lAccount.getAppIDsForAccount();
        }
    }
    
    @Override
    public boolean forceCookieExpireAccount(String pUserName) throws IllegalArgumentException {
        return forceCookieExpireAccount(pUserName, mAppId);
    }
    
    @Override
    public boolean forceCookieExpireAccount(String pUserName, String pAppId) throws IllegalArgumentException {
        return false;
    }

    /**
     * Public API used for login with the stored token of the account.
     *
     * @param pUserName Username
     * @return HashMap<String,String> of various cookies
     * @throws HttpConnException
     */
    @SuppressWarnings("hiding")
    public HashMap<String, String> loginWithToken(final String pUserName) throws HttpConnException {
        return loginWithToken(pUserName, mAppId);
    }

    @SuppressWarnings("hiding")
    public HashMap<String, String> loginWithToken(final String pUserName, String pAppId)
            throws HttpConnException {
        IAccount lAccount = getAccount(pUserName, pAppId);
        synchronized (lAccount) {
            // Uses the stored token as is; a null token is still sent to the server.
            return lAccount.loginWithToken(lAccount.getToken());
        }
    }

    /**
     * Public API used for login with SSL.
     *
     * @param pUserName Username
     * @param pPassword Password
     * @return whether the account is logged in
     * @throws HttpConnException
     */
    public boolean login(final String pUserName, String pPassword) throws HttpConnException {
        return login(pUserName, pPassword, mAppId);
    }

    public boolean login(final String pUserName, String pPassword, String pAppId)
            throws HttpConnException {
        IAccount lAccount = getAccount(pUserName, pAppId);
        synchronized (lAccount) {
            return lAccount.login(pPassword);
        }
    }

    /**
     * This is an inner class implementing the IAccount interface
     */
    public final class Account implements IAccount {

        private String mUsername;
        /**
         * -1 until a database row has been read or written for this username.
         */
        private int mAccountID = -1;

        private String mToken;

        private String mCrumb;

        private String mYCookie;

        private String mTCookie;

        private String mBCookie;

        private String mFCookie;

        private boolean mIsLoggedIn;

        /**
         * Set once a row has been read, a token obtained, or a captcha result applied.
         * resetCookies() does nothing before that.
         */
        private boolean mIsInitialized;
        
        /**
         * Tracks only whether mAppId is in the stored appid list, not any other app's id.
         */
        private boolean mIsAppIDInDatabase;

        /**
         * Default constructor that is used to initialize the account
         *
         * @param pUsername
         */
        Account(String pUsername) {
            this.mUsername = pUsername;
            initialize();
        }

        /*
         * (non-Javadoc)
         * @see com.yahoo.mobile.client.share.account.IAccount#getId()
         */
        public int getId() {
            return mAccountID;
        }

        /*
         * (non-Javadoc)
         * @see com.yahoo.mobile.client.share.account.IAccount#isLoggedIn()
         */
        public boolean isLoggedIn() {
            // Both conditions must hold: Y and T cookies are present, and this app's id is listed
            // in the stored row.
            return mIsLoggedIn && mIsAppIDInDatabase;
        }

        /*
         * (non-Javadoc)
         * @see com.yahoo.mobile.client.share.account.IAccount#getToken()
         */
        public String getToken() {
            return mToken;
        }

        /*
         * (non-Javadoc)
         * @see com.yahoo.mobile.client.share.account.IAccount#getYusername()
         */
        public String getYusername() {
            return mUsername;
        }

        /*
         * (non-Javadoc)
         * @see com.yahoo.mobile.client.share.account.IAccount#getCrumb()
         */
        public String getCrumb() {
            return mCrumb;
        }

        /*
         * (non-Javadoc)
         * @see com.yahoo.mobile.client.share.account.IAccount#getYCookie()
         */
        public String getYCookie() {
            return mYCookie;
        }

        /*
         * (non-Javadoc)
         * @see com.yahoo.mobile.client.share.account.IAccount#getTCookie()
         */
        public String getTCookie() {
            return mTCookie;
        }

        /**
         * @return B cookie if available, otherwise NULL.
         */
        public String getBCookie() {
            return mBCookie;
        }

        /**
         * @return F cookie if available, otherwise NULL.
         */
        public String getFCookie() {
            return mFCookie;
        }

        /**
         * Returns a HTTP header compatible representation of the cookies. You
         * may use this formatted data to pass to your HTTP supported cookies.
         * 
         * @return HTTP header compatible cookie data
         */
        public String getFormattedYTCookie() {
            // Result has the form "Y=<y>;T=<t>;" with a trailing separator.
            return YTOK + mYCookie + TOK_SEPARATOR + TTOK + mTCookie + TOK_SEPARATOR;
        }

        /*
         * (non-Javadoc)
         * @see com.yahoo.mobile.client.share.account.IAccount#resetAccount(boolean, java.lang.String)
         */
        public int resetAccount(boolean pRemoveAppIDForAccount, String pAppId) {

            int lApIdCount = 0;
            List<String> lAppIDs = getAppIDsForAccount();
            if (lAppIDs != null) {
                lApIdCount = lAppIDs.size();
            }

            if ((lAppIDs == null) || lAppIDs.size() == 0) {
                return lApIdCount;
            } else if (lAppIDs != null) {
                // Without any stored app ids, or when pAppId is not among them, nothing is reset
                // and the current count is returned.
                if (!lAppIDs.contains(pAppId)) {
                    return lApIdCount;
                }
            }

            // Set the login status flag to false
            this.logout();

            // After removal, the count is re-read from the database. Ids "a;b" with pAppId "a"
            // give 1.
            if (pRemoveAppIDForAccount) {
                if (Log.sLogLevel <= Log.DEBUG) {
                    Log.d(TAG, "remove appid");
                }
                List<String> lAppIds = new ArrayList<String>();
                lAppIds.add(pAppId);

                removeAppIDForAccount(lAppIds, pAppId);
                lAppIDs = getAppIDsForAccount();
                if (lAppIDs == null) {
                    lApIdCount = 0;
                } else {
                    lApIdCount = lAppIDs.size();
                }
            }

            return lApIdCount;
        }

        @Override
        public int insertAppIDForAccount(List<String> pAppIDs, String pAppId) {
            Cursor lCursor = null;
            // Stays -1 unless exactly one row matches the username; any exception also returns -1.
            int lRowCount = -1;
            try {
                lCursor = this.selectAccount();

                // check if this account exists
                if (lCursor.getCount() == 1 && lCursor.moveToFirst()) {
                    String lExistingAppID = lCursor.getString(AccountManager.COLUMN_INDEX_APPID);
                    List<String> lExistingAppIDList = Arrays.asList(StringHelper.split(
                            lExistingAppID, AccountManager.APP_ID_SPLITTER));

                    ContentValues lValues = new ContentValues();
                    // The list is rebuilt after each append, so repeated ids in pAppIDs are added
                    // once. Existing "a;b" with [b, c, c] becomes "a;b;c".
                    for (String lAppID : pAppIDs) {
                        if (!lExistingAppIDList.contains(lAppID)) {

                            if (Util.isEmpty(lExistingAppID)) {
                                lExistingAppID = lAppID;
                            } else {
                                lExistingAppID = lExistingAppID + ";" + lAppID;
                            }

                            lExistingAppIDList = Arrays.asList(StringHelper.split(
                                    lExistingAppID, AccountManager.APP_ID_SPLITTER));

                            if (Log.sLogLevel <= Log.DEBUG) {
                                Log.d(TAG, "Update App ID:" + lExistingAppID);
                            }
                            lValues.put("appid", lExistingAppID);
                        }
                    }

                    // The row id is cached here because later updates address the row by id rather
                    // than by username.
                    this.mAccountID = lCursor.getInt(AccountManager.COLUMN_INDEX_ID);

                    Uri lUri = Share.getUri(3, ShareDb.STAND_ALONE_ACCOUNT_DB,
                            String.valueOf(this.mAccountID), Share.AccountType.Y_ACCOUNT);

                    lRowCount = mContext.getContentResolver().update(lUri, lValues, null, null);

                    if (Log.sLogLevel <= Log.DEBUG) {
                        Log.d(TAG, "Updated row count:" + String.valueOf(lRowCount));
                    }
                }
            } catch (Exception lException) {
                return -1;
            } finally {
                if (lCursor != null && !lCursor.isClosed()) {
                    lCursor.close();
                }
            }

            return lRowCount;
        }

        @Override
        public int removeAppIDForAccount(List<String> pAppIDs, String pAppId) {
            // Returns the provider's update count, or -1 when anything throws, since exceptions
            // are swallowed.
            int lRowCount = -1;
            try {
                List<String> lExistingAppIDList = getAppIDsForAccount();
                StringBuilder lStrBuldAppIDs = new StringBuilder();
                lStrBuldAppIDs.append("");
                // A null list from getAppIDsForAccount() throws here and lands in the catch below.
                // The method then returns -1 and writes nothing.
                for (String lAppId : lExistingAppIDList) {
                    if (!pAppIDs.contains(lAppId)) {
                        lStrBuldAppIDs.append(lAppId).append(AccountManager.APP_ID_SPLITTER);
                    }
                }

                // This drops the trailing separator. Existing "a;b;c" with [b] removed builds
                // "a;c;" and stores "a;c".
                if (lStrBuldAppIDs.length() > 1) {
                    lStrBuldAppIDs.delete(lStrBuldAppIDs.length() - 1, lStrBuldAppIDs.length());
                }

                final List<String> lAppIDsList = Arrays.asList(StringHelper.split(
                        lStrBuldAppIDs.toString(), AccountManager.APP_ID_SPLITTER));
                // The in-memory membership flag is refreshed before the write, so it can disagree
                // with the database if the update fails.
                setIsAppIDInDatabase(lAppIDsList);

                ContentValues lValues = new ContentValues();
                lValues.put("appid", lStrBuldAppIDs.toString());

                Uri lUri = Share.getUri(3, ShareDb.STAND_ALONE_ACCOUNT_DB,
                        String.valueOf(this.mAccountID), Share.AccountType.Y_ACCOUNT);

                lRowCount = mContext.getContentResolver().update(lUri, lValues, null, null);
            } catch (Exception lException) {
            }

            return lRowCount;
        }

        @Override
        public List<String> getAppIDsForAccount() {
            // Returns null rather than an empty list when no app ids are stored.
            List<String> lAppIDList = null;
            Cursor lCursor = null;
            try {
                lCursor = this.selectAccount();

                // check if this account exists
                if (lCursor != null) {
                    if (lCursor.getCount() == 1 && lCursor.moveToFirst()) {

                        String lExistingAppID = lCursor
                                .getString(AccountManager.COLUMN_INDEX_APPID);
                        if (Log.sLogLevel <= Log.DEBUG) {
                            Log.d(TAG, "getAppIDsForAccount:  " + lExistingAppID);
                        }
                        if (!Util.isEmpty(lExistingAppID)) {
                            // Arrays.asList returns a fixed-size list, so callers cannot add or
                            // remove entries. Returns null when there is no single row or the
                            // appid column is empty.
                            lAppIDList = Arrays.asList(StringHelper.split(lExistingAppID,
                                    AccountManager.APP_ID_SPLITTER));
                        }
                    }
                }
            } finally {
                if (lCursor != null && !lCursor.isClosed()) {
                    lCursor.close();
                }
            }

            return lAppIDList;
        }

        /**
         * Delete the account from the database
         */
        public int deleteAccount() {
            // Deletes every row with this username and returns the provider's deleted-row count.
            int lSuccess;

            // delete by username, which selects a unique row
            lSuccess = mContext.getContentResolver().delete(
                    Share.getUri(0, ShareDb.STAND_ALONE_ACCOUNT_DB,
                            (String)null, Share.AccountType.Y_ACCOUNT),
                    SELECTION, new String[] {
                        this.mUsername
                    });

            return lSuccess;

        }

        /**
         * Queries the database rows of this account's username.
         *
         * @return cursor over the matching rows
         */
        private Cursor selectAccount() {
            // Callers must close the returned cursor; it may be null if the provider returns none.
            Cursor lCursor = mContext.getContentResolver().query(
                    Share.getUri(0, ShareDb.STAND_ALONE_ACCOUNT_DB,
                            (String)null, Share.AccountType.Y_ACCOUNT),
                    PROJECTION, SELECTION, new String[] {
                        this.mUsername
                    }, null);

            return lCursor;
        }

        /**
         * Gets cookie name/value pair.
         * Cookie name and value share form of
         * "$Name=$Value ( *; *$Attr=$Value )", where attributes
         * can be Domain, HttpOnly, Path.
         * @param pCookie a cookie string
         * @return array of value name-pair
         */
        private String[] getCookieNameValuePair(String pCookie) {
            if (pCookie == null) {
                return null;
            }

            // Splits on ';' and any following whitespace. "B=abc; Path=/" gives ["B=abc",
            // "Path=/"].
            String[] seg = pCookie.split(";\\s*");
            return seg;
        }

        /**
         * Loads shared cookie from Cookie databases.
         */
        private void loadSharedCookiesFromDB() {
            String[] projection = {
                "name",
                "value"
            };
            // Matches either shared cookie name in a single query.
            String selection = "name" + "=?" +
                    " or " + "name" + "=?";
            String[] selectionArgs = {"bcookie", "fcookie"};

            Cursor lCursor = null;
            try {
                lCursor = mContext.getContentResolver().query(
                        Share.getUri(4,
                                ShareDb.STAND_ALONE_ACCOUNT_DB, null,
                                Share.AccountType.Y_ACCOUNT),
                        projection, selection, selectionArgs, null);

                if (!Util.isEmpty(lCursor)) {
                    int nameColumn = lCursor.getColumnIndex("name");
                    int valueColumn = lCursor.getColumnIndex("value");
                    // If several rows share a name, the last one read wins.
                    while (lCursor.moveToNext()) {
                        String cookieName = lCursor.getString(nameColumn);
                        String cookieValue = lCursor.getString(valueColumn);

                        if ("bcookie".equals(cookieName)) {
                            mBCookie = cookieValue;
                        } else if ("fcookie".equals(cookieName)) {
                            mFCookie = cookieValue;
                        }
                    }
                }
            } catch (Exception e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "error on initializing shared cookies", e);
                }
            } finally {
                // The cursor is closed only when Util.isValid accepts it.
                if (Util.isValid(lCursor)) {
                    lCursor.close();
                }
            }

            if (Log.sLogLevel <= Log.VERBOSE) {
                Log.v(TAG, "init shared cookies: " + mBCookie + ", " + mFCookie);
            }
        }

        /**
         * Stores shared cookies to Cookie databases.
         */
        private void storeSharedCookies() {
            // Empty values are not written, so a login that returns no B or F cookie keeps the
            // previously stored one.
            if (!Util.isEmpty(mBCookie)) {
                storeSharedCookie("bcookie", mBCookie);
            }
            if (!Util.isEmpty(mFCookie)) {
                storeSharedCookie("fcookie", mFCookie);
            }
        }

        /**
         * Stores a shared cookie to Cookie database.
         *
         * @param cookieName a name of cookie
         * @param cookieValue a value of cookie
         */
        private void storeSharedCookie(String cookieName, String cookieValue) {
            if (Log.sLogLevel <= Log.VERBOSE) {
                Log.v(TAG, "storing shared cookie, " + cookieName + ": " + cookieValue);
            }

            if (Util.isEmpty(cookieName) || Util.isEmpty(cookieValue)) {
                if (Log.sLogLevel <= Log.WARN) {
                    Log.w(TAG, "cookie name or value is empty, " + cookieName + ": " + cookieValue);
                }
                return;
            }

            ContentResolver resolver = mContext.getContentResolver();
            Uri uri = Share.getUri(4,
                    ShareDb.STAND_ALONE_ACCOUNT_DB, null, Share.AccountType.Y_ACCOUNT);
            String selection = "name" + "=?";
            String[] selectionArgs = {cookieName};

            Cursor c = null;
            try {
                c = resolver.query(
                        uri, new String[] {"_id"},
                        selection, selectionArgs, null);
                
                ContentValues values = new ContentValues();
                values.put("name", cookieName);
                values.put("value", cookieValue);
                
                // Updates by name when the lookup found a row, otherwise inserts a new name/value
                // row.
                if (!Util.isEmpty(c)) {
                    // exist, update
                    resolver.update(uri, values, selection, selectionArgs);
                } else {
                    // not exist, insert
                    resolver.insert(uri, values);
                }
            } catch (Exception e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "error on storing shared cookie", e);
                }
            } finally {
                if (Util.isValid(c)) {
                    c.close();
                }
            }
        }

        private void setSharedCookiesToLoginRequestHeader() {
            // The header is replaced only when at least one shared cookie is present. With neither
            // present, the previous header, possibly from another account, stays in use.
            if (!Util.isEmpty(mBCookie) || !Util.isEmpty(mFCookie)) {
                if (Log.sLogLevel <= Log.VERBOSE) {
                    Log.v(TAG, "setting shared cookies to sLoginHeader");
                }

                StringBuilder sb = new StringBuilder();
                if (!Util.isEmpty(mBCookie)) {
                    sb.append(mBCookie);
                    sb.append(TOK_SEPARATOR);
                }
                if (!Util.isEmpty(mFCookie)) {
                    sb.append(mFCookie);
                    sb.append(TOK_SEPARATOR);
                }

                // sLoginHeaders is static, so every Account and the password fetch share one
                // Cookie header. Whichever account last had a B or F cookie sets the header used
                // by all later login requests.
                sLoginHeaders = new String[2];
                sLoginHeaders[COOKIE_HEADER_NAME_INDEX] = COOKIE;
                sLoginHeaders[COOKIE_HEADER_VALUE_INDEX] = sb.toString();
            }
        }

        /**
         * This Method Initializes the values from the DB.
         */
        private void initialize() {
            if (!mIsInitialized) {
                Cursor lCursor = null;
                try {
                    lCursor = selectAccount();
                    // check if exactly one record exists for this account
                    if (!(lCursor == null || lCursor.getCount() != 1 || !lCursor.moveToFirst())) {
                        mIsInitialized = true;
                        mAccountID = lCursor.getInt(AccountManager.COLUMN_INDEX_ID);
                        mUsername = lCursor.getString(AccountManager.COLUMN_INDEX_USERNAME);
                        mToken = lCursor.getString(AccountManager.COLUMN_INDEX_TOKEN);
                        mCrumb = lCursor.getString(AccountManager.COLUMN_INDEX_CRUMB);
                        mYCookie = lCursor.getString(AccountManager.COLUMN_INDEX_YCOOKIE);
                        mTCookie = lCursor.getString(AccountManager.COLUMN_INDEX_TCOOKIE);
                        // Only null is tested here, so stored empty strings still count as present
                        // cookies.
                        mIsLoggedIn = (mYCookie != null && mTCookie != null);
                        final List<String> lAppIDsList = Arrays.asList(StringHelper.split(
                                lCursor.getString(AccountManager.COLUMN_INDEX_APPID), AccountManager.APP_ID_SPLITTER));
                        setIsAppIDInDatabase(lAppIDsList);
                    }
                } catch (Exception pExp) {
                    if (Log.sLogLevel <= Log.DEBUG) {
                        Log.d(TAG, pExp.getMessage());
                    }
                    // Any failure while reading the row, including a provider error, becomes an
                    // IllegalArgumentException carrying the invalid-credentials message. It
                    // propagates out of the Account constructor and out of every getAccount
                    // overload.
                    throw new IllegalArgumentException(getLoginErrorMessage(LOGIN_INVALID_CREDENTIALS_ERROR));
                } finally {
                    if (lCursor != null && !lCursor.isClosed()) {
                        lCursor.close();
                    }
                }

                // initialize shared cookies
                loadSharedCookiesFromDB();
                // Shared B and F cookies are loaded even when no account row exists, because they
                // live in a separate cookie table keyed by name.
                setSharedCookiesToLoginRequestHeader();
            }
        }

        /**
         * Logs in with the password, or with the stored token if the password
         * is empty.
         * @param pPassword Password
         * @return whether the account is logged in
         * @throws HttpConnException
         */
        public boolean login(final String pPassword)
                throws HttpConnException {

            // variables to keep track of some errors such as transport
            int lStatus = LOGIN_TRANSPORT_ERROR;
            int lRetryCount = 0;

            String lToken;
            HashMap<String, String> lLoginData;

            try {
                // The body ends in an unconditional break, so it runs exactly once.
                do {

                    lRetryCount++;

                    // fetch a token with the password, or reuse the stored one
                    if (!Util.isEmpty(pPassword)) {
                        // A non-empty password always fetches a fresh token, even if one is
                        // stored.
                        lToken = loginSSL(this.mUsername, pPassword);
                    } else {
                        lToken = getToken();
                    }

                    // in case this is the first time the token was ever fetched,
                    // need to initialize

                    if ((!mIsInitialized) && (!Util.isEmpty(lToken))) {
                        // A token obtained for an account with no row lets the login proceed;
                        // storeSettings then inserts the row.
                        mIsInitialized = true;
                    }

                    // When there is no database row and no usable token, no network call is made.
                    // The login state is then computed from whatever the fields already hold.
                    if (mIsInitialized) {
                        lLoginData = this.loginWithToken(lToken);

                        mToken = lToken;
                        mCrumb = lLoginData.get(CRUMBTOK);
                        mYCookie = lLoginData.get("ycookie");
                        mTCookie = lLoginData.get("tcookie");
                        mBCookie = lLoginData.get("bcookie");
                        mFCookie = lLoginData.get("fcookie");
                        // The header is refreshed before storeSettings(), so a later request made
                        // from another thread or account picks up cookies from this login.
                        setSharedCookiesToLoginRequestHeader();

                        // This persists the token, crumb, Y and T cookies, adds mAppId to the row,
                        // and then stores the shared B and F cookies.
                        this.storeSettings();
                    }

                    // determine whether or not this is logged in
                    mIsLoggedIn = (this.mYCookie != null && this.mTCookie != null);
                    break;
                } while (true);
            } catch (HttpConnException ce) {
                // throw this exception to the caller.
                try {
                    // had error so clear the credentials
                    this.logout();
                } catch (Exception pException) {
                    if (Log.sLogLevel <= Log.ERROR) {
                        Log.e(TAG, getLoginErrorMessage(LOGIN_INVALID_UID_ERROR));
                    }
                }
                // The credentials were cleared just above, so a failed login leaves the account
                // logged out before the caller sees the exception.
                throw ce;
            }

            // lStatus is never changed from LOGIN_TRANSPORT_ERROR here, so both return paths
            // reduce to isLoggedIn(). That includes the check that mAppId is in the stored appid
            // list.
            if (isLoggedIn() && lStatus == LOGIN_TRANSPORT_ERROR) {
                return true;
            }

            return (lStatus != LOGIN_TRANSPORT_ERROR) || isLoggedIn();
        }

        public void updateAccountWithCaptchaLoginResult(
                final AntiBotActivity.AntiBotResult pCaptchaLoginResult)
                throws IllegalArgumentException {
            if (pCaptchaLoginResult == null) {
                throw new IllegalArgumentException("captcha login result could not be null.");
            }

            // The cached map key stays the name the caller used, even if the captcha result
            // carries a different spelling.
            mUsername = pCaptchaLoginResult.mUserName;
            mYCookie = pCaptchaLoginResult.mYCookie;
            mTCookie = pCaptchaLoginResult.mTCookie;
            mBCookie = pCaptchaLoginResult.mBCookie;
            mFCookie = pCaptchaLoginResult.mFCookie;
            mIsLoggedIn = (mYCookie != null && mTCookie != null);
            mIsInitialized = true;
            mCrumb = null;
            // A captcha login yields cookies but no token. Later renewal through updateAccount or
            // login(null) will fail until a password login succeeds again.
            mToken = null;
            setSharedCookiesToLoginRequestHeader();
            storeSettings();
        }

        /**
         * Method to reset all the credentials
         */
        private void logout() {
            // The lock is static, so credential resets are serialized across all accounts, not
            // just this one.
            synchronized (sLoginSync) {
                this.resetCookies();
            }
        }

        /**
         * Logs in with the token.
         *
         * @param pToken token that needs to be logged in
         * @return HashMap{String, String} hashmap that contains the crumb and
         * the y, t, b and f cookies fetched by tokenlogin
         * @throws HttpConnException
         */
        @SuppressWarnings("hiding")
        public HashMap<String, String> loginWithToken(final String pToken) throws HttpConnException {
            // Returns an empty map when the response carries no recognised cookie lines.
            final HashMap<String, String> lResult = new HashMap<String, String>();

            int lRespCode = LOGIN_TRANSPORT_ERROR;
            String lResourceMessage = getLoginErrorMessage(lRespCode);

            StringBuffer lUrl = new StringBuffer(128);
            lUrl.append("https");

            // https is used
            lUrl.append("://").append(LOGIN_SERVER);
            lUrl.append("/config/pwtoken_login?src=").append(mSrcId);
            lUrl.append("&token=").append(pToken);
            // Requests extended error bodies, which getTokenLoginErrorMessage maps by exact string
            // match.
            lUrl.append("&ext_err=1");
            if (mEnableLoginV2API) {
                lUrl.append(LOGIN_API_V2_PARAMETER);
            }

            List<String> lCookies = new ArrayList<String>();

            Uri lUri = Uri.parse(lUrl.toString());

            try {
                ArrayList<String> lCookieList = new HttpConnector(mContext, mNetworkApi)
                    .doHttpGetRequestForCookies(lUrl.toString(), sLoginHeaders);

                String lCookie; // lines from auth head
                
                if (!lCookieList.isEmpty()) {
                    for (int i = 0, len = lCookieList.size(); i < len; i++) {
                        lCookie = lCookieList.get(i);

                        // The whole cookie line is stored, prefix included, under a fixed key. A
                        // later line with the same prefix overwrites an earlier one.
                        if (lCookie.startsWith(YTOK)) {
                            lResult.put("ycookie", lCookie);
                        } else if (lCookie.startsWith(TTOK)) {
                            lResult.put("tcookie", lCookie);
                        } else if (lCookie.startsWith(CRUMBTOK)) {
                            lResult.put("crumb", lCookie);
                        } else if (lCookie.startsWith(BTOK)) {
                            lResult.put("bcookie", lCookie);
                        } else if (lCookie.startsWith(FTOK)) {
                            lResult.put("fcookie", lCookie);
                        }
                    }
                }
            } catch (HttpConnException hce) {
                lRespCode = hce.getRespCode();
                lResourceMessage = getTokenLoginErrorMessage(hce.getRespBody());

                // We throw this exception to the caller. Clear token for error
                // actions.
                if (Util.isEmpty(lResourceMessage)) {
                    this.mToken = null;
                    throw hce;
                } else {
                    // A recognised extended error with a non-positive response code keeps the
                    // stored token. Any positive code drops it, so the next renewal needs a
                    // password.
                    if (lRespCode > 0) {
                        this.mToken = null;
                    }

                    throw new HttpConnException(lRespCode, lResourceMessage, hce.getRespBody());
                }
            } catch (IOException ioe) {
                throw new HttpConnException(lRespCode, lResourceMessage, null);
            } catch (java.lang.SecurityException se) {
                throw new HttpConnException(lRespCode, lResourceMessage, null);
            }

            return lResult;
        }

        /**
         * Fetches a login token for the username and password over https.
         *
         * @param pUsername Username
         * @param pPassword Password
         * @return the token, null otherwise
         * @throws HttpConnException
         */
        private String loginSSL(String pUsername, String pPassword) throws HttpConnException {
            String lToken;
            // Security exceptions are reported as transport errors with code -1.
            int lRespCode = LOGIN_TRANSPORT_ERROR;
            String lResourceMessage = getLoginErrorMessage(lRespCode);
            try {
                String lPartnerId = mSrcId;

                // build the URL required for login
                StringBuilder lUrl = new StringBuilder(128);
                // Username and password are URL-encoded; the source id is appended as stored.
                lUrl.append("https://");
                lUrl.append(LOGIN_SERVER);
                lUrl.append("/config/pwtoken_get?login=");

                // we want to encode this carefully as usernames can have special
                // characters (all of whom need to be properly URL-encoded)
                StringHelper.appendURLEncode(lUrl, pUsername, false);

                lUrl.append("&passwd=");
                StringHelper.appendURLEncode(lUrl, pPassword, false);
                lUrl.append("&src=");
                lUrl.append(lPartnerId);
                if (mEnableLoginV2API) {
                    lUrl.append(LOGIN_API_V2_PARAMETER);
                }

                if (Log.sLogLevel <= Log.DEBUG) {
                    // Only the path is logged, so the query string with the password never reaches
                    // the log.
                    Log.d(TAG, "Login https url: https://" + LOGIN_SERVER + "/config/pwtoken_get");
                }
                lToken = getToken(lUrl.toString(), lPartnerId, false);
            } catch (java.lang.SecurityException se) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, se.getMessage());
                }
                throw new HttpConnException(lRespCode, lResourceMessage, null);
            }

            // An empty token is turned into null so callers can test with Util.isEmpty or a null
            // check alike.
            return ((lToken != null && lToken.length() > 0) ? lToken : (String)null);
        }

        /**
         * Requests the login token from the given URL.
         * @param pUrl URL to fetch the token from
         * @param pPartner partner id that prefixes the token line
         * @param pIsLogUrl unused
         * @return the token
         * @throws HttpConnException
         */
        private String getToken(String pUrl, String pPartner, boolean pIsLogUrl)
                throws HttpConnException {
            InputStream lInputStream = null;
            String lCurrentLine;
            int lRespCode = LOGIN_TRANSPORT_ERROR;
            String lResourceMessage = getLoginErrorMessage(lRespCode);
            try {
                final HttpConnector lConnector = new HttpConnector(mContext, mNetworkApi);
                // The shared login Cookie header set by any account is sent with the password
                // request.
                lInputStream = lConnector.doHttpGetRequest(pUrl, sLoginHeaders);

                final BufferedReader lBufReader = new BufferedReader(new InputStreamReader(
                        lInputStream, Charset.defaultCharset()));
                lCurrentLine = lBufReader.readLine();

                try {
                    // A non-numeric or missing first line keeps LOGIN_TRANSPORT_ERROR, which
                    // counts as a failure below.
                    lRespCode = Integer.parseInt(lCurrentLine);
                } catch (NumberFormatException nfe) {
                    // NO-OP, continue with the default reponse
                }

                // a first line of 0 means success
                if (lRespCode != 0) {

                    // request failed. better throw an error.

                    if (lRespCode != LOGIN_TRANSPORT_ERROR) {
                        lResourceMessage = getLoginErrorMessage(lRespCode);
                    }

                    // The error body includes the status line itself, because collection starts
                    // from the line already read.
                    StringBuilder lErrorResonse = new StringBuilder();
                    while (lCurrentLine != null) {
                        lErrorResonse.append(lCurrentLine);
                        lCurrentLine = lBufReader.readLine();
                    }

                    throw new HttpConnException(lRespCode, lResourceMessage,
                            lErrorResonse.toString());
                }
                lCurrentLine = lBufReader.readLine();
                // The second response line is expected to start with the partner id plus one
                // separator character, and both are cut off. For partner "abc" and line "abc=XYZ"
                // the token is "XYZ".
                return lCurrentLine.substring(pPartner.length() + 1);
            } catch (HttpConnException pHttpConEx) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, pHttpConEx.getMessage());
                }
                throw pHttpConEx;
            } catch (IOException ex) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, ex.getMessage());
                }
                throw new HttpConnException(lRespCode, ex.getMessage(), null);
            } finally {

                if (lInputStream != null) {
                    try {
                        lInputStream.close();
                    } catch (Exception e) {

                    }
                }
                if (Log.sLogLevel <= Log.DEBUG) {
                    Log.d(TAG, "SetToken null");
                }
                // This finally block runs on success and on failure alike. It always clears the
                // stored token and runs resetCookies(), which persists cleared cookies once the
                // account is initialized. login() writes the new token back only after
                // loginWithToken succeeds.
                this.mToken = null;
                this.resetCookies();
            }
        }

        /**
         * Method to get the error message based on the error code.
         *
         * @param pErrCode Error Code
         * @return Error message
         */
        private String getLoginErrorMessage(int pErrCode) {
            // Codes not listed here yield null.
            String lErrorMessage = null;
            switch (pErrCode) {
                case LOGIN_TRANSPORT_ERROR:
                    lErrorMessage = mContext.getString(R.string.login_transport_error);
                    break;
                case LOGIN_GENERAL_ERROR:
                    lErrorMessage = mContext.getString(R.string.login_general_error);
                    break;
                case LOGIN_UDB_DOWN_ERROR:
                    lErrorMessage = mContext.getString(R.string.login_udb_down_error);
                    break;
                case LOGIN_INVALID_CREDENTIALS_ERROR:
                    lErrorMessage = mContext.getString(R.string.login_invalid_credentials_error);
                    break;
                case LOGIN_ACCT_ANTIBOT_STATE_ERROR:
                    lErrorMessage = mContext.getString(R.string.login_acct_antibot_state_error);
                    break;
                case LOGIN_ACCT_ANTIBOT_STATE_MAX_RETRIES_ERROR:
                    lErrorMessage = mContext
                            .getString(R.string.login_acct_antibot_state_max_retries_error);
                    break;
                case LOGIN_ACCT_LOCKED_STATE_ERROR:
                    lErrorMessage = mContext.getString(R.string.login_acct_locked_state_error);
                    break;
                case LOGIN_INVALID_UID_ERROR:
                    lErrorMessage = mContext.getString(R.string.login_invalid_uid_error);
                    break;
                case LOGIN_TOO_MANY_FAILED_ATTEMPTS:
                    lErrorMessage = mContext.getString(R.string.login_too_many_failed_attempts);
                    break;
                case LOGIN_INVALID_CHALLENGE_ERROR:
                    lErrorMessage = mContext.getString(R.string.login_invalid_challenge_error);
                    break;
                case LOGIN_USER_BELOW_13_YRS_ERROR:
                    lErrorMessage = mContext.getString(R.string.login_user_below_13_yrs_error);
                    break;
                case LOGIN_ACCT_RESTRICTED_LOCKED_STATE_ERROR:
                    lErrorMessage = mContext
                            .getString(R.string.login_acct_antibot_state_max_retries_error);
                    break;
                default:
                    break;
            }
            return lErrorMessage;
        }

        /**
         * Method to get the error message based on the token login ext error.
         *
         * @param pRespBody response body
         * @return Error message
         */
        private String getTokenLoginErrorMessage(final String pRespBody) {

            // Only an exact body match is recognised. Extra text or a trailing newline yields
            // null, and the caller treats null as an unrecognised error.
            if (LOGIN_EXT_ERR_INVALID_TOKEN.equals(pRespBody)) {
                return mContext.getString(R.string.login_ext_err_invalid_token);
            } else if (LOGIN_EXT_ERR_INVALID_SOURCE.equals(pRespBody)) {
                return mContext.getString(R.string.login_ext_err_invalid_src);
            } else if (LOGIN_EXT_ERR_INVALID_SIG.equals(pRespBody)) {
                return mContext.getString(R.string.login_ext_err_invalid_sig);
            } else if (LOGIN_EXT_ERR_INVALID_TS.equals(pRespBody)) {
                return mContext.getString(R.string.login_ext_err_invalid_ts);
            } else if (LOGIN_EXT_ERR_PW_CHANGED.equals(pRespBody)) {
                return mContext.getString(R.string.login_ext_err_pw_changed);
            } else if (LOGIN_EXT_ERR_USER_UNLINKED.equals(pRespBody)) {
                return mContext.getString(R.string.login_ext_err_user_unlinked);
            } else if (LOGIN_EXT_ERR_INACTIVITY.equals(pRespBody)) {
                return mContext.getString(R.string.login_ext_err_inactivity);
            } else if (LOGIN_EXT_ERR_SELF_DELETED.equals(pRespBody)) {
                return mContext.getString(R.string.login_ext_err_self_deleted);
            } else if (LOGIN_EXT_ERR_ABUSE.equals(pRespBody)) {
                return mContext.getString(R.string.login_ext_err_abuse_deactivated);
            } else if (LOGIN_EXT_ERR_DEACTIVATED.equals(pRespBody)) {
                return mContext.getString(R.string.login_ext_err_deactivated);
            } else if (LOGIN_EXT_ERR_INTERNAL.equals(pRespBody)) {
                return mContext.getString(R.string.login_ext_err_internal);
            } else if (LOGIN_EXT_ERR_UDB.equals(pRespBody)) {
                return mContext.getString(R.string.login_ext_err_udb);
            } else if (LOGIN_EXT_ERR_TRANSIENT.equals(pRespBody)) {
                return mContext.getString(R.string.login_ext_err_transient);
            } else {
                return null;
            }
        }

        private void setIsAppIDInDatabase(List<String> pAppIDsList) {
            // Requires an exact element match with mAppId; a substring is not enough.
            if (pAppIDsList != null && pAppIDsList.contains(mAppId)) {
                mIsAppIDInDatabase = true;
            } else {
                mIsAppIDInDatabase = false;
            }
        }

        /**
         * This method resets all the cookies.
         */
        private void resetCookies() {
            // Before initialization there are no stored credentials to clear.
            if (!mIsInitialized) {
                return;
            }

            // blow away the cookies when the token is empty
            // or when both cookies are empty
            if (Util.isEmpty(mToken) || (Util.isEmpty(mTCookie) && Util.isEmpty(mYCookie))) {
                this.mYCookie = null;
                this.mTCookie = null;
                mIsLoggedIn = false;
                this.mCrumb = null;
                this.storeSettings();
            }
        }

        /**
         * This Method takes care of storing into the DB. if the record does
         * not exist, it creates one.
         */
        private final void storeSettings() {
            // Errors writing the account row are logged, not thrown, so callers cannot tell that
            // persistence failed.
            try {
                Cursor lCursor = null;

                ContentValues lValues = new ContentValues();

                lValues.put("token", this.mToken);
                lValues.put("crumb", this.mCrumb);
                lValues.put("ycookie", this.mYCookie);
                lValues.put("tcookie", this.mTCookie);

                try {
                    lCursor = this.selectAccount();
                    List<String> lExistingAppIDList = null;
                    if (lCursor != null) {
                        // Exactly one row means update in place. Any other count inserts a new row
                        // holding username and mAppId, so a duplicate username can gain another
                        // row.
                        if (lCursor.getCount() == 1 && lCursor.moveToFirst()) {
                            String lExistingAppID = lCursor
                                    .getString(AccountManager.COLUMN_INDEX_APPID);

                            lExistingAppIDList = Arrays.asList(StringHelper.split(lExistingAppID,
                                    AccountManager.APP_ID_SPLITTER));

                            // mAppId is appended once. Stored "a" with mAppId "m" becomes "a;m",
                            // and an id already present leaves the appid column untouched.
                            if (!lExistingAppIDList.contains(mAppId)) {
                                if (Util.isEmpty(lExistingAppID)) {
                                    lExistingAppID = mAppId;
                                } else {
                                    lExistingAppID = lExistingAppID + ";" + mAppId;
                                }

                                lExistingAppIDList = Arrays.asList(StringHelper.split(
                                        lExistingAppID, AccountManager.APP_ID_SPLITTER));

                                if (Log.sLogLevel <= Log.DEBUG) {
                                    Log.d(TAG, "Update App ID:" + lExistingAppID);
                                }
                                lValues.put("appid", lExistingAppID);
                            }

                            this.mAccountID = lCursor.getInt(AccountManager.COLUMN_INDEX_ID);

                            Uri lUri = Share.getUri(3,
                                    ShareDb.STAND_ALONE_ACCOUNT_DB, String.valueOf(this.mAccountID),
                                    Share.AccountType.Y_ACCOUNT);

                            int lRowCount = mContext.getContentResolver()
                                    .update(lUri, lValues, null, null);

                            if (Log.sLogLevel <= Log.DEBUG) {
                                Log.d(TAG, "Updated row count:" + String.valueOf(lRowCount));
                            }
                        } else {
                            if (Log.sLogLevel <= Log.DEBUG) {
                                Log.d(TAG, "Insert App ID:" + mAppId);
                            }
                            lExistingAppIDList = Arrays.asList(mAppId);

                            Uri lInsertUri = Share.getUri(2,
                                    ShareDb.STAND_ALONE_ACCOUNT_DB, null, Share.AccountType.Y_ACCOUNT);

                            lValues.put("appid", mAppId);
                            lValues.put("username", this.mUsername);

                            // perform the actual insert
                            Uri lInsertedUri = mContext.getContentResolver().insert(lInsertUri,
                                    lValues);
                            if (Log.sLogLevel <= Log.DEBUG) {
                                Log.d(TAG, "Inserted URI:" + lInsertedUri);
                            }
                        }
                    }
                    // A null cursor leaves the list null, which marks mAppId as absent from the
                    // database.
                    setIsAppIDInDatabase(lExistingAppIDList);
                } finally {
                    if (lCursor != null && !lCursor.isClosed()) {
                        lCursor.close();
                    }
                }
            } catch (Exception lException) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "login - storeSettings error: " + getLoginErrorMessage(LOGIN_GENERAL_ERROR),
                            lException);
                }
            }
            // Shared cookies are stored even if the account row write failed above.
            storeSharedCookies();
        }
    }
}
