/*
 * Exposes one permission name string constant, nested under permission, for this package.
 */
package com.yahoo.mobile.client.android.libs.network;

public final class Manifest { 
    public static final class permission { 
        public static final java.lang.String YAHOO_INTER_APP="com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP";
    } 
}
