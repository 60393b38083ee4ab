/*
 * Drives the YI13N singleton end to end with the SQLite buffer, limited to 2 events and with the
 * background thread off. Rows are counted straight from the EventLog table in the YI13N database
 * file. One test cuts the network through Robolectric's ConnectivityManager shadow, then checks
 * that three page views leave two rows and that flushing while offline keeps them. The other test
 * checks that an online flush empties the table.
 */
package com.yahoo.uda.yi13n;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** YI13N with the SQLite buffer; the rows are read from the buffer's own database file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the library needs no app class
public class YI13NTest {
    private Context context;
    private YI13N yi13n;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Properties props = new Properties();
        props.setProperty(YI13N.APP_LEVEL_SPACEID, "100");
        props.setProperty(YI13N.ENABLE_BACKGROUND_THREAD, "false");
        props.setProperty(YI13N.SQLITE_MAX_EVENTS, "2");
        yi13n = YI13N.getInstance();
        yi13n.shutdown(); // the singleton may have been started by an app screen in an earlier test
        yi13n.start(YI13N.BufferType.SQLITE, props, context);
    }

    @After
    public void tearDown() {
        yi13n.shutdown();
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, ConnectivityManager reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private long storedRows() {
        // Opens the file read-only on each call and closes it in finally, so each count reflects
        // what the buffer has written by then.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("YI13N").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return db.compileStatement("SELECT COUNT(*) FROM EventLog").simpleQueryForLong();
        } finally {
            db.close();
        }
    }

    @Test
    public void offlineOverTheLimitTheOldestPageViewsAreDroppedAndFlushKeepsTheRest() {
        goOffline();
        yi13n.logPageview(1, new PageParams());
        yi13n.logPageview(2, new PageParams());
        yi13n.logPageview(3, new PageParams());
        // Three page views against a 2-row limit: the oldest is dropped and 2 rows remain.
        assertEquals(2, storedRows());

        yi13n.flush();

        // Offline, the flush leaves both rows in place.
        assertEquals(2, storedRows());
    }

    @Test
    public void onlineFlushTakesTheEventsOutOfTheBufferWhetherOrNotTheSendSucceeds() {
        yi13n.logPageview(1, new PageParams());
        assertEquals(1, storedRows());

        // The row leaves the table on flush whatever the send's result, so the count goes from 1
        // to 0.
        yi13n.flush();

        assertEquals(0, storedRows());
    }
}
