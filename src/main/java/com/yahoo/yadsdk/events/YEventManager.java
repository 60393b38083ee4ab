/*
 * Queues analytics events and hands them one at a time to the dispatch manager, storing them
 * through the data access layer when the manager is released. sendEvent checks each event against
 * YEventSchema and stamps it with a time. While initialization runs, the event waits in a
 * secondary queue; otherwise it joins the main queue and dispatchEvent is called. Initialization
 * can finish later through two callbacks: the configuration callback from initialize, then the
 * stored-events callback from loadEventsFromFile, which merges both queues and starts the
 * dispatcher. Dispatch is stop-and-wait: dispatchEvent hands over only the queue head and sends
 * nothing more until acknowledgeEvent removes it. All state is guarded by the instance lock, which
 * both callbacks also take.
 */
package com.yahoo.yadsdk.events;

import android.content.Context;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YConfigurationManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.SortedSet;

/**
 * This class is responsible for maintaining several event queue,
 * send events to YDispatchManager etc..
 */
public class YEventManager {

    /**
     * Single shared instance, created lazily by getInstance under the class lock so concurrent
     * first calls receive the same object.
     */
    private static YEventManager mInstance = null;
    /**
     * True from the moment the queue head is handed to the dispatcher until acknowledgeEvent
     * removes it; while it is set, dispatchEvent sends nothing.
     */
    private boolean mIsAckPending = false;
    protected boolean mIsEventTrackingEnabled = false;
    /**
     * Set when a release request arrives during INITIALIZING; the configuration and load callbacks
     * check it and store the queued events instead of starting the dispatcher.
     */
    private volatile boolean mIsReleaseRequested = false;
    private Context mContext = null;
    /**
     * Drives every branch of sendEvent; once INVALID, sendEvent never changes the state again and
     * rejects each event.
     */
    protected EventManagerState mIsInitialized = EventManagerState.NOT_INITIALIZED;
    //To store the pending events to be sent to dispatcher.
    protected Queue<YEventData> mPendingEvents = null;
    //Pending events during the initialization process of event manager will be stored into this
    //and after event manager is ready to do it's job, the events in this queue will be appended
    //to the mPendingEvents queue.
    protected Queue<YEventData> mInitializationPendingEvents = null;

    protected YDispatchManager mDispatchManager = null;

    protected YEventDataAccessLayer mEventDataAccessLayer = null;

    protected YConfigurationManager mConfigurationManager = null;

    /**
     * Read from the manifest metadata and kept, so later initialize calls skip the lookup once it
     * has succeeded.
     */
    protected String appId = null;

    /**
     * Protected so subclasses can be created; other callers go through getInstance.
     */
    protected YEventManager() {

    }

    public static YEventManager getInstance() {
        synchronized (YEventManager.class) {
            if (mInstance == null) {
                YAdLog.i(
                        "yadsdk_log",
                        "YEventManager: No instance of YEventManager found. Creating one...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                mInstance = new YEventManager();
            }
        }

        return mInstance;
    }

    /**
     * Moves to INITIALIZING, or back to NOT_INITIALIZED when returning false, which happens only
     * when the configuration is not ready and no app id can be found. A true result does not mean
     * the manager is ready, because configuration and
     * the file load may finish later through callbacks. Dependencies that are already set are
     * kept.
     */
    protected synchronized boolean initialize(Context context) {

        boolean result = true;

        if (mDispatchManager == null) {

            mDispatchManager = YDispatchManager.getInstance();
        }

        if (mEventDataAccessLayer == null) {

            mEventDataAccessLayer = YEventDataFileAccessLayer.getInstance();
        }

        if (mConfigurationManager == null) {

            mConfigurationManager = YConfigurationManager.getInstance();
        }

        mContext = context;
        mIsInitialized = EventManagerState.INITIALIZING;
        YAdLog.d(
                "yadsdk_log",
                "YEventManager: Current State:" + mIsInitialized.toString(),
                Constants.LogSensitivity.YAHOO_SENSITIVE);
        mIsReleaseRequested = false;

        // A fresh secondary queue replaces any earlier one, so events still parked in a previous
        // one are discarded here.
        mInitializationPendingEvents = new LinkedList<>();

        // When configuration is already available the rest of initialization runs inside this
        // call; otherwise it resumes from the callback below.
        if (mConfigurationManager.isConfigurationManagerInitialized()) {

            initializeBasedOnConfigurationManager(true);

        } else {

            if (appId == null) {

                Object oAppId = MiscUtils.getStringFromManifestMetadata(context, "YAdSdkAppId");

                // A null or empty metadata value aborts with NOT_INITIALIZED, so the current event
                // is rejected and the next sendEvent tries to initialize again.
                if (oAppId != null && !oAppId.equals("")) {

                    appId = oAppId.toString();

                } else {

                    YAdLog.e("yadsdk_log", "YEventManager: No valid application Id found! Please add the same to the Manifest file.",
                            Constants.LogSensitivity.WHOLE_WORLD);
                    mIsInitialized = EventManagerState.NOT_INITIALIZED;
                    return false;
                }
            }

            mConfigurationManager.initialize(appId, context,
                    new YConfigurationManager.ConfigurationReadyReceiver() {
                        @Override
                        public void onConfigurationManagerInitialized(boolean isConfigReady) {
                            // Takes the instance lock so this state change cannot interleave with
                            // sendEvent or acknowledgeEvent.
                            synchronized (YEventManager.this) {
                                initializeBasedOnConfigurationManager(isConfigReady);
                            }
                        }
                    });
        }

        return  result;
    }

    //Should be called in synchronized way
    protected synchronized void initializeBasedOnConfigurationManager(boolean isConfigReady) {

        // Events count as enabled only when EnableEvents equals "true" in any letter case; a
        // missing or other value disables them.
        if (isConfigReady && checkIfEventIsEnabled()) {

            if (!mIsReleaseRequested) {

                loadEventsFromFile();

            } else {

                // A release arrived while configuration was loading: parked events go to storage
                // instead of the dispatcher, and NOT_INITIALIZED makes the next sendEvent start
                // over.
                if (mInitializationPendingEvents.size() > 0) {

                    mEventDataAccessLayer.appendData(mContext, mInitializationPendingEvents);
                }

                mInitializationPendingEvents.clear();
                mIsReleaseRequested = false;
                mIsInitialized = EventManagerState.NOT_INITIALIZED;
                YAdLog.d(
                        "yadsdk_log",
                        "YEventManager: Current State:" + mIsInitialized.toString(),
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
            }

        } else {

            // A disabled or unready configuration discards the parked events and also the stored
            // ones through clearData, so nothing queued so far survives.
            mIsInitialized = EventManagerState.EVENT_DISABLED;
            YAdLog.d(
                    "yadsdk_log",
                    "YEventManager: Current State:" + mIsInitialized.toString(),
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            mInitializationPendingEvents.clear();
            // The dispatcher is not running, so no earlier event can still await acknowledgement.
            mIsAckPending = false;
            mEventDataAccessLayer.clearData(mContext);

            if (mIsReleaseRequested) {

                mIsReleaseRequested = false;
            }
        }
    }

    /**
     * Hands the read to the access layer; all follow-up work happens in the callback.
     */
    private void loadEventsFromFile() {

        EventLoadedCallback eventLoadedCallback = new EventLoadedCallback() {

            @Override
            public void onEventLoaded(Queue<YEventData> pendingEvents) {

                synchronized (YEventManager.this) {

                    // The loaded queue replaces the main queue, and the ack flag is reset because
                    // no earlier event is still with the dispatcher.
                    mPendingEvents = pendingEvents;

                    if (mPendingEvents == null) {

                        mPendingEvents = new LinkedList<>();
                    }

                    mIsAckPending = false;

                    if (mInitializationPendingEvents != null) {

                        // Parked events go after the stored ones, keeping arrival order: stored A,
                        // B plus parked C gives the queue A, B, C.
                        for (YEventData eventData : mInitializationPendingEvents) {

                            mPendingEvents.add(eventData);
                        }

                        mInitializationPendingEvents.clear();

                        // A release request that came in during loading wins over starting the
                        // dispatcher: every event goes back to storage and the state returns to
                        // NOT_INITIALIZED.
                        if (mIsReleaseRequested) {
                            mEventDataAccessLayer.appendData(mContext, mPendingEvents);
                            mPendingEvents.clear();
                            mIsReleaseRequested = false;
                            mIsInitialized = EventManagerState.NOT_INITIALIZED;
                            YAdLog.d(
                                    "yadsdk_log",
                                    "YEventManager: Current State:" + mIsInitialized.toString(),
                                    Constants.LogSensitivity.YAHOO_SENSITIVE);
                        } else if (initializeEventDispatcher()) {
                            // Only a successful dispatcher start makes the manager INITIALIZED; on
                            // failure initializeEventDispatcher has already set INVALID.
                            mIsInitialized = EventManagerState.INITIALIZED;
                            YAdLog.d(
                                    "yadsdk_log",
                                    "YEventManager: Current State:" + mIsInitialized.toString(),
                                    Constants.LogSensitivity.YAHOO_SENSITIVE);
                            // Starts sending the merged queue at once rather than waiting for the
                            // next sendEvent.
                            dispatchEvent();
                        }
                    }
                }
            }
        };

        mEventDataAccessLayer.extractData(mContext, eventLoadedCallback);
    }

    /**
     * On failure the state becomes INVALID and the parked events are dropped, so they are neither
     * sent nor stored.
     */
    private synchronized boolean initializeEventDispatcher() {

        boolean result = true;

        if (!mDispatchManager.initialize(mContext)) {

            mIsInitialized = EventManagerState.INVALID;
            YAdLog.d("yadsdk_log", "YEventManager: Current State:" + mIsInitialized.toString(),
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            mInitializationPendingEvents.clear();
            result = false;
        }

        return result;
    }

    /**
     * Read afresh on each call, so a configuration change takes effect at the next send, dispatch
     * or acknowledgement.
     */
    private boolean checkIfEventIsEnabled() {

        boolean isEventEnabled = "true".equalsIgnoreCase(
                mConfigurationManager.getConfigurationValue("EnableEvents"));
        YAdLog.d(
                "yadsdk_log",
                "YEventManager: Eventing is now enabled:" + isEventEnabled,
                Constants.LogSensitivity.YAHOO_SENSITIVE);

        return isEventEnabled;
    }

    /**
     * Stops the dispatcher and drops the context; the state and queues are left for the caller to
     * set.
     */
    private synchronized void shutdown() {

        YAdLog.i("yadsdk_log", "YEventManager: Shutting Down YEventManager: " +
                        "Shutting down EventDispatcher...",
                Constants.LogSensitivity.YAHOO_SENSITIVE);
        mDispatchManager.shutdown();
        mContext = null;

        YAdLog.i("yadsdk_log", "YEventManager: YEventManager shut down complete...",
                Constants.LogSensitivity.YAHOO_SENSITIVE);
    }

    /**
     * To queue an event and pass it on to the YDispatchManager
     */
    public synchronized boolean sendEvent(Context context, String eventId, String eventType,
                                          HashMap<String, String> eventDataMap) {

        // Stays false unless the event was queued or parked, or a release request was accepted;
        // invalid, disabled or rejected events return false.
        boolean result = false;

        YAdLog.i(
                "yadsdk_log",
                "YEventManager: YEventManager current state:" + mIsInitialized.toString()
                        + "!!! Got Event Type:" + eventType + " event!",
                Constants.LogSensitivity.YAHOO_SENSITIVE);
        // The latest caller's context replaces the stored one and is used by later dispatch and
        // storage calls.
        mContext = context;

        if (mIsInitialized == EventManagerState.INVALID) {

            YAdLog.i(
                    "yadsdk_log",
                    "YEventManager: YEventManager is in INVALID state!!!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
        } else if (isShutdownRequest(eventType, eventDataMap) &&
                (mIsInitialized == EventManagerState.NOT_INITIALIZED ||
                mIsInitialized == EventManagerState.EVENT_DISABLED)) {

            // Releasing a manager that was never started or is disabled leaves nothing to store,
            // so it counts as done.
            YAdLog.i(
                    "yadsdk_log",
                    "YEventManager: YEventManager is in either NOT_INITIALIZED or " +
                            "EVENT_DISABLED state!! No shut down required!!!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            result = true;
        } else if (mIsInitialized != EventManagerState.NOT_INITIALIZED || initialize(context)) {

            // A manager left EVENT_DISABLED rejects the event while the configuration still says
            // disabled.
            if (mIsInitialized == EventManagerState.EVENT_DISABLED
                    && !checkIfEventIsEnabled()) {

                YAdLog.w("yadsdk_log", "YEventManager: Event System is disabled! " +
                                "Can't send this event.",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
            } else {

                // Events switched back on in the configuration restart the dispatcher here without
                // a fresh initialize.
                if (mIsInitialized == EventManagerState.EVENT_DISABLED
                        && checkIfEventIsEnabled()) {

                    // If the dispatcher cannot start, the state is now INVALID and the event is
                    // dropped with a false result.
                    if (!initializeEventDispatcher()) {

                        return result;
                    }

                    mIsInitialized = EventManagerState.INITIALIZED;
                    YAdLog.d(
                            "yadsdk_log",
                            "YEventManager: Current State:" + mIsInitialized.toString(),
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
                }

                if (isShutdownRequest(eventType, eventDataMap)) {

                    // A release during INITIALIZING is only recorded for the pending callbacks to
                    // act on; in any other state it is accepted but has no effect.
                    if (mIsInitialized == EventManagerState.INITIALIZED) {

                        YAdLog.v("yadsdk_log", "YEventManager: Request for releasing the " +
                                        "event manager...",
                                Constants.LogSensitivity.YAHOO_SENSITIVE);
                        dumpEventsAndShutdown(context);
                    } else if (mIsInitialized == EventManagerState.INITIALIZING) {

                        mIsReleaseRequested = true;
                    }

                    result = true;
                } else {

                    // The empty map lets validation run, but such an event passes only for "appd",
                    // since every schema requires at least one key.
                    if (eventDataMap == null) {

                        eventDataMap = new HashMap<>();
                    }

                    if (validateInputEvent(eventType, eventDataMap)) {
                        // Added after validation and written into the caller's own map, replacing
                        // any dts already there; the value is whole seconds, so 1700000000123 ms
                        // becomes "1700000000".
                        eventDataMap.put("dts", Long.toString(System.currentTimeMillis() / 1000));
                        if (mIsInitialized == EventManagerState.INITIALIZING) {

                            mInitializationPendingEvents.add(
                                    new YEventData(eventType, null, eventDataMap));
                            YAdLog.v("yadsdk_log", "YEventManager: Initialize pending. " +
                                            "Added a valid event to a secondary queue." +
                                            " The size of the queue is " +
                                            mInitializationPendingEvents.size() + "!",
                                    Constants.LogSensitivity.YAHOO_SENSITIVE);

                            result = true;
                        } else {
                            // The main queue can still be null when the manager left
                            // EVENT_DISABLED without ever loading stored events.
                            if (mPendingEvents == null) {
                                mPendingEvents = new LinkedList<>();
                            }
                            mPendingEvents.add(new YEventData(eventType, null, eventDataMap));
                            YAdLog.v("yadsdk_log", "YEventManager: Added a valid event to the " +
                                            "queue. The size of the queue is " +
                                            mPendingEvents.size() + "!",
                                    Constants.LogSensitivity.YAHOO_SENSITIVE);

                            dispatchEvent();
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * eventType must not be null, because a method is called on it before anything else is
     * checked.
     */
    private boolean isShutdownRequest(String eventType,
            HashMap<String, String> eventDataMap) {
        return eventType.equalsIgnoreCase("internal") && eventDataMap != null &&
                "rel".equalsIgnoreCase(eventDataMap.get("usage"));
    }

    //Should be called in a synchronized way
    private synchronized void dispatchEvent() {

        // Eventing is re-checked on every dispatch; once it is off, queued events are discarded
        // rather than stored and the dispatcher is stopped.
        if (checkIfEventIsEnabled()) {

            if (mPendingEvents.size() > 0) {
                YAdLog.v(
                        "yadsdk_log",
                        "YEventManager: Number of events pending send : "
                                + mPendingEvents.size(),
                        Constants.LogSensitivity.YAHOO_SENSITIVE);

                // A recorded release is honored at the next dispatch with a non-empty queue,
                // storing the whole queue including any unacknowledged head.
                if (mIsReleaseRequested) {

                    YAdLog.v("yadsdk_log", "YEventManager: Received a shutdown request. " +
                                    "Have to honor it now!",
                            Constants.LogSensitivity.YAHOO_SENSITIVE);

                    mIsReleaseRequested = false;
                    dumpEventsAndShutdown(mContext);
                } else if (!mIsAckPending) {

                    // The head is peeked, not removed; it stays queued until acknowledgeEvent
                    // confirms it, so a release before then still stores it.
                    YEventData eventData = mPendingEvents.peek();

                    if (eventData != null) {

                        // While the dispatch manager reports it cannot dispatch, head events are
                        // discarded one at a time; if the queue empties this way nothing is sent
                        // and the ack flag stays clear.
                        while (!mDispatchManager.isEventDispatchable()) {
                            YAdLog.v("yadsdk_log", "YEventManager: Skipping the current event " +
                                            "as it's disabled for event source " +
                                            eventData.getEventSrc() + " and event type " +
                                            eventData.getEventType() + "!",
                                    Constants.LogSensitivity.YAHOO_SENSITIVE);
                            /*
                            If the user has disabled an eventtype for specific ad type,
                            and if any event of the disabled, eventtype exists in the
                            pending queue then the event manager can't deque that event
                            unless we poll the event and check for the next event.
                            */
                            mPendingEvents.poll();

                            if (mPendingEvents.size() > 0) {

                                eventData = mPendingEvents.peek();
                            } else {

                                YAdLog.v("yadsdk_log", "YEventManager: No more events to " +
                                                "send right now!",
                                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                                return;
                            }
                        }

                        mDispatchManager.sendEvent(eventData);
                        // No further event is sent until acknowledgeEvent clears this flag.
                        mIsAckPending = true;
                    } else {

                        YAdLog.v("yadsdk_log", "YEventManager: Not able to retreive an " +
                                        "event to send!",
                                Constants.LogSensitivity.YAHOO_SENSITIVE);
                    }
                } else
                    YAdLog.v("yadsdk_log", "YEventManager: Event Manager is still waiting" +
                            " for the acknowledgement from dispatcher before sending" +
                            " further events!",
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
            } else {

                YAdLog.v("yadsdk_log",
                        "YEventManager: No more events to send right now!",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        } else {

            mIsInitialized = EventManagerState.EVENT_DISABLED;
            mPendingEvents.clear();
            // Reset because the cleared queue no longer holds the event the dispatcher was given.
            mIsAckPending = false;
            shutdown();
            YAdLog.i(
                    "yadsdk_log",
                    "YEventManager: Event-system is disabled!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }

    //Should be called in synchronized way
    private synchronized void dumpEventsAndShutdown(Context context) {

        YAdLog.v("yadsdk_log", "YEventManager: Dumping the events to a file " +
                        "& shutting down!",
                Constants.LogSensitivity.YAHOO_SENSITIVE);
        // The whole main queue, unacknowledged head included, is appended to storage; the
        // in-memory queue itself is not cleared here.
        mEventDataAccessLayer.appendData(context, mPendingEvents);
        shutdown();
        mIsInitialized = EventManagerState.NOT_INITIALIZED;
        YAdLog.d(
                "yadsdk_log",
                "YEventManager: Current State:" + mIsInitialized.toString(),
                Constants.LogSensitivity.YAHOO_SENSITIVE);
    }

    /**
     * Called by the YDispatchManager once the event last handed to it has been sent,
     * so that the next pending event can be dispatched.
     */
    public synchronized void acknowledgeEvent() {

        // An acknowledgement with nothing outstanding removes nothing, so a duplicate call cannot
        // drop an event that was never sent.
        if (mIsAckPending) {

            // The head is the event dispatchEvent handed over, because it was peeked there rather
            // than removed.
            mPendingEvents.poll();
            mIsAckPending = false;
            dispatchEvent();
        } else {

            YAdLog.e("yadsdk_log", "YEventManager: Dispatcher is violating the protocol set by " +
                            "the event manager!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }

    /**
     * To validate the input eventData hashmap against the eventType means "whether all the input
     * key-values pair are correct to the specific eventType"
     */
    private boolean validateInputEvent(String eventType, HashMap<String, String> eventData) {

        boolean result = true;

        // "appd" events skip the schema check; any other type needs a schema whose keys all map to
        // non-null values, and extra keys are allowed.
        if ("appd".equals(eventType)) {
            YAdLog.v("yadsdk_log",
                    "YEventManager: The given event is valid!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
        } else {

            SortedSet<String> eventSchema = YEventSchema.getEventSchema(eventType);

            if (eventSchema != null) {
                // Check if there is something wrong with the eventData
                for (String field : eventSchema) {

                    // Fields are checked in sorted order and the first missing one rejects the
                    // event: for "apd" with only adType and tarId, srcId is the one reported.
                    if (eventData.get(field) == null) {
                        YAdLog.w(
                                "yadsdk_log",
                                "YEventManager: The field " + field + " is missing in the "
                                        + "event data!",
                                Constants.LogSensitivity.YAHOO_SENSITIVE);
                        //need to break down and come out
                        return false;
                    }
                }

                YAdLog.v("yadsdk_log",
                        "YEventManager: The given event is valid!",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);

            } else {
                YAdLog.w("yadsdk_log", "YEventManager: The event type " + eventType
                                + " does not have a pre-defined schema."
                                + " This event type is not supported currently!",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                // Types without a schema are rejected, so sendEvent returns false for them.
                result = false;
            }
        }

        return result;
    }

    /**
     * INVALID follows a failed dispatcher start, EVENT_DISABLED a configuration without
     * EnableEvents set to true, and INITIALIZING covers the wait for configuration and stored
     * events.
     */
    public enum EventManagerState {
        INVALID,
        NOT_INITIALIZED,
        INITIALIZING,
        INITIALIZED,
        EVENT_DISABLED
    }

    /**
     * Implemented by loadEventsFromFile to receive stored events; a null queue is treated as empty
     * there.
     */
    public interface EventLoadedCallback {
        void onEventLoaded(Queue<YEventData> pendingEvents);
    }
}
