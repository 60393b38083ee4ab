/*
 * Drives sign-in end to end under Robolectric. Each test starts from a launched splash screen with
 * nobody in NetworkUtils and follows the intent it starts to FantasyLoginActivity. The test then
 * fills in and presses the sign-in form and hands the login screen's result back to the splash
 * screen to see where it goes next. Robolectric only records started activities, so every hop is
 * replayed by hand: next() takes the recorded intent, and the test builds the target activity or
 * feeds a result to the splash controller. The toLogin field carries the request intent from
 * next() to receiveResult, so it must be set first.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.SplashScreenActivity;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the launcher, sign-in against the stand-in, a second start and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class FantasyLoginActivityTest {

    /**
     * Splash controller built in launch(); kept so tests can pause, resume, destroy it and deliver
     * results to it.
     */
    private ActivityController<SplashScreenActivity> splash;
    /**
     * The intent the splash screen used to open the sign-in screen; receiveResult needs this same
     * intent to match the result to that request.
     */
    private Intent toLogin;

    @Before
    public void launch() throws Exception {
        StandIn.ensureStarted();
        NetworkUtils.s_loginUser = null; // a new process: nobody in memory
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
    }

    @Test
    public void signInReachesHome() throws Exception {
        // signIn returns the splash screen's next intent after the sign-in result, which must open
        // the home screen.
        assertEquals(HomeActivity.class.getName(), signIn("alice", "secret").getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsItsMessage() throws Exception {
        FantasyLoginActivity login = typeAndSignIn("alice", "wrong");
        // after the progress dialog, the error
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("Sign in failed - Invalid ID or password.", message.getText().toString());
        // After the failure the sign-in screen must still be open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void signInGoesOnWhenTheScreenIsRecreatedMeanwhile() throws Exception {
        toLogin = next(splash.get());
        // what the screen saves while it signs in, e.g. when the phone is turned
        Bundle saved = new Bundle();
        saved.putString(LoginActivity.ACCOUNT_USERNAME, "alice");
        saved.putString(LoginActivity.ACCOUNT_PASSWORD, "secret");
        // setup(saved) hands the bundle to the screen as its saved state, so it goes on signing in
        // with the saved name and password without any typing.
        FantasyLoginActivity login = Robolectric.buildActivity(FantasyLoginActivity.class, toLogin).setup(saved).get();
        waitFor(login::isFinishing);
        // Result delivery follows the lifecycle: pause, onActivityResult through receiveResult,
        // then resume, after which the splash screen starts its next screen.
        splash.pause();
        shadowOf(splash.get()).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        splash.resume();
        assertEquals(HomeActivity.class.getName(), next(splash.get()).getComponent().getClassName());
    }

    @Test
    public void secondStartSkipsTheSignInScreen() throws Exception {
        signIn("alice", "secret");
        // Destroying the first splash screen and clearing the in-memory user leaves only the
        // stored account for the new launch, as in a new process.
        splash.pause().stop().destroy();
        NetworkUtils.s_loginUser = null;
        Activity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void signOutReturnsToTheSignInScreen() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("alice", "secret")).setup().get();
        // The sign-out item opens a confirmation dialog; its positive button confirms.
        shadowOf(home).clickMenuItem(R.id.sign_out);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
        Intent restart = next(home);
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // The account is still known to the AccountManager but is no longer logged in.
        assertFalse(AccountManager.getInstance(RuntimeEnvironment.getApplication()).getAccount("alice").isLoggedIn());
        // The restart intent goes to the existing splash screen as a new intent; with the account
        // logged out it must then open the sign-in screen.
        splash.pause().newIntent(restart).resume();
        assertEquals(FantasyLoginActivity.class.getName(), next(splash.get()).getComponent().getClassName());
    }

    /** Signs in on the screen the splash screen opens; returns what the splash screen opens next. */
    private Intent signIn(String name, String password) throws Exception {
        FantasyLoginActivity login = typeAndSignIn(name, password);
        waitFor(login::isFinishing);
        splash.pause();
        shadowOf(splash.get()).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        splash.resume();
        return next(splash.get());
    }

    /** Types the name and password into the sign-in screen that the splash screen opens and presses Sign In. */
    private FantasyLoginActivity typeAndSignIn(String name, String password) throws Exception {
        // Reading the splash screen's next intent also sets toLogin, which signIn and the
        // recreation test later pass to receiveResult.
        toLogin = next(splash.get());
        FantasyLoginActivity login = Robolectric.buildActivity(FantasyLoginActivity.class, toLogin).setup().get();
        type(login.findViewById(R.id.ldialog_box_id), name);
        type(login.findViewById(R.id.ldialog_box_pwd), password);
        // The click starts the sign-in; callers wait for its outcome themselves.
        login.findViewById(R.id.ldialog_btn_login).performClick();
        return login;
    }

    /** A user types into the box that has the focus. */
    private static void type(TextView box, String text) {
        // Focus first, as a user's tap gives it, then the text.
        box.requestFocus();
        box.setText(text);
    }

    /** The intent of the next activity that this one starts, once it has. */
    private static Intent next(Activity activity) throws Exception {
        // peek waits without taking the intent; getNextStartedActivity then removes it from the
        // queue, so a later call sees only activities started after it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
