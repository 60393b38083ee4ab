/*
 * Holds one table row as a map from column name to value. DataStore fills it when reading and
 * reads it back when inserting or updating.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.db.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Class representing a row in a database.
 */
public class DBTableRow {
    /**
     * This is a HashMap, so iteration order is unspecified. Code that builds SQL from it must take
     * names and values from the same pass.
     */
    private Map<String, Object> m_rowData;

    public DBTableRow() {
        m_rowData = new HashMap<String, Object>(8);
    }

    public DBTableRow(Map<String, Object> data) {
        this();
        m_rowData.putAll(data);
    }

    public void addData(final String fieldName, final Object filedValue) {
        m_rowData.put(fieldName, filedValue);
    }

    public Object getData(final String fieldName) {
        return m_rowData.get(fieldName);
    }

    /**
     * Returns the live map, not a copy, so changes made through it change this row.
     */
    public Map<String, Object> getRowData() {
        return m_rowData;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder(512);
        int count = 0;

        for (Map.Entry<String, Object> entry : m_rowData.entrySet()) {
            String fieldName = entry.getKey();
            Object value = entry.getValue();

            if (count++ > 0) {
                builder.append(", ");
            }
            builder.append("(").append(fieldName).append(":");
            // Byte arrays print as their length only; for example, a 3-byte value under img prints
            // as (img:LEN=3).
            if (value instanceof byte[]) {
                builder.append("LEN=").append(((byte[]) value).length);
            }
            else {
                builder.append(value);
            }
            builder.append(")");
        }
        return builder.toString();
    }
}
