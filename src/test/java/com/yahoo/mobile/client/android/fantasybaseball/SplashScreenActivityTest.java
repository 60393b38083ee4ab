/*
 * Checks two starts of the launcher screen under Robolectric. The first test is a plain create
 * that must show the application name as the second child of its root layout. The second test is a
 * full setup with a login user already held in NetworkUtils, and it must move on to the sign-in
 * screen. That test sets the shared static NetworkUtils.s_loginUser before building the activity
 * and sets it back to null at its end, so later tests in the same JVM start with nobody in memory.
 */
package com.yahoo.mobile.client.android.fantasybaseball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.ui.FantasyLoginActivity;
import com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest;
import com.yahoo.mobile.client.android.fantasybaseball.util.LoginUser;
import com.yahoo.mobile.client.share.provider.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void launcherOpensWithItsLayoutUnderTheAppsApplication() {
        // Guards the premise of the test: Robolectric built the app's own Application class from
        // the manifest, not a default one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof YahooFantasyBaseballApp);

        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).create().get();

        ViewGroup root = (ViewGroup) activity.findViewById(R.id.activity_root);
        // Index 1 is the root's second child, so this check depends on the order of children in
        // the layout.
        assertEquals(activity.getString(R.string.application_name), ((TextView) root.getChildAt(1)).getText().toString());
    }

    /** The user held in memory has no stored account any more (signed in with OpenID, since removed). */
    @Test
    public void aLoginUserWithoutAnAccountIsAskedToSignIn() throws Exception {
        StandIn.ensureStarted();
        // Set before the activity is built so that its start-up already finds a user in memory,
        // here one with the OPENID account type.
        NetworkUtils.s_loginUser = new LoginUser("dave", Share.AccountType.OPENID_ACCOUNT, RuntimeEnvironment.getApplication());

        // setup() runs create, start, postCreate, resume and visible; the next screen is started
        // later, hence the wait below.
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // peekNextStartedActivity leaves the recorded intent queued, so getNextStartedActivity on
        // the next line still returns it.
        LeagueActivityTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FantasyLoginActivity.class.getName(), next.getComponent().getClassName());
        // Clearing the static keeps this user out of other tests that run in the same JVM.
        NetworkUtils.s_loginUser = null;
    }
}
