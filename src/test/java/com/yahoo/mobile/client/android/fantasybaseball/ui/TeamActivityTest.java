package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.texts;
import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Alice's team, its roster with stats, and editing the lineup. */
@RunWith(RobolectricTestRunner.class)
public class TeamActivityTest {

    private TeamActivity team;

    /** alice opens her team 268.l.1001.t.3 from the home screen, with the extras home passes. */
    @Before
    public void openTeam() throws Exception {
        LeagueActivityTest.signInAtHome();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class);
        TeamActivity.passInIntentExtras(intent, "268.l.1001", "268.l.1001.t.3",
                UiUtils.getDateString(System.currentTimeMillis()), true, "268.l.1001.t.3", true);
        team = Robolectric.buildActivity(TeamActivity.class, intent).setup().get();
        waitFor(() -> playerItem(team, "S. Kowalski") != null && team.findViewById(R.id.right_button).isEnabled());
    }

    @Test
    public void rosterShowsPlayersByPositionWithTheirStats() {
        ViewGroup batters = team.findViewById(R.id.batters);
        ViewGroup names = batters.findViewById(R.id.players_with_stats_names);
        List<String> positions = new ArrayList<String>();
        for (int i = 0; i < names.getChildCount(); i++) {
            positions.addAll(texts(names.getChildAt(i).findViewById(R.id.position)));
        }
        // in the league's roster order (players of one position come in no set order), then the bench
        assertEquals(Arrays.asList("C", "1B", "2B", "3B", "SS", "OF", "OF", "OF", "Util", "Util", "BN"), positions);
        assertEquals(Arrays.asList("J. Ortega"), texts(names.getChildAt(0).findViewById(R.id.player_name)));
        TableLayout stats = batters.findViewById(R.id.players_with_stats_table);
        // a header row and a stat row for each player: Ortega's day is R 0, HR 1, RBI 0, SB 1, AVG .284
        assertEquals(Arrays.asList("R", "HR", "RBI", "SB", "AVG"), texts(stats.getChildAt(0)));
        assertEquals(Arrays.asList("0", "1", "0", "1", ".284"), texts(stats.getChildAt(1)));
    }

    @Test
    public void lineupSwapSendsTheRosterWithBothPlayersNewPositions() throws Exception {
        Activity edit = openLineupEdit();
        swapReyesWithKowalski(edit);
        View save = edit.findViewById(R.id.right_button);

        long mark = StandIn.mark();
        save.performClick();
        waitFor(() -> !log(mark).isEmpty());
        String put = log(mark).get(0);
        assertTrue(put, put.contains("update fantasysports.internal.put SET mbody="));
        assertTrue(put, put.contains("WHERE rpath=\"team/268.l.1001.t.3/roster\""));
        assertTrue(put, put.contains("<player><player_key>268.p.8011</player_key><position>OF</position></player>"));
        assertTrue(put, put.contains("<player><player_key>268.p.8006</player_key><position>BN</position></player>"));
        assertTrue(put, put.endsWith("-> 200 ok"));
    }

    /** T. Reyes (BN) swaps places with S. Kowalski (268.p.8011, OF) through the instruction screen; SAVE is then enabled. */
    private static void swapReyesWithKowalski(Activity edit) throws Exception {
        tap(bg(edit, "T. Reyes"));
        Intent toInstruction = shadowOf(edit).getNextStartedActivity();
        Activity instruction = Robolectric.buildActivity(LineupInstructionActivity.class, toInstruction).setup()
                .recreate().get(); // the phone is turned
        ViewGroup choices = instruction.findViewById(R.id.eligible_positions_panel);
        for (int i = 0; i < choices.getChildCount(); i++) {
            BaseActivity.PlayerSimpleModuleItem choice = (BaseActivity.PlayerSimpleModuleItem) choices.getChildAt(i).getTag();
            if (choice.getPlayerData() != null && "268.p.8011".equals(choice.getPlayerData().getPlayerKey())) {
                choices.getChildAt(i).performClick();
            }
        }
        View submit = instruction.findViewById(R.id.right_action_button);
        assertEquals(Arrays.asList("SWAP"), texts(submit));
        submit.performClick();
        assertTrue(instruction.isFinishing());
        shadowOf(edit).receiveResult(toInstruction, shadowOf(instruction).getResultCode(), null);
        waitFor(edit.findViewById(R.id.right_button)::isEnabled);
    }

    @Test
    public void moveOfAPlayerWhoseGameHasStartedIsRefused() throws Exception {
        Activity edit = openLineupEdit();
        // Seattle's game is under way in the schedule: Watanabe's row is locked, Reyes's is not
        assertFalse(bg(edit, "K. Watanabe").isEnabled());
        tap(bg(edit, "K. Watanabe"));
        assertNull(shadowOf(edit).getNextStartedActivity());
        tap(bg(edit, "T. Reyes"));
        assertEquals(LineupInstructionActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAfterALineupChangeAsksBeforeLeaving() throws Exception {
        Activity edit = openLineupEdit();
        swapReyesWithKowalski(edit);

        // the phone's back key, pressed and released
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // the changes stay until alice chooses Submit or Discard
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(edit.isFinishing());
    }

    /** The edit button, as alice taps it; waits until the roster and the day's schedule are shown. */
    private Activity openLineupEdit() throws Exception {
        while (shadowOf(team).getNextStartedActivity() != null) {
            // drop what earlier screens started
        }
        team.findViewById(R.id.right_button).performClick();
        Activity edit = Robolectric.buildActivity(LineupEditActivity.class,
                shadowOf(team).getNextStartedActivity()).setup()
                .recreate().get(); // the phone is turned
        waitFor(() -> playerItem(edit, "K. Watanabe") != null && !bg(edit, "K. Watanabe").isEnabled());
        return edit;
    }

    /** The roster item of the player with that short name, or null. */
    private static View playerItem(Activity activity, String name) {
        for (int section : new int[] {R.id.batters, R.id.pitchers}) {
            ViewGroup names = activity.findViewById(section).findViewById(R.id.players_with_stats_names);
            for (int i = 0; names != null && i < names.getChildCount(); i++) {
                if (texts(names.getChildAt(i).findViewById(R.id.player_name)).contains(name)) {
                    return names.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** The background of a player's item: the part of the row that takes taps. */
    private static View bg(Activity activity, String name) {
        return ((TeamActivity.ClickPlayerItem) playerItem(activity, name).getTag()).getSelPlayerUi().getBgLayout();
    }

    /** A finger's tap: unlike performClick, it does nothing on a disabled view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The writes the stand-in logged since the mark. */
    private static List<String> log(long mark) {
        List<String> lines;
        try {
            lines = StandIn.logSince(mark);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        lines.removeIf(line -> !line.contains("fantasysports.internal.put"));
        return lines;
    }
}
