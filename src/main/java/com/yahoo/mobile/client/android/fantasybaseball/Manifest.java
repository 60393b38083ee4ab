package com.yahoo.mobile.client.android.fantasybaseball;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Generated from permissions declared in the manifest; change the manifest, not this class.
     */
    public static final class permission {
        /**
         * Permission required for locally installed Yahoo applications to share user
         * data with this application.
         */
        public static final String YAHOO_INTER_APP = "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP";
    }
}
