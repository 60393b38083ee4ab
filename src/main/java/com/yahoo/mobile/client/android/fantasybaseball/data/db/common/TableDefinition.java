/*
 * Describes one table's columns and indexes. DataStore's helper turns this into CREATE TABLE and
 * CREATE INDEX statements, and DataStore looks up each column's Java type to pick a cursor getter
 * when reading.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.db.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table definition for a database table, used to create the table in
 * a SQLite database.
 */
public class TableDefinition {

    /**
     * Java type codes read by DataStore.retrieveFieldValue; any code other than INT, STRING or
     * LONG is read as a blob.
     */
    public static final int JAVA_TYPE_INT = 1;
    public static final int JAVA_TYPE_STRING = 2;
    public static final int JAVA_TYPE_BINARY = 3;
    public static final int JAVA_TYPE_LONG = 4;

    /**
     * The list keeps insertion order, which sets the column order in CREATE TABLE; the map serves
     * lookups by name. Adding the same name twice leaves two list entries but only the later one
     * in the map.
     */
    private List<Field> m_fieldList;
    private Map<String, Field> m_nameToFieldMap;
    private String m_tableName;
    /**
     * Each array lists the columns of one index, and its position in the list becomes the
     * index-name suffix that DataStore uses.
     */
    List<String[]> m_indexList;

    public TableDefinition(String tableName) {
        m_fieldList = new ArrayList<Field>(8);
        m_nameToFieldMap = new HashMap<String, Field>(8);
        m_tableName = tableName;
        m_indexList = new ArrayList<String[]>(2);
    }

    public void addField(String fieldName, String fieldType,
    		boolean isUnique, int javaType) {
        Field field = new Field(fieldName, fieldType, isUnique, javaType);
        m_fieldList.add(field);

        m_nameToFieldMap.put(fieldName, field);
    }

    public void addIndex(String[] columns) {
        m_indexList.add(columns);
    }

    public List<Field> getFieldList() {
        return m_fieldList;
    }

    public List<String[]> getIndexList() {
        return m_indexList;
    }

    public String getTableName() {
        return m_tableName;
    }

    public static class Field {
        private String mFieldName;
        private String mFieldType;
        private boolean mIsUnique;
        private int mJavaType;

        public Field(String fieldName, String fieldType, boolean isUnique,  int javaType) {
            mFieldName = fieldName;
            // The SQL type is stored upper-cased, so fieldType must not be null.
            mFieldType = fieldType.toUpperCase();
            mIsUnique = isUnique;
            mJavaType = javaType;
        }

        public String getFieldName() {
            return mFieldName;
        }
        public String getFieldType() {
            return mFieldType;
        }
        public boolean getIsUnique() {
            return mIsUnique;
        }
        public int getJavaType() {
            return mJavaType;
        }
    }

    public Field getFieldByName(final String fieldName) {
        return m_nameToFieldMap.get(fieldName);
    }
}
