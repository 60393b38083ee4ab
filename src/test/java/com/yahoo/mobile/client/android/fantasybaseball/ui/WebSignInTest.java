/*
 * Runs the two sign-ins that pass through a web page, from the splash screen to the home screen.
 * Each test starts at the splash screen with no signed-in user and opens the login screen from the
 * intent the splash screen starts. It then triggers the web step. followTheLink does by hand what
 * a real page visit would, and afterSignIn passes each result back up the chain of screens. next()
 * catches each activity started along the way.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.SplashScreenActivity;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.share.activity.AntiBotActivity;
import com.yahoo.mobile.client.share.activity.OpenIdWebActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The sign-ins that pass through a web page (OpenID partner, captcha) reach Home. */
@RunWith(RobolectricTestRunner.class)
public class WebSignInTest {

    /**
     * The splash controller is kept so it can be paused and resumed around receiving the login
     * result.
     */
    private ActivityController<SplashScreenActivity> splash;
    /**
     * The intent that started login; receiveResult needs it to route login's result back to the
     * splash screen.
     */
    private Intent toLogin;
    private FantasyLoginActivity login;

    @Before
    public void launch() throws Exception {
        StandIn.ensureStarted();
        // Clears any signed-in user, so the splash screen goes to login.
        NetworkUtils.s_loginUser = null;
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        toLogin = next(splash.get());
        login = Robolectric.buildActivity(FantasyLoginActivity.class, toLogin).setup().get();
    }

    @Test
    public void googleSignInReachesHome() throws Exception {
        // The partner sign-in button opens the web page screen.
        login.findViewById(R.id.ldialog_btn_google).performClick();
        Intent toPartner = next(login);
        Activity partner = Robolectric.buildActivity(OpenIdWebActivity.class, toPartner).setup().get();
        followTheLink((WebView) partner.findViewById(com.yahoo.mobile.client.android.libs.account.R.id.openid_webview));
        assertEquals(HomeActivity.class.getName(), afterSignIn(toPartner, partner).getComponent().getClassName());
    }

    @Test
    public void captchaSignInReachesHome() throws Exception {
        // type() moves the focus to each box first, as a user would.
        type(R.id.ldialog_box_id, "carol");
        type(R.id.ldialog_box_pwd, "secret");
        login.findViewById(R.id.ldialog_btn_login).performClick();
        Intent toCaptcha = next(login);
        Activity captcha = Robolectric.buildActivity(AntiBotActivity.class, toCaptcha).setup().get();
        followTheLink((WebView) ((ViewGroup) captcha.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(HomeActivity.class.getName(), afterSignIn(toCaptcha, captcha).getComponent().getClassName());
    }

    /**
     * As the web view would when the user follows the page's link: fetches it with the cookies,
     * keeps the cookies it sets and tells the app's client the address it is sent on to.
     */
    private static void followTheLink(WebView web) throws Exception {
        // Robolectric's WebView fetches nothing, so the test fetches the last loaded address
        // itself with plain HTTP.
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        Matcher link;
        try (InputStream in = page.openStream()) {
            link = Pattern.compile("href=\"([^\"]*)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Only the first href is used. If there is none, find() fails and group(1) below throws.
        link.find();
        // fromHtml decodes entities such as &amp; in the attribute, and the URL constructor
        // resolves a relative link against the page.
        URL signIn = new URL(page, Html.fromHtml(link.group(1)).toString());
        HttpURLConnection http = (HttpURLConnection) signIn.openConnection();
        // Redirects are turned off so the 302 and its Location and Set-Cookie headers can be read.
        http.setInstanceFollowRedirects(false);
        assertEquals(302, http.getResponseCode());
        // Header index 0 is the status line, which has no key, so the loop starts at 1 and stops
        // at the first null key.
        for (int i = 1; http.getHeaderFieldKey(i) != null; i++) {
            if (http.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                // Stores each cookie for the sign-in address, where the app's code can read it
                // from CookieManager.
                CookieManager.getInstance().setCookie(signIn.toString(), http.getHeaderField(i));
            }
        }
        // Reports the redirect target as a page start, which is how the client learns where the
        // sign-in ended.
        shadowOf(web).getWebViewClient().onPageStarted(web, http.getHeaderField("Location"), null);
    }

    /** Hands the web page's result back to the sign-in screen and its result to the splash screen; what the splash screen opens next. */
    private Intent afterSignIn(Intent toWeb, Activity web) throws Exception {
        // The web screen's result is read only after it finishes.
        waitFor(web::isFinishing);
        shadowOf(login).receiveResult(toWeb, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        waitFor(login::isFinishing);
        // Pausing before and resuming after mirrors how Android delivers a result to an activity
        // coming back to the front.
        splash.pause();
        shadowOf(splash.get()).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        splash.resume();
        return next(splash.get());
    }

    /** A user types into the box that has the focus. */
    private void type(int box, String text) {
        login.findViewById(box).requestFocus();
        ((TextView) login.findViewById(box)).setText(text);
    }

    /** The intent of the next activity that this one starts, once it has. */
    private static Intent next(Activity activity) throws Exception {
        // peek waits without consuming the intent; get then removes it, so a later call sees the
        // following start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
