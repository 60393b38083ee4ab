/*
 * Checks SQLiteEventBuffer under Robolectric with a limit of 2 rows. prepareToFlush returns stored
 * events in insertion order as JSON rows carrying type, spaceid, pri and pp, and deletes them.
 * Past the limit, needsToFlush turns true and trim drops the oldest row. setUp points the YI13N
 * singleton's parentActivity at the application before constructing the buffer, and tearDown calls
 * cleanup after each test.
 */
package com.yahoo.uda.yi13n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the library needs no app class
public class SQLiteEventBufferTest {
    private SQLiteEventBuffer buffer;

    @Before
    public void setUp() {
        YI13N.getInstance().parentActivity = RuntimeEnvironment.getApplication();
        // 2 is the row limit: two rows do not need a flush, and a third does.
        buffer = new SQLiteEventBuffer(2);
    }

    @After
    public void tearDown() {
        buffer.cleanup();
    }

    private static Event event(Event.EventType type, int spaceid, YI13N.EventPriority pri) {
        PageParams pp = new PageParams();
        // Stores the spaceid as pair n, so each row's pp object can be matched back to the event
        // it came from.
        pp.addPair("n", String.valueOf(spaceid));
        return new Event(type, spaceid, pri, new ULTContext(pp, null, null));
    }

    @Test
    public void flushHandsOverStoredEventsInOrderAndRemovesThem() throws Exception {
        buffer.addEvent(event(Event.EventType.PAGEVIEW, 11, YI13N.EventPriority.INFO));
        buffer.addEvent(event(Event.EventType.CLICK, 22, YI13N.EventPriority.WARN));

        JSONArray rows = new JSONArray();
        buffer.prepareToFlush(rows, 3000);

        assertEquals(2, rows.length());
        JSONObject first = rows.getJSONObject(0), second = rows.getJSONObject(1);
        assertEquals("pageview", first.getString("type"));
        assertEquals(11, first.getInt("spaceid"));
        assertEquals("11", first.getJSONObject("pp").getString("n"));
        assertEquals("click", second.getString("type"));
        assertEquals(22, second.getInt("spaceid"));
        assertEquals("warn", second.getString("pri"));

        JSONArray again = new JSONArray();
        // A second flush finds nothing, which shows the first one deleted the rows it returned.
        buffer.prepareToFlush(again, 3000);
        assertEquals(0, again.length());
    }

    @Test
    public void overTheRowLimitItNeedsFlushingAndTrimDropsTheOldest() throws Exception {
        buffer.addEvent(event(Event.EventType.PAGEVIEW, 1, YI13N.EventPriority.INFO));
        buffer.addEvent(event(Event.EventType.PAGEVIEW, 2, YI13N.EventPriority.INFO));
        assertFalse(buffer.needsToFlush());
        buffer.addEvent(event(Event.EventType.PAGEVIEW, 3, YI13N.EventPriority.INFO));
        assertTrue(buffer.needsToFlush());

        // trim cuts back to the 2-row limit by removing the oldest row, the one with spaceid 1.
        buffer.trim();

        assertFalse(buffer.needsToFlush());
        JSONArray rows = new JSONArray();
        buffer.prepareToFlush(rows, 3000);
        assertEquals(2, rows.length());
        assertEquals(2, rows.getJSONObject(0).getInt("spaceid"));
        assertEquals(3, rows.getJSONObject(1).getInt("spaceid"));
    }
}
