/*
 * Defines the network contract that DefaultNetworkApi implements: running Apache HttpClient
 * requests, classifying the current connection, checking availability and background-data
 * permission, and reading the operator name. YQLConnector receives an instance through its
 * constructor and passes it to its superclass.
 */
package com.yahoo.mobile.client.share.network;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpParams;

public interface INetworkApi {
    public abstract HttpResponse executeHttpRequest(Context pContext, HttpRequestBase req)
            throws ClientProtocolException, IOException;

    public abstract HttpResponse executeHttpRequest(Context pContext, HttpParams httpParams,
            HttpRequestBase req) throws ClientProtocolException, IOException;

    public abstract boolean isOnSlowNetwork(Context pContext);

    public abstract boolean isOn3GNetwork(Context pContext);

    public abstract boolean isWifiActive(Context pContext);
   /**
     * check network is wimax
     *
     * @param : pContext
     * @return true if wimax is active else false
     */
    public boolean isWimaxActive(Context pContext);
    public abstract int getMobileNetworkType(Context pContext);

    public abstract boolean isAnyDataNetworkAvailable(Context pContext);

    /**
     * Returns an int rather than a boolean. In DefaultNetworkApi it is a connected network's type
     * constant, 0 without a connectivity service, and -1 when a connection is not possible.
     */
    public abstract int isNetworkAvail(Context pContext, boolean isBackgroundConn);

    public abstract boolean isBackgroundDataAllowed(Context pContext);


    public abstract boolean isVerizon4gLTE(Context context);

    public abstract String getOperatorName(Context context);
}
