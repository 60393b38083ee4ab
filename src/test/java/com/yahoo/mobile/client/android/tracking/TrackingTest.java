/*
 * Logs a user in through AccountManager and NetworkUtils.s_loginUser, records a page view with
 * Tracking, flushes YI13N by hand, and checks StandIn's log for a POST to the beacon host carrying
 * the pageview and space id and answered with 200.
 */
package com.yahoo.mobile.client.android.tracking;

import static org.junit.Assert.assertTrue;

import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.YahooFantasyBaseballApp;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.util.LoginUser;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.provider.Share;
import com.yahoo.uda.yi13n.YI13N;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A screen's page view goes to the analytics beacon host with the screen's space id. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void pageViewOfTheHomeScreenReachesTheBeaconHostWithItsSpaceId() throws Exception {
        StandIn.ensureStarted();
        // The stored account and the static login user are both in place before any tracking call.
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).createOrUpdateAccount("alice", "secret", false);
        NetworkUtils.s_loginUser = new LoginUser("alice", Share.AccountType.Y_ACCOUNT, RuntimeEnvironment.getApplication());
        // Taken after login, so the log checked below begins with the page-view work.
        long mark = StandIn.mark();

        Tracking.getInstance(RuntimeEnvironment.getApplication()).addPageTracking(YahooFantasyBaseballApp.SPACE_ID_HOME);
        // what the library's background thread does every 45 s in a release build
        YI13N.getInstance().flush();

        // Entries are joined with newlines, so the (?s) flag below is needed for .* to span them.
        String beacons = String.join("\n", StandIn.logSince(mark));
        assertTrue(beacons, beacons.matches("(?s).*POST http://ult\\.query\\.yahoo\\.com/v1/ult/batch body: .*"
                + "\"type\":\"pageview\",\"spaceid\":954011237.* -> 200 .*"));
    }
}
