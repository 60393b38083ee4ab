package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.LinearLayout;
import android.content.Intent;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.util.LoginUser;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.provider.Share;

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
        StandIn.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        AccountManager.getInstance(app).login("alice", "secret");
        NetworkUtils.s_loginUser = new LoginUser("alice", Share.AccountType.Y_ACCOUNT, app);
        MemoryStore.initializeInstance(app, "alice");
        Ticket home = new Ticket("home", null);
        FantasyBaseballManager.getInstance(app).getHomeScreenData(home, "268");
        home.run();
    }

    @Test
    public void theListShowsPendingTradesAndWaiverClaims() throws Exception {
        // As TeamActivity opens it from the team's transactions alert, once it has read them.
        Ticket read = new Ticket("transactions", null);
        FantasyBaseballManager.getInstance(RuntimeEnvironment.getApplication()).getTeamTransactions(read, "268.l.1001", "268.l.1001.t.3");
        read.run();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionActivity.class);
        TransactionActivity.passInIntentExtras(intent, "268.l.1001", "268.l.1001.t.3");
        TransactionActivity activity = Robolectric.buildActivity(TransactionActivity.class, intent).setup().get();
        LinearLayout waivers = (LinearLayout) activity.findViewById(R.id.waiver_transactions);
        LinearLayout trades = (LinearLayout) activity.findViewById(R.id.trade_transactions);
        assertEquals(1, waivers.getChildCount());
        assertEquals(3, trades.getChildCount());
    }
}
