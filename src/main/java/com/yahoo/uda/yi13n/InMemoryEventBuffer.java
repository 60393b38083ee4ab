package com.yahoo.uda.yi13n;

import java.util.LinkedList;

import org.json.JSONArray;

/**
 * InMemoryEventBuffer keeps events in a list, in the order they were added, and limits the
 * buffer by the size of their key-value pairs (MEMORYBUFFER_MAX_BYTES, 16384 when not set).
 */
public class InMemoryEventBuffer implements EventBuffer {
	private final LinkedList<Event> events = new LinkedList<Event>();
	private int sizeInBytes = 0;
	private int maxBytes = 16384;

	/** YI13N.start() sets its config before it builds the buffer, so the limit is read here. */
	public InMemoryEventBuffer() {
		String max = YI13N.getInstance().getConfigValue(YI13N.MEMORYBUFFER_MAX_BYTES);
		if (ULTUtils.isNumber(max)) {
			maxBytes = Integer.parseInt(max);
		}
	}

	private static int sizeOf(Event e) {
		int size = e.ult.pp.sizeInBytes();
		if (e.ult.lv != null) {
			size += e.ult.lv.sizeInBytes();
		}
		if (e.ult.ci != null) {
			size += e.ult.ci.sizeInBytes();
		}
		return size;
	}

	synchronized public void addEvent(Event e) {
		events.addLast(e);
		sizeInBytes += sizeOf(e);
	}

	/** true only when the limit is exceeded */
	synchronized public boolean needsToFlush() {
		return sizeInBytes > maxBytes;
	}

	/** Drop the oldest events until the buffer is within its limit. */
	synchronized public void trim() {
		while (sizeInBytes > maxBytes && !events.isEmpty()) {
			sizeInBytes -= sizeOf(events.removeFirst());
		}
	}

	/**
	 * Move events, oldest first, into rows and remove them from the buffer, stopping before the
	 * batch would pass max_data_size_bytes; the first event always goes. The rest wait for the
	 * next flush.
	 */
	synchronized public void prepareToFlush(JSONArray rows, int max_data_size_bytes) {
		int batchBytes = 0;
		while (!events.isEmpty()) {
			int size = sizeOf(events.getFirst());
			if (batchBytes > 0 && batchBytes + size > max_data_size_bytes) {
				break;
			}
			rows.put(events.removeFirst().toJSONObject());
			sizeInBytes -= size;
			batchBytes += size;
		}
	}

	synchronized public void cleanup() {
		events.clear();
		sizeInBytes = 0;
	}
}
