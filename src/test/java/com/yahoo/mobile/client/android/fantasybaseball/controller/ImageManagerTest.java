/*
 * Fetches one player picture through ImageManager with a first ticket, then reads it back with a
 * second ticket that only asks the store. It checks both the bytes returned and the server log.
 * The log mark taken before the first request limits the count to this test's requests. Exactly
 * one logged fetch of the path shows that the second read was answered from the store.
 */
package com.yahoo.mobile.client.android.fantasybaseball.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.yahoo.mobile.client.android.fantasybaseball.StandIn;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Player pictures: fetched once from the image host, stored, then read from the store. */
@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

    @Test
    public void aStoredPictureIsNotFetchedTwice() throws Exception {
        StandIn.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        String url = "http://l.yimg.com/a/i/us/sp/v/mlb/players_l/20120401/8501.jpg";
        long mark = StandIn.mark();

        // As PlayerDetailsActivity asks for a picture that the store does not hold yet.
        Ticket fetch = new Ticket("TICKET_ID_PLAYER_IMAGE", new TicketProcessorData(null, 202));
        // getImage files the work on the ticket, and run() then carries it out on this thread, so
        // the picture is stored before the second ticket is built.
        ImageManager.getInstance(app).getImage(fetch, url, "268.p.8501", true);
        fetch.run();
        Ticket stored = new Ticket("TICKET_ID_PLAYER_IMAGE", new TicketProcessorData(null, 202));
        ImageManager.getInstance(app).getImageFromDb(stored, url);
        stored.run();

        // The expected bytes are the file that the server serves for this host.
        byte[] served = Files.readAllBytes(new File(StandIn.root(), "stubs/data/web/l.yimg.com/_any").toPath());
        assertArrayEquals(served, (byte[]) stored.getProcessorData().getData());
        // Counts request lines for this picture's path; a second fetch would make the count 2.
        assertEquals(1, StandIn.logSince(mark).stream().filter(l -> l.contains("players_l/20120401/8501.jpg")).count());
    }
}
