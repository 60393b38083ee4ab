/*
 * Fills a MemoryStore for a signed-in user with the home-screen data fetched through a ticket. It
 * saves the store with SaveMemoryStoreTask, drops the singleton and initializes a fresh instance
 * for the same user. Comparing the team lists that teams() builds before and after shows that
 * saving and loading keep every league's teams in their order. The account must be signed in and
 * NetworkUtils.s_loginUser set before the fetch. MemoryStore.setInstance(null) comes before each
 * initializeInstance so that the second store is a new object.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.controller.FantasyBaseballManager;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlLeagueData;
import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlTeamData;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.ui.SaveMemoryStoreTask;
import com.yahoo.mobile.client.android.fantasybaseball.util.LoginUser;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.provider.Share;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache: the home data fetched for a user, saved to the database and loaded at the next start. */
@RunWith(RobolectricTestRunner.class)
public class MemoryStoreTest {

    /**
     * Flattens the store into "key name" strings, league by league and team by team within each
     * league, so the comparison also covers the order.
     */
    private static List<String> teams(MemoryStore store) {
        List<String> names = new ArrayList<String>();
        for (XmlLeagueData league : store.getGameData().getLeagues()) {
            for (XmlTeamData team : league.getTeams()) {
                names.add(team.getTeamKey() + " " + team.getTeamName());
            }
        }
        return names;
    }

    @Test
    public void aSavedCacheLoadsWithTheSameTeams() throws Exception {
        StandIn.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        // assertTrue stops the test here if the account manager refuses the sign-in, before any
        // fetch is tried.
        assertTrue(AccountManager.getInstance(app).login("alice", "secret"));
        NetworkUtils.s_loginUser = new LoginUser("alice", Share.AccountType.Y_ACCOUNT, app);
        // Drops any store left by an earlier test so that initializeInstance builds one for this
        // user.
        MemoryStore.setInstance(null);
        MemoryStore store = MemoryStore.initializeInstance(app, "alice");
        Ticket home = new Ticket("TICKET_ID_HOME", new TicketProcessorData(null, 101));
        FantasyBaseballManager.getInstance(app).getHomeScreenData(home, FantasyConsts.THIS_YEAR_GAME_CONFIG.mGameKey);
        // run() carries out the request the manager filed on the ticket; the store is read right
        // after it.
        home.run();
        List<String> fetched = teams(store);
        // An empty list would make the final comparison pass with nothing compared, so it is ruled
        // out first.
        assertFalse(fetched.isEmpty());

        // get waits up to 30 seconds for the background save and throws TimeoutException after
        // that, so the reload below only runs once the save has finished.
        new SaveMemoryStoreTask(store).execute().get(30, TimeUnit.SECONDS);
        MemoryStore.setInstance(null);
        MemoryStore loaded = MemoryStore.initializeInstance(app, "alice");

        // A different object shows the teams came through the load, not from the old singleton.
        assertNotSame(store, loaded);
        assertEquals(fetched, teams(loaded));
    }
}
