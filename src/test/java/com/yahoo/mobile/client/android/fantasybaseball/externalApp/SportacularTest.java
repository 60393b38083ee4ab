/*
 * Asks FantasyBaseballManager for one game's score data through a ticket, then reads the first
 * GameDetails entry of the JSON that the ticket holds afterwards. The game id is given twice: as
 * the ticket's extra data, and through Sportacular.parseGameId as the lookup argument.
 */
package com.yahoo.mobile.client.android.fantasybaseball.externalApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The score app's game lookup. */
@RunWith(RobolectricTestRunner.class)
public class SportacularTest {

    @Test
    public void gameLookupParsesTheScoreAnswer() throws Exception {
        StandIn.ensureStarted();
        // as the player screen asks for a game of the schedule
        Ticket ticket = new Ticket("TICKET_ID_SPORTACULAR_GAME_INFO_DATA", new TicketProcessorData(null, 243),
                null, new Object[] {"mlb.g.320620126"});
        FantasyBaseballManager.getInstance(RuntimeEnvironment.getApplication())
                .getSportacularGameInfoData(ticket, Sportacular.parseGameId("mlb.g.320620126"));
        // run() performs the request on this thread; afterwards the ticket's data is the
        // JSONObject that the cast below expects.
        ticket.run();

        JSONObject game = ((JSONObject) ticket.getProcessorData().getData()).getJSONArray("GameDetails").getJSONObject(0);
        assertEquals("320620126", game.getString("GameId"));
        // InProgress comes from the served answer for this game, not from anything the test sets.
        assertTrue(game.getBoolean("InProgress"));
    }
}
