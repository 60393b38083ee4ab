/*
 * Opens player 268.p.8501's details as the players list opens them, recreates the screen, and
 * waits until the player's name shows. It then taps the watchlist button and checks that the
 * request logged after the mark adds that player to team 268.l.1001.t.3's watchlist, and that the
 * button ends up selected.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerDetailsActivityTest {

    /**
     * Today's date from UiUtils.getDateString is passed as both date arguments of the parameters.
     */
    private final String today = UiUtils.getDateString(System.currentTimeMillis());

    @Before
    public void signInAliceWithHerLeagues() throws Exception {
        LeagueActivityTest.signInAtHome();
    }

    @Test
    public void addingToTheWatchListIsSent() throws Exception {
        // As PlayersActivity opens it for a row of its list.
        PlayerDetailsActivity.s_passedIn = new PlayerDetailsActivity.PassedInParams("268.l.1001", null, "268.p.8501",
                today, today, false, null, PlayerDetailsActivity.SOURCE_ACTIVITY_PLAYERS, "268.l.1001.t.3");
        // The activity reads its parameters from the static s_passedIn set above; the intent only
        // names the class.
        PlayerDetailsActivity activity = Robolectric.buildActivity(PlayerDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerDetailsActivity.class)).setup()
                .recreate().get(); // the phone is turned
        TextView name = (TextView) activity.findViewById(R.id.player_name);
        // Polls up to 300 times 50 ms: idle runs the main looper tasks already due without moving
        // its clock, and the sleep lets background loading go on.
        for (int i = 0; i < 300 && name.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Marco Diaz", name.getText().toString());
        // Marked only after the name shows, so the log read below holds the watchlist request and
        // not the loading of the player.
        long mark = StandIn.mark();

        activity.findViewById(R.id.watchlist_button).performClick();

        // Up to 200 rounds of 50 ms, about 10 seconds; on a timeout the loop just ends, and the
        // assertions below then fail.
        for (int i = 0; i < 200 && !activity.findViewById(R.id.watchlist_button).isSelected(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String sent = String.join("\n", StandIn.logSince(mark));
        // The failure message is the whole logged text since the mark, and both the XML body and
        // the watchlist path must appear in it.
        assertTrue(sent, sent.contains("<watchlist><action>add</action><players><player><player_key>268.p.8501</player_key>")
                && sent.contains("WHERE rpath=\"team/268.l.1001.t.3/watchlist\""));
        assertTrue(activity.findViewById(R.id.watchlist_button).isSelected());
    }
}
