/*
 * Keeps OpenID sign-ins in a shared content-provider table, expecting one row per username that
 * holds the Y, T and YM cookies, a membership crumb and a semicolon-separated list of the app IDs
 * using that row. A singleton manager reads its URLs from app config when first built, caches
 * OpenIdAccount objects by username, and loads a row into the cache on a miss. Creating an account
 * validates the cookies, fetches a crumb over HTTP with the Y and T cookies, then updates or
 * inserts the row. Signing out removes one app ID, deletes the row once no app ID remains, and
 * drops the cache entry. Public methods that change an existing account synchronize on that cached
 * account object.
 */
package com.yahoo.mobile.client.share.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.json.JSONException;
import org.json.JSONObject;

public final class OpenIdAccountManager implements UnifiedAccountManagerInterface {
    /**
     * Error code for every HttpConnException this class builds itself: a missing configured URL, a
     * missing Y or T cookie at login, and wrapped IOExceptions.
     */
    public final static int        OPEN_ID_UNKNOWN_ERROR_CODE                   = 123456;

    // Constants for column index in query
    public static final int        OPEN_ID_COLUMN_INDEX_ID                      = 0;
    /**
     * Each index must match the position of its name in PROJECTION, because every cursor read here
     * comes from queryAccount with that projection; reordering one without the other reads the
     * wrong column.
     */
    public static final int        OPEN_ID_COLUMN_INDEX_USERNAME                = 1;
    public static final int        OPEN_ID_COLUMN_INDEX_CRUMB                   = 2;
    public static final int        OPEN_ID_COLUMN_INDEX_YCOOKIE                 = 3;
    public static final int        OPEN_ID_COLUMN_INDEX_TCOOKIE                 = 4;
    public static final int        OPEN_ID_COLUMN_INDEX_YMCOOKIE                = 5;
    public static final int        OPEN_ID_COLUMN_INDEX_APPID                   = 6;

    /**
     * Template for the username filter; every caller passes the name through escapeSqlLiteral
     * first, so a'b becomes username='a''b'.
     */
    private static final String SELECTION = "username='%s'";

    private static final String TAG = "OpenIdAccountManager";

    // Singleton
    private static OpenIdAccountManager sInstance;
    /**
     * Kept from the first getInstance call and shared by all accounts for content-resolver and
     * HTTP access; contexts passed to later calls are ignored.
     */
    private static Context         sContext;

    /**
     * Handed to every HttpConnector that this manager and its accounts create.
     */
    private INetworkApi            mNetworkApi                                  = null;
    /**
     * Account cache - no need to query the DB
     */
    private Hashtable<String, OpenIdAccount> mOpenIdAccountInstanceMap;

    /**
     * Column order here fixes the OPEN_ID_COLUMN_INDEX_* values above.
     */
    public static final String[] PROJECTION = new String[] {
            "_id",
            "username",
            "crumb",
            "ycookie",
            "tcookie",
            "ymcookie",
            "appid"};
    
    /**
     * Cookie names used both as CookieJar keys and as the prefixes in the getter strings, e.g.
     * Y=abc.
     */
    public static final String YTOK       = "Y";
    public static final String TTOK       = "T";
    public static final String YMTOK      = "YM";
    public static final String CRUMBTOK   = "crumb";
    /**
     * Reused from AccountManager; getFormattedYTCookie puts it after each of the Y and T pairs.
     */
    public static final Character TOK_SEPARATOR = AccountManager.TOK_SEPARATOR;
    /**
     * Separates entries in the appid column, e.g. a;b. Several methods join with a literal ";"
     * string, which must stay equal to this char.
     */
    private static final char APP_ID_SPLITTER = ';';

    // URL Configs
    private String mOpenIdInitUrl        = null;
    private String mOpenIdSignoutUrl     = null;
    private String mOpenIdYtRenewUrl     = null;
    private String mYqlCrumbUrl          = null;
    /**
     * This app's own ID: the default for every overload without an appID, and the entry
     * persistAccount adds to the row.
     */
    private String mAppId                = null;

    /**
     * Chooses the link getOpenIdLink returns; any value other than FACEBOOK yields the other
     * provider's link.
     */
    public enum OpenIdType {
        FACEBOOK, GOOGLE;
    }

    /**
     * URLs are read once here; an empty one only shows up later, when its getter throws
     * HttpConnException before any request is made.
     */
    private OpenIdAccountManager(INetworkApi pNetApi) {
        if (null == mOpenIdAccountInstanceMap) {
            mOpenIdAccountInstanceMap = new Hashtable<String, OpenIdAccount>();
        }
        this.mNetworkApi = pNetApi;
        mAppId = ApplicationBase.getStringConfig("APP_ID");
        mOpenIdInitUrl = ApplicationBase.getStringConfig("OPENID_INIT_URL");
        mOpenIdSignoutUrl = ApplicationBase.getStringConfig("OPENID_SIGNOUT_URL");
        mOpenIdYtRenewUrl = ApplicationBase.getStringConfig("OPENID_YT_RENEW_URL");
        mYqlCrumbUrl = ApplicationBase.getStringConfig("YQL_CRUMB_URL");
    }


    /**
     * Internal Yahoo OpenId account class.
     * 
     */
    public final class OpenIdAccount implements UnifiedAccountInterface {
        private String mYCookie;
        private String mTCookie;
        private String mYMCookie;
        private String mUsername;
        private String mCrumb;
        /**
         * In-memory copy of the row's appid column; each method that edits it first reloads it
         * from the cursor, so edits start from the stored value.
         */
        private String mExistingAppIDs;
        
        /**
         * Stays -1 until set from a loaded row or an insert result; update URIs are built from it.
         */
        private int    mAccountID                = -1;
        
        /**
         * private constructor called by creation of new accounts from 
         * inside methods
         * @param username
         * @param ymCookie
         * @param yCookie
         * @param tCookie
         * @throws HttpConnException
         */
        private OpenIdAccount(final String username, final String ymCookie, final String yCookie, final String tCookie) throws HttpConnException, IOException {
            
            // All four values are checked before anything is stored or fetched, so a bad call
            // touches neither network nor table.
            if( Util.isEmpty(username) || Util.isEmpty(ymCookie) || Util.isEmpty(yCookie) || Util.isEmpty(tCookie) ) {
                throw new IllegalArgumentException("Username or ymCookie or yCookie or tCookie " +
                        "cannot be null or empty");
            }
            
            mYCookie = yCookie;
            mTCookie = tCookie;
            mYMCookie = ymCookie;
            mUsername = username;
            try{
                // The crumb is fetched first so persistAccount writes it; if the fetch throws,
                // persistAccount is skipped and nothing reaches the table.
                refreshMembershipCrumb();
                persistAccount();
            } catch (HttpConnException httpConnEx) {
 
                Log.e(TAG, "Exception in constructor of OpenIdAccount " + httpConnEx);
                throw httpConnEx;
            }
            catch(IOException ioEx)
            {
                Log.e(TAG, "Exception in constructor of OpenIdAccount " + ioEx);
                throw ioEx;
            }
        }
        /**
         * Used when loading a row; getAccount passes persistData false so that reading an account
         * never writes it back.
         */
        private OpenIdAccount(final String username, final String ymCookie, final String yCookie, 
                final String tCookie, final String crumb, final int accountID, final String existingAppIDs, boolean persistData){
            mYCookie = yCookie;
            mTCookie = tCookie;
            mYMCookie = ymCookie;
            mUsername = username;
            mCrumb = crumb;
            mAccountID = accountID;
            mExistingAppIDs = existingAppIDs;
            
            if( persistData ) {
                persistAccount();
            }
            
        }
        /**
         * Cookies are replaced in the object before the crumb fetch, so if the fetch throws, the
         * object holds the new cookies while the table keeps the old ones.
         */
        private void updateAccountInfo(final String ymCookie, final String yCookie, 
                final String tCookie) throws HttpConnException, IOException
        { 
            mYCookie = yCookie;
            mTCookie = tCookie;
            mYMCookie = ymCookie;
            
            try{
                refreshMembershipCrumb();
                persistAccount();
            } catch (HttpConnException httpConnEx) {
                 
                Log.e(TAG, "Exception in constructor of OpenIdAccount " + httpConnEx);
                throw httpConnEx;
            }
            catch(IOException ioEx)
            {
                Log.e(TAG, "Exception in constructor of OpenIdAccount " + ioEx);
                throw ioEx;
            }
        }
        /**
         * Removes one app ID and counts what is left; 0 when the list is empty or the row is gone.
         * For example, a;b minus a leaves b and returns 1, while a alone returns 0.
         */
        private int resetAccount(String appID)
        {
            removeAppIDForAccount(Arrays.asList(appID), appID);
            List<String> appIDs = getAppIDsForAccount();
            return appIDs == null?0:appIDs.size();
        }
        /**
         * Returns -1 unless exactly one row matches; otherwise the updated-row count when an ID
         * was added, or the current list size when nothing new was added. With a;b stored, adding
         * [b, c] writes a;b;c, while adding [a] writes nothing and returns 2.
         */
        private int insertAppIDForAccount(List<String> newAppIDs, String appID)
        {
            Cursor c = queryAccount(mUsername);
            int ret = -1;
            boolean updatedAppIds = false;
            try{
                // Zero or several rows for the name both count as no account here.
                if (1 == c.getCount()) {
                    if(c.moveToFirst())
                    {
                        mExistingAppIDs =  c.getString(OPEN_ID_COLUMN_INDEX_APPID);
                        List<String> appIDs = Arrays.asList(StringHelper.split(mExistingAppIDs, APP_ID_SPLITTER));
                        
                        ContentValues values = new ContentValues();
                        for(String newAppID:newAppIDs)
                        {
                            if(!appIDs.contains(newAppID))
                            {
                                if(Util.isEmpty(mExistingAppIDs)){
                                    mExistingAppIDs = newAppID;
                                }else{
                                    mExistingAppIDs = mExistingAppIDs + ";" + newAppID;
                                }
                                updatedAppIds = true;
                                // The list is re-split after each addition, so an ID that appears
                                // twice in newAppIDs is added only once.
                                appIDs = Arrays.asList(StringHelper.split(mExistingAppIDs, APP_ID_SPLITTER));
                                Log.d(TAG, "Update App ID:" + mExistingAppIDs);
                                // Each put replaces the previous one, so only the final joined
                                // string is written.
                                values.put("appid", mExistingAppIDs); 
                            }
                            
                        }
                        if(updatedAppIds)
                        {
                            // The row id comes from the cursor, so the update targets the row that
                            // was just read.
                            mAccountID = c.getInt(OPEN_ID_COLUMN_INDEX_ID);
                            Uri updateUri = Share.getUri(3, 
                                    ShareDb.STAND_ALONE_ACCOUNT_DB, 
                                    String.valueOf(mAccountID), 
                                    Share.AccountType.OPENID_ACCOUNT);
                            ret = sContext.getContentResolver().update(updateUri, values, null, null);
                            Log.d(TAG, "Updated row count:" + String.valueOf(ret));
                        }
                        else
                        {
                            ret = appIDs.size();
                        }
                    }
                } else {
                   ret = -1;
                }
            }
            finally{
                if(null != c && !c.isClosed())
                {
                    c.close();
                }
            }
            
            return ret;
        }
        /**
         * Rebuilds the list without the given IDs and always writes it back, even if nothing
         * changed. The update uses the mAccountID the object already holds, not the cursor's id.
         * Returns the updated-row count, or -1 unless exactly one row matches.
         */
        private int removeAppIDForAccount(List<String> removeAppIDs, String appID)
        {
            Cursor c = queryAccount(mUsername);
            int ret = -1;
            try{
                if (1 == c.getCount()) {
                    if(c.moveToFirst())
                    {
                        mExistingAppIDs =  c.getString(OPEN_ID_COLUMN_INDEX_APPID);
                        // Trimmed first so surrounding spaces in the stored value do not become
                        // part of the first or last ID.
                        List<String> appIDs = Arrays.asList(StringHelper.split(mExistingAppIDs.trim(), APP_ID_SPLITTER));
                        
                        StringBuilder sbAppIDs = new StringBuilder();
                        for(String aOldAppID:appIDs)
                        {
                            if(!removeAppIDs.contains(aOldAppID))
                            {
                                sbAppIDs.append(aOldAppID).append(APP_ID_SPLITTER);
                            }
                        }
                        // Drops the trailing splitter: removing b from a;b;c builds a;c; and ends
                        // as a;c. If every ID is removed, the builder stays empty and an empty
                        // string is written.
                        if(sbAppIDs.length() > 1)
                        {
                            sbAppIDs.delete(sbAppIDs.length() - 1,sbAppIDs.length());//remove the last APP_ID_SPLITTER
                        }
                        mExistingAppIDs = sbAppIDs.toString();
                        ContentValues values = new ContentValues();
                        values.put("appid", mExistingAppIDs);
                        
                        Uri updateUri = Share.getUri(3, 
                                ShareDb.STAND_ALONE_ACCOUNT_DB, 
                                String.valueOf(mAccountID), 
                                Share.AccountType.OPENID_ACCOUNT);
                        ret = sContext.getContentResolver().update(updateUri, values, null, null);
                    }
                } else {
                   ret = -1;
                }
            }
            finally{
                if(null != c && !c.isClosed())
                {
                    c.close();
                }
            }
            return ret;
        }
        
        /**
         * Returns null when exactly one row is not found or its appid is empty; otherwise the
         * split list. It also refreshes mExistingAppIDs as a side effect.
         */
        private List<String> getAppIDsForAccount()
        {
            List<String> appIDs = null;
            Cursor c = queryAccount(mUsername);
            try{
                if (  null != c && 1 == c.getCount() ) {
                    if(c.moveToFirst())
                    {
                        mExistingAppIDs =  c.getString(OPEN_ID_COLUMN_INDEX_APPID);
                        if(!Util.isEmpty(mExistingAppIDs))
                        {
                            appIDs = Arrays.asList(StringHelper.split(mExistingAppIDs, APP_ID_SPLITTER));
                        }
                        
                    }
                }
            }finally{
                if(null != c && !c.isClosed())
                {
                    c.close();
                }
            }
            return appIDs;
        }
         /**
          * deleteAccount.
          * Removes user's entry from DB
          * 
          * 
          */
         private int deleteAccount(){
             // Deletes by username, not by mAccountID, so every row with this name is removed;
             // returns the deleted-row count.
             String selection = String.format(SELECTION, escapeSqlLiteral(mUsername));
             return sContext.getContentResolver().delete(
                     Share.getUri(
                             0, 
                             ShareDb.STAND_ALONE_ACCOUNT_DB, 
                             null, 
                             Share.AccountType.OPENID_ACCOUNT), selection, null);
         }
         
         /**
          * renewAccount.
          * Calls refresh of cookies and then stores them.
          * 
          * @return
          */
         private boolean renewAccount() throws HttpConnException, IOException {
             boolean ret = false;

             try {
                 // Cookies are renewed first so the crumb request carries the new Y and T values.
                 // Persisting comes last so the cookies and the crumb are stored in one write, and
                 // only if both calls succeed.
                 refreshYTCookie();
                 refreshMembershipCrumb();
                 persistAccount();
                 ret = true;
             }
             catch (HttpConnException pHttpConEx) {
                 Log.e(TAG,"caught exception during renewAccount");
                 throw pHttpConEx;
             }
             catch(IOException ex){
                 Log.e(TAG,"caught exception during renewAccount");
                 throw ex;
             }
                 return ret;
         }
         
         /**
          * refreshYTCookie.
          * Make a http request to get back new cookies
          * 
          * @return
          */
         private boolean refreshYTCookie() throws HttpConnException, IOException {
             boolean ret = false;

             // The jar is seeded with the current cookies, both to send with the request and as
             // the values read back at the end unless a Set-Cookie header replaces them.
             CookieJar cookieJar = new CookieJar();
             cookieJar.setCookie(YTOK, mYCookie);
             cookieJar.setCookie(TTOK, mTCookie);
             cookieJar.setCookie(YMTOK, mYMCookie);

             try {
                 HttpConnector httpConnector = new HttpConnector(sContext, mNetworkApi);
                 httpConnector.doHttpGetRequestForCookies(getYTRenewUrl(), new String[]{"Cookie", cookieJar.toString()});

                 // now parse through headers and extract Y, T and YM cookies
                 Header[] headers = httpConnector.getHeaders("Set-Cookie");
                 Uri uri = Uri.parse(getYTRenewUrl());
                 int port = ((uri.getPort() != -1) ? uri.getPort() : 80);

                 // Origin that parsed cookies are checked against, built from the renew URL's
                 // host, port and path; the last argument marks it secure.
                 CookieOrigin cookieOrigin = new CookieOrigin(uri.getHost(), port, uri.getPath(), true);
                 int length = headers.length;

                 for (int i = 0; i < length; i++) {
                     List<Cookie> cookies = CookieJar.parseSetCookie(headers[i], cookieOrigin);
                     for (Cookie cookie : cookies) {
                         cookieJar.setCookie(cookie.getName(), cookie.getValue());
                     }
                 }

                 // Fields change only after all headers are parsed, and they are not persisted
                 // here; renewAccount does that.
                 this.mYCookie = cookieJar.getCookie(YTOK);
                 this.mTCookie = cookieJar.getCookie(TTOK);
                 this.mYMCookie = cookieJar.getCookie(YMTOK);

                 ret = true;

             } catch (HttpConnException e) {
                 Log.e(TAG, e.getMessage());
         throw e;
             } catch (IOException e) {
                 Log.e(TAG, e.getMessage());
                 throw e;
             }
             return ret;
         }
         
         /**
          * forceCookieExpire
          * Make a logout call to reset the cookies
          * @return
          * @throws IOException 
          */
         private boolean forceExpireCookie() throws HttpConnException, IOException {
             boolean ret = false;
             
             // Same flow as refreshYTCookie but against the sign-out URL. The resulting cookies
             // stay in memory only; neither this method nor forceCookieExpireAccount writes them
             // to the table.
             CookieJar cookieJar = new CookieJar();
             Log.d(TAG, "ForceExpireCookie call");
             cookieJar.setCookie(YTOK, mYCookie);
             cookieJar.setCookie(TTOK, mTCookie);
             cookieJar.setCookie(YMTOK, mYMCookie);
             
             try {
                 HttpConnector httpConnector = new HttpConnector(sContext, mNetworkApi); 
                 httpConnector.doHttpGetRequestForCookies(getSignoutUrl(), new String[]{"Cookie", cookieJar.toString()});
                 // now parse through headers and extract Y, T and YM cookies
                 Header[] headers = httpConnector.getHeaders("Set-Cookie");
                 Uri uri = Uri.parse(getSignoutUrl());
                 int port = ( (uri.getPort() != -1)?uri.getPort():80 );
         
                 CookieOrigin cookieOrigin = new CookieOrigin(uri.getHost(), 
                     port,
                     uri.getPath(), 
                     true);
                 int length = headers.length;
                 for(int i=0; i<length; ++i) {
                     Log.d(TAG, "SET COOKIE: " + headers[i].getName());
                     List<Cookie> cookies = CookieJar.parseSetCookie(headers[i], cookieOrigin);
                                  for(Cookie cookie:cookies){
                                             cookieJar.setCookie(cookie.getName(), cookie.getValue());
                                  }
                     }
                 
                 this.mYCookie      = cookieJar.getCookie(YTOK);
                 this.mTCookie      = cookieJar.getCookie(TTOK);
                 this.mYMCookie     = cookieJar.getCookie(YMTOK);
                 Log.d(TAG, "Http Connector response code: " + httpConnector.getRespCode());
                 // true means only that no exception occurred; the logged response code does not
                 // affect it.
                 ret = true;
         
             }catch ( HttpConnException e ) {
                 Log.e(TAG, e.getMessage());
                 throw e;
             }
             catch( IOException e ) {
                 Log.e(TAG, e.getMessage());
                 throw e;
             }
             return ret;
                 
         }
         
         /**
          * Each URL getter turns a missing config value into HttpConnException with the shared
          * error code, so callers fail before opening a connection.
          */
         private String getSignoutUrl() throws HttpConnException
         {
             if( Util.isEmpty(mOpenIdSignoutUrl) ) {
                 throw new HttpConnException(OPEN_ID_UNKNOWN_ERROR_CODE, "Missing OpenID Signout Url", null);
             }else{
                 return mOpenIdSignoutUrl;
             }
         }
         
         private String getYTRenewUrl() throws HttpConnException
         {
             if( Util.isEmpty(mOpenIdYtRenewUrl) ) {
                 throw new HttpConnException(OPEN_ID_UNKNOWN_ERROR_CODE, "Missing OpenID Cookie Renew Url", null);
             }else{
                 return mOpenIdYtRenewUrl;
             }
         }
         private String getCrumbUrl() throws HttpConnException
         {
             if( Util.isEmpty(mYqlCrumbUrl) ) {
                 throw new HttpConnException(OPEN_ID_UNKNOWN_ERROR_CODE, "Missing YQL Crumb Url", null);
             }else{
                 return mYqlCrumbUrl;
             }
         }
         /**
          * refresh membership crumb.
          * 
          *  
          * @throws HttpConnException A http exception has occured
          * @throws IOException IO exception has occured
          */
         private boolean refreshMembershipCrumb() throws HttpConnException, IOException {

                 boolean ret;
                 InputStream lInputStream = null;
                 ret = false;
                 
                 // Only Y and T are sent for the crumb; YM is not included.
                 CookieJar cookieJar = new CookieJar();
                 cookieJar.setCookie(YTOK, mYCookie);
                 cookieJar.setCookie(TTOK, mTCookie);
                 
                 String data = null;
                 try {
                     HttpConnector httpConnector = new HttpConnector(sContext, mNetworkApi);
                     lInputStream = httpConnector.doHttpGetRequest(getCrumbUrl(), new String[]{"Cookie", cookieJar.toString()});
                     final BufferedReader bufReader = new BufferedReader(new InputStreamReader(lInputStream));
                     String line = null;
                     final StringBuilder builder = new StringBuilder();
                     // Lines are joined with no separator, so a body of ab and cd on two lines
                     // becomes the crumb abcd; the whole body is taken as the crumb.
                     while( (line = bufReader.readLine()) != null ) {
                         builder.append(line);
                     }
                     data = builder.toString();
                     this.mCrumb = data;
                     ret = true;
                 }catch ( HttpConnException e ) {
                     Log.e(TAG, e.getMessage());
                     // The crumb is cleared on failure, so isLoggedIn reports false until a later
                     // fetch succeeds.
                     this.mCrumb = null;
                     throw e;
                 } catch ( IOException e ) {
                     Log.e(TAG, e.getMessage());
                     this.mCrumb = null;
                     throw e;
                 }
                 finally {
                     // The stream is closed whether or not reading succeeded; errors from close
                     // are ignored.
                     if (null != lInputStream) {
                         try {
                             lInputStream.close();
                         } catch (Exception exp) {
                         }
                     }
                 }

             return ret;
         }
         
         /**
          * Stores the cookies and crumb, updating the existing row or
          * inserting a new one when none is found.
          */

                private final void persistAccount() {
                    // The four credential columns are written in both branches; appid and username
                    // are added only when they change or for a new row.
                    ContentValues values = new ContentValues();                   
                    values.put("ymcookie", mYMCookie); 
                    values.put("crumb", mCrumb); 
                    values.put("ycookie", mYCookie); 
                    values.put("tcookie", mTCookie);
                    
                    Cursor c = queryAccount(mUsername);
                    
                    try{
                        // A null cursor makes this a no-op: nothing is updated or inserted.
                        if (null != c) {
                            // An update needs exactly one row; zero rows, or several, fall through
                            // to an insert.
                            if (1 == c.getCount() && c.moveToFirst())
                            {
                                mExistingAppIDs =  c.getString(OPEN_ID_COLUMN_INDEX_APPID);
                                List<String> appIDs = Arrays.asList(StringHelper.split(mExistingAppIDs, APP_ID_SPLITTER));
                                // Adds this app's ID when missing, e.g. stored a with mAppId b
                                // gives a;b. When the ID is already present, the update leaves the
                                // appid column untouched.
                                if(!appIDs.contains(mAppId))
                                {
                                    if(Util.isEmpty(mExistingAppIDs)){
                                        mExistingAppIDs = mAppId;
                                    }else{
                                        mExistingAppIDs = mExistingAppIDs + ";" + mAppId;
                                    }
                                    appIDs = Arrays.asList(StringHelper.split(mExistingAppIDs, APP_ID_SPLITTER));
                                    Log.d(TAG, "Update App ID:" + mExistingAppIDs);
                                    values.put("appid", mExistingAppIDs);
                                }
                                mAccountID = c.getInt(OPEN_ID_COLUMN_INDEX_ID);
                                Uri updateUri = Share.getUri(3, 
                                        ShareDb.STAND_ALONE_ACCOUNT_DB, 
                                        String.valueOf(mAccountID), 
                                        Share.AccountType.OPENID_ACCOUNT);
                                int affectedRows = sContext.getContentResolver().update(updateUri, values, null, null);
                                Log.d(TAG, "Updated row count:" + String.valueOf(affectedRows));
                            } else {
                                Log.d(TAG, "Insert App ID:" + mAppId);
                                List<String> appIDs = Arrays.asList(mAppId);
                                // A new row starts with this app's ID as its only entry, plus the
                                // username.
                                Uri inserUri = Share.getUri(2, ShareDb.STAND_ALONE_ACCOUNT_DB, null, Share.AccountType.OPENID_ACCOUNT);
                                mExistingAppIDs = mAppId;
                                values.put("appid", mExistingAppIDs);
                                values.put("username", mUsername); 
                                Uri insertedUri = sContext.getContentResolver().insert(inserUri, values);
                                Log.d(TAG, "Inserted URI:" + insertedUri);
                                try {
                                    // The new row id is read from the second path segment of the
                                    // returned URI, so a path /accounts/42 gives 42. A non-numeric
                                    // segment is logged and mAccountID is left unchanged.
                                    mAccountID = Integer.parseInt(insertedUri.getPathSegments().get(1));
                                    Log.d(TAG, "Received a valid mAccountID during insert " + mAccountID);
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "Unexpected accountID return from account insert");
                                }
                            }
                        }
                    }finally{
                        if(null != c && !c.isClosed())
                        {
                            c.close();
                        }
                    }
                }
        /**
         * The containment check matches whole entries, so a stored ab;c does not count as
         * containing a.
         */
        @Override
        public boolean isLoggedIn(){
            // Requires the crumb, all three cookies and the username to be set, and the stored
            // app-ID list to include mAppId.
            return null!=mExistingAppIDs && Arrays.asList(StringHelper.split(mExistingAppIDs, APP_ID_SPLITTER)).contains(mAppId) && null!=mCrumb && null != mUsername && null != mYMCookie && null != mTCookie && null != mYCookie; 
        }

        @Override
        public String getYusername() {
            return mUsername;
        }

        @Override
        public String getCrumb() {
            // These getters return name=value strings such as crumb=xyz or Y=abc, not raw values.
            return CRUMBTOK + "=" + mCrumb;
        }

        @Override
        public String getYCookie() {
            return YTOK + "=" + mYCookie;
        }

        @Override
        public String getTCookie() {
            return TTOK + "=" + mTCookie;
        }

        public String getYMCookie(){
            return YMTOK + "=" + mYMCookie;
        }
        
        public String getFormattedYTCookie() { 
            // With Y a and T b, this returns Y=a, the separator, T=b, then the separator again.
            return YTOK + "=" + mYCookie + TOK_SEPARATOR + TTOK + "=" + mTCookie +  TOK_SEPARATOR;
        }
    }

    /**
     * Result of fetchOpenIdInfo: the login crumb, two provider login URLs, and the raw values of
     * the Set-Cookie headers from that response.
     */
    public class OpenIdInfo {
        private String   m_crumb;
        private String   m_googleLogin;
        private String   m_facebookLogin;
        private String[] m_cookies;

        OpenIdInfo(String crumb, String googleLogin, String facebookLogin, String[] cookies) {
            m_crumb = crumb;
            m_googleLogin = googleLogin;
            m_facebookLogin = facebookLogin;
            m_cookies = cookies;
        }

        public String getCrumb() {
            return m_crumb;
        }

        public String getGoogleLogin() {
            // The appended text begins with &, so it extends the query string already on the
            // stored URL, e.g. ...?x=1 becomes ...?x=1&.crumb=c.
            return m_googleLogin + "&.crumb=" + m_crumb;
        }

        public String getFacebookLogin() {
            return m_facebookLogin + "&.crumb=" + m_crumb;
        }

        public String[] getCookie() {
            return m_cookies;
        }
        
        public String getOpenIdLink(OpenIdType openIdType) {
            switch (openIdType) {
            case FACEBOOK:
                return getFacebookLogin();
            default:
                return getGoogleLogin();
            }
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Crumb: " + m_crumb + "\n");
            stringBuilder.append("GoogleLogin: " + m_googleLogin + "\n");
            stringBuilder.append("FacebookLogin: " + m_facebookLogin + "\n");
            // One line per Set-Cookie value received.
            for (String cookie : m_cookies) {
                stringBuilder.append("Set Cookie: " + cookie + "\n");
            }

            return stringBuilder.toString();
        }
    }

    /**
     * getAccount returns the account associated with the userName passed in, from the
     * cache or else from the database. Returns null if no single matching row exists.
     * This method does not automatically refresh the Account.
     * @param username
     * @return
     */
    private OpenIdAccount getAccount(final String username, final String appID) throws IllegalArgumentException {
        // Validated before the cache lookup, so invalid input throws even when a cached account
        // exists.
        if ( Util.isEmpty(username) || Util.isEmpty(appID)) {
            throw new IllegalArgumentException("Username or APP ID cannot be null or empty");
        }
        
        OpenIdAccount openIdAccount = null;
        boolean queriedCache = false;

        // The cache is keyed by username only; appID is used for validation but never filters the
        // result, so any cached or stored account is returned whatever its appid list holds.
        if (null != mOpenIdAccountInstanceMap.get(username)) {
            queriedCache = true;
            openIdAccount = mOpenIdAccountInstanceMap.get(username);
        }

        if (!queriedCache) {
            Cursor c = null;
            try {
                c = queryAccount(username);
                // Only exactly one matching row yields an account; zero or several rows return
                // null and cache nothing.
                if ((null != c) && (1 == c.getCount()) && c.moveToFirst()) {
                    int accountID = c.getInt(OPEN_ID_COLUMN_INDEX_ID);
                    String crumb  = c.getString(OPEN_ID_COLUMN_INDEX_CRUMB);
                    String yCookie = c.getString(OPEN_ID_COLUMN_INDEX_YCOOKIE);
                    String tCookie = c.getString(OPEN_ID_COLUMN_INDEX_TCOOKIE);
                    String ymCookie = c.getString(OPEN_ID_COLUMN_INDEX_YMCOOKIE);
                    String appIds = c.getString(OPEN_ID_COLUMN_INDEX_APPID);
                    openIdAccount = new OpenIdAccount(username, ymCookie, yCookie, tCookie, crumb, accountID, appIds,false);
                    // Later lookups are served from this cache entry until
                    // deleteAccountCredentials removes it.
                    mOpenIdAccountInstanceMap.put(username, openIdAccount);
                 }
            } finally {
                if (null != c && !c.isClosed()) {
                    c.close();
                }
            }
        }// end if(!queriedCache)
        return openIdAccount;
    }// end getAccount

    /**
     * getInstance
     * @param context
     * 
     * @return class instance
     */
    public static synchronized OpenIdAccountManager getInstance(final Context context) {
        // Rejected even after the singleton exists, so every caller must pass a context.
        if( context == null ) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (null == sContext) {
            sContext = context;
        }
        if (null == sInstance) {
            // The singleton always uses DefaultNetworkApi; there is no way to supply another
            // network API through getInstance.
            sInstance = new OpenIdAccountManager(new DefaultNetworkApi());
        }
        return sInstance;
    }
    
    
    /**
     * createNewAccount.
     * 
     * @param username
     * @param ymCookie
     * @param yCookie
     * @param tCookie
     * @return
     */
    public OpenIdAccount createNewAccount(final String username, final String ymCookie,
            final String yCookie, final String tCookie) throws HttpConnException {;

        OpenIdAccount openIdAccount = null;
        try{
            // The constructor validates, fetches the crumb and persists, but this overload does
            // not cache the result; a later getAccount loads the row from the table.
            openIdAccount = new OpenIdAccount(username, ymCookie, yCookie, tCookie);
        }
        catch(IOException ioEx){
            // IOException is rethrown as HttpConnException carrying the shared error code and the
            // username.
            throw new HttpConnException(OPEN_ID_UNKNOWN_ERROR_CODE, "IOException during creation of new account for user " + username, null );
        }
        
        return openIdAccount;
    }
    
    public OpenIdAccount createNewAccount(final String cookiejar) throws HttpConnException {
    	// Parses a Cookie-header style string into named cookies.
    	CookieJar cookieJar = new CookieJar(cookiejar);
        String userName = null;
    	// Both Y and T must be present; the username is taken from the Y cookie's fields.
    	if (null != cookieJar.getCookie(YTOK) && null != cookieJar.getCookie(TTOK) ) {
            userName = getYUserId(cookieJar.getCookie(YTOK));
    	}else{
    		throw new HttpConnException(OPEN_ID_UNKNOWN_ERROR_CODE, "Unable to get Y/T cookie during openid login", null );
    	}
    	OpenIdAccount openIdAccount = null;
    	// If no username can be read, null is returned and nothing is stored or cached.
    	if ( null != userName ) {
    	    //Account may exist in DB
    	    openIdAccount = getAccount(userName, mAppId);
    	    if(null != openIdAccount)
    	    {
    	        // Merge the cookies received during the open id login process, these cookies could be a newer version
    	        synchronized(openIdAccount){
    	            try {
    	                // An existing account takes the cookies from this login under its lock;
    	                // updateAccountInfo also fetches a new crumb and persists.
    	                openIdAccount.updateAccountInfo(cookieJar.getCookie(YMTOK), cookieJar.getCookie(YTOK), cookieJar.getCookie(TTOK));
    	            } catch (IOException ioEx) {
    	                throw new HttpConnException(OPEN_ID_UNKNOWN_ERROR_CODE, "IOException during creation of new account for user " + userName, null );
                    }
    	            
    	        }
    	    }else{//If account is not found update Open Id Account Instance map with new Info. 
    	        try{
    	            // Goes through the validating constructor, which requires all four values,
    	            // including YM.
    	            openIdAccount = new OpenIdAccount(userName, cookieJar.getCookie(YMTOK), cookieJar.getCookie(YTOK), cookieJar.getCookie(TTOK));
    	        }catch(IOException ioEx)
    	            {
    	                throw new HttpConnException(OPEN_ID_UNKNOWN_ERROR_CODE, "IOException during creation of new account for user " + userName, null );
    	            }
    	    }    
    	    // The cache is updated in both branches, so later getAccount calls return this object.
    	    this.mOpenIdAccountInstanceMap.put(userName, openIdAccount);
    	}
    	
    	return openIdAccount;
    }

    /**
     * Splits the cookie on & and each field on its first =, then returns the value under key n.
     * For example, v=1&n=abc&l=x gives abc, and n=a=b gives a=b. Returns null when there is no n
     * field; keys and values are trimmed.
     */
    private String getYUserId(final String ymCookie){
        String username = null;
        String[] tokens = ymCookie.split("&");

        HashMap<String, String> map = new HashMap<String, String>();

        for ( String token : tokens ) {
            String[] subTok = token.split("=", 2);
            map.put(subTok[0].trim(), subTok[1].trim());
        }

        username = map.get("n");
        return username;
    }
    
    /**
     * fetchOpenIdInfo
     * Make an Open Id fetch for http. 
     * @return
     */
    public OpenIdInfo fetchOpenIdInfo() throws HttpConnException, JSONException, IOException {
        OpenIdInfo m_openIdInfo = null;
        InputStream lInputStream = null;
        
        try {
            // No cookies are sent; this request only starts a login.
            HttpConnector httpConnector = new HttpConnector(sContext, mNetworkApi);
            
            try {
                Log.d(TAG, "Loading the http url: " + getInitLoginInfoUrl());
                // getInitLoginInfoUrl is called again here, so a missing URL fails at the log line
                // above, before any request.
                lInputStream = httpConnector.doHttpGetRequest(getInitLoginInfoUrl(), null);
                final BufferedReader bufReader = new BufferedReader(new InputStreamReader(lInputStream));
                
                // Retrieve cookies from the header
                final Header[] cookiesFromHeader = httpConnector.getHeaders("Set-Cookie");
                // Keeps the raw header values, one per Set-Cookie header, in response order.
                final String[] cookies = new String[cookiesFromHeader.length];
                final StringBuilder cookieDump = new StringBuilder();
                for (int i = 0; i < cookiesFromHeader.length; i++) {
                    cookies[i] = cookiesFromHeader[i].getValue();
                }
                
                String line = null;
                final StringBuilder builder = new StringBuilder();
                while( (line = bufReader.readLine()) != null ) {
                    // Lines are rejoined with newlines before JSON parsing, unlike the crumb read,
                    // which drops them.
                    builder.append(line).append("\n");
                }
                
                String data = null;
                data = builder.toString();
                
                // An empty body returns null rather than throwing.
                if (!Util.isEmpty(data)) {
                    // Expects a sociallogin object holding the string keys crumb, google and
                    // facebook; a missing key throws JSONException, which is logged and rethrown
                    // below.
                    final JSONObject json = new JSONObject(builder.toString());
                    m_openIdInfo = new OpenIdInfo(json.getJSONObject("sociallogin").getString("crumb"),
                            json.getJSONObject("sociallogin").getString("google"),
                            json.getJSONObject("sociallogin").getString("facebook"),
                            cookies);
                }
            } catch (HttpConnException e) {
                Log.e(TAG, e.getMessage());
                m_openIdInfo = null;
                throw e;
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                m_openIdInfo = null;
                throw e;
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
                m_openIdInfo = null;
                throw e;
            }
        } finally {
            // Closed in the outer finally so the stream is released on every exit path, including
            // the JSON failure path.
            if (null != lInputStream) {
                try {
                    lInputStream.close();
                } catch (Exception exp) {
                // Nothing to do
                }
            }
        }
        
        return m_openIdInfo;
    }
    
    
    /**
     * updateAccount.
     * Signs the account out; always returns null
     * 
     * @return
     */
    @Override
    public UnifiedAccountInterface updateAccount(final String username) throws HttpConnException {
        return updateAccount(username, mAppId);
    }
    @Override
    public UnifiedAccountInterface updateAccount(final String username, final String appID) throws HttpConnException {
        // Despite the name, this signs the account out rather than refreshing it. The one-argument
        // signOut removes mAppId, not the appID passed here. The nested lock taken in
        // deleteAccountCredentials is on the same cached object, and Java monitors are re-entrant,
        // so it does not block.
        OpenIdAccount openIdAccount = getAccount(username, appID);
        if(null != openIdAccount)
        {
            synchronized (openIdAccount) {
                this.signOut(username);
            }
        }
        // Always null, whether or not an account was found.
        return null;
    }
    
    @Override
    public int updateAPPIDsForAccount(String username, List<String> appIDs, boolean insert) throws IllegalArgumentException
    {
        return updateAPPIDsForAccount(username, appIDs,insert, mAppId);
    }
    
    @Override
    public int updateAPPIDsForAccount(String username, List<String> appIDs, boolean insert, String appID) throws IllegalArgumentException
    {
        // Checked before getAccount, which repeats the same check.
        if ( Util.isEmpty(username) || Util.isEmpty(appID)) {
            throw new IllegalArgumentException("Username or APP ID cannot be null or empty");
        }
        int ret = 0;

        // Returns 0 when no account exists, otherwise the insert or remove result, which is -1
        // when the row is gone.
        OpenIdAccount openIdAccount = getAccount(username, appID);

        if (null != openIdAccount) {
            synchronized (openIdAccount) {
                if(insert)
                {
                    ret = openIdAccount.insertAppIDForAccount(appIDs, appID);
                }else
                {
                    ret = openIdAccount.removeAppIDForAccount(appIDs, appID);
                }
            }
        }
        return ret;
    }
    
    @Override
    public List<String> getAppIDsForAccount(final String username)
    {
        return getAppIDsForAccount( username, mAppId);
    }
    
    @Override
    public List<String> getAppIDsForAccount(final String username, final String  appID)
    {
        // Returns null both when no account exists and when its appid list is empty.
        OpenIdAccount openIdAccount = getAccount(username, appID);
        if (null == openIdAccount) {
            return null;
        }
        synchronized (openIdAccount) {
            return openIdAccount.getAppIDsForAccount();
    }
    }
    
    /**
     * Atomic function - get the account and perform signout to maintain consistency
     */
    @Override
    public void signOut(final String username) throws IllegalArgumentException {
            signOut(username, mAppId);
    }
    

    @Override
    public void signOut(String username, String appID) throws IllegalArgumentException {
        // Sign-out and credential deletion are the same operation.
        deleteAccountCredentials(username, appID);
    }
    
    @Override
    public void deleteAccountCredentials(String username) throws IllegalArgumentException {
        deleteAccountCredentials(username, mAppId);
    }

        /**
         * deleteAccountCredentials.
         * Removes the app ID from the account and deletes the account from
         * the DB once no app ID uses it
         * 
         * @return
         */
    @Override
    public void deleteAccountCredentials(String username, String appID) throws IllegalArgumentException {
        OpenIdAccount aInstance = getAccount(username, appID);
        if (null != aInstance) {
            synchronized (aInstance) {
                Log.d("OpenIdAccountManager", "signOut");
                // remove all cookies from the WebView cookie store
                CookieManager cm = CookieManager.getInstance();
                // This clears every WebView cookie in the app, not only this account's, and the
                // sync that follows pushes the change to storage.
                cm.removeAllCookie();
                CookieSyncManager cs = CookieSyncManager.createInstance(sContext);
                cs.sync();
                // With appid a;b, signing out a leaves 1 and the row is kept; with a alone, 0
                // remains and the row is deleted.
                int appIDCount = aInstance.resetAccount(appID);
                if(0 == appIDCount)
                {
                    Log.d(TAG, "DeleteAccount as no one is using it...");
                    aInstance.deleteAccount();
                }
                // The cache entry is dropped in both cases, so the next getAccount reloads from
                // the table.
                this.mOpenIdAccountInstanceMap.remove(username);
            }// end synchronise
        }// end if(null!=aInstance)
    }

        /**
         * getAccountSynchronized.<br>
         * Returns a UnifiedAccountObject. All the clients should call this
         * method to get access to the Account. This method ensure that we do
         * not leak the UnifiedAccount Implementations to any of our clients.
         * <br>
         * <br>
         * <br>
         * 
         * @param username
         *            , String of the username.
         * @return The UnifiedAccount Object
         * 
         */
        @Override
        public UnifiedAccountInterface getAccountSynchronized(final String username)
                throws IllegalArgumentException {
            // Returns the cached or loaded OpenIdAccount typed as the interface, without taking
            // any lock.
            return getAccount(username, mAppId);
        }
    
    @Override
    public UnifiedAccountInterface getAccountSynchronized(final String username, final String appID)
            throws IllegalArgumentException {
        return getAccount(username, appID);
    }

    @Override
    public boolean forceCookieExpireAccount(final String username)
            throws IllegalArgumentException, HttpConnException {
        return forceCookieExpireAccount(username, mAppId);
    }
    @Override
    public boolean forceCookieExpireAccount(final String username, final String appID)
            throws IllegalArgumentException, HttpConnException {
        // Returns false when no account is found; cookies changed by the sign-out call stay in
        // memory and are not persisted.
        if ( Util.isEmpty(username) || Util.isEmpty(appID)) {
            throw new IllegalArgumentException("Username or APP ID cannot be null or empty");
        }
        boolean returnValue = false;
        OpenIdAccount openIdAccount = getAccount(username, appID);

        if (null != openIdAccount) {
            synchronized (openIdAccount) {
                try {
                    returnValue = openIdAccount.forceExpireCookie();
                } catch (IOException ioEx) {
                    // IOException is rethrown as HttpConnException with the shared error code.
                    throw new HttpConnException(OPEN_ID_UNKNOWN_ERROR_CODE, "IOException during forceCookieExpireAccount " + username, null );
                }
            }
        }

        return returnValue;
    }
    
    
    
    
    /**
     * Same pattern as the account's URL getters, for the URL fetchOpenIdInfo uses.
     */
    private String getInitLoginInfoUrl() throws HttpConnException {
        if (Util.isEmpty(mOpenIdInitUrl)) {
            throw new HttpConnException(OPEN_ID_UNKNOWN_ERROR_CODE, "Missing OpenID Init Url", null);
        }else 
        {
            return mOpenIdInitUrl;
        }
    }

    /**
     * queryAccount.
     * Method to return cursor on account for given username
     * 
     * @param username
     * @return
     */
    private Cursor queryAccount(final String username) {
        // The returned cursor belongs to the caller; every caller in this class closes it in a
        // finally block.
        String selection = String.format(SELECTION, escapeSqlLiteral(username));
        Cursor c = sContext.getContentResolver().query(
                    Share.getUri(
                            0, 
                            ShareDb.STAND_ALONE_ACCOUNT_DB, 
                            null,
                            Share.AccountType.OPENID_ACCOUNT), PROJECTION, selection, null, null);
        return c;
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSqlLiteral(final String value) {
        // Doubles each single quote, so a'b becomes a''b inside the quoted literal; null is passed
        // through as null, and String.format then writes it as the text null.
        return value == null ? null : value.replace("'", "''");
    }
}
