/*
 * Account operations keyed by user name: refreshing, fetching, expiring cookies, deleting
 * credentials, signing out and reading or changing an account's app id list. Each operation is
 * declared twice, once with only the account arguments and once with an extra callerAppID. Fetch
 * and update calls return UnifiedAccountInterface views, and the network-backed calls declare
 * HttpConnException.
 */
package com.yahoo.mobile.client.share.account;

import com.yahoo.mobile.client.share.network.HttpConnException;

import java.util.List;

public interface UnifiedAccountManagerInterface {

    public UnifiedAccountInterface updateAccount(String userName)
            throws HttpConnException;

    public UnifiedAccountInterface getAccountSynchronized(String pUsername)
            throws IllegalArgumentException;

    public boolean forceCookieExpireAccount(String pYUserName) throws IllegalArgumentException,
            HttpConnException;

    public void deleteAccountCredentials(String pYUsername)
            throws IllegalArgumentException;

    public void signOut(String pUsername) throws IllegalArgumentException;

    public List<String> getAppIDsForAccount(String userName);

    /**
     * The int result and the boolean operationIsAdd are defined by implementations; the list
     * carries the app ids being applied to the account.
     */
    public int updateAPPIDsForAccount(String userName, List<String> appID, boolean operationIsAdd)
            throws IllegalArgumentException;

    /**
     * This overload and the ones after it repeat the operations above, adding callerAppID as the
     * final argument.
     */
    public UnifiedAccountInterface updateAccount(
            String userName,
            String callerAppID)
            throws HttpConnException;

    public UnifiedAccountInterface getAccountSynchronized(
            String pUsername,
            String callerAppID)
            throws IllegalArgumentException;

    public boolean forceCookieExpireAccount(String userName, String callerAppID)
            throws IllegalArgumentException, HttpConnException;

    public void deleteAccountCredentials(String userName, String callerAppID)
            throws IllegalArgumentException;

    public void signOut(String userName, String callerAppID)
            throws IllegalArgumentException;

    public List<String> getAppIDsForAccount(String userName, String callerAppID);

    public int updateAPPIDsForAccount(
            String userName,
            List<String> appID,
            boolean operationIsAdd,
            String callerAppID)
            throws IllegalArgumentException;

}
