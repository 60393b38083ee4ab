/*
 * Drives YOAuthActivity under Robolectric and checks the result it sets. start builds a
 * YOAuthLoginParam from OAUTH and CALLBACK and opens the activity with it. The success test
 * follows the request token into the WebView's authorize URL. It then hands the callback redirect
 * to the WebView's client by hand and checks the access token in the result intent, along with the
 * logged access-token request that carries the verifier. The refusal test checks the error dialog,
 * and checks that confirming it leaves RESULT_OK with no extras. standIn runs before each test so
 * that StandIn is started and the HTTPS socket factory is in place before any activity connects.
 */
package com.yahoo.mobile.client.android.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.mobile.client.android.fantasybaseball.StandIn;

import net.oauth.OAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class YOAuthActivityTest {

    /**
     * Base of all three endpoints: start appends request, access and authorize path parts to it,
     * and the expected authorize URL is built from it too.
     */
    static final String OAUTH = "https://secure.flickr.com/services/oauth/";
    /**
     * Given to the activity as the callback; the authorize URL must carry it, and the redirect the
     * test feeds the WebView client starts with it.
     */
    static final String CALLBACK = "yflickr://oauth";

    @Before
    public void standIn() throws Exception {
        StandIn.ensureStarted();
        // As on a phone, https goes through the platform's TLS (Conscrypt), not the JDK's.
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make SSLContext use the installed
        // provider's defaults.
        tls.init(null, null, null);
        // This default is static and applies to every HttpsURLConnection made afterwards, so it
        // has to be set before start opens the first connection.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /**
     * The tests read the outcome of the request-token step as soon as this returns, so setup's
     * create/start/resume must already have fetched the token and loaded the page or shown the
     * error. The extra perms=write parameter reappears after the callback in the authorize URL.
     */
    private YOAuthActivity start(String requestTokenUrl) {
        List<Map.Entry<String, String>> extra = new ArrayList<Map.Entry<String, String>>();
        extra.add(new OAuth.Parameter("perms", "write"));
        YOAuthLoginParam param = new YOAuthLoginParam(requestTokenUrl, OAUTH + "access_token", OAUTH + "authorize",
                "consumer-key", "consumer-secret", CALLBACK, extra);
        // Both tests pass the param under this extra key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YOAuthActivity.class).putExtra("oauth_login_param", param);
        return Robolectric.buildActivity(YOAuthActivity.class, intent).setup().get();
    }

    /** Request token, the authorization page in the WebView, its redirect to the callback, access token, result. */
    @Test
    public void signsInAndReturnsTheAccessToken() throws Exception {
        // The mark is taken before the activity exists, so logSince covers the request-token and
        // access-token calls.
        long mark = StandIn.mark();
        YOAuthActivity activity = start(OAUTH + "request_token");

        WebView web = (WebView) activity.findViewById(R.id.webview);
        // The expected URL is the authorize endpoint plus the request token, the callback and then
        // the extra parameters, in that order.
        assertEquals(OAUTH + "authorize?oauth_token=72157600000000001-0123456789abcdef&oauth_callback=" + CALLBACK + "&perms=write",
                shadowOf(web).getLastLoadedUrl());
        // The user allows it: the page sends the WebView to the callback, as a WebView reports it to its client.
        String callback = CALLBACK + "?oauth_token=72157600000000001-0123456789abcdef&oauth_verifier=5d1b9c2e7f3a4d60";
        WebViewClient client = shadowOf(web).getWebViewClient();
        // False means the activity lets the WebView load the callback itself, so the activity's
        // work has to happen in onPageStarted, which the next line calls.
        assertFalse(client.shouldOverrideUrlLoading(web, callback));
        client.onPageStarted(web, callback, null);

        ShadowActivity shadow = shadowOf(activity);
        // No looper is idled here, so the access-token exchange and setResult complete within
        // onPageStarted.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        YOAuthLoginResult result = shadow.getResultIntent().getParcelableExtra("oauth_login_result");
        assertEquals("consumer-key", result.consumer_key);
        assertEquals("72157600000000002-fedcba9876543210", result.oauth_token);
        assertEquals("7b6b8d33bae1c591", result.oauth_secret);
        // Response parameters beyond the token and secret are kept and can be read by name.
        assertEquals("alice", result.getExtraOauthResultParameter("username"));
        String log = StandIn.logSince(mark).toString();
        // (?s) lets .* cross line breaks in the log, and passing the log as the message shows it
        // when the match fails.
        assertTrue(log, log.matches("(?s).*GET " + OAUTH + "access_token\\?[^,]*oauth_verifier=5d1b9c2e7f3a4d60.*"));
    }

    /** A request token the server refuses: after the retries, the error dialog; OK returns no result. */
    @Test
    public void refusedRequestTokenShowsItsErrorAndReturnsNoResult() {
        // An endpoint the server refuses, so the request-token step fails and goes through its
        // retries before the dialog appears.
        YOAuthActivity activity = start(OAUTH + "request_token_for_an_unknown_consumer");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.yoauth_login_request_token_failed), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.yoauth_login_error_title), shadowOf(dialog).getTitle().toString());
        // The click only queues the dialog's handling; idling the main looper runs it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // A refusal still reports RESULT_OK; only the missing extras tell it apart from success.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent().getExtras());
    }
}
