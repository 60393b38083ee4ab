/*
 * Holds, for each event type code, the set of keys an event of that type must carry, and answers
 * the lookups YEventManager uses for validation. The table is built on the first lookup under the
 * class lock and is not changed afterwards.
 */
package com.yahoo.yadsdk.events;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.YAdLog;

import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class stores a hashmap from each event type to the sorted set of keys
 * that an event of that type must contain.
 */
public class YEventSchema {

    private static HashMap<String, SortedSet<String>> mEventSchema = null;

    public static SortedSet<String> getEventSchema(String eventType) {

        synchronized (YEventSchema.class) {

            // Built only once; because of the class lock, concurrent first calls wait until the
            // map is filled.
            if (mEventSchema == null) {

                mEventSchema = new HashMap<>();
                initializeEventSchema();
            }
        }

        TreeSet set;

        if (mEventSchema.get(eventType) == null) {

            YAdLog.w(
                    "yadsdk_log",
                    "YEventSchema: Event type " + eventType +
                            " is unknown. Exiting gracefully!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            set = null;
        } else {

            // A copy is returned, so a caller that changes the set cannot alter the shared table;
            // unknown types give null.
            set = new TreeSet<>(mEventSchema.get(eventType));
        }

        return set;
    }

    /**
     * Fills the map in place, so mEventSchema must already be non-null; getEventSchema calls it
     * under the class lock.
     */
    private static void initializeEventSchema() {

        //App download event fields
        SortedSet<String> appDownloadEventFields = new TreeSet<>();
        appDownloadEventFields.add("adType");
        appDownloadEventFields.add("srcId");
        appDownloadEventFields.add("tarId");
        mEventSchema.put("apd", appDownloadEventFields);

        //App first usage event
        SortedSet<String> firstLaunchEventFields = new TreeSet<>();
        firstLaunchEventFields.add("tarId");
        mEventSchema.put("apf", firstLaunchEventFields);

        //App usage event
        SortedSet<String> appUsageEventFields = new TreeSet<>();
        appUsageEventFields.add("usage");
        mEventSchema.put("apu", appUsageEventFields);

        //Advertisement call event fields
        SortedSet<String> adCallEventFields = new TreeSet<>();
        adCallEventFields.add("adType");
        mEventSchema.put("adc", adCallEventFields);

        //Advertisement impression event fields
        SortedSet<String> adImpressionEventFields = new TreeSet<>();
        adImpressionEventFields.add("adType");
        mEventSchema.put("adi", adImpressionEventFields);

        //AdClick event fields
        SortedSet<String> adClickEventFields = new TreeSet<>();
        adClickEventFields.add("adType");
        mEventSchema.put("adlp", adClickEventFields);

        //Advertisement error event fields
        SortedSet<String> adErrorEventFields = new TreeSet<>();
        adErrorEventFields.add("adType");
        mEventSchema.put("ade", adErrorEventFields);

        //Internal event fields
        SortedSet<String> internalEventFields = new TreeSet<>();
        // A release request of type "internal" also carries usage, but YEventManager handles it
        // before any schema check.
        internalEventFields.add("usage");
        mEventSchema.put("internal", internalEventFields);
    }

}
