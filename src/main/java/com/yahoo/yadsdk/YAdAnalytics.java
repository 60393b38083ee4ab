/*
 * Sends an application-defined numeric event through YEventManager as an APP_EVENT whose data map
 * carries the id as text under KEY_POST_DOWNLOAD_EVENT_ID. sendEvent is synchronized on the class,
 * so concurrent callers go one at a time.
 */
package com.yahoo.yadsdk;

import android.content.Context;

import com.yahoo.yadsdk.events.YEventManager;
import com.yahoo.yadsdk.util.YAdLog;

import java.util.HashMap;

public class YAdAnalytics {
    
    protected static YEventManager mEventManager = null;
    
    public static synchronized void sendEvent(Context ctxt, short eventId) {
        if (ctxt == null) {
            YAdLog.w(Constants.Util.LOG_TAG, "YAnalytics: context passed is null. Cannot send the event!", 
                    Constants.LogSensitivity.WHOLE_WORLD);
            return;
        }
        
        // Accepts 0 through 255 inclusive; for example, 255 is sent, while 256 or -1 is dropped
        // with a warning.
        if(eventId < 0 || eventId > Constants.ConfigurationParams.MAX_YADANALYTICS_EVENT_ID) {
            YAdLog.w(Constants.Util.LOG_TAG, "YAnalytics: Event Id can not be less than 0 and greater than " + Constants.ConfigurationParams.MAX_YADANALYTICS_EVENT_ID + ". Cannot send the event!", 
                    Constants.LogSensitivity.WHOLE_WORLD);
            return;
        }
        
        
        if(mEventManager == null) {
            mEventManager = YEventManager.getInstance();
        }
        
        HashMap<String, String> eventDataMap = new HashMap<String, String>();
        eventDataMap.put(Constants.EventParameter.KEY_POST_DOWNLOAD_EVENT_ID, Short.toString(eventId));
        
        mEventManager.sendEvent(ctxt, null, Constants.EventType.APP_EVENT, eventDataMap);
        
        // The field is cleared after each send, so the next call fetches the manager from
        // getInstance again.
        mEventManager = null;
        
    }

}
