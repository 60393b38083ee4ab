/*
 * Opens league 268.l.1001 before each test: signs in through the home screen until that league is
 * cached, sets LeagueActivity's static parameters, builds and recreates the activity, and waits
 * until the standings show a division name. Each test then reads the standings rows or clicks into
 * the transactions screen, another team's screen or the settings screen, always building the next
 * activity from the intent Robolectric recorded. The class also holds helpers used by the other
 * screen tests here: signInAtHome, waitFor, which polls the main looper with real sleeps so the
 * app's other threads can finish, and texts, which flattens a view tree into its shown strings.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.util.LoginUser;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.provider.Share;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The league's standings, its transactions and another manager's team. */
@RunWith(RobolectricTestRunner.class)
public class LeagueActivityTest {

    /**
     * Built anew by openLeague before each test.
     */
    private LeagueActivity league;

    /** alice opens league 268.l.1001 from the home screen, with the parameters home passes. */
    @Before
    public void openLeague() throws Exception {
        signInAtHome();
        // The activity is built with no intent, so these values reach it only through this static
        // field, which must be set before buildActivity.
        LeagueActivity.s_passedIn = new LeagueActivity.PassedInParams("268.l.1001", 12, "268.l.1001.t.3", true);
        league = Robolectric.buildActivity(LeagueActivity.class).setup()
                .recreate().get(); // the phone is turned
        // the standings answer names the divisions; the cached home data does not
        waitFor(() -> texts(league.findViewById(R.id.team_list_group)).contains("West"));
    }

    @Test
    public void standingsShowTheTeamsInRankOrder() {
        // Each standings row adds its rank and then its team name, so the list alternates number
        // and name in row order.
        List<String> standings = new ArrayList<String>();
        for (View row : rows(league.findViewById(R.id.team_list_group))) {
            standings.addAll(texts(row.findViewById(R.id.rank)));
            standings.addAll(texts(row.findViewById(R.id.team_name)));
        }
        assertEquals(Arrays.asList("1", "Hot Corner Heroes", "2", "Alice's Aces", "3", "Dugout Dynamos",
                "4", "Foul Pole Phantoms", "5", "Bullpen Bandits", "6", "Rain Delay Rovers"), standings);
    }

    @Test
    public void transactionsShowAddedDroppedAndTradedPlayers() throws Exception {
        // the transactions button that LeagueActivity adds to the left alert layout
        ViewGroup alert = league.findViewById(R.id.left_alert_layout);
        // Clicks the last child of the left alert layout, which the comment above names as the
        // transactions button.
        alert.getChildAt(alert.getChildCount() - 1).performClick();
        Activity transactions = Robolectric.buildActivity(TransactionLeagueActivity.class,
                shadowOf(league).getNextStartedActivity()).setup().get();
        ListView list = transactions.findViewById(R.id.league_transactions_list);
        // 26 adapter rows are a full page of 25 transactions plus the one row that fetches the
        // next page.
        waitFor(() -> list.getAdapter().getCount() == 26); // a page of 25 and the next page's row
        List<String> shown = new ArrayList<String>();
        // getView with a null convert view builds each row anew from the adapter, so the first
        // four entries can be read whether or not they are laid out on screen.
        for (int i = 0; i < 4; i++) {
            shown.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        // Only texts with no digit are compared, which keeps type, team and player names and drops
        // any text holding a number.
        assertEquals(Arrays.asList(
                "Add/Drop", "Bullpen Bandits", "M. Santos", "FA", "G. Holt", "W",
                "Trade", "Dugout Dynamos", "Foul Pole Phantoms", "Trading Away", "Trading Away", "C. Whitmore", "R. Delgado", "J. Baxter",
                "Add", "Rain Delay Rovers", "P. Nunez", "W",
                "Drop", "Hot Corner Heroes", "S. Ritter", "W"),
                shown.stream().filter(t -> !t.matches(".*\\d.*")).collect(java.util.stream.Collectors.toList()));
        // Selecting position 25 reaches the paging row; the count then goes from 26 to 29, i.e. 25
        // plus the 4 entries of the last page, with no paging row left.
        list.setSelection(25); // scrolling to the last row fetches the next page: four more, the last
        waitFor(() -> list.getAdapter().getCount() == 29);
    }

    @Test
    public void anotherTeamOpensReadOnly() throws Exception {
        for (View row : rows(league.findViewById(R.id.team_list_group))) {
            // A standings row's tag is an Object array whose first element is the team key; team
            // 268.l.1001.t.1 is the one shown as Hot Corner Heroes below.
            if ("268.l.1001.t.1".equals(((Object[]) row.getTag())[0])) {
                row.performClick();
            }
        }
        Intent intent = shadowOf(league).getNextStartedActivity();
        assertEquals(TeamOtherActivity.class.getName(), intent.getComponent().getClassName());
        Activity team = Robolectric.buildActivity(TeamOtherActivity.class, intent).setup().get();
        waitFor(() -> texts(team.findViewById(R.id.batters)).contains("E. Stokes"));
        assertEquals("Hot Corner Heroes", ((TextView) team.findViewById(R.id.team_name)).getText().toString());
        // no lineup editing and no transactions for another manager's team
        assertNotEquals(View.VISIBLE, team.findViewById(R.id.right_button).getVisibility());
        assertNotEquals(View.VISIBLE, team.findViewById(R.id.left_alert_layout).getVisibility());
    }

    /** No screen opens the league settings; its caller would, with the league in the memory store. */
    @Test
    public void settingsShowTheLeaguesOwnValues() {
        // The intent is built by hand with only the league key in its extras, so the shown values
        // come from the league data that signInAtHome put in the memory store.
        Intent intent = new Intent(league, LeagueSettingsActivity.class);
        LeagueSettingsActivity.passInIntentExtras(intent, "268.l.1001");
        Activity settings = Robolectric.buildActivity(LeagueSettingsActivity.class, intent).setup().get();
        ViewGroup list = settings.findViewById(R.id.league_settings_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Joining a row's visible texts with ": " pairs each label with its value, e.g. "Max
            // Teams: 6"; containsAll below ignores row order and extra rows, and the message
            // prints every row on failure.
            rows.add(String.join(": ", texts(list.getChildAt(i))));
        }
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("League #: 1001", "League Name: Diamond Dogs League",
                "Max Teams: 6", "Scoring Type: Head-to-Head", "Trade Reject Time: 2 days", "Trade End Date: Aug 10, 2012",
                "Allow Draft Pick Trades: No", "Trade Review: Commissioner", "Waiver Time: 2 days",
                "Waiver Type: FAAB w/ Continual rolling list tiebreak",
                "Weekly Deadline: Daily - Today", "Playoffs: Week 22, 23, and 24", "Playoff Reseeding: No",
                "Lock Eliminated Teams: Yes", "Divisions: Yes")));
    }

    /** alice signs in as the splash screen signs her in, and the home screen loads her leagues. */
    static void signInAtHome() throws Exception {
        // The same sign-in order as the home test: account first, then login user, then a memory
        // store for that user, then the home screen that loads the leagues.
        StandIn.ensureStarted();
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).createOrUpdateAccount("alice", "secret", false);
        NetworkUtils.s_loginUser = new LoginUser("alice", Share.AccountType.Y_ACCOUNT, RuntimeEnvironment.getApplication());
        MemoryStore.initializeInstance(RuntimeEnvironment.getApplication(), "alice");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Callers rely on this wait, so that league 268.l.1001's data is in the memory store when
        // their screen opens.
        waitFor(() -> MemoryStore.getInstance().getLeagueData("268.l.1001") != null);
    }

    /** Runs the main looper while the app's threads work, until done or 30 seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds: each advances the main looper's clock by 100 ms to run due posts,
        // then sleeps 100 ms of real time for background threads, about 30 seconds in all.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // The condition is checked once more after the loop, so a timeout fails here with "timed
        // out" and a late success still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The texts of the shown text views under view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A null view, or one that is INVISIBLE or GONE, yields an empty list, and none of its
        // children are visited.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            // The instanceof test in the loop condition ends the loop at once for a plain view
            // that has no children.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Collects every view whose id equals the layout resource id R.layout.league_team_item, not an
     * R.id value; unlike texts it does not check visibility, it keeps searching inside a matched
     * view, and it needs a non-null view.
     */
    private static List<View> rows(View view) {
        List<View> rows = new ArrayList<View>();
        if (view.getId() == R.layout.league_team_item) {
            rows.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
        }
        return rows;
    }
}
