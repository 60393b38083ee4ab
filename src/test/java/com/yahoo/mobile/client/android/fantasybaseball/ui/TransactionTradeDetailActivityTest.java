/*
 * Tests the detail screen of a pending trade: accepting it must send a write that carries the
 * trade's key. transaction() reads the team's transactions and returns one by key, and sentAfter()
 * polls StandIn's log; the waiver detail test reuses both. The screen gets its input from static
 * fields, which are set before the activity is built and recreated.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;

import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTransactionData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionTradeDetailActivityTest {

    @Before
    public void signInAliceWithHerLeagues() throws Exception {
        LeagueActivityTest.signInAtHome();
    }

    /** Alice's pending trades and claims, as the app reads them (getTeamTransactions) for TransactionActivity. */
    static XmlTransactionData transaction(String key) {
        // Each call reads again with a fresh ticket, run synchronously on this thread.
        Ticket t = new Ticket("transactions", null);
        FantasyBaseballManager.getInstance(RuntimeEnvironment.getApplication()).getTeamTransactions(t, "268.l.1001", "268.l.1001.t.3");
        t.run();
        // Searches the stored transaction list of team 268.l.1001.t.3. An unknown key ends in an
        // AssertionError that names it, so a wrong key fails clearly.
        for (XmlTransactionData data : MemoryStore.getInstance().getTeamData("268.l.1001.t.3").getTransactionDataList()) {
            if (key.equals(data.getTransactionKey())) {
                return data;
            }
        }
        throw new AssertionError("no transaction " + key);
    }

    /**
     * Joins every line logged since the mark and polls up to 200 × 50 ms until the text appears.
     * It returns whatever was logged either way, so the caller's assertion can show it on failure.
     */
    static String sentAfter(long mark, String what) throws Exception {
        String sent = "";
        for (int i = 0; i < 200 && !sent.contains(what); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            sent = String.join("\n", StandIn.logSince(mark));
        }
        return sent;
    }

    @Test
    public void acceptingATradeSendsTheAcceptanceWithTheTradeKey() throws Exception {
        // As TransactionActivity opens it for the trade Hot Corner Heroes offered to Alice.
        TransactionTradeDetailActivity.s_passedInTransactionData = transaction("268.l.1001.pt.11");
        // All three static fields are read by the screen, so they must be set before it is built.
        TransactionTradeDetailActivity.s_passedInTeamKey = "268.l.1001.t.3";
        TransactionTradeDetailActivity.s_passedInLeagueKey = "268.l.1001";
        TransactionTradeDetailActivity activity = Robolectric.buildActivity(TransactionTradeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransactionTradeDetailActivity.class)).setup()
                .recreate().get(); // the phone is turned
        long mark = StandIn.mark();

        // The right action button accepts the trade.
        activity.findViewById(R.id.right_action_button).performClick();

        // Waits for the write addressed to this trade's path, then checks the key and the accept
        // action it carries.
        String sent = sentAfter(mark, "WHERE rpath=\"transaction/268.l.1001.pt.11\"");
        assertTrue(sent, sent.contains("<transaction_key>268.l.1001.pt.11</transaction_key>")
                && sent.contains("<action>accept</action>") && sent.contains("WHERE rpath=\"transaction/268.l.1001.pt.11\""));
    }
}
