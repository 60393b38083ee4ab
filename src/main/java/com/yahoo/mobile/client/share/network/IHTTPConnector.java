/*
 * Callers set options such as the user agent, exception throwing and the network check before they
 * make a request. Each request method returns the response body as an HttpConnInputStream, whose
 * close hands the release of the request to its listener. The response code and headers are read
 * back through the getters.
 */
package com.yahoo.mobile.client.share.network;

import org.apache.http.Header;
import org.apache.http.entity.AbstractHttpEntity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * An HTTP connection: requests of each method, returning the response body, and the response's
 * code and headers.
 */
public interface IHTTPConnector {

    /**
     * Controls how failures are reported; HttpConnException carries the response code, the user
     * message and any error body.
     */
    void setThrowConnException(boolean pThrowConnException);

    void setUserAgent(String userAgent);

    void setNetworkAvailablityCheck(boolean checkNetworkAvailablityBeforeConnection);

    boolean getNetworkAvailablityCheck();

    int getRespCode();

    int getReturnCode();

    Header getHeader(String name);

    boolean isConnectionOpen();

    /**
     * Close the returned stream when done, since closing it is what lets the request behind it be
     * released.
     */
    HttpConnInputStream doHttpGetRequest(String url, String[] hdrs) throws IOException, HttpConnException;

    HttpConnInputStream doHttpDeleteRequest(String url, String[] hdrs) throws IOException, HttpConnException;

    /**
     * The POST and PUT overloads differ only by which trailing arguments they leave out: first the
     * entity, then the expect-continue flag.
     */
    HttpConnInputStream doHttpPostRequest(String url, String[] hdrs, String contentType, byte[] reqData, boolean useExpectContinue, AbstractHttpEntity entity) throws IOException, HttpConnException;

    HttpConnInputStream doHttpPostRequest(String url, String[] hdrs, String contentType, byte[] reqData, boolean useExpectContinue) throws IOException, HttpConnException;

    HttpConnInputStream doHttpPostRequest(String url, String[] hdrs, String contentType, byte[] reqData) throws IOException, HttpConnException;

    HttpConnInputStream doHttpPutRequest(String url, String[] hdrs, String contentType, byte[] reqData, boolean useExpectContinue, AbstractHttpEntity entity) throws IOException, HttpConnException;

    HttpConnInputStream doHttpPutRequest(String url, String[] hdrs, String contentType, byte[] reqData, boolean useExpectContinue) throws IOException, HttpConnException;

    HttpConnInputStream doHttpPutRequest(String url, String[] hdrs, String contentType, byte[] reqData) throws IOException, HttpConnException;

    /**
     * Unlike the other requests it returns a list of strings, so the caller gets no stream to
     * close.
     */
    ArrayList<String> doHttpGetRequestForCookies(String url, String[] hdrs) throws IOException, HttpConnException;
}
