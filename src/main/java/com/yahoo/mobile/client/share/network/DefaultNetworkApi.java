/*
 * Answers connectivity questions and runs Apache HttpClient requests for the app by querying
 * Android's ConnectivityManager and TelephonyManager on every call, with no network state kept
 * between calls. isOnSlowNetwork and isOn3GNetwork both classify the code returned by
 * getMobileNetworkType. Anything not on an active mobile connection reads as type 0, which is
 * neither slow nor 3G. Each executeHttpRequest builds a fresh DefaultHttpClient through
 * getDefaultHTTPClient. In non-release builds that client gets a single-connection manager whose
 * https scheme uses OpenSSLSocketFactory; otherwise the library's default client is used.
 * isVerizon4gLTE combines isWimaxActive with getOperatorName.
 */
package com.yahoo.mobile.client.share.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/** DefaultNetworkApi
 *
 * Default Implementation of INetworkApi.
 *
 */
public class DefaultNetworkApi implements INetworkApi{

    /**
     * Carrier name that isVerizon4gLTE compares, ignoring case and surrounding spaces, against the
     * network operator name.
     */
    private static final String VERIZON_WIRELESS_CARRIER = "Verizon Wireless";
    private static final int VERIZON_4G_SOCKET_BUFFER_SIZE = 8192;

    /**
     * Tag attached to every log line this class writes, including those from the catch blocks in
     * genOpenSSLConnManager.
     */
    private String TAG = "DefaultNetworkApi";

    /**
     * Creates a new client for every request through getDefaultHTTPClient, so no connection is
     * reused across calls. Protocol and I/O failures are logged when error-level logging is
     * enabled and then rethrown unchanged, so the caller still sees the original exception.
     */
    @Override
    public HttpResponse executeHttpRequest(Context context, HttpRequestBase req)
            throws ClientProtocolException, IOException {
        try {
            HttpClient httpClient = getDefaultHTTPClient(context);
            HttpResponse rsp = httpClient.execute(req);
            return rsp;
        } catch (ClientProtocolException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "ClientProtocolException", e);
            }
            throw e;
        } catch (IOException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "IOException", e);
            }
            throw e;
        }
    }

    /**
     * Same flow as the two-argument form, except that the caller's HttpParams configure the
     * client. The params reach the client on both the OpenSSL path and the default path.
     */
    @Override
    public HttpResponse executeHttpRequest(Context context,
                                           HttpParams httpParams,
                                           HttpRequestBase req)
                                                   throws ClientProtocolException, IOException {
        try {
            HttpClient httpClient = getDefaultHTTPClient(context, httpParams);
            HttpResponse rsp = httpClient.execute(req);
            return rsp;
        } catch (ClientProtocolException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "ClientProtocolException", e);
            }
            throw e;
        } catch (IOException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "IOException", e);
            }
            throw e;
        }
    }

    /**
     * Treats 1xRTT, CDMA, EDGE and GPRS as slow. Every other code gives false, including 0, which
     * getMobileNetworkType returns when the active network is absent or not mobile. Example: on
     * Wi-Fi the type is 0, so this returns false.
     */
    @Override
    public boolean isOnSlowNetwork(Context pContext) {
        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(TAG, "isOnSlowNetwork");
        }
        boolean isSlow = false;
        int nwType = getMobileNetworkType(pContext);
        if (Log.sLogLevel <= Log.VERBOSE) {
            Log.v(TAG, "Network type = " + nwType);
        }
        switch (nwType) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            isSlow = true;
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            isSlow = true;
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            isSlow = true;
            break;
        case TelephonyManager.NETWORK_TYPE_GPRS:
            isSlow = true;
            break;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            isSlow = false;
            break;
        // These explicit numeric cases return false, the same as the default branch, so they do
        // not change the result.
        case 0x00000005:
            isSlow = false;
            break;
        case 0x00000006:
            isSlow = false;
            break;
        case 0x00000008:
            isSlow = false;
            break;
        case 0x00000009:
            isSlow = false;
            break;
        case 0x0000000a:
            isSlow = false;
            break;
        default:
            isSlow = false;
            break;
        }

        return isSlow;
    }

    /**
     * Returns true only for HSDPA, HSPA, HSUPA, UMTS, EVDO_0 and EVDO_A. EHRPD, EVDO_B, HSPAP,
     * CDMA and 1xRTT are listed explicitly as false. Any other code, including 0 when not on
     * mobile data, falls through to the false default.
     */
    @Override
    public boolean isOn3GNetwork(Context pContext) {
        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(TAG, "isOn3GNetwork");
        }
        boolean is3G = false;
        int nwType = getMobileNetworkType(pContext);
        if (Log.sLogLevel <= Log.VERBOSE) {
            Log.v(TAG, "isOn3GNetwork Network type = " + nwType);
        }
        switch (nwType) {
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            is3G = true;
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            is3G = true;
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            is3G = true;
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            is3G = true;
            break;
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            is3G = false;
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            is3G = false;
            break;
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            is3G = false;
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            is3G = true;
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            is3G = true;
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            is3G = false;
            break;
        case TelephonyManager.NETWORK_TYPE_1xRTT:
          is3G = false;
          break;

        default:
            is3G = false;
            break;
        }

        return is3G;
    }

    /**
     * check network is wifi
     *
     * @param : pContext
     * @return true if wifi is active else false
     */
    @Override
    public boolean isWifiActive(Context pContext) {
        // Stays false when there is no ConnectivityManager or no active network. Otherwise the
        // result depends only on whether the active network's type is TYPE_WIFI.
        boolean result = false;
        ConnectivityManager lConnectivityManager = null;
        lConnectivityManager =
                (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (lConnectivityManager == null) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "no ConnectivityManager found!");
            }
        } else {
            NetworkInfo ni = lConnectivityManager.getActiveNetworkInfo();
            if (ni != null) {
                if (Log.sLogLevel <= Log.VERBOSE) {
                    Log.v(TAG, "isWifiActive Connectivity type = " + ni.getType());
                }
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }

        return result;
    }
    /**
     * check network is wimax
     *
     * @param : pContext
     * @return true if wimax is active else false
     */
    @Override
    public boolean isWimaxActive(Context pContext) {
        // As in isWifiActive, a missing ConnectivityManager or no active network yields false.
        // isVerizon4gLTE relies on this check before it reads the operator name.
        boolean result = false;
        ConnectivityManager lConnectivityManager = null;
        lConnectivityManager =
                (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (lConnectivityManager == null) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "no ConnectivityManager found!");
            }
        } else {
            NetworkInfo ni = lConnectivityManager.getActiveNetworkInfo();
            if (ni != null) {
                if (Log.sLogLevel <= Log.VERBOSE) {
                    Log.v(TAG, "isWimaxActive Connectivity type = " + ni.getType());
                }
                if (ni.getType() == ConnectivityManager.TYPE_WIMAX) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Returns the TelephonyManager network type code only when the active network is TYPE_MOBILE
     * and a TelephonyManager exists. In every other case it returns 0: no connectivity service, no
     * active network, Wi-Fi or any other type. isOnSlowNetwork and isOn3GNetwork treat 0 as
     * neither slow nor 3G.
     */
    @Override
    public int getMobileNetworkType(Context pContext) {
        int result = 0;
        if (Log.sLogLevel <= Log.VERBOSE) {
            Log.v(TAG, "Checking network type...");
        }
        ConnectivityManager lConnectivityManager = null;
        lConnectivityManager =
                      (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (lConnectivityManager == null) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "no ConnectivityManager found!");
            }
        } else {
            NetworkInfo ni = lConnectivityManager.getActiveNetworkInfo();
            if (ni != null) {
                if (Log.sLogLevel <= Log.VERBOSE) {
                    Log.v(TAG, "getMobileNetworkType Connectivity type = " + ni.getType());
                }
                if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager tm = (TelephonyManager) pContext
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        result = tm.getNetworkType();
                        if (Log.sLogLevel <= Log.VERBOSE) {
                            Log.v(TAG, "  --> found it: network type = " + result);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true as soon as any active NetworkInfo exists. Unlike isNetworkAvail, it does not
     * check isConnected, so an active network that is not yet connected also counts.
     */
    @Override
    public boolean isAnyDataNetworkAvailable(Context pContext) {
        boolean result = false;
        ConnectivityManager lConnectivityManager = null;
        lConnectivityManager =
                (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (lConnectivityManager == null) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "no ConnectivityManager found!");
            }
        } else {
            NetworkInfo ni = lConnectivityManager.getActiveNetworkInfo();
            if (ni != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the ConnectivityManager type constant of a connected active network, or 0 when there
     * is no ConnectivityManager. It returns -1 when background data is refused for a background
     * connection, when there is no active network, when that network is not connected, or when any
     * exception is thrown. Example: isBackgroundConn true with the background data setting off
     * gives -1 without looking at the active network.
     */
    @Override
    public int isNetworkAvail(Context pContext, boolean isBackgroundConn) {
        int result = -1;
        try {
            ConnectivityManager lConnectivityManager = null;
            lConnectivityManager = (ConnectivityManager) pContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (lConnectivityManager == null) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "no ConnectivityManager found!");
                }
                result = 0;
            } else {
                NetworkInfo info = null;
                String msg = null;
                // The background-data setting is consulted only for background connections;
                // foreground callers go straight to the active network.
                if (isBackgroundConn && !lConnectivityManager.getBackgroundDataSetting()) {
                    msg = "BG Data not allowed";
                } else {
                    info = lConnectivityManager.getActiveNetworkInfo();
                    if (info == null) {
                        msg = "info == null";
                    } else {
                        if (!info.isConnected()) {
                            msg = "info not connected";
                        } else {
                            if (Log.sLogLevel <= Log.DEBUG) {
                            }
                            // Roaming does not change the answer, since both branches return the
                            // same type constant.
                            if (info.isRoaming()) {
                                return info.getType();
                            } else {
                                return info.getType();
                            }
                        }
                    }
                }
                // Reached only on the refusal paths that set msg. The thread name shows which
                // caller was refused.
                if (Log.sLogLevel <= Log.INFO) {
                    Log.i(TAG,Thread.currentThread().getName() +
                        " Connection not possible: " + msg);
                }
            }
        } catch (Exception e) {
            // Any exception leaves result at -1. Only a debug note is logged, and the exception
            // itself is not included.
            if (Log.sLogLevel <= Log.DEBUG) {

                Log.d(TAG, "Unknown: Check if application extends ApplicationBase");
            }
        }
        return result;
    }

    /**
     * Returns true when no ConnectivityManager is available, and otherwise the system's background
     * data setting.
     */
    @Override
    public boolean isBackgroundDataAllowed(Context pContext) {
        boolean lResult = false;
        ConnectivityManager lConnMgr =
                (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (lConnMgr != null) {
            lResult = lConnMgr.getBackgroundDataSetting();
        } else {
            lResult = true;
        }

        return lResult;
    }

    /**
     * Builds a connection manager that uses OpenSSLSocketFactory for https, in non-release builds only.
     *
     * @return the connection manager, or null in release builds or when it could not be created.
     */
    private SingleClientConnManager genOpenSSLConnManager() {
        // The release flag is read from ApplicationBase configuration. In release builds no custom
        // manager is built, and callers get the library's default client.
        boolean isRelease = ApplicationBase.getBooleanConfig("IS_RELEASE");
        if(!isRelease) {
            try {
                // Creates an empty store of the platform default type. load(null, null)
                // initialises it with no entries, and a KeyStore must be loaded before the
                // superclass constructor can use it.
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);

                // The factory's overridden createSocket methods draw their sockets from a TLS
                // context built with the platform default trust managers, not from this store.
                SSLSocketFactory sf = new OpenSSLSocketFactory(trustStore);
                // Hostnames are matched against the certificate using Apache's browser-compatible
                // rules, in which a wildcard may cover more than one subdomain level.
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                HttpParams params = new BasicHttpParams();

                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                // Registers plain http on port 80 and the custom factory for https on port 443; no
                // other scheme is registered.
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                // SingleClientConnManager holds one connection at a time. Because a new manager is
                // built on every call, clients never share one.
                return new SingleClientConnManager(null, registry);
            } catch (KeyManagementException e) {
                Log.e(TAG, "KeyManagementException", e);
            } catch (KeyStoreException e) {
                Log.e(TAG, "KeyStoreException", e);
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "NoSuchAlgorithmException", e);
            } catch (CertificateException e) {
                Log.e(TAG, "CertificateException", e);
            } catch (UnrecoverableKeyException e) {
                Log.e(TAG, "UnrecoverableKeyException", e);
            } catch (IOException e) {
                Log.e(TAG, "UnrecoverableKeyException", e);
            }
        }
        // Reached in release builds and after any of the caught setup failures, which are logged
        // and not rethrown.
        return null;
    }

    /**
     * SSLSocketFactory that creates all its sockets from its own TLS context,
     * which uses the platform's default trust managers.
     */
    public class OpenSSLSocketFactory extends SSLSocketFactory {

        /**
         * TLS context whose socket factory produces every socket this class returns.
         */
        SSLContext sslContext;

        public OpenSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            sslContext = SSLContext.getInstance("TLS");

            // Null key managers, trust managers and random source make the context use the
            // platform default for each.
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // Layers TLS over an already connected socket, then runs the configured hostname
            // verifier against the certificate from the handshake. A mismatch throws, so the
            // socket is not returned in that case.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket, which the HttpClient connects afterwards.
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * Creates a DefaultHttpClient, using the OpenSSL connection manager when one is available.
     *
     * @return HTTP client with appropriate SSL Socket Factory plugged in.
     */
    public DefaultHttpClient getDefaultHTTPClient(Context context) {

        // Default connector init
        SingleClientConnManager ssm = genOpenSSLConnManager();
        // A null manager means a release build or a failed setup, so the library's default client
        // is used.
        if (null != ssm) {
            return new DefaultHttpClient(ssm, null);
        } else {
            return new DefaultHttpClient();
        }
    }

    /**
     * Overloaded method that accepts HttpParams
     *
     * @param context The Context.
     * @param pParams The HttpParams.
     * @return HTTP client with appropriate SSL Socket Factory plugged in.
     */
    public DefaultHttpClient getDefaultHTTPClient(Context context, HttpParams pParams) {

        // Default connector init
        SingleClientConnManager ssm = genOpenSSLConnManager();
        // With no custom manager, the caller's params still configure the default client.
        if (null == ssm) {
            return new DefaultHttpClient(pParams);
        } else {
            return new DefaultHttpClient(ssm, pParams);
        }
    }

    /**
     * True only when the active network is WiMAX and the trimmed operator name equals the carrier
     * constant, ignoring case. For example, " verizon wireless " matches. On a non-WiMAX
     * connection the short-circuit skips the name lookup entirely.
     */
    @Override
    public boolean isVerizon4gLTE(Context context) {
        return isWimaxActive(context)
                && VERIZON_WIRELESS_CARRIER.equalsIgnoreCase(getOperatorName(context).trim());
    }

    @Override
    public String getOperatorName(Context context) {
        // Falls back to the empty string when the context is null or no TelephonyManager is
        // available.
        String name = "";
        if(null == context) {
            return name;
        }

        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telephonyManager) {
            name = telephonyManager.getNetworkOperatorName();
        }

        return name;
    }
}
