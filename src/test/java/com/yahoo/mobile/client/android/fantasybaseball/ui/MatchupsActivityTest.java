/*
 * Signs in through the home screen, passes league, week and team parameters to MatchupsActivity
 * through its static field, builds and recreates it, and waits for three matchup rows. The tests
 * read the whole list as alternating team names and points, switch to week 11 by clicking that
 * week's row, and open the details of the signed-in team's matchup from the recorded intent,
 * recreating that screen before reading the batting totals.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.texts;
import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.yahoo.mobile.client.android.fantasybaseball.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The league's matchups of a week and the details of one. */
@RunWith(RobolectricTestRunner.class)
public class MatchupsActivityTest {

    /**
     * Built anew by openMatchups before each test.
     */
    private MatchupsActivity matchups;

    /** alice opens the matchups of league 268.l.1001 in week 12, as the league screen opens them. */
    @Before
    public void openMatchups() throws Exception {
        LeagueActivityTest.signInAtHome();
        // Set before building, because the activity is built with no intent and takes these values
        // only from this static field.
        MatchupsActivity.s_passedIn = new MatchupsActivity.PassedInParams("268.l.1001", 12, "268.l.1001.t.3", true);
        matchups = Robolectric.buildActivity(MatchupsActivity.class).setup()
                .recreate().get(); // the phone is turned
        // The six teams of this league make three matchups per week, so a count of 3 means the
        // week's list has filled in.
        waitFor(() -> ((ViewGroup) matchups.findViewById(R.id.matchup_list)).getChildCount() == 3);
    }

    @Test
    public void weekListsBothTeamsAndScoresOfEachMatchup() {
        // Each matchup row shows its first team's name and points, then the second team's name and
        // points.
        assertEquals(Arrays.asList("Hot Corner Heroes", "6", "Foul Pole Phantoms", "4", "Dugout Dynamos", "5",
                "Bullpen Bandits", "5", "Alice's Aces", "7", "Rain Delay Rovers", "3"),
                texts(matchups.findViewById(R.id.matchup_list)));
    }

    @Test
    public void anotherWeekShowsItsOwnMatchups() throws Exception {
        ViewGroup weeks = matchups.findViewById(R.id.week_list);
        for (int i = 0; i < weeks.getChildCount(); i++) {
            // A week row's tag is compared with a boxed Integer, so only a row tagged with the
            // Integer 11 matches.
            if (Integer.valueOf(11).equals(weeks.getChildAt(i).getTag())) {
                weeks.getChildAt(i).performClick();
            }
        }
        // In week 12 the signed-in team's name is the ninth text of the list (index 8); index 0 is
        // reached only once week 11's matchups have replaced them.
        waitFor(() -> texts(matchups.findViewById(R.id.matchup_list)).indexOf("Alice's Aces") == 0);
        assertEquals(Arrays.asList("Alice's Aces", "4", "Hot Corner Heroes", "6", "Dugout Dynamos", "5",
                "Rain Delay Rovers", "5", "Foul Pole Phantoms", "3", "Bullpen Bandits", "7"),
                texts(matchups.findViewById(R.id.matchup_list)));
    }

    @Test
    public void detailsShowTheCategoriesEachTeamWonAndBothTeamsTotals() throws Exception {
        ViewGroup list = matchups.findViewById(R.id.matchup_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A matchup row's tag is a String array, and only the row whose first element is team
            // 268.l.1001.t.3 is clicked.
            if ("268.l.1001.t.3".equals(((String[]) list.getChildAt(i).getTag())[0])) {
                list.getChildAt(i).performClick();
            }
        }
        Activity details = Robolectric.buildActivity(MatchupDetailsActivity.class,
                shadowOf(matchups).getNextStartedActivity()).setup()
                .recreate().get(); // the phone is turned
        // 16 texts are the header, five category labels and five values for each of the two teams:
        // 1 + 5 + 2 × 5.
        waitFor(() -> texts(details.findViewById(R.id.team_batters_stats)).size() == 16);
        // the header shows each team's week points as the server counts them (team_points, the code counts
        // nothing); here they are the categories won in the totals: alice leads R, RBI, SB, AVG, W, ERA, WHIP
        assertEquals(Arrays.asList("Alice's Aces", "7"), Arrays.asList(texts(details.findViewById(R.id.team_one_name)).get(0),
                texts(details.findViewById(R.id.team_one_points)).get(0)));
        assertEquals(Arrays.asList("Rain Delay Rovers", "3"), Arrays.asList(texts(details.findViewById(R.id.team_two_name)).get(0),
                texts(details.findViewById(R.id.team_two_points)).get(0)));
        View batting = details.findViewById(R.id.team_batters_stats);
        // The first team's totals follow the labels, then the second team's, in the same R, HR,
        // RBI, SB, AVG order.
        assertEquals(Arrays.asList("BATTING STATS", "R", "HR", "RBI", "SB", "AVG", "32", "9", "30", "6", ".281",
                "27", "11", "26", "3", ".262"), texts(batting));
    }
}
