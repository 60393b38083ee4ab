package com.yahoo.mobile.client.android.fantasybaseball.network;

import java.net.URL;

import net.oauth.client.httpclient4.HttpClient4;
import net.oauth.client.httpclient4.HttpClientPool;

import org.apache.http.client.HttpClient;

/**
 * Lets net.oauth's OAuthClient send its requests through the one given Apache HttpClient, for
 * every server.
 */
public class SingleThreadHttpClient extends HttpClient4 {

    public SingleThreadHttpClient(final HttpClient client) {
        super(new HttpClientPool() {
            public HttpClient getHttpClient(URL server) {
                return client;
            }
        });
    }
}
