package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.MemoryStore;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.util.LoginUser;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.provider.Share;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerDetailsActivityTest {

    private final String today = UiUtils.getDateString(System.currentTimeMillis());
    /** The screen asks for today's date: the sample answer for 2012-06-20 stands in for today. */
    private File todays;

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
        File sample = new File(StandIn.root(), "stubs/data/yql/fantasysports.internal.get/league/268.l.1001/players;player_keys=268.p.8501;"
                + "out=ownership,player_notes,ranks,percent_owned,watchlist/stats_collection;types=lastweek,biweekly,lastmonth,season,date;date=2012-06-20.xml");
        todays = new File(sample.getPath().replace("date=2012-06-20", "date=" + today));
        Files.copy(sample.toPath(), todays.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void removeTodaysCopy() {
        todays.delete();
    }

    @Test
    public void addingToTheWatchListIsSent() throws Exception {
        // As PlayersActivity opens it for a row of its list.
        PlayerDetailsActivity.s_passedIn = new PlayerDetailsActivity.PassedInParams("268.l.1001", null, "268.p.8501",
                today, today, false, null, PlayerDetailsActivity.SOURCE_ACTIVITY_PLAYERS, "268.l.1001.t.3");
        PlayerDetailsActivity activity = Robolectric.buildActivity(PlayerDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerDetailsActivity.class)).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.player_name);
        for (int i = 0; i < 300 && name.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Marco Diaz", name.getText().toString());
        long mark = StandIn.mark();

        activity.findViewById(R.id.watchlist_button).performClick();

        for (int i = 0; i < 200 && !activity.findViewById(R.id.watchlist_button).isSelected(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String sent = String.join("\n", StandIn.logSince(mark));
        assertTrue(sent, sent.contains("<watchlist><action>add</action><players><player><player_key>268.p.8501</player_key>")
                && sent.contains("WHERE rpath=\"team/268.l.1001.t.3/watchlist\""));
        assertTrue(activity.findViewById(R.id.watchlist_button).isSelected());
    }
}
