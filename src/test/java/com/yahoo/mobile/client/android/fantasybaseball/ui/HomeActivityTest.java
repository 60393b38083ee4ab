/*
 * Signs in with nothing cached, builds the home screen and waits until its team list holds two
 * rows, then compares each row's shown texts with the league data the app loaded. It then clicks
 * the first row's roster area and builds the team screen itself from the intent that click
 * recorded, waiting until a batter's name shows. The sign-in steps are the same as in
 * LeagueActivityTest.signInAtHome, but the home activity is kept here, and no league is awaited in
 * the memory store. The waitFor and texts helpers come from that class.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.texts;
import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.util.LoginUser;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.provider.Share;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alice's home screen after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeListsTheTeamsAndARowOpensTheTeam() throws Exception {
        // signed in as the splash screen leaves it, with nothing cached yet
        StandIn.ensureStarted();
        // The account, the login user and the memory store all use the same user name, and they
        // are set in the same order as signInAtHome before any activity is built.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).createOrUpdateAccount("alice", "secret", false);
        NetworkUtils.s_loginUser = new LoginUser("alice", Share.AccountType.Y_ACCOUNT, RuntimeEnvironment.getApplication());
        MemoryStore.initializeInstance(RuntimeEnvironment.getApplication(), "alice");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup teams = home.findViewById(R.id.league_team_ls);
        // Waits for the row count and for the first row's matchup text together, so the rows are
        // compared only once their matchup line has loaded; waitFor fails with "timed out" after
        // 300 rounds of 100 ms.
        waitFor(() -> teams.getChildCount() == 2 && texts(teams.getChildAt(0)).contains("View Matchup (vs. Rain Delay Rovers)"));

        // texts keeps only visible, non-empty text views in tree order, so any hidden or blank
        // field of a row is absent from these expected lists.
        assertEquals(Arrays.asList("Diamond Dogs League", "Alice's Aces", "2 of 6", "71-50-5",
                "View Matchup (vs. Rain Delay Rovers)", "Roster", "Alerts"), texts(teams.getChildAt(0)));
        // a roto league: season points, no matchup
        assertEquals(Arrays.asList("Sunday Sluggers", "Bronx Bombshells", "4 of 6", "38.5", "Roster"), texts(teams.getChildAt(1)));

        // Robolectric does not start the activity on the click; getNextStartedActivity returns the
        // recorded intent, and the test builds TeamActivity from it.
        teams.getChildAt(0).findViewById(R.id.roster_lo).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), intent.getComponent().getClassName());
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class, intent).setup().get();
        waitFor(() -> texts(team.findViewById(R.id.batters)).contains("J. Ortega"));
    }
}
