package com.yahoo.uda.yi13n;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One logged event: its type, spaceid, priority, ULT and the time it was made.
 */
public class Event {
	/**
	 * Ordinals are stored in the SQLite ETYPE column, so the order must stay fixed.
	 */
	public enum EventType {
		PAGEVIEW, EVENT, CLICK
	};

	public EventType type;
	public int spaceid;
	public YI13N.EventPriority priority;
	public ULTContext ult;
	/** seconds since the epoch */
	public int ts;

	public Event(EventType type, int spaceid, YI13N.EventPriority priority, ULTContext ult) {
		this(type, spaceid, priority, ult, getUnixTime());
	}

	public Event(EventType type, int spaceid, YI13N.EventPriority priority, ULTContext ult, int ts) {
		this.type = type;
		this.spaceid = spaceid;
		this.priority = priority;
		this.ult = ult;
		this.ts = ts;
	}

	/** @return seconds since the epoch */
	public static int getUnixTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * @return the event as sent in a beacon, e.g.
	 *         {"type":"pageview","spaceid":123,"ts":1339000000,"pri":"info","pp":{"_o":"1"}}
	 */
	public JSONObject toJSONObject() {
		JSONObject o = new JSONObject();
		try {
			o.put("type", type.name().toLowerCase(Locale.US));
			o.put("spaceid", spaceid);
			o.put("ts", ts);
			o.put("pri", priority.name().toLowerCase(Locale.US));
			o.put("pp", new JSONObject(ult.pp));
			if (ult.lv != null) {
				o.put("lv", new JSONObject(ult.lv));
			}
			if (ult.ci != null) {
				o.put("ci", new JSONObject(ult.ci));
			}
		} catch (JSONException e) {
			InternalLogger.log("event to json failed: " + e);
		}
		return o;
	}
}
