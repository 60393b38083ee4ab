/*
 * Tests the trade screen, which opens for a player of another team and moves through its steps
 * with the right button. The first test selects that player, moves to the trade-away step, picks a
 * player to give, and taps on until a confirmation dialog appears. After confirming, it reads
 * StandIn's log for the request that names both teams and both player keys. The second test leaves
 * the flow on the trade-away step, destroys the activity, and checks that a fresh one starts on
 * the acquire step. Both tests set the static s_passedIn before building the activity.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.texts;
import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.waitFor;
import static com.yahoo.mobile.client.android.fantasybaseball.ui.ReplacePlayerActivityTest.rowOf;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TradePlayersActivityTest {

    @Before
    public void signInAliceWithHerLeagues() throws Exception {
        LeagueActivityTest.signInAtHome();
    }

    /**
     * Clicks the right button, then runs queued main-looper work so the next step's views exist
     * before the caller looks for them.
     */
    private static void next(TradePlayersActivity activity) throws InterruptedException {
        activity.findViewById(R.id.right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aProposalNamesThePlayersOfBothSides() throws Exception {
        // As PlayerDetailsActivity opens it for Aaron Mendez of Hot Corner Heroes.
        TradePlayersActivity.s_passedIn = new TradePlayersActivity.PassedInParams("268.l.1001", "268.l.1001.t.1",
                "268.p.7105", "268.l.1001.t.3");
        TradePlayersActivity activity = Robolectric.buildActivity(TradePlayersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradePlayersActivity.class)).setup()
                .recreate().get(); // the phone is turned
        View mendez = null;
        // Polls for up to about 15 seconds until the row of the passed-in player has loaded.
        for (int i = 0; i < 300 && mendez == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            mendez = rowOf(activity.getWindow().getDecorView(), "Mendez");
        }
        // Clicks only when the box is not yet checked, so the click is used only to select the
        // player.
        if (!((CheckBox) mendez.findViewById(R.id.player_item_checkbox)).isChecked()) {
            mendez.performClick();
        }
        next(activity);
        // On the trade-away step, picks the player to give. If the row is missing, rowOf returns
        // null and this line throws.
        rowOf(activity.getWindow().getDecorView(), "Camacho").performClick();
        next(activity);
        next(activity);
        // The mark is set just before confirming, so the log read below holds only what the
        // confirmation sent.
        long mark = StandIn.mark();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String sent = "";
        // Polls up to 200 × 50 ms until an insert line has been logged, re-reading the whole log
        // since the mark each round.
        for (int i = 0; i < 200 && !sent.contains("insert into"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            sent = String.join("\n", StandIn.logSince(mark));
        }
        // The trader is the last key passed in and the tradee is the team the player was opened
        // from.
        assertTrue(sent, sent.contains("<trader_team_key>268.l.1001.t.3</trader_team_key><tradee_team_key>268.l.1001.t.1</tradee_team_key>"));
        assertTrue(sent, sent.contains("<player_key>268.p.7105</player_key>") && sent.contains("<player_key>268.p.8005</player_key>"));
    }

    @Test
    public void aNewTradeStartsAtTheAcquireStepAfterOneWasLeftMidway() throws Exception {
        TradePlayersActivity.s_passedIn = new TradePlayersActivity.PassedInParams("268.l.1001", "268.l.1001.t.1",
                "268.p.7105", "268.l.1001.t.3");
        // Kept as a controller so its lifecycle can be driven by hand below.
        ActivityController<TradePlayersActivity> first = Robolectric.buildActivity(TradePlayersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradePlayersActivity.class)).setup();
        waitFor(() -> rowOf(first.get().getWindow().getDecorView(), "Mendez") != null);
        next(first.get());
        // A single tap from the start reaches the trade-away step.
        assertTrue(texts(first.get().getWindow().getDecorView()).contains("PLAYERS TO TRADE AWAY"));
        // the app's screens close on the trade-away step, as a tap on the app's icon closes them
        first.pause().stop().destroy();

        // The second activity gets the same params as the first, so only state left behind by the
        // first could change the step it opens on.
        TradePlayersActivity.s_passedIn = new TradePlayersActivity.PassedInParams("268.l.1001", "268.l.1001.t.1",
                "268.p.7105", "268.l.1001.t.3");
        TradePlayersActivity second = Robolectric.buildActivity(TradePlayersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradePlayersActivity.class)).setup().get();
        // Either row shows that the list has loaded, whichever step the screen opened on.
        waitFor(() -> rowOf(second.getWindow().getDecorView(), "Mendez") != null
                || rowOf(second.getWindow().getDecorView(), "Camacho") != null);
        List<String> shown = texts(second.getWindow().getDecorView());
        // On failure the message lists every text on screen.
        assertTrue(shown.toString(), shown.contains("PLAYERS TO ACQUIRE"));
    }
}
