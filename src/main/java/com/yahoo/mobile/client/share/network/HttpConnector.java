package com.yahoo.mobile.client.share.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.yahoo.mobile.client.android.libs.network.R;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Base64;
import com.yahoo.mobile.client.share.util.MD5Digest;
import com.yahoo.mobile.client.share.util.StringHelper;
import com.yahoo.mobile.client.share.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * This is the class that handles HTTP connections and requests.
 */
public class HttpConnector implements HttpConnInputStreamCloseListener, IHTTPConnector {
    private static final String ACCEPT_ALL = "*/*";
    /**
     * Separates keys and values when the nonce table is flattened to one string for shared
     * preferences, giving the form key'value'key'value.
     */
    private static final char ESCAPE_SEPARATOR = '\'';
    private static final String GZIP = "gzip";
    private static final String LOG_TAG = "HttpConnector";

    private static final String HTTP_HEADER_ACCEPT = "Accept";
    private static final String HTTP_HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String HTTP_HEADER_CACHE_CONTROL = "Cache-Control";
    private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HTTP_HEADER_SET_COOKIE = "Set-Cookie";
    private static final String HTTP_HEADER_USER_AGENT = "User-Agent";
    
    public static final int ERR_LOGIN_REQUIRED = 123456;
    /**
     * Passed as the third argument of the HttpConnException that doHttpRequest throws when the
     * availability check fails.
     */
    public static final int ERR_NO_NETWORK = 1;
    private static final int HTTP_STATUS_CODE_UNKNOWN = 0;
    /**
     * Evaluates to 99991. It is used when the first line of a cookie response body cannot be
     * parsed as an integer.
     */
    public static final int UNKNOWN_ERROR_RESPONSE_CODE = HTTP_STATUS_CODE_UNKNOWN+99991;
    //-----> app GW related constants
    private static final String HTTP_HEADER_X_DEVICE_UDID = "X-Device-UDID";
    private static final String HTTP_HEADER_X_CLIENT_UUID = "X-Client-UUID";
    private static final String HTTP_HEADER_X_REQUEST_ID = "X-Request-Id";
    private static final String HTTP_HEADER_X_DEVICE_INFO = "X-Device-Info";
    private static final String HTTP_HEADER_X_DEVICE_USER_AGENT = "X-Device-User-Agent";
    private static final String HTTP_HEADER_X_PROXY_AUTHENTICATE = "X-Proxy-Authenticate";
    private static final String HTTP_HEADER_X_PROXY_AUTHORIZATION = "X-Proxy-Authorization";
    
    /**
     * Shared-preference keys for the persisted device id, client UUID and flattened nonce table.
     * Storing these values lets them survive app restarts.
     */
    private static final String STORAGE_ID_DEVICE_UDID = "http.conn.udid";
    private static final String STORAGE_ID_CLIENT_UUID = "http.conn.uuid";
    private static final String STORAGE_ID_PROXY_NONCE = "http.conn.nonces";

    /**
     * Evaluated once, when the class is initialised. It is the User-Agent sent when none is set,
     * and it is also the user-agent part of the H1 gateway hash.
     */
    private static final String DEFAULT_USER_AGENT = ApplicationBase.getInstance().getUserAgent(false);

    /**
     * Sent as Cache-Control on every request built by initHttpConnection.
     */
    private static final String CACHE_CONTROL = "no-cache, no-transform";

    /**
     * Set only by the constructors that take useGw. When it is true, gateway headers are added and
     * a 401 can trigger a retry with a new nonce.
     */
    private boolean m_useAppGw;

    /**
     * Lock for the static gateway fields: it guards the lazy init, the request counter and the
     * nonce map.
     */
    private static Object s_appGwSyncObj = new Object();
    /**
     * Set to true at the very end of initAppGwValues, so readers see it only after every static
     * gateway value has been assigned.
     */
    private static boolean s_AppGWInitDone = false;

    private static String s_appGwDeviceUDID;
    private static String s_appGwClientUUID;
    /**
     * Holds the CRC32 hex of the client UUID followed by a dash. Each X-Request-Id starts with it.
     */
    private static String s_appGwRequestIdPrefix;
    /**
     * Holds base64(MD5(default user agent ":" secret)). It is computed once and reused as H1 in
     * every proxy digest, and it stays null if encoding failed.
     */
    private static String s_appGwProxyAuthH1;
    private static String s_appGwDeviceInfo;
    private static String s_BrowserUserAgent;
    /**
     * Incremented only inside the s_appGwSyncObj block, so each request reads a distinct value
     * until the int wraps.
     */
    private static volatile int s_appGwRequestCounter;

    /**
     * Maps the server part of a URL (host plus any port) to the last nonce received for it. Every
     * update is written back to shared preferences as a whole.
     */
    private static HashMap<String, String> s_appGwNonces;
    /**
     * Server key that the current request used to look up its nonce. The 401 handler needs it to
     * know which map entry to replace.
     */
    private String m_appGwNonceKey;

    /** {@code -1} means to use the default value for the corresponding connection parameter . */
    private int m_connectionTimeout = -1;
    /** {@code -1} means to use the default value for the corresponding connection parameter . */
    private int m_socketTimeout = -1;
    /** {@code -1} means to use the default value for the corresponding connection parameter . */
    private int m_socketBufferSize = -1;

    private Context m_context;
    
    private String m_userAgent;
    
    /**
     * Wrapper last handed to the caller. It is cleared at the start of each request and by
     * resetHttpConnection.
     */
    private HttpConnInputStream m_httpRespInputStream;
    /**
     * Request in flight. It is non-null from initHttpConnection until resetHttpConnection, and
     * that is exactly what isConnectionOpen reports.
     */
    private HttpRequestBase m_connection;
    private HttpResponse m_response;
    /**
     * Response body of the current attempt, wrapped in GZIPInputStream when the entity declares
     * gzip encoding.
     */
    private InputStream m_stream;
    /**
     * Status of the last response, or 0 when the response had no status line. The SSL handler also
     * reads it, so it can still hold a code from an earlier call.
     */
    private int m_httpConnRespCode;
    private boolean m_networkAvailablityCheck = true;
    private INetworkApi m_networkApi = null;

    /** {@code true} means that an HTTP {@code 3xx: redirection} response will cause this connector to automatically follow the redirects. */
    private boolean m_followRedirect = true;

    public HttpConnector(Context context, INetworkApi networkApi) {
        m_context = context;
        m_networkApi = networkApi;
        // Every other constructor chains here, so the buffer size is always 8 KiB. As a result
        // executeHttpClient always takes its explicit-parameters branch.
        m_socketBufferSize = 8 * 1024;
    }

    /**
     * Timeouts are passed to HttpConnectionParams, which takes milliseconds. A value of zero or
     * less leaves the library default in place.
     */
    public HttpConnector(Context context, INetworkApi networkApi, int connectionTimeout, int socketTimeout) {
        this(context, networkApi);
        m_connectionTimeout = connectionTimeout;
        m_socketTimeout = socketTimeout;
    }

    public HttpConnector(Context context, INetworkApi networkApi, boolean useGw) {
        this(context, networkApi);
        m_useAppGw = useGw;
    }

    public HttpConnector(Context context, INetworkApi networkApi, boolean useGw, int connectionTimeout, int socketTimeout) {
        this(context, networkApi, useGw);
        m_connectionTimeout = connectionTimeout;
        m_socketTimeout = socketTimeout;
    }

    /**
     * Sets the value to throw exceptions during an HTTP connection
     * 
     * @param pThrowConnException
     *            the boolean value.
     */
    @Override
    public final void setThrowConnException(boolean pThrowConnException) {
        // When true, doHttpRequest reads the body of any status outside 200–299 and throws it as
        // HttpConnException. The gateway 401 path is the exception: that branch never throws.
        m_throwConnException = pThrowConnException;
    }

    /**
     * the default value is false - Don't throw exceptions during an HTTP
     * connection
     */
    private boolean m_throwConnException = false;


    /**
     * Sets the value of the user agent to be sent in the HTTP request
     * 
     * @param userAgent
     *            the user agent string
     */
    @Override
    public final void setUserAgent(String userAgent) {
        // Null or empty falls back to DEFAULT_USER_AGENT in initHttpConnection. The value applies
        // to every later request on this instance.
        m_userAgent = userAgent;
    }
    
    @Override
    public void setNetworkAvailablityCheck(boolean checkNetworkAvailablityBeforeConnection) {
        // When false, requests skip the isNetworkAvail check and go straight to the network.
        m_networkAvailablityCheck = checkNetworkAvailablityBeforeConnection;
    }

    @Override
    public boolean getNetworkAvailablityCheck() {
        return m_networkAvailablityCheck;
    }

    @Override
    public int getRespCode() {
        // Returns the same field as getReturnCode: the last status, or 0 when there was no status
        // line.
        return m_httpConnRespCode;
    }

    @Override
    public final int getReturnCode() {
        return m_httpConnRespCode;
    }
    
    @Override
    public Header getHeader(String name) {
    	// Reads from the last response. The reset does not clear m_response, so it still answers
    	// after the stream is closed, and it returns null only before the first response.
    	return m_response != null ? m_response.getFirstHeader(name) : null;
    }

    public Header[] getHeaders(String name) {
    	return m_response != null ? m_response.getHeaders(name) : null;
    }    
    
    @Override
    public boolean isConnectionOpen() {
    	return m_connection != null;
    }

    @Override
    public final HttpConnInputStream doHttpGetRequest(String url, String[] hdrs)
            throws IOException, HttpConnException {
        // Type codes map as 1 = GET, 2 = POST, 3 = DELETE and 4 = PUT, both in initHttpConnection
        // and in the gateway method names. GET and DELETE never carry a body.
        return doHttpRequest(
                1, url, hdrs, null, true, null);
    }

    @Override
    public final HttpConnInputStream doHttpDeleteRequest(String url, String[] hdrs)
    		throws IOException, HttpConnException {
    		return doHttpRequest(
    				3, url, hdrs, null, true, null);
    }

    @Override
    public final HttpConnInputStream doHttpPostRequest(String url, String[] hdrs, String contentType, byte[] reqData, boolean useExpectContinue, AbstractHttpEntity entity)
    throws IOException, HttpConnException {
        // Content type is appended as the last header pair. setHeader replaces headers of the same
        // name, so it overrides any Content-Type earlier in hdrs.
        return doHttpRequest(
                2, url, getContentTypeHeaders(contentType, hdrs), reqData, useExpectContinue, entity);
    }

    @Override
    public final HttpConnInputStream doHttpPostRequest(String url, String[] hdrs, String contentType, byte[] reqData, boolean useExpectContinue)
    throws IOException, HttpConnException {
        return doHttpRequest(
                2, url, getContentTypeHeaders(contentType, hdrs), reqData, useExpectContinue, null);
    }

    @Override
    public final HttpConnInputStream doHttpPostRequest(String url, String[] hdrs, String contentType, byte[] reqData)
            throws IOException, HttpConnException {
            // Defaults to using Expect: 100-continue and to no separate entity.
            return doHttpPostRequest(url,hdrs,contentType,reqData,true);
        }

    @Override
    public final HttpConnInputStream doHttpPutRequest(String url, String[] hdrs, String contentType, byte[] reqData, boolean useExpectContinue, AbstractHttpEntity entity)
    		throws IOException, HttpConnException {
    		return doHttpRequest(
    				4, url, getContentTypeHeaders(contentType, hdrs), reqData, useExpectContinue, entity);
    }
    
    @Override
    public final HttpConnInputStream doHttpPutRequest(String url, String[] hdrs, String contentType, byte[] reqData, boolean useExpectContinue)
    		throws IOException, HttpConnException {
    		return doHttpRequest(
    				4, url, getContentTypeHeaders(contentType, hdrs), reqData, useExpectContinue, null);
    }
    
    @Override
    public final HttpConnInputStream doHttpPutRequest(String url, String[] hdrs, String contentType, byte[] reqData)
    		throws IOException, HttpConnException {
    		// Same defaults as the short POST form: Expect: 100-continue on, no separate entity.
    		return doHttpPutRequest(url, hdrs, contentType, reqData,true);
    }    

    @Override
    public final ArrayList<String> doHttpGetRequestForCookies(String url, String[] hdrs)
        throws IOException, HttpConnException {
        // Same availability gate as doHttpRequest, except that the thrown exception carries null
        // instead of ERR_NO_NETWORK.
        if (m_networkAvailablityCheck) {
            int avail = m_networkApi.isNetworkAvail(m_context, false);
            if (avail == -1) {
                String message = m_context.getResources().getString(R.string.network_unavailable_error);
                throw new HttpConnException(500,
                                                          message, null);
            }
        }

        ArrayList<String> cookieList = new ArrayList<String>(8);

        // Any wrapper from an earlier request is dropped, so its later close no longer counts as
        // the current stream for this instance.
        m_httpRespInputStream = null;

        boolean retry = false;
        int retryCount = 0;

        // Makes at most two attempts. Before the second one, the previous request is aborted and
        // cookies gathered by the failed try are discarded so they are not duplicated.
        do {
            if (retryCount > 0)  {
                resetHttpConnection();
                cookieList.clear();
            }

            ++retryCount;
            retry = false;

            try {

                initHttpConnection(url, 1, hdrs, null, true, null);

                m_response = executeHttpClient();
                StatusLine status = m_response.getStatusLine();
                // A response with no status line records 0, which fails the 200 test below, so no
                // Set-Cookie headers are taken from it.
                m_httpConnRespCode = status == null ? HTTP_STATUS_CODE_UNKNOWN : status.getStatusCode();

                HttpEntity entity = m_response.getEntity();

                if (entity != null) {
                    m_stream = entity.getContent();

                    Header hdrContentEncoding = entity.getContentEncoding();

                    if ((hdrContentEncoding != null) &&
                        (StringHelper.equalsIgnoreCaseAscii(GZIP, hdrContentEncoding.getValue()))) {

                        m_stream = new GZIPInputStream(m_stream);
                    }

                    // Set-Cookie headers are harvested only on an exact 200. Other statuses fall
                    // through to reading the body.
                    if (m_httpConnRespCode == 200) {
                        Header[] cookieHeaders = m_response.getHeaders(HTTP_HEADER_SET_COOKIE);

                        if (cookieHeaders != null) {
                            for (int i = 0; i < cookieHeaders.length; i++) {
                                cookieList.add(cookieHeaders[i].getValue());
                            }
                        }
                    }
                }

                // Fallback body format used when no header cookies were found: the first line is
                // an integer code. A 0 means the following non-empty lines are cookies, so
                // "0\nA=1\n\nB=2" yields [A=1, B=2]. A positive code throws with the whole body
                // concatenated, so "5\nerr" throws code 5 with "5err". A negative code leaves the
                // loop with an empty list.
                if (cookieList.isEmpty() && m_stream != null) {
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(m_stream, Charset.defaultCharset()));
                    String lLine = bReader.readLine();
                    int lRespCode;

                    try {
                         // A null first line (empty body) also ends up here as
                         // NumberFormatException, so the thrown exception then carries a null
                         // body.
                         lRespCode = Integer.parseInt(lLine);
                    } catch (NumberFormatException e) {
                         throw new HttpConnException(HttpConnector.UNKNOWN_ERROR_RESPONSE_CODE,
                                                      null, lLine);
                    }

                    if (lRespCode != 0) {
                         if (Log.sLogLevel <= Log.ERROR) {
                             Log.e(LOG_TAG, "login - cookieList is empty, m_httpConnRespCode="+m_httpConnRespCode+" lLine="+lLine);
                         }

                         StringBuilder lErrorResonse = new StringBuilder();

                         while (lLine != null) {
                             lErrorResonse.append(lLine);
                             lLine = bReader.readLine();
                         }

                         if (lRespCode > 0) {
                             throw new HttpConnException(lRespCode, null, null,lErrorResonse.toString());
                         } else {
                             // Leaves the do-while directly. The finally block still closes the
                             // stream, and the method returns the empty list without a retry.
                             break;
                         }
                    } else {
                        String lTempValue = bReader.readLine();

                        while (lTempValue != null) {
                            if (!Util.isEmpty(lTempValue)) {
                                 cookieList.add(lTempValue);
                            }
                            lTempValue = bReader.readLine();
                        }
                    }
                }

                // Appends every line still readable from the stream, one list entry per line. In
                // the 200-with-headers case this adds the whole body after the header cookies.
                if (m_stream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(m_stream), 4096);

                    String line;

                    while ((line = reader.readLine()) != null) {

                        cookieList.add(line);

                        // the line is a cookie value, so only its length is logged
                        if (Log.sLogLevel <= Log.ERROR) {
                            Log.d(LOG_TAG,
                                String.format("response:%d chars ",line.length()));
                        }
                    }
                }
            }
            catch(HttpConnException exHttp){
                // Exceptions thrown inside this try, including the ones built from the body above,
                // also land here. The first failure therefore retries, and the second resets and
                // rethrows.
                retry = true;

                if (retryCount > 1) {
                    resetHttpConnection();

                    throw exHttp;
                }
            }
            catch(IOException exIO){

                retry = true;

                if (retryCount > 1) {
                    resetHttpConnection();

                    throw exIO;
                }
            }
            finally {

                // close the input stream so that we can clean up the connection and reuse it.

                if (m_stream != null) {
                    // Runs after every attempt, including the early break and the rethrow paths,
                    // so no body stream stays open once this method finishes.
                    try {
                        m_stream.close();
                        m_stream = null;
                    }
                    catch(IOException e) {
                        if (Log.sLogLevel <= Log.WARN) {
                            Log.w(LOG_TAG, "failed to close the input stream.", e);
                        }
                    }
                }

            }

        } while (retry && (retryCount <= 1));

        return cookieList;
    }

    /**
     * Runs the shared request loop for all four verbs. It returns a wrapper around the body, which
     * may wrap null when the response has no entity. Up to two attempts are made: a thrown
     * HttpConnException or IOException retries once, while SSL errors are converted and thrown at
     * once.
     */
    private HttpConnInputStream doHttpRequest(int httpConnType, String url, String[] hdrs, byte[] reqData, boolean useExpectContinue, AbstractHttpEntity requestEntity)
            throws IOException, HttpConnException {
                 
        if(m_networkAvailablityCheck) {
        	int avail = m_networkApi.isNetworkAvail(m_context, false);
        	if(avail == -1) {
        		String message = m_context.getResources().getString(R.string.network_unavailable_error);
        		// Code 500 here is set locally and no request has been sent. ERR_NO_NETWORK lets
        		// callers tell this case apart from a real server 500.
        		throw new HttpConnException(500,
        		                                  message, HttpConnector.ERR_NO_NETWORK);
        	}
        }
        // Having a class variable for the returned inputstream is "illegal".  We cannot allow concurrent
        // http networking operations for the same HttpConnector isntance.
        //
        m_httpRespInputStream = null;

        boolean retry = false;
        int retryCount = 0;

        do {

            // Before the second attempt, the reset aborts the first request and closes its stream
            // so that it does not hold the connection.
            if (retryCount > 0)  {
                resetHttpConnection();
            }

            ++retryCount;
            retry = false;

            try {

                initHttpConnection(url, httpConnType, hdrs, reqData, useExpectContinue, requestEntity);

                m_response = executeHttpClient();
                StatusLine status = m_response.getStatusLine();
                m_httpConnRespCode = status == null ? HTTP_STATUS_CODE_UNKNOWN : status.getStatusCode();

                // Status 999 is only logged. Apart from the log line, it is handled like any other
                // status below.
                if (m_httpConnRespCode == 999) {
                	if (Log.sLogLevel <= Log.ERROR) {
                		Log.e(LOG_TAG, "Network error: YDOD!");
                	}
                }

                HttpEntity entity = m_response.getEntity();

                if (entity != null) {
                    // On success this stream stays open after the method returns. The caller reads
                    // it through the wrapper and closes it, which releases the connection.
                    m_stream = entity.getContent();

                    Header hdrContentEncoding = entity.getContentEncoding();
                    if ((hdrContentEncoding != null) &&
                        (StringHelper.equalsIgnoreCaseAscii(GZIP, hdrContentEncoding.getValue()))) {

                        m_stream = new GZIPInputStream(m_stream);
                    }

                    // Gateway 401 branch. It retries only when X-Proxy-Authenticate is present and
                    // yields a nonce; otherwise nothing is thrown, even with m_throwConnException
                    // set, and the 401 body is returned to the caller.
                    if (m_useAppGw && 401 == m_httpConnRespCode) {
                        // We need to update the Nonce value and retry.

                        // If the hdr is bogus, parseXProxyAuthForNonce will return null and we'll do nothing.

                        Header hdrProxy = m_response.getFirstHeader(HTTP_HEADER_X_PROXY_AUTHENTICATE);
                        if (hdrProxy != null) {
                            String proxyAuth = hdrProxy.getValue();
                            String nonce = HttpConnector.parseXProxyAuthForNonce(proxyAuth);

                            if (nonce != null) {
                                // The map update and the write of the whole table to preferences
                                // happen under the same lock, so concurrent 401s cannot interleave
                                // their writes.
                                synchronized (s_appGwSyncObj) {
                                // Save the new data into the table and save the table in the shared prefs.
                                    s_appGwNonces.put(m_appGwNonceKey, nonce);

                                    SharedPreferences lSharedPreferences = ApplicationBase.getInstance().getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor lEditor = lSharedPreferences.edit();
                                    lEditor.putString(STORAGE_ID_PROXY_NONCE, getNonceTableAsString(s_appGwNonces));
                                    lEditor.commit();
                                }

                                // The body is drained only to build the debug log line, with
                                // non-empty lines joined by "; ". Read errors are ignored because
                                // the body is discarded either way.
                                String responseStr = "";

                                try {
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(m_stream, Charset.defaultCharset()));
                                    String readValue = reader.readLine();
                                    while (readValue != null) {
                                        if (readValue.length() > 0) {
                                            if (responseStr.length() > 0) {
                                                responseStr += "; ";
                                            }
                                            responseStr += readValue;
                                        }
                                        readValue = reader.readLine();
                                    }
                                } catch (IOException ex) {

                                }

                                if (Log.sLogLevel <= Log.DEBUG) {
                                    Log.d(LOG_TAG, "Proxy-Authenticate (401 Error): "+ "\"" + hdrProxy.getName()+ ":" + hdrProxy.getValue()+ "; " + responseStr);
                                }

                                // The second pass rebuilds the request, so setAppGatewayHeaders
                                // finds the new nonce and adds X-Proxy-Authorization. If that pass
                                // also gets a 401 with a nonce, retryCount is already 2, the loop
                                // ends and the 401 body is returned.
                                retry = true;
                            }
                        }
                    }
                    // besides the 401 error (as above), any status code outside 200 - 299 is thrown as an exception
                    else if ( m_throwConnException
                            && ((m_httpConnRespCode - 200) < 0 || (m_httpConnRespCode - 200) > 99)) {

                        BufferedReader lErrorBodyReader = new BufferedReader(new InputStreamReader(m_stream, Charset.defaultCharset()));
                        String lLine = lErrorBodyReader.readLine();
                        StringBuilder lErrorResonse = new StringBuilder();

                        while (lLine != null) {
                            lErrorResonse.append(lLine);
                            lLine = lErrorBodyReader.readLine();
                        }

                        if (Log.sLogLevel <= Log.DEBUG) {
                            Log.d(LOG_TAG, "Server: "+m_httpConnRespCode+" -> "+lErrorResonse);
                        }

                        String contentType = (entity.getContentType() != null ? entity.getContentType().getValue() : null);

                        // This throw is caught by the HttpConnException handler below, so an error
                        // status is requested a second time before the exception reaches the
                        // caller.
                        throw new HttpConnException(m_httpConnRespCode, null, contentType, lErrorResonse.toString());
                    }
                }
            }
            catch (SSLException sslException) {
                // IOException common superclass for SSLException, etc.
                HttpConnException httpConnException;
                // Keeps the last recorded status when it is positive, otherwise uses 0. The
                // localized message depends on whether the peer certificate could not be verified.
                if (sslException instanceof SSLPeerUnverifiedException) {
                    httpConnException = new HttpConnException(m_httpConnRespCode > 0 ? m_httpConnRespCode : HTTP_STATUS_CODE_UNKNOWN, m_context.getString(R.string.ssl_peer_unverified_error), null);
                } else {
                    httpConnException = new HttpConnException(m_httpConnRespCode > 0 ? m_httpConnRespCode : HTTP_STATUS_CODE_UNKNOWN, m_context.getString(R.string.ssl_generic_error), null);
                }
                httpConnException.initCause(sslException);

                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(LOG_TAG, "SSL Exception: " + sslException.getMessage());
                }
                // SSL failures skip the retry: the request is aborted and the wrapped exception,
                // with the original as cause, is thrown on the first attempt.
                resetHttpConnection();
                throw httpConnException;
            }
            catch(HttpConnException exHttp) {
                retry = true;

                if (retryCount > 1) {
                    resetHttpConnection();

                    throw exHttp;
                }
            }
            catch(IOException exIO) {
                retry = true;

                if (retryCount > 1) {
                    resetHttpConnection();

                    throw exIO;
                }
            }

        } while (retry && (retryCount <= 1));

        // The wrapper gets this connector as its close listener, so closing it runs onClose and
        // releases the request.
        m_httpRespInputStream = new  HttpConnInputStream(m_stream);
        m_httpRespInputStream.setHttpConnInputStreamCloseListener(this);

        return m_httpRespInputStream;

      }
    
    /**
     * Builds m_connection for type codes 1–4. Headers are set in this order: fixed headers, then
     * gateway headers, then caller headers. Because setHeader replaces headers of the same name,
     * caller pairs override both earlier groups.
     */
    private void initHttpConnection(String url, int httpConnType, String[] hdrs, byte[] reqData, boolean useExpectContinue, AbstractHttpEntity entity) throws IOException {

        if (1 == httpConnType) {
                    m_connection = new HttpGet(url);
        }
        else if (2 == httpConnType) {
                    m_connection = new HttpPost(url);
        }
         else if (3 == httpConnType) {
              m_connection = new HttpDelete(url);
        }
         else if (4 == httpConnType) {
              m_connection = new HttpPut(url);
        }

        // Stored in the request's own params, so each attempt applies its own setting.
        HttpProtocolParams.setUseExpectContinue(m_connection.getParams(), useExpectContinue);

        // Accepts gzip so that bodies may arrive compressed. doHttpRequest and the cookie method
        // unwrap them based on the entity's Content-Encoding.
        m_connection.setHeader(HTTP_HEADER_CACHE_CONTROL, CACHE_CONTROL);
        m_connection.setHeader(HTTP_HEADER_ACCEPT_ENCODING, GZIP);
        m_connection.setHeader(HTTP_HEADER_ACCEPT, ACCEPT_ALL);
                // use the user agent set via setUserAgent, if any.
                // else use the DEFAULT_USER_AGENT
        if(Util.isEmpty(m_userAgent))
            m_connection.setHeader(HTTP_HEADER_USER_AGENT, DEFAULT_USER_AGENT);
        else
            m_connection.setHeader(HTTP_HEADER_USER_AGENT, m_userAgent);

        if (m_useAppGw) {
            // Stores the server key returned by setAppGatewayHeaders so that a later 401 updates
            // the nonce of the right server.
            m_appGwNonceKey = HttpConnector.setAppGatewayHeaders(m_connection, url, httpConnType);
        }

        // hdrs is a flat array of name/value pairs, for example {"X-A", "1", "X-B", "2"}. It must
        // have even length because hdrs[i+1] is read unchecked. A pair with a null or empty name
        // or a null value is skipped.
        if (hdrs != null) {
            String name;
            String value;

            for (int i = 0; i < hdrs.length; ++i) {
                name = hdrs[i];
                ++i;
                value = hdrs[i];

                if ((name != null) && (name.length() > 0) && (value != null)) {
                    m_connection.setHeader(name, value);
                }
            }
        }

        // A body is attached only for POST and PUT, and only when reqData is non-null. A supplied
        // entity replaces reqData as the body, but if reqData is null the entity is not sent at
        // all.
        if (reqData != null) {
            if (2 == httpConnType) {
                HttpPost postConn = (HttpPost) m_connection;

                if(entity == null) {
                	entity  = new ByteArrayEntity(reqData);
                }
                postConn.setEntity(entity);
            }
                    else if (4 == httpConnType) {
                           HttpPut putConn = (HttpPut) m_connection;

                           if(entity == null) {
                               entity  = new ByteArrayEntity(reqData);
                           }

                           putConn.setEntity(entity);

                 }
        }
        
    }
    

    /**
     * Sends m_connection through the network API. A fresh parameter set is used when any value
     * differs from the defaults: positive timeouts, a positive buffer size or disabled redirects.
     * Parameters that are not set keep the library defaults.
     */
    private HttpResponse executeHttpClient() throws IOException, ClientProtocolException {
        if (m_connectionTimeout > 0 || m_socketTimeout > 0 || m_socketBufferSize > 0 || (! m_followRedirect) ) {
        	// if there is at least one connection parameter to be specifically set, create a new http param object
        	// and set the specific param.
        	// for unspecified params, it will use the default value. 
            HttpParams httpParameters = new BasicHttpParams();

            if (m_connectionTimeout > 0) {
                HttpConnectionParams.setConnectionTimeout(httpParameters, m_connectionTimeout);
            }
            if (m_socketTimeout > 0) {
                HttpConnectionParams.setSoTimeout(httpParameters, m_socketTimeout);
            }
            if (m_socketBufferSize > 0) {
                HttpConnectionParams.setSocketBufferSize(httpParameters, m_socketBufferSize);
            }
            if (! m_followRedirect) {
                // Called only when redirects are disabled. When following them, the library
                // default applies.
                HttpClientParams.setRedirecting(httpParameters, m_followRedirect);
            }
            
            return m_networkApi.executeHttpRequest(m_context, httpParameters, m_connection);
        } else {
            return m_networkApi.executeHttpRequest(m_context, m_connection);
        }
    }

    /**
     * Releases the current request. Each field is copied to a local and cleared before it is used,
     * so the instance ends up empty even when abort or close throws; those exceptions are only
     * logged. Detaching the wrapper's listener first means a later close of an old wrapper does
     * not reset a newer request.
     */
    private void resetHttpConnection() {
        HttpConnInputStream httpRespInputStream = m_httpRespInputStream;

        m_httpRespInputStream = null;

        if (httpRespInputStream != null) {
            httpRespInputStream.resetHttpConnInputStreamCloseListener();
        }

        HttpRequestBase connection = m_connection;

        m_connection = null;

        if (connection != null) {
            try {
                connection.abort();
            }
            catch(Exception e) {
                if (Log.sLogLevel <= Log.INFO) {
                    Log.i(LOG_TAG, "connection.abort() exception!");
                }
            }
        }

        InputStream stream = m_stream;

        m_stream = null;

        if (stream != null) {
            try {
                stream.close();
            }
            catch(Exception e) {
                if (Log.sLogLevel <= Log.INFO) {
                    Log.i(LOG_TAG, "stream.close() exception!");
                }
            }
        }
    }

    @Override
    public void onClose() {
        resetHttpConnection();
    }

    /**
     * Appends a Content-Type pair to the header array. For example, {"A", "1"} with "text/plain"
     * becomes {"A", "1", "Content-Type", "text/plain"}, and null headers give a two-element array.
     * A null contentType returns the original array itself.
     */
    private static final String[] getContentTypeHeaders(String contentType, String[] headers) {
        String[] newHeaders = headers;

        if (contentType != null) {
            if (headers != null) {
                int count = headers.length;

                newHeaders = new String[count + 2];

                System.arraycopy(headers, 0, newHeaders, 0, count);

                newHeaders[count++] = HTTP_HEADER_CONTENT_TYPE;
                newHeaders[count] = contentType;
            }
            else {
                newHeaders = new String[] { HTTP_HEADER_CONTENT_TYPE, contentType };
            }
        }

        return newHeaders;
    }


    /**
     * Fills every static gateway value. It is called under s_appGwSyncObj from
     * setAppGatewayHeaders the first time a gateway request is built. Values found in shared
     * preferences are reused, new ones are generated and stored, and the done flag is set last.
     */
    private final static void initAppGwValues() {
        // Get the values stored in the shared prefs, if any
        SharedPreferences lSharedPreferences = ApplicationBase.getInstance().getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE);
        String udid = lSharedPreferences.getString(STORAGE_ID_DEVICE_UDID, null);
        String clientUUID = lSharedPreferences.getString(STORAGE_ID_CLIENT_UUID, null);
        String nonceHashTableAsString = lSharedPreferences.getString(STORAGE_ID_PROXY_NONCE, null);

        // Get the system default user agent by using the Webview method getUserAgentString(); it is
        // initialized lazily here, only when it is needed.
        if (Util.isEmpty(s_BrowserUserAgent)) {
            // A thread without a Looper gets one prepared here, because the WebView below must be
            // created on a thread that has a prepared looper.
            if (Looper.myLooper() == null) {
              Looper.prepare();
            }

            // WebView must be created in the UI thread or if in a non-main-thread, it must be created once in a thread with a prepared looper.
            WebView webview = new WebView(ApplicationBase.getInstance());
            // The WebView is created only to read the browser user agent and is destroyed right
            // away. The string becomes X-Device-User-Agent.
            s_BrowserUserAgent = webview.getSettings().getUserAgentString();
            webview.destroy();
        }

        // Device id sources are tried in order: the telephony device id, then the Wi-Fi MAC
        // address, then a random UUID. A hardware id is MD5-hashed to hex, while a random UUID is
        // used as is. An empty string or an exception moves on to the next source.
        if (udid == null) {
            ApplicationBase appInstance = ApplicationBase.getInstance();

            try {
                TelephonyManager tmgr = (TelephonyManager) appInstance
                        .getSystemService(Context.TELEPHONY_SERVICE);
                udid = tmgr.getDeviceId();
                if (udid != null && udid.length() == 0) {
                    udid = null;
                }
            } catch (Exception e) {
                udid = null;
            }

            if (udid == null) {
                try {
                    WifiManager wifiMgr = (WifiManager) appInstance
                            .getSystemService(Context.WIFI_SERVICE);
                    if (wifiMgr != null) {
                        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                        if (wifiInfo != null) {
                            udid = wifiInfo.getMacAddress();
                            if (udid != null && udid.length() == 0) {
                                udid = null;
                            }
                        }
                    }
                } catch (Exception e) {
                    udid = null;
                }
            }

            if (udid == null) {
                udid = UUID.randomUUID().toString();
            }
            else {
                MD5Digest md5Digest = new MD5Digest();
                md5Digest.updateString(udid);

                udid = StringHelper.toHexString(md5Digest.digest());
            }

            // Persisted so that later launches reuse the same id instead of deriving it again.
            SharedPreferences.Editor lEditor = lSharedPreferences.edit();
            lEditor.putString(STORAGE_ID_DEVICE_UDID, udid);
            lEditor.commit();
        }

        s_appGwDeviceUDID = udid;

        // Generated once and persisted. It also seeds the request-id prefix below, so the prefix
        // stays stable across launches.
        if (clientUUID == null) {
            clientUUID = UUID.randomUUID().toString();

            SharedPreferences.Editor lEditor = lSharedPreferences.edit();
            lEditor.putString(STORAGE_ID_CLIENT_UUID, clientUUID);
            lEditor.commit();
        }
        s_appGwClientUUID = clientUUID;

        // A missing or malformed stored table (an odd number of fields) yields null, which is
        // replaced by an empty map.
        s_appGwNonces = getNonceTableFromString(nonceHashTableAsString);

        if (s_appGwNonces == null) {
            s_appGwNonces = new HashMap<String, String>(16);
        }

        s_appGwRequestIdPrefix =  HttpConnector.crc32HexString(clientUUID) + "-";

        // H1 is built from the default user agent, not from any agent set with setUserAgent,
        // together with this configured value.
        String secret = ApplicationBase.getStringConfig("YSECRET");

        // H1 = hash( user-agent ":" secret )
        MD5Digest lDigest =  new MD5Digest();
        lDigest.updateString(DEFAULT_USER_AGENT);
        lDigest.updateByte((byte)':');
        lDigest.updateString(secret);
        try {
            // If encoding fails, H1 stays null and the error is only logged.
            s_appGwProxyAuthH1 = Base64.encodeBytes(lDigest.digest(), 64);
        } catch (IOException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(LOG_TAG, "Error creating y64 for"+"proxy auth", e);
            }
        }

        // Info about the device.

        String device_make = Build.MANUFACTURER;
        String device_model = Build.MODEL;

        // Empty build fields fall back to fixed words. In the all-empty case the header reads
        // make="virtual"; model="android".
        if (Util.isEmpty(device_make)) {
            device_make = "virtual";
        }

        if (Util.isEmpty(device_model)) {
            device_model = "android";
        }

        StringBuilder builder = new StringBuilder(device_make.length() + device_model.length() + 16);

        builder.append("make=\"");
        builder.append(device_make);
        builder.append("\"; model=\"");
        builder.append(device_model);
        builder.append('\"');

        s_appGwDeviceInfo = builder.toString();

        // Set only after every value above has been assigned, so a caller that sees true finds the
        // whole state ready.
        s_AppGWInitDone = true;
    }

    // Sets the app gateway headers. The X-Proxy-Authorization header is only added when a nonce is known
    // for the server, and looks like:
    //     Digest nonce="abcd0123456789=" uri="/index.html" response="more-base64-hash-stuff"
    //
    // Pieces:
    //      (H1) x = base64-hash-stuff-for-proxy-auth-header
    //      (H2) y = base64-hash-stuff-for-the-more-base64-hash-stuff
    //
    //      x = hash( user-agent ":" secret  )
    //      y = hash ( request-method ":" uri-after-host )
    //
    //      more-base64-hash-stuff = hash( x ":" nonce ":" y )
    //
    // Returns the server part of the url, which is the key of its nonce.
    private final static String setAppGatewayHeaders(HttpRequestBase connection, String url, int connectionType) {

        // Doing a one time init here ensures that the appGw hdrs are getting set.

        String serverName;
        String uri;

        int start = 0;
        if (url.startsWith("http://")) {
            start = "http://".length();
        }
        else if (url.startsWith("https://")) {
            start = "https://".length();
        }

        int qIndex = url.indexOf('/', start);

        if (qIndex < 0)  {
            serverName = url.substring(start);
            uri = "/";
        }
        else {
            serverName = url.substring(start,qIndex);
            uri = url.substring(qIndex);
        }

        // intialize variables before the critical section
        String deviceUDID;
        String clientUUID;
        String y64digest1 = "";
        String requestDigest = "";
        String ajaxMethod = "";
        String Y64Base64Hash2 = "";
        int lRequestCounter;
        int lCurrentTimeMillis;
        String proxyNonce  = null;

        // The lazy init, the counter increment, the time read and the nonce lookup share one lock.
        // That gives each request a distinct counter value and a nonce that is consistent with the
        // map.
        synchronized (s_appGwSyncObj){
            if (!s_AppGWInitDone) {
                initAppGwValues();

            }

            lRequestCounter = s_appGwRequestCounter;
            ++s_appGwRequestCounter;

            // variables that get used outside of this sync block
            lCurrentTimeMillis = (int)System.currentTimeMillis();
            // The time is cast to int, keeping its low 32 bits. A null nonce means no
            // X-Proxy-Authorization header is sent.
            proxyNonce = s_appGwNonces.get(serverName);
        }

        // These static fields are read outside the lock. They are assigned before s_AppGWInitDone
        // is set inside initAppGwValues.
        deviceUDID = s_appGwDeviceUDID;
        clientUUID = s_appGwClientUUID;

        // Add the App GW data - always.
        connection.setHeader(HTTP_HEADER_X_DEVICE_UDID, deviceUDID);
        connection.setHeader(HTTP_HEADER_X_CLIENT_UUID, clientUUID);
        // The request id is the prefix plus the CRC32 hex of the time and counter bytes, so
        // requests in the same millisecond still differ by counter.
        connection.setHeader(HTTP_HEADER_X_REQUEST_ID, HttpConnector.getRequestIdString(s_appGwRequestIdPrefix, lCurrentTimeMillis, lRequestCounter ));

        connection.setHeader(HTTP_HEADER_X_DEVICE_INFO, s_appGwDeviceInfo);

        // Add the X-Device-User-Agent header
        connection.setHeader(HTTP_HEADER_X_DEVICE_USER_AGENT, s_BrowserUserAgent);

        // Add the X-Proxy-Authorization hdr - only if we have a nonce
        if (proxyNonce != null) {
            // The method name comes from the type code. A code outside 1–4 leaves it empty, and
            // the hash then covers only ":" plus the uri.
            if (connectionType == 1) {
                ajaxMethod = "GET";

            }
            else if (connectionType == 2) {
                ajaxMethod = "POST";

            }
            else if (connectionType == 3) {
                   ajaxMethod = "DELETE";

             }
            else if (connectionType == 4) {
                ajaxMethod = "PUT";
          }

            // Computes y from method and uri, then the same digest object is reset and reused for
            // the final response hash. If encoding fails, the value stays an empty string.
            MD5Digest digest = new MD5Digest();
            digest.updateString(ajaxMethod);
            digest.updateByte((byte)':');
            digest.updateString(uri);


            try {
                y64digest1 = Base64.encodeBytes(digest.digest(), 64);
            } catch (IOException e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(LOG_TAG, "Error creating y64 for"+"proxy auth", e);
                }
            }

            digest.reset();

            digest.updateString(s_appGwProxyAuthH1);

            digest.updateByte((byte)':');

            digest.updateString(proxyNonce);

            digest.updateByte((byte)':');

            digest.updateString(y64digest1);

            try {
                Y64Base64Hash2 = Base64.encodeBytes(digest.digest(), 64);
            } catch (IOException e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(LOG_TAG, "Error creating y64 for"+"proxy auth", e);
                }
            }

            // The fixed 48 covers the literal parts of the header text. The builder grows on its
            // own if that estimate falls short.
            StringBuilder builder = new StringBuilder(proxyNonce.length() + 48 +  uri.length() + Y64Base64Hash2.length());

            builder.append("Digest nonce=\"");
            builder.append(proxyNonce);
            builder.append("\" uri=\"");
            builder.append(uri);
            builder.append("\" response=\"");
            builder.append(Y64Base64Hash2);
            builder.append('\"');

            requestDigest = builder.toString();

            connection.setHeader(HTTP_HEADER_X_PROXY_AUTHORIZATION, requestDigest);
        }

        // Return the key for this url's nonce.
        return serverName;
    }

    /**
     * Returns the text between nonce=" and the next double quote. For example, 'Digest realm="r",
     * nonce="n1"' gives "n1". It returns null when the marker or the closing quote is missing.
     */
    private final static String parseXProxyAuthForNonce(String xProxyAuth) {
                // We're interested in the value of nonce="abcd0123456789=".

        String nonce = "nonce=\"";
        int start = xProxyAuth.indexOf(nonce);
        int end;

        if (start >= 0) {
            start += nonce.length();
            end = xProxyAuth.indexOf('\"', start);
            if (end >= 0) {
                return xProxyAuth.substring(start, end);
            }
        }

        return null;
    }

    /**
     * Computes the CRC32 of a string. A null input is hashed as the string "0". Only the low byte
     * of each char is fed, so for example U+0100 and U+0000 add the same byte.
     */
    private final static long crc32(String input) {
        String nonNullInput = input;

        if (nonNullInput == null) {
            nonNullInput = "0";
        }

        CRC32 crc = new CRC32();

        int i;
        int len = nonNullInput.length();
        char next;

        for (i = 0; i < len; ++i) {
            next = nonNullInput.charAt(i);
            crc.update(next & 0x00ff);
        }

        return crc.getValue();
    }

    private final static String crc32HexString(String input) {
        // Long.toHexString adds no zero padding, so the result is at most 8 hex digits and fewer
        // when the CRC has leading zero nibbles.
        return Long.toHexString(HttpConnector.crc32(input));
    }

    /**
     * Appends the CRC32 of eight bytes: the four bytes of the time and the counter, alternating
     * and lowest byte first. For example, time 0x00000102 with counter 1 feeds 02 01 01 00 00 00
     * 00 00. Only four bytes of each value are used, so sign extension from the shifts never
     * reaches the CRC.
     */
    private final static String getRequestIdString(String requestIdPrefix, int lCurrentTimeMillis, int lRequestCounter ) {
        StringBuilder builder = new StringBuilder(17);
        CRC32 crc = new CRC32();
        int timeBits0_15 = lCurrentTimeMillis;
        int requestCounterLo = lRequestCounter;
        long crcResult;

        builder.append(requestIdPrefix);
        // feed the bytes of both values, low byte first
        crc.update(timeBits0_15 & 0x00ff );
        crc.update(requestCounterLo & 0x00ff );
        timeBits0_15 >>= 8;
        requestCounterLo >>= 8;
        crc.update(timeBits0_15 & 0x00ff );
        crc.update(requestCounterLo & 0x00ff );
        timeBits0_15 >>= 8;
        requestCounterLo >>= 8;
        crc.update(timeBits0_15 & 0x00ff );
        crc.update(requestCounterLo & 0x00ff );
        timeBits0_15 >>= 8;
        requestCounterLo >>= 8;
        crc.update(timeBits0_15 & 0x00ff );
        crc.update(requestCounterLo & 0x00ff );
        timeBits0_15 >>= 8;
        requestCounterLo >>= 8;

        crcResult = crc.getValue();

        builder.append(Long.toHexString(crcResult));

        return builder.toString();
    }

    /**
     * Flattens the map to key'value pairs, so {"h": "n"} becomes "h'n". An empty map gives "", and
     * null gives null. Keys and values must not contain the separator, or the pairing breaks when
     * the string is read back.
     */
    private static String getNonceTableAsString(HashMap<String, String> entryMap) {
        if (entryMap == null) {
            return null;
        }

        StringBuilder buffer = new StringBuilder((entryMap.size() * 128) + 128);
        Set<Map.Entry<String, String>> entries = entryMap.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        Map.Entry<String, String> entry;

        while (iterator.hasNext()) {
            if (buffer.length() > 0) {
                buffer.append(ESCAPE_SEPARATOR);
            }

            entry = iterator.next();
            buffer.append(entry.getKey()).append(ESCAPE_SEPARATOR).append(entry.getValue());
        }

        return buffer.toString();
    }

    /**
     * Rebuilds the map from the flattened form by taking the fields pairwise, so "a'1'b'2" gives
     * {a=1, b=2}. Null input or an odd number of fields returns null, which the caller replaces
     * with an empty map.
     */
    private static HashMap<String, String> getNonceTableFromString(String hashMapAsString) {
        if (hashMapAsString != null) {
            String[] fields = StringHelper.split(hashMapAsString, ESCAPE_SEPARATOR);

            if (fields != null) {
                int len = fields.length;

                if ((len & 1) == 0) {
                    HashMap<String, String> entryMap = new HashMap<String, String>(len + 4);
                    int i=0;
                    String key;

                    while (i < len) {
                        key = fields[i++];
                        entryMap.put(key, fields[i++]);
                    }

                    return entryMap;
                }
            }
        }

        return null;
    }
}
