/*
 * Builds YQL request URLs and bodies and sends them through the GET, POST and PUT helpers
 * inherited from HttpConnector. The query is URL-encoded into the q parameter: in the URL for GET,
 * and in a form-style body for POST and PUT. The debug and diagnostics flags add their parameters
 * to whichever part carries the query. PUT reuses the POST builders, so both produce the same URL
 * and body.
 */
package com.yahoo.mobile.client.share.network;

import android.content.Context;

import com.yahoo.mobile.client.share.util.Util;

import java.io.IOException;

/*
 * YQLConnector class provides APIs to make HTTP requests directly to YQL.
 */
public class YQLConnector extends HttpConnector {
    /**
     * Both flags start false and are read when a URL or body is built, so they must be set before
     * a request is generated.
     */
    private boolean debugQuery = false;
    private boolean diagnostics = false;

    public YQLConnector(Context context, INetworkApi networkApi) {
        super(context, networkApi);
    }

    public YQLConnector(Context context, INetworkApi networkApi, int connTimeOut, int sockTimeOut) {
        super(context, networkApi, connTimeOut, sockTimeOut);
    }

    public boolean isDebugQuery() {
        return debugQuery;
    }

    public void setDebug(boolean debug) {
        this.debugQuery = debug;
    }

    public boolean isDiagnosticsQuery() {
        return diagnostics;
    }

    public void setDiagnosticsQuery(boolean diagnostics) {
        this.diagnostics = diagnostics;
    }

    public String genGetYQLUrl(String host, String yql, String crumb) {
        StringBuffer url = new StringBuffer(host).append("?q=");
        Util.appendURLEncode(url, yql, false);

        if (crumb != null) {
            url.append("&" + crumb);
        }

        if (debugQuery) {
            url.append("&debug=true");
        }

        if (diagnostics) {
            url.append("&diagnostics=true");
        }

        return url.toString();
    }

    /**
     * The crumb becomes the first query parameter after '?', so the host should carry no query
     * string of its own. A null crumb returns the host unchanged.
     */
    public String genPostYQLUrl(String host, String crumb) {
        StringBuffer url = new StringBuffer(host);

        if (crumb != null) {
            url.append("?" + crumb);
        }

        return url.toString();
    }

    /**
     * The body starts with q= followed by the encoded message. The debug and diagnostics flags are
     * added here, not to the POST URL.
     */
    public String genPostYQLBody(String msgBody) {
        StringBuffer query = new StringBuffer("q=");
        Util.appendURLEncode(query, msgBody, false);

        if (debugQuery) {
            query.append("&debug=true");
        }

        if (diagnostics) {
            query.append("&diagnostics=true");
        }

        return query.toString();
    }

    public String genPutYQLUrl(String host, String crumb) {
        return genPostYQLUrl(host, crumb);
    }

    public String genPutYQLBody(String msgBody) {
        return genPostYQLBody(msgBody);
    }

    public HttpConnInputStream doYQLGetRequest(String host, String yql, String[] hdrs, String crumb)
            throws IOException, HttpConnException {
        String url = genGetYQLUrl(host, yql, crumb);

        return doHttpGetRequest(url, hdrs);
    }

    public HttpConnInputStream doYQLPostRequest(String host, String yql, String reqData,
            String[] hdrs, String crumb, String contentType) throws IOException, HttpConnException {
        String url = genPostYQLUrl(host, crumb);
        String msgBody = genPostYQLBody(reqData);

        // The body is built from reqData and turned into bytes with the platform default charset.
        return doHttpPostRequest(url, hdrs, contentType, msgBody.getBytes(), false);
    }

    public HttpConnInputStream doYQLPutRequest(String host, String yql, String reqData,
            String[] hdrs, String crumb, String contentType) throws IOException, HttpConnException {
        String url = genPutYQLUrl(host, crumb);
        String msgBody = genPutYQLBody(reqData);

        return doHttpPutRequest(url, hdrs, contentType, msgBody.getBytes());
    }
}
