/*
 * Performs an HTTP GET with the Apache HttpClient and returns the response body as a string.
 * fetchResponseFromURL builds a new client with newInstance, sends the request through doGet, and
 * reads the body through getResponseBody and _getResponseBody only when the status is 200. In a
 * finally block it then shuts the client down with closeConnection. Failures at each stage are
 * logged and turned into a null return rather than thrown, so a caller sees null for a bad
 * request, a network error, a non-200 status, a missing entity or an unreadable body. The class
 * has no fields, so each call owns its own client and connection manager.
 */
package com.yahoo.yadsdk.util;

import android.content.Context;

import com.yahoo.yadsdk.Constants.LogSensitivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class YAdSDKHTTPHandler {

    public YAdSDKHTTPHandler() {
        // Do Nothing
    }

    /**
     * Returns the decoded body of a 200 response, or null in every other case. The Android context
     * is used only by newInstance to choose the socket buffer size, and localContext is passed on
     * to the request execution.
     */
    public String fetchResponseFromURL(URI url, String userAgent, HashMap<String, String> headers,
                                       HttpContext localContext, Context context,
                                       boolean enableCircularRedirects) {
        String responseBody = null;
        // Declared outside the try so the finally block can reach it; it stays null if newInstance
        // throws, and closeConnection ignores a null client.
        DefaultHttpClient httpclient = null;

        try {

            httpclient = newInstance(userAgent,
                                                       localContext,
                                                       context);

            HttpResponse response = doGet(url,
                                          headers,
                                          httpclient,
                                          localContext,
                                          enableCircularRedirects);

            // doGet returns null when building the request fails or when execution throws, so null
            // here means no response was ever received.
            if (response == null) {
                YAdLog.e("yadsdk_log",
                         "YAdSDKHTTPHandler: Received a null http response may be " +
                         "because of an earlier exception...",
                         LogSensitivity.YAHOO_SENSITIVE);
            } else if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                // Any status other than 200, such as 204 or 404, is logged and its body is left
                // unread, so the method returns null.
                YAdLog.e("yadsdk_log",
                         "YAdSDKHTTPHandler: Http response status code is not OK! Received response status code is " +
                         response.getStatusLine().getStatusCode(),
                         LogSensitivity.YAHOO_SENSITIVE);
            } else {
                YAdLog.i("yadsdk_log",
                         "YAdSDKHTTPHandler: The response status code is OK",
                         LogSensitivity.YAHOO_SENSITIVE);

                responseBody = getResponseBody(response);

                YAdLog.v("yadsdk_log",
                         "YAdSDKHTTPHandler: The http response string is " + responseBody,
                         LogSensitivity.YAHOO_SENSITIVE);
            }

        } catch (Exception e) {
            // Catches exceptions from newInstance and anything doGet lets escape, such as a
            // failure while adding headers; responseBody stays null.
            YAdLog.w("yadsdk_log",
                     "YAdSDKHTTPHandler: Http connection failed! Exiting gracefully...",
                     LogSensitivity.YAHOO_SENSITIVE,
                     e);
        } finally {
            // Runs whether or not the body was read, so the connection manager built for this call
            // is always released and never reused by a later call.
            closeConnection(httpclient);
        }

        return responseBody;
    }

    /**
     * Calls the URL for an HTTP GET.
     * @param url Target URL.
     * @param headers is the HashMap of headers already full of headers
     * @param httpclient The pre-configured httpclient to call the GET on.
     * @param localContext The http local context associated with this request
     * @param enableCircularRedirects whether circular redirects are allowed for this request
     * @return the http response, or {@code null} if the request failed
     */
    private HttpResponse doGet(URI url, HashMap<String, String> headers,
                              DefaultHttpClient httpclient, HttpContext localContext,
                              boolean enableCircularRedirects) throws Exception {

        HttpGet httpget;

        try {
            // If building the request throws IllegalArgumentException, the failure is logged and
            // null is returned, so the caller takes its null-response branch.
            httpget = new HttpGet(url);
        } catch (IllegalArgumentException e) {
            YAdLog.e("yadsdk_log",
                     "YAdSDKHTTPHandler: The url " + url + " is invalid! Can't proceed with the GET request",
                     LogSensitivity.YAHOO_SENSITIVE,
                     e);
            return null;
        }

        if (headers == null) {
            YAdLog.w("yadsdk_log",
                     "YAdSDKHTTPHandler: No headers provided. Make sure that this is intentional!",
                     LogSensitivity.YAHOO_SENSITIVE);
        } else {
            // Each map entry becomes one request header. Header order follows HashMap iteration
            // and so is not fixed.
            for (String key : headers.keySet()) {
                httpget.addHeader(key, headers.get(key));

                YAdLog.i("yadsdk_log",
                         "YAdSDKHTTPHandler: Http Get Header : " + key + " -> " +
                         headers.get(key),
                         LogSensitivity.YAHOO_SENSITIVE);
            }
        }

        HttpResponse response;
        try {

            // The parameter is set on the client's own params, and because every fetch builds a
            // new client, it affects only this request.
            if (enableCircularRedirects) {
                // Enable circular redirects in HTTPClient, as HttpClient by default disables this.
                httpclient.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
                YAdLog.v("yadsdk_log",
                         "YAdSDKHTTPHandler: Enabled Circular Redirects for the HTTP Request!!!",
                         LogSensitivity.YAHOO_SENSITIVE);
            }

            // Executing with localContext lets the caller share attributes held in that context,
            // such as a cookie store, across requests.
            response = httpclient.execute(httpget, localContext);

            YAdLog.d("yadsdk_log",
                     "YAdSDKHTTPHandler: Http request status code is : " +
                     response.getStatusLine().getStatusCode(),
                     LogSensitivity.YAHOO_SENSITIVE);

        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so this handler must come
            // before the IOException one. All three handlers log the URL and headers and return
            // null instead of rethrowing.
            YAdLog.e("yadsdk_log",
                     "YAdSDKHTTPHandler: Hitting client protocol exception while making the http request:" +
                     e.getMessage() + "!",
                     LogSensitivity.YAHOO_SENSITIVE,
                     e);
            YAdLog.e("yadsdk_log",
                     "YAdSDKHTTPHandler: The URL hit is " + url,
                     LogSensitivity.YAHOO_SENSITIVE);
            if (headers != null) {
                YAdLog.e("yadsdk_log",
                         "YAdSDKHTTPHandler: The headers used are " + headers.toString(),
                         LogSensitivity.YAHOO_SENSITIVE);
            }

            return null;

        } catch (IOException e) {
            YAdLog.e("yadsdk_log",
                     "YAdSDKHTTPHandler: A network issue or some unknown problem occurred..." +
                     e.getMessage() + " !",
                     LogSensitivity.YAHOO_SENSITIVE,
                     e);
            YAdLog.e("yadsdk_log",
                     "YAdSDKHTTPHandler: The URL hit is " + url,
                     LogSensitivity.YAHOO_SENSITIVE);

            if (headers != null) {
                YAdLog.e("yadsdk_log",
                         "YAdSDKHTTPHandler: The headers used are " + headers.toString(),
                         LogSensitivity.YAHOO_SENSITIVE);
            }

            return null;

        } catch (Exception e) {
            YAdLog.e("yadsdk_log",
                     "YAdSDKHTTPHandler: A network issue or some unknown problem occurred..." +
                     e.getMessage() + " !",
                     LogSensitivity.YAHOO_SENSITIVE,
                     e);
            YAdLog.e("yadsdk_log",
                     "YAdSDKHTTPHandler: The URL hit is " + url,
                     LogSensitivity.YAHOO_SENSITIVE);

            if (headers != null) {
                YAdLog.e("yadsdk_log",
                         "YAdSDKHTTPHandler: The headers used are " + headers.toString(),
                         LogSensitivity.YAHOO_SENSITIVE);
            }

            return null;
        }

        YAdLog.v("yadsdk_log",
                 "YAdSDKHTTPHandler: The status of http response received is " +
                 response.getStatusLine(),
                 LogSensitivity.YAHOO_SENSITIVE);

        return response;
    }

    /**
     * Get query contents of response returned from the request URL.
     * @param response HttpResponse object from the HTTP request
     * @return query contents from the response
     */
    private String getResponseBody(final HttpResponse response) {

        // Wraps _getResponseBody and turns every exception into a null return. On an IOException,
        // consumeContent drains what is left of the entity so its connection can be released.
        String response_text = null;
        HttpEntity entity = null;
        try {
            entity = response.getEntity();
            response_text = _getResponseBody(entity);
        } catch (ParseException e) {
            YAdLog.e("yadsdk_log",
                     "YAdSDKHTTPHandler: Received a ParseException while trying to parse the http response. Giving up!",
                     LogSensitivity.YAHOO_SENSITIVE,
                     e);
            e.printStackTrace();
        } catch (IOException e) {
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e1) {
                    YAdLog.e("yadsdk_log",
                             "YAdSDKHTTPHandler: Received an IOException while trying to parse the http response. Giving up!",
                             LogSensitivity.YAHOO_SENSITIVE,
                             e1);
                }
            } else {
                YAdLog.e("yadsdk_log",
                         "YAdSDKHTTPHandler: Received an IOException and entity is null, " +
                         "while trying to parse the http response. Giving up!",
                         LogSensitivity.YAHOO_SENSITIVE,
                         e);
            }
        } catch(Exception e) {
            YAdLog.e("yadsdk_log",
                     "YAdSDKHTTPHandler: Some unknown error while trying to parse the http response. Giving up!",
                     LogSensitivity.YAHOO_SENSITIVE,
                     e);
        }

        return response_text;
    }

    private String _getResponseBody(final HttpEntity entity)
            throws IOException, ParseException, Exception {

        // A response without an entity, such as one with no body, yields null rather than an empty
        // string.
        if (entity == null) {
            YAdLog.e("yadsdk_log",
                     "YAdSDKHTTPHandler: HTTP entity received for the previous request is NULL!!!",
                    LogSensitivity.YAHOO_SENSITIVE);
            return null;
        }

        InputStream instream = entity.getContent();
        if (instream == null) {
            YAdLog.e("yadsdk_log",
                     "YAdSDKHTTPHandler: Not able to open the stream to read the HTTP entity received for the previous request!!!",
                     LogSensitivity.YAHOO_SENSITIVE);
            return null;
        }

        // This check only logs, and reading continues regardless. getContentLength returns a
        // negative value when the length is unknown, which always passes this check.
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            YAdLog.e("yadsdk_log",
                     "YAdSDKHTTPHandler: HTTP entity received for the previous request is too large to be buffered in memory!!!",
                     LogSensitivity.YAHOO_SENSITIVE);
        }

        // For example, a Content-Type of "text/html; charset=UTF-8" decodes as UTF-8, while a bare
        // "text/html" falls back to HttpCore's default of ISO-8859-1.
        String charset = getContentCharSet(entity);
        if (charset == null) {
            charset = HTTP.DEFAULT_CONTENT_CHARSET;
        }
        // An unsupported charset name makes this constructor throw UnsupportedEncodingException,
        // an IOException, which getResponseBody handles.
        Reader reader = new InputStreamReader(instream, charset);
        StringBuilder buffer = new StringBuilder();
        try {
            // Reads in 1024-character chunks until read returns -1. The finally block closes the
            // reader and, with it, the entity stream, even if decoding fails partway through.
            char[] tmp = new char[1024];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
            reader.close();
        }

        return buffer.toString();
    }

    /**
     * Obtains the charset from the Content-Type header of the given entity.
     * @param entity must not be {@code null}
     * @return the charset, or {@code null} if there is none
     */
    @SuppressWarnings("deprecation")
    private String getContentCharSet(final HttpEntity entity) throws ParseException {

        // Only the first element of the Content-Type header is examined. For "text/plain;
        // charset=utf-8" it yields "utf-8", and a header with no charset parameter yields null.
        String charset = null;
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        if (entity.getContentType() != null) {
            HeaderElement values[] = entity.getContentType().getElements();

            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");

                if (param != null) {
                    charset = param.getValue();
                }
            }
        }

        YAdLog.v("yadsdk_log",
                 "YAdSDKHTTPHandler: The charset of the http response is " + charset,
                 LogSensitivity.YAHOO_SENSITIVE);

        return charset;
    }

    public DefaultHttpClient newInstance(String userAgent, HttpContext localContext,
                                         Context context) throws Exception {

        // Builds a new client on every call: HTTP/1.1, a UTF-8 content charset for request
        // entities, 60000 ms for both the connect and the socket-read timeouts, and the user agent
        // from the caller.
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        HttpProtocolParams.setUserAgent(params, userAgent);
        // Turning stale checking off skips the probe made before reusing a pooled connection,
        // which saves a little time on each request.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        /*
         * Use an 8 KB socket buffer on Verizon 4G LTE networks.
         */
        if (MiscUtils.isVerizon4gLTE(context)) {
            HttpConnectionParams.setSocketBufferSize(params, 8192);
        }

        // "http" on port 80 and "https" on port 443 are registered; other schemes cannot be executed.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // ThreadSafeClientConnManager pools connections and holds them until shutdown. Every
        // client built here must therefore be passed to closeConnection, as fetchResponseFromURL
        // does in its finally block.
        ClientConnectionManager cccm = new ThreadSafeClientConnManager(params,
                schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(cccm, params);

        return httpClient;
    }

    /**
     * Shutting down the connection manager closes all of its connections. Any exception is logged
     * instead of thrown, so a call from a finally block never replaces the outcome of the request.
     */
    @SuppressWarnings("deprecation")
	public void closeConnection(HttpClient oauthClient) {
        try {
            if (oauthClient != null) {
                ClientConnectionManager conman = oauthClient
                        .getConnectionManager();
                conman.shutdown();
            }
        } catch (Exception e) {
            YAdLog.w("yadsdk_log",
                     "YAdSDKHTTPHandler: Unable to close the http connection. Exiting gracefully...",
                     LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }
}
