/*
 * Runs a provider's login page in a WebView and turns the resulting session cookie into an
 * account. onStart installs the cookies passed in COOKIE_KEY and loads the OPENID_URL_KEY URL with
 * a ".done" parameter pointing at DONE_URL. OpenIdWebViewClient watches each page load. On
 * reaching DONE_URL it reads the cookie back and builds an OpenIdAccount on a worker thread,
 * returning the username with RESULT_OK, or RESULT_CANCELED if that fails. An error page or the
 * terminal front page clears the cookies and closes the activity. stopState is set by
 * onPageFinished and acted on by the next onPageStarted.
 */
package com.yahoo.mobile.client.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.OpenIdAccountManager;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.network.HttpConnException;

public class OpenIdWebActivity extends Activity {

    private static final String TAG = "OpenIdLoginActivity";

    public static final String OPENID_URL_KEY = "OPENID_URL_KEY";
    public static final String COOKIE_KEY = "COOKIE";

    /**
     * Substring matched against each finished page URL to detect the provider's error page.
     */
    private static final String OPENID_ERROR_URL_PATTERN = "w/login/openlogin/general_error";

    private static final String OPENID_DOMAIN = "yahoo.com";
    private static final String DONE_URL = "http://mlogin.yahoo.com/app_openid_done";

    public static final int OPENID_CONNECTION_MSG = R.string.openid_connection_msg;

    private WebView mOpenIdWebView;

    private LinearLayout loadingProgressbar;
    private TextView loadingText;

    /**
     * A page that starts loading at this host and path, compared case-insensitively, ends the flow
     * without a result.
     */
    private static final String TERMINAL_STATE_HOST = "m.yahoo.com";
    private static final String TERMINAL_STATE_PATH = "/w/ygo-frontpage";

    /**
     * Set once an error page has finished loading; the next page start then clears the cookies and
     * finishes.
     */
    private boolean stopState = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.openid_web_view);
        // Created here, in onCreate, before onStart calls CookieSyncManager.getInstance().sync().
        CookieSyncManager.createInstance(getApplicationContext());
        mOpenIdWebView = (WebView) findViewById(R.id.openid_webview);
        // Passwords typed into the provider page are not stored by the WebView.
        mOpenIdWebView.getSettings().setSavePassword(false);
        mOpenIdWebView.getSettings().setJavaScriptEnabled(true);
        mOpenIdWebView.getSettings().setUseWideViewPort(true);
        mOpenIdWebView.setWebViewClient(new OpenIdWebViewClient());
        loadingProgressbar = (LinearLayout) findViewById(R.id.loadingProgressbar);
        loadingText = (TextView) findViewById(R.id.loadingText);
        mOpenIdWebView.requestFocus(View.FOCUS_DOWN);

        // Takes focus back on touch down and up so the page's input fields can get the keyboard;
        // returning false leaves the touch itself to the WebView.
        mOpenIdWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        });
    }

    /**
     * Runs on every start, so the cookies are reinstalled and the page reloaded each time the
     * activity comes back to the foreground. The COOKIE_KEY array must be present; an empty array
     * installs no cookies.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = getIntent();
        String openIdUrl = intent.getStringExtra(OPENID_URL_KEY);
        String[] setCookies = intent.getStringArrayExtra(COOKIE_KEY);
        Log.d(TAG, "OpenId Url: " + openIdUrl);

        CookieManager cManager = CookieManager.getInstance();
        for (int i = 0; i < setCookies.length; i++) {
            cManager.setCookie(OPENID_DOMAIN, setCookies[i]);
            // the cookie is a session credential, so only its length is logged
            Log.d(TAG, "SetCookie: " + setCookies[i].length() + " chars");
        }
        CookieSyncManager.getInstance().sync();
        mOpenIdWebView.loadUrl(openIdUrl + "&.done=" + DONE_URL);
    }

    /**
     * Reads all cookies for the domain as one string and passes it to createNewAccount. Returns
     * null when no cookie is set, and lets HttpConnException reach the caller.
     */
    private OpenIdAccountManager.OpenIdAccount getAccountFromCookie() throws HttpConnException {
        CookieManager cManager = CookieManager.getInstance();
        String cookie = cManager.getCookie(OPENID_DOMAIN);
        OpenIdAccountManager.OpenIdAccount account = null;
        if (cookie != null) {
            Log.d(TAG, "Cookies retrieved after doing openid login: " + cookie.length() + " chars");
            OpenIdAccountManager openIdAccountManager = OpenIdAccountManager.getInstance(getApplicationContext());
            account = openIdAccountManager.createNewAccount(cookie);
        }

        return account;
    }

    /**
     * Removes every cookie the WebView holds, not only the ones for the OpenID domain, then syncs
     * them to storage.
     */
    private void clearCookie() {
        CookieManager cManager = CookieManager.getInstance();
        cManager.removeAllCookie();
        CookieSyncManager.createInstance(getApplicationContext()).sync();
    }

    /**
     * Back clears the cookies first; the default handling then closes the activity, which reports
     * RESULT_CANCELED by default.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearCookie();
        }
        return super.onKeyDown(keyCode, event);
    }

    private class OpenIdWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Only records the error; the activity closes when the next page starts loading.
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {
            Log.d(TAG, "onPageFinished: " + url);
            if (url.contains(OPENID_ERROR_URL_PATTERN)) {
                stopState = true;
            }
            loadingProgressbar.setVisibility(View.INVISIBLE);
        }

        /**
         * Returning false lets the WebView load every URL itself, so each navigation reaches
         * onPageStarted.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Log.d(TAG, "Loading url " + url);
            return false;
        }

        /**
         * Checks run in this order: a pending error stop, then the done URL, then the terminal
         * page.
         */
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            Log.d(TAG, "onPageStarted: " + url);
            loadingProgressbar.setVisibility(View.VISIBLE);
            loadingText.setText(url);

            if (stopState) {
                clearCookie();
                finish();
                return;
            }

            // The URL is trimmed and lower-cased before the prefix test, so DONE_URL followed by
            // "?x=1", with any letter case or surrounding spaces, still matches.
            if (url.trim().toLowerCase().startsWith(DONE_URL)) {
                // The done page is hidden while the account is being built.
                view.setVisibility(WebView.INVISIBLE);
                // The account is made off the UI thread, because making it fetches the crumb from
                // the network; its result is shown back on the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Log.d(TAG, "Successfully logged in using openid....");
                            final OpenIdAccountManager.OpenIdAccount openIdAccount = getAccountFromCookie();
                            // Toast, setResult and finish are posted back to the UI thread from
                            // the worker thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (openIdAccount != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("account_username", openIdAccount.getYusername());
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        Toast.makeText(OpenIdWebActivity.this, "Unable to get authentication information from server", Toast.LENGTH_SHORT).show();
                                        Log.e(TAG, "Unable to get cookie needed for OpenIdAccount ");
                                        clearCookie();
                                        setResult(RESULT_CANCELED, new Intent());
                                        finish();
                                    }
                                }
                            });
                        } catch (final HttpConnException e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(OpenIdWebActivity.this, "Invalid authentication information from server", Toast.LENGTH_SHORT).show();
                                    Log.e(TAG, "Error creating the OpenIdAccount " + e);
                                    clearCookie();
                                    setResult(RESULT_CANCELED, new Intent());
                                    finish();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                Uri reqUri = Uri.parse(url);
                // Uri.getHost or getPath can return null for an unusual URL;
                // equalsIgnoreCase(null) is false, so such URLs are treated as non-terminal.
                if (TERMINAL_STATE_HOST.equalsIgnoreCase(reqUri.getHost())
                        && TERMINAL_STATE_PATH.equalsIgnoreCase(reqUri.getPath())) {
                    clearCookie();
                    finish();
                }
            }
        }
    }
}
