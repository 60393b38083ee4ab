package com.yahoo.yadsdk.events;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One event: a type, a source and key-value fields. The map is part of the serialized form.
 */
public class YEventData implements Serializable {
	
	/**
	 * Unique ID identifying the serialized YEventData instance.
	 */
	private static final long serialVersionUID = -6486961219602935105L;

	/**
	 * Event type.
	 */
	private String mEventType;
	
	/**
	 * Event source.
	 */
	private String mEventSrc;

	/**
	 * Event data HashMap that holds key-value pairs.
	 */
	private HashMap<String, String> mEventDataHashMap;

	/**
	 * The map is stored by reference, so later changes by the caller appear in the sent event.
	 */
	public YEventData(String eventType, String eventSrc, HashMap<String, String> eventDataHashMap) {
		this.mEventType = eventType;
		this.mEventSrc = eventSrc;
		this.mEventDataHashMap = eventDataHashMap;
	}
	
	public String getEventType(){
		return mEventType;
	}
	
	public String getEventSrc(){
		return mEventSrc;
	}
	
	/**
	 * Returns the stored map itself, not a copy.
	 */
	public HashMap<String, String> getEventDataHashMap(){
		return mEventDataHashMap;
	}
}
