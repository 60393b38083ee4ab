/*
 * Tests the waiver claim detail screen. Its bid box shows the claim's current bid, and after the
 * bid is changed the left action button sends a write addressed to that claim. The claim, its
 * priority, the league's team map, the keys and the waiver count are passed through static fields,
 * which are set before the activity is built and recreated.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static com.yahoo.mobile.client.android.fantasybaseball.ui.TransactionTradeDetailActivityTest.sentAfter;
import static com.yahoo.mobile.client.android.fantasybaseball.ui.TransactionTradeDetailActivityTest.transaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.content.Intent;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionWaiverDetailActivityTest {

    @Before
    public void signInAliceWithHerLeagues() throws Exception {
        LeagueActivityTest.signInAtHome();
    }

    @Test
    public void aChangedBidIsSent() throws Exception {
        // As TransactionActivity opens it for Alice's first waiver claim.
        TransactionWaiverDetailActivity.s_passedInTransactionData = transaction("268.l.1001.w.c.3_6207");
        // Priority 1 and a count of 1 describe a single claim that is first in line.
        TransactionWaiverDetailActivity.s_passedInRealPriority = 1;
        TransactionWaiverDetailActivity.s_passedInTeamsMap = MemoryStore.getInstance().getLeagueData("268.l.1001").getTeamMap();
        TransactionWaiverDetailActivity.s_passedInTeamKey = "268.l.1001.t.3";
        TransactionWaiverDetailActivity.s_passedInLeagueKey = "268.l.1001";
        TransactionWaiverDetailActivity.s_passedInWaiverCount = 1;
        TransactionWaiverDetailActivity activity = Robolectric.buildActivity(TransactionWaiverDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransactionWaiverDetailActivity.class)).setup()
                .recreate().get(); // the phone is turned
        // The screen shows the claim's bid of 12 once it is built.
        EditText bid = (EditText) activity.findViewById(R.id.bid_edit);
        assertEquals("12", bid.getText().toString());
        long mark = StandIn.mark();

        // setText fires no key events, so the enabled check below shows that the screen reacts to
        // the text change itself.
        bid.setText("15"); // as the on-screen keyboard enters it, with no key events
        assertTrue(activity.findViewById(R.id.left_action_button).isEnabled());
        activity.findViewById(R.id.left_action_button).performClick();

        // Waits for the write to this claim's path, then checks that it carries the new bid of 15.
        String sent = sentAfter(mark, "WHERE rpath=\"transaction/268.l.1001.w.c.3_6207\"");
        assertTrue(sent, sent.contains("<faab_bid>15</faab_bid>") && sent.contains("WHERE rpath=\"transaction/268.l.1001.w.c.3_6207\""));
    }
}
