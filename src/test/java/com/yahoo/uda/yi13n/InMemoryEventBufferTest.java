/*
 * Checks an InMemoryEventBuffer under Robolectric against an 8-byte limit set through YI13N.start.
 * The tests cover when the buffer asks to be flushed, what trim keeps, how prepareToFlush hands
 * out events oldest first in batches, and that type and priority names do not follow the default
 * locale. setUp restarts the YI13N singleton with this configuration before it makes the buffer,
 * and tearDown shuts the singleton down so the next test begins from a stopped state.
 */
package com.yahoo.uda.yi13n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.Properties;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the library needs no app class
public class InMemoryEventBufferTest {
    private InMemoryEventBuffer buffer;

    @Before
    public void setUp() throws Exception {
        Properties props = new Properties();
        props.setProperty(YI13N.APP_LEVEL_SPACEID, "100");
        props.setProperty(YI13N.ENABLE_BACKGROUND_THREAD, "false");
        // Each event from event() counts 4 bytes, so 8 bytes holds exactly two of them, and a
        // third brings the total to 12.
        props.setProperty(YI13N.MEMORYBUFFER_MAX_BYTES, "8");
        YI13N.getInstance().shutdown(); // the singleton may have been started by an app screen in an earlier test
        YI13N.getInstance().start(YI13N.BufferType.INMEMORY, props, RuntimeEnvironment.getApplication());
        // a buffer of the kind start() builds, read from the same config
        buffer = new InMemoryEventBuffer();
    }

    @After
    public void tearDown() {
        YI13N.getInstance().shutdown();
    }

    /** an event whose pairs count 4 bytes: key "ab", value "cd" */
    private static Event event(int spaceid) {
        PageParams pp = new PageParams();
        pp.addPair("ab", "cd");
        return new Event(Event.EventType.PAGEVIEW, spaceid, YI13N.EventPriority.INFO,
                new ULTContext(pp, null, null));
    }

    @Test
    public void overTheByteLimitItNeedsFlushingAndTrimDropsTheOldest() throws Exception {
        buffer.addEvent(event(1));
        buffer.addEvent(event(2));
        // Two events make 2 × 4 = 8 bytes, which is at the limit but not over it, so no flush is
        // needed yet.
        assertFalse(buffer.needsToFlush());
        buffer.addEvent(event(3));
        assertTrue(buffer.needsToFlush());

        // trim removes from the front, so the event with spaceid 1 goes and 2 and 3 stay, as the
        // asserts below check.
        buffer.trim();

        assertFalse(buffer.needsToFlush());
        JSONArray rows = new JSONArray();
        // 3000 is far more than is stored, so every remaining event comes out in one batch.
        buffer.prepareToFlush(rows, 3000);
        assertEquals(2, rows.length());
        assertEquals(2, rows.getJSONObject(0).getInt("spaceid"));
        assertEquals(3, rows.getJSONObject(1).getInt("spaceid"));
    }

    @Test
    public void flushTakesOldestEventsUpToTheBatchSizeAndLeavesTheRest() throws Exception {
        buffer.addEvent(event(1));
        buffer.addEvent(event(2));
        buffer.addEvent(event(3));

        JSONArray first = new JSONArray();
        // A batch of 8 bytes takes two 4-byte events, oldest first. The second call gets the one
        // left over, which shows that prepareToFlush removes what it hands out.
        buffer.prepareToFlush(first, 8);
        JSONArray second = new JSONArray();
        buffer.prepareToFlush(second, 8);

        assertEquals(2, first.length());
        assertEquals(1, first.getJSONObject(0).getInt("spaceid"));
        assertEquals(2, first.getJSONObject(1).getInt("spaceid"));
        assertEquals(1, second.length());
        assertEquals(3, second.getJSONObject(0).getInt("spaceid"));
    }

    /** On a phone set to Turkish the beacon still names the type and priority as the server knows them. */
    @Test
    public void aTurkishPhoneSendsTheSameTypeAndPriorityNames() throws Exception {
        Locale before = Locale.getDefault();
        // Under Turkish case rules, lowercasing 'I' gives dotless 'ı', so a locale-dependent
        // toLowerCase of PAGEVIEW or INFO would not match the expected strings.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            buffer.addEvent(event(1));
            JSONArray rows = new JSONArray();
            buffer.prepareToFlush(rows, 8);

            assertEquals("pageview", rows.getJSONObject(0).getString("type"));
            assertEquals("info", rows.getJSONObject(0).getString("pri"));
        } finally {
            // Restores the default locale so later tests in the same JVM do not run under Turkish.
            Locale.setDefault(before);
        }
    }
}
