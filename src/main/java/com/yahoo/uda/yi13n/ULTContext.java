package com.yahoo.uda.yi13n;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The key-value parts of one ULT: page params, link views and click info.
 */
public class ULTContext {
	/** never null, so parameters can always be added to it */
	public PageParams pp;
	/** may be null */
	public LinkViews lv;
	/** may be null */
	public ClickInfo ci;

	public ULTContext(PageParams pp, LinkViews lv, ClickInfo ci) {
		this.pp = (pp != null ? pp : new PageParams());
		this.lv = lv;
		this.ci = ci;
	}

	/**
	 * Rebuild a ULT from the JSON written by the containers' toJSON(); an empty or null string
	 * gives an empty PageParams or a null LinkViews / ClickInfo.
	 */
	public static ULTContext ultContextFromJSON(String pp, String lv, String ci) {
		return new ULTContext(fill(new PageParams(), pp), fill(new LinkViews(), lv),
				fill(new ClickInfo(), ci));
	}

	private static <T extends KeyValueContainer> T fill(T container, String json) {
		if (json == null || json.length() == 0) {
			return (container instanceof PageParams) ? container : null;
		}
		try {
			JSONObject o = new JSONObject(json);
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				container.addPair(key, o.get(key));
			}
		} catch (JSONException e) {
			InternalLogger.log("bad ULT json: " + json);
		}
		return container;
	}
}
