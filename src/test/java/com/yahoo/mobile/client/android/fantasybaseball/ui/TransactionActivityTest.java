/*
 * Checks how a team's pending transactions are read and shown. Each test queues the read on a
 * Ticket and runs it on the test thread. The first test then opens the list screen and counts its
 * waiver and trade rows. The second checks the league name kept in MemoryStore after the read.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.content.Intent;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionActivityTest {

    @Before
    public void signInAliceWithHerLeagues() throws Exception {
        LeagueActivityTest.signInAtHome();
    }

    @Test
    public void theListShowsPendingTradesAndWaiverClaims() throws Exception {
        // As TeamActivity opens it from the team's transactions alert, once it has read them.
        Ticket read = new Ticket("transactions", null);
        // The read is registered on the ticket here and performed by run() on this thread, before
        // the activity is built.
        FantasyBaseballManager.getInstance(RuntimeEnvironment.getApplication()).getTeamTransactions(read, "268.l.1001", "268.l.1001.t.3");
        read.run();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionActivity.class);
        TransactionActivity.passInIntentExtras(intent, "268.l.1001", "268.l.1001.t.3");
        // The activity is built without any waiting, so the rows counted below come from the data
        // already stored by the read above.
        TransactionActivity activity = Robolectric.buildActivity(TransactionActivity.class, intent).setup().get();
        LinearLayout waivers = (LinearLayout) activity.findViewById(R.id.waiver_transactions);
        LinearLayout trades = (LinearLayout) activity.findViewById(R.id.trade_transactions);
        // Expects one waiver claim row and four rows in the trade list.
        assertEquals(1, waivers.getChildCount());
        assertEquals(4, trades.getChildCount());
    }

    @Test
    public void readingTheTeamsTransactionsKeepsTheLeagueName() throws Exception {
        // The answer names each player in a name element, as the league's own name is.
        Ticket read = new Ticket("transactions", null);
        FantasyBaseballManager.getInstance(RuntimeEnvironment.getApplication()).getTeamTransactions(read, "268.l.1001", "268.l.1001.t.3");
        read.run();
        // Reads back the league's stored name after the read. If a player's name element were
        // taken for the league's, this would fail.
        assertEquals("Diamond Dogs League", MemoryStore.getInstance().getLeagueData("268.l.1001").getLeagueName());
    }
}
