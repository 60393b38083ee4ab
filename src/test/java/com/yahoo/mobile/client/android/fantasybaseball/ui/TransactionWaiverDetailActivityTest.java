package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.view.KeyEvent;
import android.content.Intent;
import android.os.Looper;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.util.LoginUser;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.provider.Share;

import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTransactionData;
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
        StandIn.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        AccountManager.getInstance(app).login("alice", "secret");
        NetworkUtils.s_loginUser = new LoginUser("alice", Share.AccountType.Y_ACCOUNT, app);
        MemoryStore.initializeInstance(app, "alice");
        Ticket home = new Ticket("home", null);
        FantasyBaseballManager.getInstance(app).getHomeScreenData(home, "268");
        home.run();
    }


    /** Alice's pending trades and claims, as the app reads them (getTeamTransactions) for TransactionActivity. */
    private static XmlTransactionData transaction(String key) {
        Ticket t = new Ticket("transactions", null);
        FantasyBaseballManager.getInstance(RuntimeEnvironment.getApplication()).getTeamTransactions(t, "268.l.1001", "268.l.1001.t.3");
        t.run();
        for (XmlTransactionData data : MemoryStore.getInstance().getTeamData("268.l.1001.t.3").getTransactionDataList()) {
            if (key.equals(data.getTransactionKey())) {
                return data;
            }
        }
        throw new AssertionError("no transaction " + key);
    }

    private static String sentAfter(long mark, String what) throws Exception {
        String sent = "";
        for (int i = 0; i < 200 && !sent.contains(what); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            sent = String.join("\n", StandIn.logSince(mark));
        }
        return sent;
    }

    @Test
    public void aChangedBidIsSent() throws Exception {
        // As TransactionActivity opens it for Alice's first waiver claim.
        TransactionWaiverDetailActivity.s_passedInTransactionData = transaction("268.l.1001.w.c.3_6207");
        TransactionWaiverDetailActivity.s_passedInRealPriority = 1;
        TransactionWaiverDetailActivity.s_passedInTeamsMap = MemoryStore.getInstance().getLeagueData("268.l.1001").getTeamMap();
        TransactionWaiverDetailActivity.s_passedInTeamKey = "268.l.1001.t.3";
        TransactionWaiverDetailActivity.s_passedInLeagueKey = "268.l.1001";
        TransactionWaiverDetailActivity.s_passedInWaiverCount = 1;
        TransactionWaiverDetailActivity activity = Robolectric.buildActivity(TransactionWaiverDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransactionWaiverDetailActivity.class)).setup().get();
        EditText bid = (EditText) activity.findViewById(R.id.bid_edit);
        assertEquals("12", bid.getText().toString());
        long mark = StandIn.mark();

        bid.setText("15");
        bid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
        activity.findViewById(R.id.left_action_button).performClick();

        String sent = sentAfter(mark, "WHERE rpath=\"transaction/268.l.1001.w.c.3_6207\"");
        assertTrue(sent, sent.contains("<faab_bid>15</faab_bid>") && sent.contains("WHERE rpath=\"transaction/268.l.1001.w.c.3_6207\""));
    }
}
