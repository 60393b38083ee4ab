/*
 * Drives the add-and-drop screen through one transaction under Robolectric and checks the request
 * it posts. The static params are set before the activity is built, and the activity is set up and
 * then recreated. The main looper is pumped until a checkbox player row shows up; clicking that
 * row picks the player to drop, and the submit button sends the request. The lines that StandIn
 * logged after a mark are then scanned for the POST, which must carry the league's transactions
 * path and both player keys. The trade test imports rowOf.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.util.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReplacePlayerActivityTest {

    @Before
    public void signInAliceWithHerLeagues() throws Exception {
        LeagueActivityTest.signInAtHome();
    }

    /**
     * Searches the view tree depth first and returns the first checkbox player row whose title
     * contains the name, or null while none does, so callers poll it until the list has loaded.
     * The title match uses contains, so a name that is part of a longer title also matches.
     */
    static View rowOf(View view, String name) {
        if (view.getId() == R.id.player_simple_module_item_with_checkbox
                && ((TextView) view.findViewById(R.id.item_title)).getText().toString().contains(name)) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views, before
        // any cast is made.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = rowOf(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anAddDropSendsBothPlayerKeys() throws Exception {
        // As PlayerDetailsActivity opens it for a free agent: the league's edit key is the day asked for.
        ReplacePlayerActivity.s_passedIn = new ReplacePlayerActivity.PassedInParams("268.l.1001", "268.l.1001.t.3",
                "268.p.8501", "2012-06-20", UiUtils.getDateString(System.currentTimeMillis()), false);
        // recreate() destroys the activity and builds it again, as a configuration change does, so
        // the flow below runs on the rebuilt instance.
        ReplacePlayerActivity activity = Robolectric.buildActivity(ReplacePlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReplacePlayerActivity.class)).setup()
                .recreate().get(); // the phone is turned
        View root = activity.getWindow().getDecorView();
        View row = null;
        // Runs up to 300 rounds of 50 ms, about 15 seconds, running queued main-thread work each
        // round. If the row never appears, row stays null and the click below throws.
        for (int i = 0; i < 300 && row == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            row = rowOf(root, "Kowalski");
        }
        // The mark is taken after the list has loaded, so only requests made from here on are read
        // back.
        long mark = StandIn.mark();

        row.performClick();
        TextView submit = (TextView) activity.findViewById(R.id.right_button);
        assertEquals("ADD & DROP", submit.getText().toString());
        submit.performClick();
        submit.performClick();

        String sent = "";
        // Waits up to 200 × 50 ms for the screen to finish after the request is sent.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Keeps the last matching POST line. If none matches, sent stays empty and the assertions
        // fail with it as their message.
        for (String line : StandIn.logSince(mark)) {
            if (line.startsWith("POST") && line.contains("insert into fantasysports.internal.post")) {
                sent = line;
            }
        }
        assertTrue(sent, sent.contains("league/268.l.1001/transactions"));
        assertTrue(sent, sent.contains("<player_key>268.p.8501</player_key><transaction_data><type>add</type>"));
        assertTrue(sent, sent.contains("<player_key>268.p.8011</player_key><transaction_data><type>drop</type>"));
    }
}
