/*
 * Opens league 268.l.1001's message board with intent extras set by
 * MessageBoardActivity.setIntentExtras, after signing in through the home screen. One test pages
 * through the thread list; the others open the compose screen from the board's POST button. They
 * check which request the send logs, using StandIn.mark and logSince, and when the send button is
 * enabled.
 */
package com.yahoo.mobile.client.android.fantasybaseball.ui;

import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.texts;
import static com.yahoo.mobile.client.android.fantasybaseball.ui.LeagueActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.yahoo.mobile.client.android.fantasybaseball.R;
import com.yahoo.mobile.client.android.fantasybaseball.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The league's message board and its compose screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardActivityTest {

    /**
     * Built anew by openBoard before each test.
     */
    private MessageBoardActivity board;

    /** alice opens the board of league 268.l.1001 with the extras that the league screen passes. */
    @Before
    public void openBoard() throws Exception {
        LeagueActivityTest.signInAtHome();
        Intent intent = new Intent();
        // Unlike the other screens, which read a static PassedInParams, this one takes the league
        // key, week, team key and flag through intent extras.
        MessageBoardActivity.setIntentExtras(intent, "268.l.1001", 12, "268.l.1001.t.3", true);
        board = Robolectric.buildActivity(MessageBoardActivity.class, intent).setup().get();
    }

    @Test
    public void threadsListShowsTheNextPageAtItsEnd() throws Exception {
        ListView list = board.findViewById(R.id.message_board_list);
        // ten of the 13 threads, newest first, and the paging row
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Trade deadline talk"));
        // Selecting the paging row at position 10 loads the other three threads; the count becomes
        // 13 with no paging row, since all 13 threads are then shown.
        list.setSelection(10);
        waitFor(() -> list.getAdapter().getCount() == 13);
        // The last row, index 12, is the oldest thread, as the list runs newest first.
        assertTrue(texts(list.getAdapter().getView(12, null, list)).contains("Schedule posted"));
    }

    @Test
    public void newThreadSendsItsSubjectAndBody() throws Exception {
        Activity compose = compose();
        ((EditText) compose.findViewById(R.id.subject_edit_view)).setText("Rain check");
        ((EditText) compose.findViewById(R.id.message_edit_view)).setText("Who plays tonight?");
        // The mark is taken after the texts are typed and just before the send, so logSince
        // returns only the lines logged by that send.
        long mark = StandIn.mark();
        compose.findViewById(R.id.right_button).performClick();
        // Waits until the compose screen calls finish, which comes after the send answers.
        waitFor(compose::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        // The logged insert must hold the board's path and the typed subject and body in its
        // message XML, in that order.
        assertTrue(StandIn.logSince(mark).stream().anyMatch(line -> line.contains(
                "insert into fantasysports.internal.post (rpath, mbody) VALUES (\"league/268.l.1001/message_board\","
                + "\"<fantasy_content><message><subject>Rain check</subject><content>Who plays tonight?</content>")));
    }

    @Test
    public void anEmptyBodyIsRefused() throws Exception {
        Activity compose = compose();
        ((EditText) compose.findViewById(R.id.subject_edit_view)).setText("Rain check");
        // With a subject but no body the POST button stays disabled; typing a body enables it.
        assertFalse(compose.findViewById(R.id.right_button).isEnabled());
        ((EditText) compose.findViewById(R.id.message_edit_view)).setText("Who plays tonight?");
        assertTrue(compose.findViewById(R.id.right_button).isEnabled());
    }

    /** The new-topic screen, opened by the board's POST button. */
    private Activity compose() {
        board.findViewById(R.id.right_button).performClick();
        // The compose screen is built from the intent that the click recorded.
        return Robolectric.buildActivity(MessageBoardComposeActivity.class,
                shadowOf(board).getNextStartedActivity()).setup().get();
    }
}
