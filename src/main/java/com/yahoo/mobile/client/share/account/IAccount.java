/*
 * Extends UnifiedAccountInterface with account operations: reading cookies, crumb and token, and
 * linking app IDs to the account in a database at a given path. It also covers resetting or
 * deleting the account, logging in by package name or by token URI, and applying a captcha result
 * from AntiBotActivity. Login and token login can throw HttpConnException.
 */
package com.yahoo.mobile.client.share.account;

import com.yahoo.mobile.client.share.activity.AntiBotActivity;
import com.yahoo.mobile.client.share.network.HttpConnException;

import java.util.HashMap;
import java.util.List;

public interface IAccount extends UnifiedAccountInterface {

    public int deleteAccount();

    public String getBCookie();

    public String getTCookie();

    public String getYCookie();

    public String getFCookie();

    public String getFormattedYTCookie();

    public boolean isLoggedIn();

    public String getCrumb();

    public String getToken();

    public String getYusername();

    public List<String> getAppIDsForAccount();

    public int insertAppIDForAccount(List<String> packageNameList, String dbPath);

    public int removeAppIDForAccount(List<String> packageNameList, String dbPath);

    public int getId();

    public int resetAccount(boolean regenerateToken, String packageName);

    public boolean login(String packageName) throws HttpConnException;

    public void updateAccountWithCaptchaLoginResult(AntiBotActivity.AntiBotResult antiBotResult)
            throws IllegalArgumentException;

    public HashMap<String, String> loginWithToken(String uriString) throws HttpConnException;
}
