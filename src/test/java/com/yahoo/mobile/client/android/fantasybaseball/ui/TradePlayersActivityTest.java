package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TradePlayersActivityTest {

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

    private static View rowOf(View view, String name) {
        if (view.getId() == R.id.player_simple_module_item_with_checkbox
                && ((TextView) view.findViewById(R.id.item_title)).getText().toString().contains(name)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = rowOf(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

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
                new Intent(RuntimeEnvironment.getApplication(), TradePlayersActivity.class)).setup().get();
        View mendez = null;
        for (int i = 0; i < 300 && mendez == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            mendez = rowOf(activity.getWindow().getDecorView(), "Mendez");
        }
        if (!((CheckBox) mendez.findViewById(R.id.player_item_checkbox)).isChecked()) {
            mendez.performClick();
        }
        next(activity);
        rowOf(activity.getWindow().getDecorView(), "Camacho").performClick();
        next(activity);
        next(activity);
        long mark = StandIn.mark();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String sent = "";
        for (int i = 0; i < 200 && !sent.contains("insert into"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            sent = String.join("\n", StandIn.logSince(mark));
        }
        assertTrue(sent, sent.contains("<trader_team_key>268.l.1001.t.3</trader_team_key><tradee_team_key>268.l.1001.t.1</tradee_team_key>"));
        assertTrue(sent, sent.contains("<player_key>268.p.7105</player_key>") && sent.contains("<player_key>268.p.8005</player_key>"));
    }
}
