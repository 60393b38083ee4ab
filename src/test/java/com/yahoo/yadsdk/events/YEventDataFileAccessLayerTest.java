/*
 * Checks that YEventDataFileAccessLayer keeps events across separate appendData calls. Two appends
 * to the singleton's store, followed by one extractAndLoadEvents, return all three events in the
 * order they were written.
 */
package com.yahoo.yadsdk.events;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YEventDataFileAccessLayerTest {

    private static Queue<YEventData> events(String... types) {
        Queue<YEventData> events = new LinkedList<YEventData>();
        for (String type : types) {
            // Only the type differs between events; the second argument and the empty map are the
            // same for every one.
            events.add(new YEventData(type, "ad", new HashMap<String, String>()));
        }
        return events;
    }

    /** Events saved at two releases before the next load all come back, in order. */
    @Test
    public void eventsSavedInTwoCallsAreAllLoaded() {
        YEventDataFileAccessLayer file = YEventDataFileAccessLayer.getInstance();
        file.appendData(RuntimeEnvironment.getApplication(), events("adCall", "adImpression"));
        file.appendData(RuntimeEnvironment.getApplication(), events("adClick"));

        // One load returns both batches, so the second appendData added to what was stored instead
        // of replacing it.
        Queue<YEventData> loaded = file.extractAndLoadEvents();

        assertEquals(3, loaded.size());
        assertEquals("adCall", loaded.poll().getEventType());
        assertEquals("adImpression", loaded.poll().getEventType());
        // Order holds across the two calls: the first call's events come before adClick.
        assertEquals("adClick", loaded.poll().getEventType());
    }
}
