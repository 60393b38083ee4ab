package com.yahoo.mobile.client.share.account;

import com.yahoo.mobile.client.share.activity.AntiBotActivity;
import com.yahoo.mobile.client.share.network.HttpConnException;

import java.util.List;

/**
 * Account operations. Most come in two forms, with and without a packageName argument.
 */
public interface IAccountManager extends UnifiedAccountManagerInterface {

    /**
     * Creates or updates an account.
     * 
     * @param username The username of the account.
     * @param password The password of the account.
     * @param validate whether to validate the account credential with the server
     * @param packageName that invokes the account.
     * @return the account
     */
    public IAccount createOrUpdateAccount(String username, String password,
            boolean validate, String packageName) throws HttpConnException;

    /**
     * IllegalArgumentException is unchecked, so listing it here does not force callers to catch
     * it.
     */
    public IAccount createOrUpdateAccount(AntiBotActivity.AntiBotResult antiBotResult)
            throws IllegalArgumentException;

    /**
     * Creates or updates an account.
     * 
     * @param username The username of the account.
     * @param password The password of the account.
     * @param validate whether to validate the account credential with the server
     * @return the account
     */
    public IAccount createOrUpdateAccount(String username, String password, boolean validate)
            throws HttpConnException;

    public void deleteAccountCredentials(String username)
            throws IllegalArgumentException;

    public void deleteAccountCredentials(String username, String packageName)
            throws IllegalArgumentException;

    public UnifiedAccountInterface updateAccount(String userName)
            throws HttpConnException;

    public UnifiedAccountInterface updateAccount(String userName, String packageName)
            throws HttpConnException;

    public void signOut(String username) throws IllegalArgumentException;

    public void signOut(String username, String packageName) throws IllegalArgumentException;

    public int updateAPPIDsForAccount(String dbPath, List<String> appIDList,
            boolean doDelete) throws IllegalArgumentException;

    public int updateAPPIDsForAccount(String dbPath, List<String> appIDList,
            boolean doDelete, String packageName) throws IllegalArgumentException;

    /**
     * Tracking calls this with the logged-in user's name and treats a null or logged-out result as
     * no account.
     */
    public UnifiedAccountInterface getAccountSynchronized(String username)
            throws IllegalArgumentException;

    public UnifiedAccountInterface getAccountSynchronized(String username,
            String packageName) throws IllegalArgumentException;

    public List<String> getAppIDsForAccount(String username);

    public List<String> getAppIDsForAccount(String username, String packageName);

    public String getFirstAccountUserName();
}
