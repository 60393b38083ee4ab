package com.yahoo.uda.yi13n;

import java.util.HashMap;

/**
 * This class represents something that holds Key-Value pairs.
 * It extends a standard HashMap, but also keeps a running count of
 * the size of the keys and string values it holds.
 */
public abstract class KeyValueContainer extends HashMap<String, Object> {
    public static final long serialVersionUID = 42;
    private int sizeInBytes = 0;


    /** simple accessor for the tracked size */
    public int sizeInBytes() {
        return sizeInBytes;
    }


    /** add a key-value pair if the key is valid, tracking string size */
    public void addPair(String key, Object value) {
        // Pairs whose key fails isValidULTKey are dropped silently and leave the tracked size
        // unchanged.
        if (ULTUtils.isValidULTKey(key) == true) {
            this.put(key, value);

            // increment sizeInBytes
            sizeInBytes += key.length();

            // only values that are strings are counted
            if (value instanceof String) {
                // Only the key's and any String value's length() are added; for example, key "_E"
                // with value "abc" adds 5.
                sizeInBytes += ((String)value).length();
            }
        }
    }


    /** return json representation of this object */
    public abstract String toJSON();

}
