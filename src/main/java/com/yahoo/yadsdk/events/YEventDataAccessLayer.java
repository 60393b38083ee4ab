/*
 * Loads, appends and clears stored events; loading reports its results through a callback.
 */
package com.yahoo.yadsdk.events;

import android.content.Context;

import java.util.Queue;

public interface YEventDataAccessLayer {	
public void extractData(Context context, YEventManager.EventLoadedCallback callback);
public void appendData(Context context, Queue<YEventData> mEventQueue);
public void clearData(Context context);
}
