package com.yahoo.uda.yi13n;

import org.json.JSONObject;

/**
 * Holds the linkpos visible key-value pairs of a ULT.
 */
public class LinkViews extends KeyValueContainer {
    public static final long serialVersionUID = 42;

    /** return json representation of this object */
    public String toJSON() {
        return new JSONObject(this).toString();
    }
}
