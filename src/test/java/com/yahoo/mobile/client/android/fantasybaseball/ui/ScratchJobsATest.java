package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.texts;
import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchJobsATest {
    @Test
    public void screens() throws Exception {
        File copy = LeagueActivityTest.sampleRosterForToday("268.l.1001.t.3");
        try {
            LeagueActivityTest.signInAtHome();
            Intent i = new Intent(RuntimeEnvironment.getApplication(), LeagueSettingsActivity.class);
            LeagueSettingsActivity.passInIntentExtras(i, "268.l.1001");
            Activity s = Robolectric.buildActivity(LeagueSettingsActivity.class, i).setup().get();
            System.out.println("SETTINGS " + texts(s.getWindow().getDecorView()));
            Intent t = new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class);
            TeamActivity.passInIntentExtras(t, "268.l.1001", "268.l.1001.t.3", UiUtils.getDateString(System.currentTimeMillis()), true, "268.l.1001.t.3", true);
            Activity team = Robolectric.buildActivity(TeamActivity.class, t).setup().get();
            Thread.sleep(100);
            waitFor(() -> texts(team.findViewById(R.id.batters)).contains("S. Kowalski"));
            System.out.println("TEAM " + texts(team.getWindow().getDecorView()));
            while (shadowOf(team).getNextStartedActivity() != null) { }
            team.findViewById(R.id.roster_alerts_icon).performClick();
            Activity alert = Robolectric.buildActivity(RosterAlertActivity.class, shadowOf(team).getNextStartedActivity()).setup().get();
            for (int k = 0; k < 30; k++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(100); }
            System.out.println("ALERT " + texts(alert.getWindow().getDecorView()));
            LeagueActivity.s_passedIn = new LeagueActivity.PassedInParams("268.l.2002", 12, "268.l.2002.t.7", false);
            Activity roto = Robolectric.buildActivity(LeagueActivity.class).setup().get();
            for (int k = 0; k < 30; k++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(100); }
            System.out.println("ROTO " + texts(roto.getWindow().getDecorView()));
        } finally {
            LeagueActivityTest.deleteAll(copy);
        }
    }
}
