/*
 * Declares one permission name constant, exposed as Manifest.permission.YAHOO_INTER_APP.
 */
package com.yahoo.mobile.client.android.oauth;

public final class Manifest {
    public static final class permission {
        public static final String YAHOO_INTER_APP="com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP";
    }
}
