/*
 * Drives an OAuth 1.0a login inside a WebView and hands the resulting tokens back to the caller
 * through setResult. onCreate reads the login parameters from the intent and calls doOAuth.
 * doOAuth builds the OAuth client, fetches a request token with up to four tries, then loads the
 * authorization page. The nested WebViewClient watches navigation. When a page starts loading at
 * the callback URL, it takes the oauth_verifier query value and, through the Handler, calls
 * getAccessToken on the same thread. A successful exchange returns a YOAuthLoginResult; failures
 * in the token steps show an error dialog whose OK button finishes with no result extra.
 */
package com.yahoo.mobile.client.android.oauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.mobile.client.android.oauth.util.OAuthTimeAdjuster;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthServiceProvider;
import net.oauth.client.OAuthClient;
import net.oauth.client.httpclient4.HttpClient4;

/**
 * Runs the Yahoo OAuth login flow in a WebView, using the
 * {@link YOAuthLoginParam} passed in the starting intent.
 */
public class YOAuthActivity extends Activity {
    private static final String LOG_TAG = "YOAuthActivity";
    /**
     * Endpoints, consumer credentials, callback and extra authorize parameters from the intent
     * extra "oauth_login_param". Every later step reads it, so it must be set before doOAuth runs.
     */
    private YOAuthLoginParam mLoginParam;
    private OAuthConsumer mOAuthConsumer;
    /**
     * Carries the consumer and the request token between getRequestToken, the authorize URL built
     * in getVerifier, and getAccessToken.
     */
    private OAuthAccessor mOAuthAccessor;
    /**
     * Set by onPageStarted from the callback URL's oauth_verifier query value just before
     * getAccessToken runs; null if that value is absent.
     */
    private String mVerifierCode = null;
    private OAuthClient mOAuthClient;
    private WebView mWeb = null;
    /**
     * Optional sign-up extras. The name is appended to the authorize URL as user_name, and a
     * non-empty token wraps the whole URL in the token verifier URL.
     */
    private String mNewUserName = null;
    private String mNewUserToken = null;
    /**
     * Message code that mHandler routes to getAccessToken.
     */
    private static final int MESSAGE_CODE_GET_ACCESS = 102;
    private static final String YAHOO_TOKEN_VERIFIER_URL = "https://secure.flickr.com/signin/yahoo?.ytoken=";

    // Number of attempts left to get a request token
    private int maxTry = 4;

    // OAuthTimeStamp adjuster
    OAuthTimeAdjuster mOAuthTimeAdjuster = OAuthTimeAdjuster.create();

    /**
     * Built only after a successful access token exchange, and sent back by
     * returnOAuthResult(true).
     */
    private YOAuthLoginResult mLoginResult;

    /**
     * Picks the message of showErrorDialog. NETWORK_EXCEPTION and REQUEST_TOKEN_EXCEPTION have
     * their own strings; the other two share the generic failure text.
     */
    enum ErrorType {
        NETWORK_EXCEPTION, OAUTH_EXCEPTION, REQUEST_TOKEN_EXCEPTION, URI_EXCEPTION
    };

    /**
     * onPageStarted delivers its message with dispatchMessage, which calls handleMessage at once
     * on the calling thread rather than queuing it. So getAccessToken runs inside the WebView
     * callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MESSAGE_CODE_GET_ACCESS) {
                getAccessToken();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.oauth);

        Intent i = getIntent();
        // Stays true when there is no intent or it carries no extras; the activity then finishes
        // with no result set.
        boolean missParam = true;
        if (i != null) {
            mNewUserToken = i.getStringExtra("sign_up_user_token");
            mNewUserName = i.getStringExtra("sign_up_user_name");
            if (Log.sLogLevel <= Log.VERBOSE) {
            }
            Bundle param = i.getExtras();
            if (param != null) {
                mLoginParam = (YOAuthLoginParam) i.getParcelableExtra("oauth_login_param");
                if (Log.sLogLevel <= Log.VERBOSE) {
                }
                missParam = false;
                // The request token network calls happen here, before onCreate returns.
                doOAuth();
            }
        }
        if (missParam) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(LOG_TAG, "login params is null");
            }
            // Reached only when missParam is true. When doOAuth ran, the activity stays up to show
            // the login page or an error dialog.
            finish();
        }
        if (mNewUserName != null) {
            if (Log.sLogLevel <= Log.VERBOSE) {
                Log.v(LOG_TAG, "new_username=" + mNewUserName);
            }
        }
    }

    /**
     * OAuth entry point.
     */
    private void doOAuth() {
        // Each getRequestToken call lowers maxTry, so the loop stops once the remaining tries are
        // used; on the first call that is four. If maxTry is already 0, no request is made. The
        // login-error redirect in shouldOverrideUrlLoading calls this again with whatever tries
        // remain, for example 3 after a first-try success.
        initOAuthClient();
        while (maxTry > 0) {
            // On success the authorization page is loaded once and the loop ends. URI and
            // unexpected errors set maxTry to 0, so the loop also ends.
            if (getRequestToken()) {
                getVerifier();
                break;
            }
        }
    }

    /**
     * Fills OAuthServiceProvider, OAuthConsumer, OAuthClient
     */
    private void initOAuthClient() {

        // Builds fresh provider, consumer and accessor objects on each call, so a repeated doOAuth
        // starts from a new accessor without the earlier request token.
        OAuthServiceProvider oauthProvider = new OAuthServiceProvider(mLoginParam.request_token_url,
                mLoginParam.authorize_url, mLoginParam.access_token_url);
        mOAuthConsumer = new OAuthConsumer(mLoginParam.callback_url, mLoginParam.consumer_key,
                mLoginParam.consumer_secret, oauthProvider);
        mOAuthAccessor = new OAuthAccessor(mOAuthConsumer);
        mOAuthClient = new OAuthClient(new HttpClient4());
    }

    /**
     * Fills in request token.
     * 
     * @return true if the request token was obtained
     */
    private boolean getRequestToken() {
        boolean succ = true;

        try {
            // Counted before the request, so every handler below sees the tries left after this
            // one. Starting at 4 the values are 3, 2, 1, 0, and only a failure at 0 shows a
            // dialog.
            --maxTry;
            List<Map.Entry<String, String>> oauthParams = new ArrayList<Map.Entry<String, String>>(2);
            oauthParams.add(new OAuth.Parameter("oauth_callback", mLoginParam.callback_url));
            // The timestamp comes from mOAuthTimeAdjuster, which is also given each OAuthException
            // below, so a retry asks it again after that.
            mOAuthTimeAdjuster.addTimestampToParams(oauthParams);
            // On success the library stores the request token in mOAuthAccessor.requestToken,
            // which getVerifier reads.
            mOAuthClient.getRequestToken(mOAuthAccessor, "GET", oauthParams);
        } catch (IOException e) {
            if (maxTry < 1) {
                showErrorDialog(ErrorType.NETWORK_EXCEPTION);
            }
            succ = false;
        } catch (OAuthException e) {
            // Hands the error to the time adjuster before the next try.
            mOAuthTimeAdjuster.adjustAccoridngToOAuthException(e);
            if (maxTry < 1) {
                showErrorDialog(ErrorType.REQUEST_TOKEN_EXCEPTION);
            }
            e.printStackTrace();
            succ = false;
        } catch (URISyntaxException e) {
            // A malformed URI stays the same on retry, so the tries end at once.
            maxTry = 0;
            showErrorDialog(ErrorType.URI_EXCEPTION);
            e.printStackTrace();
            succ = false;
        } catch (Exception e) {
            // Any other exception also ends the tries and shows the generic OAuth failure message.
            maxTry = 0;
            showErrorDialog(ErrorType.OAUTH_EXCEPTION);
            succ = false;
        }
        return succ;
    }

    /**
     * Shows a WebView for user to finish returning verifier code by visiting
     * certain URL
     */
    private void getVerifier() {

        // Builds A?oauth_token=T&oauth_callback=C from authorize URL A, request token T and
        // callback C. It then appends each extra pair as &k=v and an optional &user_name=N, all as
        // given with no encoding.
        String url = mLoginParam.authorize_url + "?oauth_token=" + mOAuthAccessor.requestToken + "&oauth_callback="
                + mLoginParam.callback_url;
        // extra_authParams must not be null here. A YOAuthLoginParam rebuilt from a Parcel always
        // has a list, empty if no pairs were written.
        Iterator<Map.Entry<String, String>> iter;
        // append the app's extra OAuth params
        for (iter = mLoginParam.extra_authParams.iterator(); iter.hasNext();) {
            Map.Entry<String, String> param = iter.next();
            url += "&" + param.getKey() + "=" + param.getValue();
        }

        if (mNewUserName != null) {
            url += "&user_name=" + mNewUserName;
        }

        // With a non-empty sign-up token, the first page loaded is the token verifier URL,
        // carrying the authorize URL in redir.
        if (!TextUtils.isEmpty(mNewUserToken)) {
            // The inner URL is encoded, so its own "&" parameters stay inside "redir=".
            url = YAHOO_TOKEN_VERIFIER_URL + mNewUserToken + "&.src=yandroidflickr&redir=" + Uri.encode(url);
        }

        if (Log.sLogLevel <= Log.VERBOSE) {
        }

        // The WebView comes from R.layout.oauth, which onCreate sets before doOAuth.
        mWeb = (WebView) findViewById(R.id.webview);
        try {
            // Clear cookies before showing the login page
            CookieSyncManager.createInstance(this);
            CookieManager cookies = CookieManager.getInstance();
            cookies.removeAllCookie();
            if (Log.sLogLevel <= Log.VERBOSE) {
            }
        } catch (IllegalStateException e) {
            // A failure to clear cookies is only printed, so the login page still loads.
            e.printStackTrace();
        }
        mWeb.getSettings().setSavePassword(false);
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setUseWideViewPort(true);
        // The client compares URLs by prefix against these two values to decide what to load and
        // when the verifier has arrived.
        mWeb.setWebViewClient(new YOAuthWebViewClient(mOAuthConsumer.serviceProvider.userAuthorizationURL,
                mOAuthConsumer.callbackURL));
        final Activity activity = this;
        // WebView reports 0 to 100, while Activity.setProgress takes 0 to 10000, so 45 becomes
        // 4500.
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Activities and WebViews measure progress with different
                // scales.
                // The progress meter will automatically disappear when we reach
                // 100%
                activity.setProgress(progress * 100);
            }
        });
        mWeb.loadUrl(url);

    }

    /**
     * Report login result
     * 
     * @param success login result
     */
    private void returnOAuthResult(boolean success) {
        // Both outcomes use RESULT_OK. Callers tell failure by the missing "oauth_login_result"
        // extra, not by the result code.
        Intent i = new Intent();
        // if succeeded login, return login result back;
        if (success) {
            Bundle b = new Bundle();
            b.putParcelable("oauth_login_result", mLoginResult);
            i.putExtras(b);
        }
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Exchanges the request token and verifier for the access token and
     * returns the login result on success.
     */
    private void getAccessToken() {
        boolean succ = true;
        // Sends the verifier and the request token; the verifier is null if the callback URL had
        // none.
        List<Map.Entry<String, String>> oauthParams = new ArrayList<Map.Entry<String, String>>(3);
        oauthParams.add(new OAuth.Parameter("oauth_verifier", mVerifierCode));
        oauthParams.add(new OAuth.Parameter("oauth_token", mOAuthAccessor.requestToken));
        mOAuthTimeAdjuster.addTimestampToParams(oauthParams);

        if (Log.sLogLevel <= Log.VERBOSE) {
        }
        if (Log.sLogLevel <= Log.VERBOSE) {
        }

        try {
            OAuthMessage response = mOAuthClient.getAccessToken(mOAuthAccessor, "GET", oauthParams);
            if (Log.sLogLevel <= Log.VERBOSE) {
            }
            response.getParameters();
            // Consumer credentials come from the accessor and the access token and secret from the
            // response. Every response parameter, those two included, goes in as extras.
            mLoginResult = new YOAuthLoginResult(mOAuthAccessor.consumer.consumerKey,
                    mOAuthAccessor.consumer.consumerSecret, response.getParameter("oauth_token"),
                    response.getParameter("oauth_token_secret"), response.getParameters());
        } catch (IOException e) {
            showErrorDialog(ErrorType.NETWORK_EXCEPTION);
            succ = false;
        } catch (OAuthException e) {
            showErrorDialog(ErrorType.OAUTH_EXCEPTION);
            e.printStackTrace();
            succ = false;
        } catch (URISyntaxException e) {
            showErrorDialog(ErrorType.URI_EXCEPTION);
            e.printStackTrace();
            succ = false;
        }

        // Only success returns from here; on failure the dialog's OK button returns the failed
        // result.
        if (succ) {
            returnOAuthResult(succ);
        }
    }

    /**
     * Customer web view client, which observers to user's login procedure.
     */
    private class YOAuthWebViewClient extends WebViewClient {
        /*
         * Auth url for current client
         */
        private String mOAuth_Authorize_url;
        /*
         * Callback url for current client
         */
        private String mOAuth_Callback_url;
        /**
         * False until onPageStarted sees the callback URL. Before that, shouldOverrideUrlLoading
         * lets the callback load so onPageStarted can read it; afterwards it blocks further loads
         * of it.
         */
        private boolean mHasRedirectedToCallbackUrl = false;

        /**
         * Marks where the message text starts in an sms: URL.
         */
        private static final String SMSURI_BODYPART = "?body=";
        /** The prefix of SMS URI scheme. */
        private static final String SMSURI_SMSPART = "sms:";
        /**
         * Applicable SMS URI content is of the form "smsto:{phoneNo}" and the
         * body part of SMS is indicated by {@link #SMSURI_BODYPART}.
         */
        private static final String SMS_PREFIX = "smsto:";
        /**
         * Intent extra key for the message body, read by SMS apps.
         */
        private static final String SMS_BODY = "sms_body";

        private YOAuthWebViewClient() {

        }

        /**
         * Constructor
         */
        public YOAuthWebViewClient(String authUrl, String callbackUrl) {
            mOAuth_Authorize_url = authUrl;
            mOAuth_Callback_url = callbackUrl;
        }

        /**
         * Constructs an intent to open an SMS associated app from a url of the
         * form "sms:{phoneNo}?body={text}".
         * 
         * @param content the sms url
         * @return Associated Intent; null if invalid content is found.
         * 
         */
        private final Intent constructSMSIntent(String content) {
            // Example: "sms:92500?body=START" gives smsIdx 0 and bodyIdx 9, so the number is
            // "92500", the body is "START" and the intent is ACTION_SENDTO to smsto:92500. Without
            // "?body=", without "sms:" (as in "smsto:1?body=x"), or with the body marker before
            // "sms:", the result is null.
            Intent intent = null;

            int smsIdx = content.indexOf(SMSURI_SMSPART);
            int bodyIdx = content.indexOf(SMSURI_BODYPART);

            if ((smsIdx != -1) && (bodyIdx != -1) && (smsIdx <= bodyIdx)) {
                String bodyContent = content.substring(bodyIdx + SMSURI_BODYPART.length());
                if (Log.sLogLevel <= Log.VERBOSE) {
                    Log.v(LOG_TAG, "content=" + bodyContent);
                }

                String smsContent = content.substring(smsIdx + SMSURI_SMSPART.length(), bodyIdx);
                if (Log.sLogLevel <= Log.VERBOSE) {
                    Log.v(LOG_TAG, "prefix=" + smsContent);
                }

                Uri contentUri = Uri.parse(SMS_PREFIX + smsContent);
                intent = new Intent(Intent.ACTION_SENDTO, contentUri);
                intent.putExtra(SMS_BODY, bodyContent);
            }
            return intent;
        }

        /**
         * Test/debug dedicated method.
         * 
         * @param urlContent
         */
        private void testConstructSMSIntent(final String urlContent) {
            Log.d(LOG_TAG, "url:" + urlContent);
            Intent intent = constructSMSIntent(urlContent);
            if (intent != null) {
                Log.d(LOG_TAG, "data:" + intent.getData());
                Log.d(LOG_TAG, SMS_BODY + ":" + intent.getStringExtra(SMS_BODY));
            } else {
                Log.d(LOG_TAG, "returned Intent is null.");
            }
        }

        /**
         * Test/debug dedicated method.
         * 
         */
        @SuppressWarnings("unused")
        public void testConstructSMSIntent() {
            // Runs one URL that yields an intent and two that return null, logging each result.
            String urlContent = "sms:92500?body=START";
            testConstructSMSIntent(urlContent);
            urlContent = "dfdfdf";
            testConstructSMSIntent(urlContent);
            urlContent = "sms:92500";
            testConstructSMSIntent(urlContent);
        }

        /**
         * Intercepts certain url, which will open a browser
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Log.sLogLevel <= Log.VERBOSE) {
            }

            boolean result = true; // true = don't load in webview
            // Authorize URLs are loaded by an explicit loadUrl, and returning true stops the
            // WebView from also loading them itself.
            if (url.startsWith(mOAuth_Authorize_url)) {
                view.loadUrl(url);
            } else if (url.startsWith("sms")) {
                Intent smsIntent = constructSMSIntent(url);
                if (smsIntent != null) {
                    startActivity(smsIntent);
                } else {
                    showErrorDialog(ErrorType.URI_EXCEPTION);
                }
            } else {
                // This login-error page restarts the request token and authorize steps in the same
                // WebView.
                if (url.startsWith("https://mlogin.yahoo.com/w/login/user?_err=NOLOGIN")) {
                    doOAuth();
                } else if (url.startsWith(this.mOAuth_Callback_url)) {
                    result = mHasRedirectedToCallbackUrl;
                } else {
                    // Every other URL loads normally in the WebView.
                    result = false;
                }
            }
            return result;
        }

        /**
         * Gets notified on the following: <br/>
         * 1. web redirects to callback link, we need to extract the verify code
         * <br/>
         */
        @Override
        public void onPageStarted(WebView view, String u, Bitmap favicon) {
            if (Log.sLogLevel <= Log.VERBOSE) {
            }
            // The callback page is stopped rather than shown. Its oauth_verifier query value is
            // stored, and getAccessToken runs right away through mHandler.
            if (u.startsWith(this.mOAuth_Callback_url)) {
                mHasRedirectedToCallbackUrl = true;
                view.stopLoading();
                Uri u_parsed = Uri.parse(u);
                String verifierCode = u_parsed.getQueryParameter("oauth_verifier");
                mVerifierCode = verifierCode;
                if (Log.sLogLevel <= Log.VERBOSE) {
                }
                Message msg = mHandler.obtainMessage(MESSAGE_CODE_GET_ACCESS);
                mHandler.dispatchMessage(msg);
            } else {
                setProgressBarVisibility(true);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setProgressBarVisibility(false);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(LOG_TAG, "WebViewClient onReceivedSslError");
            }
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(LOG_TAG, "SSL primary error:" + error.getPrimaryError());
            }

            // Do not load pages with invalid SSL certificates
            handler.cancel();
        }
    }

    private void showErrorDialog(ErrorType e) {
        // OAUTH_EXCEPTION and URI_EXCEPTION keep this generic message.
        int errorMsgId = com.yahoo.mobile.client.android.oauth.R.string.yoauth_login_oauth_failed;

        if (e == ErrorType.NETWORK_EXCEPTION) {
            errorMsgId = com.yahoo.mobile.client.android.oauth.R.string.yoauth_login_network_error;
        } else if (e == ErrorType.REQUEST_TOKEN_EXCEPTION) {
            errorMsgId = com.yahoo.mobile.client.android.oauth.R.string.yoauth_login_request_token_failed;
        }

        // show() returns at once. The flow ends only when the user taps OK, which dismisses the
        // dialog and calls returnOAuthResult(false).
        new AlertDialog.Builder(this).setMessage(errorMsgId)
                .setTitle(com.yahoo.mobile.client.android.oauth.R.string.yoauth_login_error_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        returnOAuthResult(false);
                    }
                }).show();

    }

}
