package com.yahoo.uda.yi13n;

import org.json.JSONObject;

/**
 * Holds the clickinfo key-value pairs of a ULT.
 */
public class ClickInfo extends KeyValueContainer {
    public static final long serialVersionUID = 42;

    /** return json representation of this object */
    public String toJSON() {
        return new JSONObject(this).toString();
    }
}
