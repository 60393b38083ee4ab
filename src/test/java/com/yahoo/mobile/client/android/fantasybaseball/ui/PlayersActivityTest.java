/*
 * Signs in through the home screen before each test, then opens PlayersActivity through open,
 * which sets its static parameters and recreates it. The tests type a name search and read the
 * rows of the name list, or run the stats search and change the position or status filter. Each
 * filter screen is built from the intent the click recorded, and its result is handed back with
 * receiveResult. Some tests recreate a filter screen to check that its choice stays. Results are
 * read by polling the main looper: texts for the name list, waitForOther for the stats list.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayersActivityTest {

    @Before
    public void signInAliceWithHerLeagues() throws Exception {
        LeagueActivityTest.signInAtHome();
    }

    private static PlayersActivity open() {
        // Set before every build, because the activity takes its league, week and team from this
        // static field; the intent carries only the class and a flag.
        PlayersActivity.s_passedIn = new PlayersActivity.PassedInParams("268.l.1001", 12, "268.l.1001.t.3", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayersActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return Robolectric.buildActivity(PlayersActivity.class, intent).setup()
                .recreate().get(); // the phone is turned
    }

    /** Runs the main looper until the app's threads have answered and the list holds rows. */
    private static List<String> texts(ViewGroup list, int id) throws InterruptedException {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < 300 && texts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView tv = (TextView) list.getChildAt(c).findViewById(id);
                if (tv != null && list.getChildAt(c).getVisibility() == View.VISIBLE) {
                    texts.add(tv.getText().toString());
                }
            }
            if (texts.size() == 1 && texts.get(0).startsWith("Type at least")) {
                texts.clear();
            }
        }
        return texts;
    }

    @Test
    public void nameSearchListsTheMatchingPlayers() throws Exception {
        PlayersActivity activity = open();
        long mark = StandIn.mark();

        ((TextView) activity.findViewById(R.id.name_search_edit)).setText("Marc");

        List<String> names = texts((ViewGroup) activity.findViewById(R.id.name_search_list), R.id.player_info);
        assertEquals("[Marco Diaz (Bos-SS), Marcus Bell (Bos-3B)]", names.toString());
        // The closing quote after Mar means the logged request's search term is exactly Mar,
        // sorted by name within league 268.l.1001.
        assertTrue(String.join("\n", StandIn.logSince(mark)).contains("leagues;league_keys=268.l.1001/players;sort=NAME;search=Mar'"));
    }

    @Test
    public void aNameWithNoMatchShowsNoResults() throws Exception {
        PlayersActivity activity = open();

        ((TextView) activity.findViewById(R.id.name_search_edit)).setText("Yaz");

        // A search with no match yields a single "No results" row rather than an empty list.
        assertEquals("[No results]", texts((ViewGroup) activity.findViewById(R.id.name_search_list), R.id.player_info).toString());
    }

    @Test
    public void thePositionFilterNarrowsTheList() throws Exception {
        PlayersActivity activity = open();
        activity.findViewById(R.id.search_button).performClick();
        // With an empty list as the one before, this returns the first non-empty page of batters
        // from the unfiltered search.
        List<String> batters = waitForOther(activity, new ArrayList<String>());

        activity.findViewById(R.id.positions_selection_button).performClick();
        // getNextStartedActivityForResult gives the recorded intent of the position filter, which
        // is built from it and recreated before a row is clicked.
        ShadowActivity.IntentForResult filter = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<FilterPositionsActivity> positions = Robolectric.buildActivity(FilterPositionsActivity.class, filter.intent).setup()
                .recreate(); // the phone is turned
        clickRow(positions.get(), "SS");
        // The position screen's result code and intent are delivered back to the players screen as
        // its result for that intent, and then the search runs again with the filter.
        shadowOf(activity).receiveResult(filter.intent, shadowOf(positions.get()).getResultCode(), shadowOf(positions.get()).getResultIntent());
        activity.findViewById(R.id.search_button).performClick();
        // Waiting for a list other than the batters makes sure the filtered results have replaced
        // the first page.
        List<String> shortstops = waitForOther(activity, batters);

        assertEquals("[M. Diaz, O. Marquez, T. Ruiz, G. Garza, O. Ochoa, X. Xiong]", shortstops.toString());
        // the batters' first page (O-Rank) holds the best-ranked shortstops
        assertTrue(batters.containsAll(shortstops.subList(0, 4)) && batters.size() > shortstops.size());
    }

    @Test
    public void theStatusFilterKeepsItsChoiceWhenTurned() throws Exception {
        PlayersActivity activity = open();
        activity.findViewById(R.id.filter_players_selection_button).performClick();
        ShadowActivity.IntentForResult filter = shadowOf(activity).getNextStartedActivityForResult();
        // The status filter is recreated before the left button is clicked, so the "All Available"
        // extra shows the choice is kept across the recreate.
        ActivityController<FilterPlayersActivity> status = Robolectric.buildActivity(FilterPlayersActivity.class, filter.intent).setup();
        status.recreate(); // the phone is turned
        status.get().findViewById(R.id.left_button).performClick();
        assertEquals("All Available", shadowOf(status.get()).getResultIntent().getStringExtra("players"));
    }

    @Test
    public void theSearchFilterKeepsItsChoicesWhenTurned() throws Exception {
        PlayersActivity activity = open();
        activity.findViewById(R.id.search_button).performClick();
        waitForOther(activity, new ArrayList<String>());
        // The right button over the results opens the search filter, per the comment on that line.
        activity.findViewById(R.id.right_button).performClick(); // FILTER over the results
        ShadowActivity.IntentForResult toFilter = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<SearchFilterActivity> filter = Robolectric.buildActivity(SearchFilterActivity.class, toFilter.intent).setup();
        filter.get().findViewById(R.id.positions_selection_button).performClick();
        ShadowActivity.IntentForResult toPositions = shadowOf(filter.get()).getNextStartedActivityForResult();
        ActivityController<FilterPositionsActivity> positions = Robolectric.buildActivity(FilterPositionsActivity.class, toPositions.intent).setup();
        clickRow(positions.get(), "C");
        // The position choice is delivered to the search filter before it is recreated; the checks
        // below require that the filter is still open and still shows C.
        shadowOf(filter.get()).receiveResult(toPositions.intent, shadowOf(positions.get()).getResultCode(), shadowOf(positions.get()).getResultIntent());

        filter.recreate(); // the phone is turned

        assertFalse(filter.get().isFinishing());
        assertEquals("C", ((TextView) filter.get().findViewById(R.id.positions_filter_value)).getText().toString());
    }

    /** The names in the result list once it differs from the one before. */
    private static List<String> waitForOther(Activity activity, List<String> before) throws InterruptedException {
        // Starts from the list before and polls up to 300 times 50 ms, rebuilding the names each
        // round until they differ; a missing names view gives an empty list. On a timeout the last
        // list is returned without an assertion, and the caller's checks fail instead.
        List<String> now = before;
        for (int i = 0; i < 300 && now.equals(before); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            now = new ArrayList<String>();
            ViewGroup names = (ViewGroup) activity.findViewById(R.id.players_with_stats_names);
            for (int c = 0; names != null && c < names.getChildCount(); c++) {
                TextView tv = (TextView) names.getChildAt(c).findViewById(R.id.player_name);
                if (tv != null) {
                    now.add(tv.getText().toString());
                }
            }
        }
        return now;
    }

    /**
     * Clicks the first row of the filter panel whose title matches exactly and returns; it throws
     * an AssertionError naming the title if no row matches.
     */
    private static void clickRow(Activity filter, String title) {
        ViewGroup panel = (ViewGroup) filter.findViewById(R.id.filter_items_panel);
        for (int i = 0; i < panel.getChildCount(); i++) {
            TextView tv = (TextView) panel.getChildAt(i).findViewById(R.id.item_title);
            if (tv != null && title.equals(tv.getText().toString())) {
                panel.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
