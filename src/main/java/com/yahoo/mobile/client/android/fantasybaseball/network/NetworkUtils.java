/*
 * Runs one network request for the app, chosen by a RequestType: YQL or plain-URL GETs with or
 * without the signed-in user's cookies, YQL PUTs and POSTs of a message body, or an OAuth-signed
 * YQL GET. query() dispatches on the type. The login paths fetch the account from the static
 * s_loginUser, cache a Cookie header and crumb on the instance, and retry once after a 401 or 403.
 * getRespCode() reads the status from the superclass, or for OAuth from a field set by
 * doOAuthGet(). Static helpers build signed image-server URLs, pick a video bit-rate name and
 * drain a stream into bytes.
 */
package com.yahoo.mobile.client.android.fantasybaseball.network;

import android.content.Context;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.android.fantasybaseball.util.LoginUser;
import com.yahoo.mobile.client.share.account.UnifiedAccountInterface;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.network.DefaultNetworkApi;
import com.yahoo.mobile.client.share.network.HttpConnException;
import com.yahoo.mobile.client.share.network.INetworkApi;
import com.yahoo.mobile.client.share.network.YQLConnector;
import com.yahoo.mobile.client.share.util.Base64;
import com.yahoo.mobile.client.share.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.client.OAuthClient;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Utility class that does the common network tasks of the client app. The methods use YQL support functionalities in YQLConnector.
 */
public class NetworkUtils extends YQLConnector {
    /**
     * Quality levels that getVideoBitRate() maps to the strings "low", "med" and "high".
     */
    public enum VideoRate {
        HIGH_VIDEO_BITRATE,
        MED_VIDEO_BITRATE,
        LOW_VIDEO_BITRATE
    }

    /**
     * Selects both the URL form in getQueryUrl() and the request path in query(), so a new value
     * needs a case in both switches.
     */
    public enum RequestType {
        LOGIN_YQL, // with Yahoo login cookies, use YQL interface
        NO_LOGIN_YQL,
        NO_LOGIN_NO_YQL,
        LOGIN_NO_YQL,
        OAUTH_YQL,
        LOGIN_YQL_PUT,
        LOGIN_YQL_POST
    }
    
	/**
	 * OAuth consumer credentials, read from app config once when the class loads and used only by
	 * doOAuthGet().
	 */
	private static String CONSUMER_KEY = ApplicationBase.getStringConfig("OAUTH_CONSUMER_KEY");
	private static String CONSUMER_SECRET = ApplicationBase.getStringConfig("OAUTH_CONSUMER_SECRET");

    /**
     * Shared signed-in user; it must be assigned before any LOGIN_* request runs, because doGet(),
     * doPut() and doPost() dereference it without a null check.
     */
    public static LoginUser s_loginUser;
	/**
	 * True on non-release builds; it turns on YQL debug and diagnostics in the constructor, and
	 * adds them as extra OAuth query parameters.
	 */
	private static final boolean YQLDEBUG = !ApplicationBase.getBooleanConfig("IS_RELEASE");

	// Connection and read timeout in milliseconds
    private static final int CONNECTION_TIMEOUT = 15 * 1000;
    private static final int SOCKET_TIMEOUT     = 30 * 1000;
	private static final String HTTP_CONTENT_TYPE = "application/x-www-form-urlencoded";

    private String      mUrl;
    private Context     mContext;
    /**
     * Two-element header pair, name then value, holding the Y and T cookies joined by a semicolon;
     * it is built lazily and reused by later calls on this instance.
     */
    private String[]    m_loginHeaders;
    /**
     * Crumb taken from the account, sent with login YQL requests and built into the PUT and POST
     * URLs; it stays null until a login request fills it.
     */
    private String      m_crumb;
    public final int OAUTH_STATUS_OK = 200;
    public final int OAUTH_STATUS_FAIL = 500;
    /**
     * Starts as failure and is set to OK only once an OAuth response body is obtained, so
     * getRespCode() reports 500 for OAuth until doOAuthGet() succeeds.
     */
    private int m_oauthRespStatus = OAUTH_STATUS_FAIL; 

	/**
	 * Either status makes the login paths refresh the account and retry once.
	 */
	public static final int ERROR_FORBIDDEN = 403;
	public static final int ERROR_NO_AUTH = 401;

    private RequestType mReqType = RequestType.LOGIN_YQL;

	/**
	 * Network API shared by all instances, set when the class loads and used by getVideoBitRate().
	 */
	public static INetworkApi sNetworkApi;

	/**
	 * Body sent by LOGIN_YQL_PUT and LOGIN_YQL_POST; empty unless setMsgBody() is called.
	 */
	private String mMsgBody = "";

	static {
		sNetworkApi = new DefaultNetworkApi();
	}

    /**
     * Endpoint used for cookie-authenticated YQL requests.
     */
    private String getYQLServer() {
        return (ApplicationBase.getStringConfig("YQL_SERVER") + "v1/console/yql");
    }
    
    /**
     * Endpoint used for OAuth-signed YQL requests.
     */
    private String getOauthYQLServer() {
        return (ApplicationBase.getStringConfig("YQL_SERVER") + "v1/yql");
    }

	public String getUrl() {
		return mUrl;
	}

	public RequestType getReqType() {
		return mReqType;
	}

	public String getMsgBody() {
		return mMsgBody;
	}

	public void setMsgBody(String body) {
		mMsgBody = body;
	}

    /**
     * The url argument is a YQL statement for the YQL types and a full URL for the NO_YQL types;
     * PUT and POST carry their statement in the message body instead.
     */
    public NetworkUtils(Context context, INetworkApi networkApi, RequestType reqType, String url) {
		super(context, networkApi, CONNECTION_TIMEOUT, SOCKET_TIMEOUT);
        mContext = context;
        mReqType = reqType;
        mUrl = url;
		if (YQLDEBUG) {
			setDebug(true);
			setDiagnosticsQuery(true);
		}
    }    
    
    /**
     * Builds the URL for the current type; in this code it feeds only log messages. OAuth URLs get
     * no crumb, and PUT and POST URLs get only the crumb, because their statement travels in the
     * body.
     */
    public String getQueryUrl() {
        String url = null;
        switch(this.mReqType) {
        case LOGIN_YQL:
        case NO_LOGIN_YQL:
            // Login and no-login YQL GETs share one URL form, and m_crumb is still null if no
            // login request has run on this instance.
            url = this.genGetYQLUrl(getYQLServer(), this.mUrl, m_crumb);
            break;   
        case LOGIN_NO_YQL:
        case NO_LOGIN_NO_YQL:
            url = this.mUrl;
            break;
        case OAUTH_YQL:
            url = this.genGetYQLUrl(getOauthYQLServer(), this.mUrl, null);
            break;
        case LOGIN_YQL_PUT:
            url = this.genPutYQLUrl(getYQLServer(), m_crumb);
            break;
        case LOGIN_YQL_POST:
            url = this.genPostYQLUrl(getYQLServer(), m_crumb);
            break;
        default:
            break;
        }
        return url; 
    }
    
    /**
     * Returns false only for the two NO_YQL types; every other type, including OAUTH_YQL and the
     * PUT and POST types, stays true through the default branch.
     */
    private boolean isYQLQuery()
    {
        boolean isYQLQuery = true;
        switch(this.mReqType) {
        case LOGIN_YQL:
        case NO_LOGIN_YQL:
            isYQLQuery = true;
            break;
        case LOGIN_NO_YQL:
        case NO_LOGIN_NO_YQL:
            isYQLQuery = false;
            break;
        default:
            break;
            
        }
        return isYQLQuery;
    }
    
    // Logout case, simply do a HTTP get.
    private InputStream doGetWithoutLogin(Context context) throws HttpConnException, IOException {
        InputStream resp = null;
        int statusCode = -1;

        Logger.debug("About to do GET w/o login from " + getQueryUrl());

        // Sends whatever m_loginHeaders the instance holds, which is null if no login request ever
        // ran on it, and never sends a crumb.
        if (isYQLQuery()) {
            resp = this.doYQLGetRequest(getYQLServer(), mUrl, m_loginHeaders, null);
        } else {
            resp = this.doHttpGetRequest(mUrl, m_loginHeaders);
        }
        // The status is only logged; unlike doGet(), nothing here checks for 401 or 403 or
        // retries.
        statusCode = this.getRespCode();
        Logger.debug("doGet() -- response code: " + statusCode + " for url " + getQueryUrl());

        return resp;
    }
    
    /**
     * OAuth requests bypass the superclass connection, so their status comes from
     * m_oauthRespStatus instead.
     */
    @Override
    public int getRespCode() {
        int respCode;
        switch(this.mReqType) {
        case OAUTH_YQL:
            respCode = this.m_oauthRespStatus;
            break;
        default:
            respCode = super.getRespCode();
            break;
        }
        return respCode;
    }

    /**
     * Loops at most twice. A 401 or 403 on the first pass forces an account refresh and a second
     * attempt, and either status on the second pass throws a login error. For example, 401 then
     * 200 returns the second response, while 403 then 401 throws once retryCount has reached 1.
     */
    private InputStream doGet(Context context) throws HttpConnException, IOException {
        InputStream resp = null;
        int statusCode = -1;

        Logger.debug("About to do GET " + getQueryUrl());
        boolean retry = false;
        int retryCount = 0;

        do {
            // The account is looked up again on every pass of the loop; a null result ends the
            // request with a login error.
            UnifiedAccountInterface account = s_loginUser.getAccountManager().getAccountSynchronized(s_loginUser.getUsername());

            if (null == account) {
                throw new HttpConnException(123456, context.getResources().getString(R.string.login_error), null);
            }

            // Headers are rebuilt only when none are cached, the account is logged out, or this
            // pass is a retry; otherwise cookies from an earlier call are reused.
            if (null == m_loginHeaders || !account.isLoggedIn() || retry) {
                // Only a logged-out account or a retry triggers updateAccount(); a null result
                // ends the request with a login error.
                if (!account.isLoggedIn() || retry) {
                    account = s_loginUser.getAccountManager().updateAccount(s_loginUser.getUsername());
                    if (null == account) {
                        throw new HttpConnException(123456, context.getResources().getString(R.string.login_error), null);
                    }
                }

                String yCookie = account.getYCookie();
                String tCookie = account.getTCookie();
                // If either cookie is missing, m_loginHeaders keeps its previous value, which may
                // still be null.
                if (yCookie != null && tCookie != null) {
                    m_loginHeaders = new String[2];
                    m_loginHeaders[0] = "Cookie";
                    m_loginHeaders[1] = yCookie + ";" + tCookie;
                }

                String crumb = account.getCrumb();
                // A null crumb leaves the earlier crumb in place.
                if (crumb != null) {
                    m_crumb = crumb;
                }
            }

            if (isYQLQuery()) {
                resp = this.doYQLGetRequest(getYQLServer(), mUrl, m_loginHeaders, m_crumb);
            } else {
                resp = this.doHttpGetRequest(mUrl, m_loginHeaders);
            }

            statusCode = this.getRespCode();
            Logger.debug("doGet() -- response code: " + statusCode + " for url " + getQueryUrl());

            retry = false;
            // retry was cleared just above, so any other status, server errors included, ends the
            // loop and returns the response.
            if (ERROR_FORBIDDEN == statusCode || ERROR_NO_AUTH == statusCode) {
                if (retryCount < 1) {
                    retry = true;
                    retryCount++;
                } else {
                    // silent login failed. pending re-login.
                    throw new HttpConnException(123456, context.getResources().getString(R.string.login_error), null);
                }
            }

        } while (retry);

        return resp;
    }
    
    /**
     * Uses the same account handling and single retry as doGet(); only the request call differs.
     * isYQLQuery() is true for LOGIN_YQL_PUT, so query() always reaches the YQL branch, with the
     * statement in bodyString rather than the URL.
     */
    private InputStream doPut(Context context, String bodyString) throws HttpConnException, IOException {
        InputStream resp = null;
        int statusCode = -1;
        
        Logger.debug("About to PUT something to " + this.getQueryUrl() + " Body: " + bodyString);
        boolean retry = false;
        int retryCount = 0;

        do {
            UnifiedAccountInterface account = s_loginUser.getAccountManager().getAccountSynchronized(s_loginUser.getUsername());

            if (null == account) {
                throw new HttpConnException(123456, context.getResources().getString(R.string.login_error), null);
            }

            if (null == m_loginHeaders || !account.isLoggedIn() || retry) {
                if (!account.isLoggedIn() || retry) {
                    account = s_loginUser.getAccountManager().updateAccount(s_loginUser.getUsername());
                    if (null == account) {
                        throw new HttpConnException(123456, context.getResources().getString(R.string.login_error), null);
                    }
                }

                String yCookie = account.getYCookie();
                String tCookie = account.getTCookie();
                if (yCookie != null && tCookie != null) {
                    m_loginHeaders = new String[2];
                    m_loginHeaders[0] = "Cookie";
                    m_loginHeaders[1] = yCookie + ";" + tCookie;
                }

                String crumb = account.getCrumb();
                if (crumb != null) {
                    m_crumb = crumb;
                }
            }

            if (isYQLQuery()) {
                resp = this.doYQLPutRequest(getYQLServer(), null, bodyString, m_loginHeaders, m_crumb, HTTP_CONTENT_TYPE);
            } else {
                // getBytes() with no argument encodes the body in the platform default charset.
                resp = this.doHttpPutRequest(mUrl, m_loginHeaders, HTTP_CONTENT_TYPE, bodyString.getBytes());
            }

            statusCode = this.getRespCode();
            Logger.info("doPut() -- response code: " + statusCode + " for url, " + this.getQueryUrl());

            retry = false;
            if (ERROR_FORBIDDEN == statusCode || ERROR_NO_AUTH == statusCode) {
                if (retryCount < 1) {
                    retry = true;
                    retryCount++;
                } else {
                    // silent login failed. pending re-login.
                    throw new HttpConnException(123456, context.getResources().getString(R.string.login_error), null);
                }
            }
        } while (retry);
        return resp;
    }
    
    /**
     * Mirrors doPut() with POST in place of PUT, including the one retry on 401 or 403 and the
     * error thrown when it repeats.
     */
    private InputStream doPost(Context context, String bodyString) throws HttpConnException, IOException {
        InputStream resp = null;
        int statusCode = -1;
        
        Logger.debug(" - about to POST something to " + getQueryUrl() + " Body: " + bodyString);
        boolean retry = false;
        int retryCount = 0;

        do {
            UnifiedAccountInterface account = s_loginUser.getAccountManager().getAccountSynchronized(s_loginUser.getUsername());

            if (null == account) {
                throw new HttpConnException(123456, context.getResources().getString(R.string.login_error), null);
            }

            if (null == m_loginHeaders || !account.isLoggedIn() || retry) {
                if (!account.isLoggedIn() || retry) {
                    account = s_loginUser.getAccountManager().updateAccount(s_loginUser.getUsername());
                    if (null == account) {
                        throw new HttpConnException(123456, context.getResources().getString(R.string.login_error), null);
                    }
                }

                String yCookie = account.getYCookie();
                String tCookie = account.getTCookie();
                if (yCookie != null && tCookie != null) {
                    m_loginHeaders = new String[2];
                    m_loginHeaders[0] = "Cookie";
                    m_loginHeaders[1] = yCookie + ";" + tCookie;
                }

                String crumb = account.getCrumb();
                if (crumb != null) {
                    m_crumb = crumb;
                }
            }

            if (isYQLQuery()) {
                resp = this.doYQLPostRequest(getYQLServer(), null, bodyString, m_loginHeaders, m_crumb, HTTP_CONTENT_TYPE);
            } else {
                resp = this.doHttpPostRequest(mUrl, m_loginHeaders, HTTP_CONTENT_TYPE, bodyString.getBytes());
            }

            statusCode = this.getRespCode();
            Logger.info("doPost() -- response code: " + statusCode + " for url, " + this.getQueryUrl());

            retry = false;
            if (ERROR_FORBIDDEN == statusCode || ERROR_NO_AUTH == statusCode) {
                if (retryCount < 1) {
                    retry = true;
                    retryCount++;
                } else {
                    // silent login failed. pending re-login.
                    throw new HttpConnException(123456, context.getResources().getString(R.string.login_error), null);
                }
            }
        } while (retry);
        
        return resp;
    }

	/**
	 * Signs a GET to the OAuth YQL endpoint with HMAC-SHA1, using only the consumer key and secret
	 * and no user token. Failures are logged rather than thrown: the method then returns null and
	 * leaves the status at 500. Success sets 200 and returns a stream that shuts the HTTP client
	 * down when closed.
	 */
	private InputStream doOAuthGet() {
		InputStream sis = null;
		Logger.debug("About to OAuth something to " + getQueryUrl());
        OAuthConsumer consumer = new OAuthConsumer(null, CONSUMER_KEY, CONSUMER_SECRET, null);
        
        consumer.setProperty(OAuth.OAUTH_SIGNATURE_METHOD, OAuth.HMAC_SHA1);
        
        OAuthAccessor accessor = new OAuthAccessor(consumer);
        
        try {
            RequestParameters apiRequest = new RequestParameters();
            // The YQL statement goes in q, and the parameters are passed to the signer sorted by
            // name.
            apiRequest.addPara("q", this.mUrl);

            if (YQLDEBUG) {
                apiRequest.addPara("debug", "true");
                apiRequest.addPara("diagnostics", "true");
            }

			OAuthMessage oAuthMessage = accessor.newRequestMessage("GET", 
			        getOauthYQLServer(), 
                    apiRequest.getSortedParaMap().entrySet());
			
			List<Map.Entry<String, String>> headers = oAuthMessage.getHeaders();
			// Asks the server for a gzip-encoded body.
			headers.add(new OAuth.Parameter("Accept-Encoding", "gzip"));

			OAuthMessage results = null;

			HttpClient httpClient = new DefaultHttpClient();
			// A new client is created for each call, and this method owns it until it is handed to
			// closingStream().
			OAuthClient oAuthClient = new OAuthClient(new SingleThreadHttpClient(httpClient));

			try {
				results = oAuthClient.invoke(oAuthMessage,
						net.oauth.ParameterStyle.AUTHORIZATION_HEADER);
			} catch (OAuthException e) {
				Logger.error("Error doing YQL Oauth request: " + e);
			} catch (ClientProtocolException e) {
				Logger.error("Error doing YQL Oauth request: " + e);
			} catch (IOException e) {
				Logger.error("Error doing YQL Oauth request: " + e);
			}
            
            if (results != null) {
				try {
				    // Set before the body is read; if reading throws, the fall-through below
				    // resets it to 500.
				    m_oauthRespStatus = OAUTH_STATUS_OK; 
					sis = results.getBodyAsStream();
                    return closingStream(sis, httpClient);
				} catch (IOException e) {
					Logger.error("Error doing YQL Oauth request: " + e);
				}
            }
            // Reached only when no usable response was obtained, so the client is released here
            // instead of by the stream.
            httpClient.getConnectionManager().shutdown();
		} catch (IOException e) {
			Logger.error("Error doing YQL Oauth request: " + e);
		} catch (OAuthException e) {
			Logger.error("Error doing YQL Oauth request: " + e);
		} catch (URISyntaxException e) {
			Logger.error("Error doing YQL Oauth request: " + e);
		}
		m_oauthRespStatus = OAUTH_STATUS_FAIL; 
		return sis;
	}

	/**
	 * Ties the HTTP client's lifetime to the returned stream: closing the wrapper closes the body
	 * and then shuts the connection manager down, even if the close throws. A null body releases
	 * the client at once and yields null.
	 */
	private static InputStream closingStream(InputStream in, final HttpClient client) {
		if (in == null) {
			client.getConnectionManager().shutdown();
			return null;
		}
		return new FilterInputStream(in) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		};
	}

	/**
	 * Dispatches on the request type. The caller owns the returned stream and must close it, which
	 * for OAuth also releases the HTTP client. Login types throw HttpConnException when the
	 * account is missing or authentication fails twice; OAuth failures show up as a null return.
	 */
	public InputStream query() throws HttpConnException, IOException {
		InputStream sis = null;

        switch(this.mReqType) {
        case LOGIN_YQL:
            sis = doGet(mContext);
            break;
        case LOGIN_NO_YQL:
            sis = doGet(mContext);
            break;
        case NO_LOGIN_YQL:
            sis = doGetWithoutLogin(mContext);
            break;
        case NO_LOGIN_NO_YQL:
            sis = doGetWithoutLogin(mContext);
            break;
        case OAUTH_YQL:
            sis = doOAuthGet();
            break;
        case LOGIN_YQL_PUT:
            sis = doPut(mContext, this.getMsgBody());
            break;
        case LOGIN_YQL_POST:
            sis = doPost(mContext, this.getMsgBody());
            break;
        default:
            break;
        }
        
		return sis;
	}
    
    /**
     * Builds a signed resize URL. The options string is Base64-encoded, and an MD5 digest of "/" +
     * options + "/" + imageUrl followed by the MRS_SECRET bytes is Base64-encoded as the
     * signature. The result is MRS_URL + signature + "/" + options + "/" + imageUrl. If hashing or
     * encoding fails, the unchanged imageUrl is returned.
     */
    public static String genImageUrl(String imageUrl, int imageHeight, int imageWidth) {
        // Sizes arrive in dips and are converted to pixels before going into the options.
        int heightInPixels = (int) Util.convertDipsToPixels(imageHeight);
        int widthInPixels = (int) Util.convertDipsToPixels(imageWidth);
        StringBuilder builder ;
        String resourceUrl = imageUrl;
        try {
            builder = new StringBuilder();
            builder.append("cl=plain;fi=fit;q=75");
            // A size of zero or less leaves that dimension out; for example, height 0 and width 40
            // adds only ";w=" and the converted width before the app id.
            if(imageHeight > 0) {
                builder.append(";h=");
                builder.append(heightInPixels);
            }
            if(imageWidth > 0) {
                builder.append(";w=");
                builder.append(widthInPixels);
            }
            builder.append(";appid=");
            builder.append(ApplicationBase.getStringConfig("APP_ID_MRS"));
            String params = builder.toString();
            
            byte[] pDecodedBytes = params.getBytes();
            String y64Params = Base64.encodeBytes(pDecodedBytes, 64);
            
            String url = "/" + y64Params + "/" + imageUrl;
            
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(url.getBytes());
            md.update(ApplicationBase.getStringConfig("MRS_SECRET").getBytes());
            byte[] digest = md.digest();
            String signature = Base64.encodeBytes(digest, 64);
            
            builder = new StringBuilder();
            builder.append(ApplicationBase.getStringConfig("MRS_URL")).append(signature).append("/").append(y64Params).append("/").append(imageUrl);
            resourceUrl = builder.toString();
            
        } catch (NoSuchAlgorithmException nsae) {
            Logger.error("Caught an exception while generating resource server" +
                    " url " + nsae);
        } catch (IOException exc) {
            Logger.error("Caught an exception while generating resource server" +
                    " url " + exc);
        }
        return resourceUrl;
    }

	public static String getVideoBitRate(Context context) {
		VideoRate videoBitRate = VideoRate.LOW_VIDEO_BITRATE;

		// Only a slow network selects low; both remaining branches select high, so every other
		// network state maps to "high".
		if (sNetworkApi.isOnSlowNetwork(context)) {
			videoBitRate = VideoRate.LOW_VIDEO_BITRATE;
		} else if (sNetworkApi.isNetworkAvail(context, false) == 1) {
			videoBitRate = VideoRate.HIGH_VIDEO_BITRATE;
		} else {
			videoBitRate = VideoRate.HIGH_VIDEO_BITRATE;
		}

		String vbparam;
		switch (videoBitRate) {
			case LOW_VIDEO_BITRATE:
				vbparam = "low";
				break;
			case MED_VIDEO_BITRATE:
				vbparam = "med";
				break;
			case HIGH_VIDEO_BITRATE:
			default:
				vbparam = "high";
				break;
		}
		return vbparam;
	}

    /**
     * Drains the stream in 1024-byte reads and always closes it, logging rather than throwing a
     * close failure. A null stream yields null, and an empty one yields a zero-length array. Read
     * errors still propagate after the close.
     */
    public static byte[] getBytesFromStream(InputStream resp)
			throws HttpConnException, IOException
    {
        byte bytes[] = null;
        try {
            if (resp != null) {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream(
						1024);
				byte[] rBytes = new byte[1024];
				int r;
				while ((r = resp.read(rBytes)) != -1) {
					byteStream.write(rBytes, 0, r);
				}
				bytes = byteStream.toByteArray();
			}
        } finally {
        	if (resp != null) {
        		try {
					resp.close();
				} catch (IOException e) {
					Logger.error("Caught an exception during write of bytes in doGetBytes: " + e);
				}
        	}
        }
        return bytes;
    }

}
