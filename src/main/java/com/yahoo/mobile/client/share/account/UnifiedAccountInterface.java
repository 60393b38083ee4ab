/*
 * Read access to a signed-in account's cookies, crumb, login state and user name.
 */
package com.yahoo.mobile.client.share.account;

public interface UnifiedAccountInterface {
    
    String getTCookie();

    String getYCookie();

    String getCrumb();

    boolean isLoggedIn();

    String getYusername();

}
