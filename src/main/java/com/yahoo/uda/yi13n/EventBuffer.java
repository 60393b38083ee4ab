package com.yahoo.uda.yi13n;

import org.json.JSONArray;

/**
 * Where YI13N keeps events until flush() sends them.
 */
public interface EventBuffer {
	/** Add the given event to the end of the buffer */
	void addEvent(Event e);

	/** Whether the buffer is over its limit */
	boolean needsToFlush();

	/** Drop the oldest events until the buffer is back within its limit */
	void trim();

	/** Move events, oldest first, from the buffer into rows as JSON objects */
	void prepareToFlush(JSONArray rows, int max_data_size_bytes);

	/** called on teardown */
	void cleanup();
}
