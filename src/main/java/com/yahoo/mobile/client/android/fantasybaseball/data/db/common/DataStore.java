/*
 * Runs reads and writes against one SQLite table described by a TableDefinition, while its
 * DBOpenHelper creates or rebuilds every table in the list passed to the constructor. openDB must
 * be called first, because every query goes through the SQLiteDatabase it stores. Selects build
 * SQL text from field names, read it through a cursor and turn each row into a DBTableRow, using
 * the table definition's Java type to pick the cursor getter. Inserts and updates take their
 * columns from a row's map, and keepFit trims the table back to the row limit by deleting the rows
 * with the lowest sort value. Many write and query methods log corruption errors and go on with an
 * empty or zero result.
 */
package com.yahoo.mobile.client.android.fantasybaseball.data.db.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.yahoo.mobile.client.android.fantasybaseball.data.xml.XmlBlogData;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class manages operations to CRUD from tables in SQLite database
 */
public class DataStore {

    /**
     * Every query, insert and delete here targets this table, apart from the delete overload that
     * takes a table name.
     */
    private TableDefinition m_tableDef;

    /**
     * Nickname of _id field
     */
    public static final String ID_FIELD = "_id";

    private Context m_context;
    private String m_databaseName;
    /**
     * The row limit enforced by keepFit; a negative value turns trimming off.
     */
    private int m_maxRows;
    /**
     * Null until openDB runs; every database method dereferences it.
     */
    private SQLiteDatabase m_db;
    private DBOpenHelper m_dbOpenHelper;

    /**
     * The helper creates only the tables in tableDefs, so tableDef's table exists only if it is in
     * that list or was created elsewhere.
     */
    public DataStore(final Context context, final String dbName, int maxRows,
            TableDefinition tableDef, List<TableDefinition> tableDefs, int dbVersion) {
        m_context = context;
        m_databaseName = dbName;
        m_maxRows = maxRows;
        m_tableDef = tableDef;
        m_dbOpenHelper = new DBOpenHelper(m_context, m_databaseName, null, dbVersion, tableDefs);
    }

    public int getMaxRows() {
        return m_maxRows;
    }

    public void openDB() {
        // If opening for writing throws SQLiteException, the handle comes from getReadableDatabase
        // instead.
        try {
            m_db = m_dbOpenHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            m_db = m_dbOpenHelper.getReadableDatabase();
        }
    }

    /**
     * Call endTransaction in a finally block. The work commits only if setTransactionSuccessful
     * was called before endTransaction; otherwise it rolls back.
     */
    public void beginTransaction() {
        m_db.beginTransaction();
    }

    public void endTransaction() {
        m_db.endTransaction();
    }

    public void setTransactionSuccessful() {
        m_db.setTransactionSuccessful();
    }

    public TableDefinition getTableDef() {
        return m_tableDef;
    }

    /**
     * The field must be declared JAVA_TYPE_INT. retrieveFieldValue returns Integer objects only
     * for that type, and the cast here fails for any other.
     */
    public List<Integer> selectIntColumnList(String intField, String condition, String orderBy,
            int maxRows, String[] selectionArgs) {
        List<DBTableRow> results =
                selectRows(new String[] {
                    intField
                }, condition, orderBy, maxRows, selectionArgs);
        List<Integer> retList = new LinkedList<Integer>();
        for (DBTableRow dbTableRow : results) {
            retList.add((Integer) dbTableRow.getRowData().get(intField));
        }
        return retList;
    }

    /**
     * Works like selectIntColumnList, but the field must be declared JAVA_TYPE_LONG so that the
     * cast to Long holds.
     */
    public List<Long> selectLongColumnList(String intField, String condition, String orderBy,
            int maxRows, String[] selectionArgs) {
        List<DBTableRow> results =
                selectRows(new String[] {
                    intField
                }, condition, orderBy, maxRows, selectionArgs);
        List<Long> retList = new LinkedList<Long>();
        for (DBTableRow dbTableRow : results) {
            retList.add((Long) dbTableRow.getRowData().get(intField));
        }
        return retList;
    }

    /**
     * Reads the column from up to maxRows rows with no condition or order, so duplicate values
     * collapse into one set entry. A maxRows of 0 or less reads the whole table.
     */
    public Set<String> selectStringColumnSet(String stringField, int maxRows) {
        List<DBTableRow> results =
                selectRows(new String[] {
                    stringField
                }, null, null, maxRows);
        Set<String> retSet = new HashSet<String>();
        for (DBTableRow dbTableRow : results) {
            retSet.add((String) dbTableRow.getRowData().get(stringField));
        }
        return retSet;
    }

    /**
     * Joins the field names into a SELECT, then adds WHERE, ORDER BY and LIMIT only when given.
     * For example, fields {a, b}, condition "a=?", no order and maxRows 5 give SELECT a, b FROM t
     * WHERE a=? LIMIT 5. Returns null after a corruption error; otherwise the caller owns the
     * cursor and must close it.
     */
    public Cursor selectRowsCursor(String[] fieldsToSelect, String condition,
            String orderBy, int maxRows, String[] selectionArgs) {

        Cursor c = null;
        try {
            StringBuilder sql = new StringBuilder(256);
            sql.append("SELECT ");
            for (int i = 0; i < fieldsToSelect.length; i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(fieldsToSelect[i]);
            }
            sql.append(" FROM ").append(m_tableDef.getTableName());

            if (condition != null) {
                sql.append(" WHERE ").append(condition);
            }

            if (orderBy != null) {
                sql.append(" ORDER BY ").append(orderBy);
            }

            // A maxRows of zero or less means no LIMIT clause.
            if (maxRows > 0) {
                sql.append(" LIMIT ").append(maxRows);
            }

            Logger.debug("Execute sql: " + sql.toString());

            // selectionArgs bind, in order, to the ? placeholders in the condition.
            c = m_db.rawQuery(sql.toString(), selectionArgs);

        } catch (SQLiteDatabaseCorruptException ex) {
            Logger.error(ex);
        }
        return c;
    }

    public List<DBTableRow> selectRows(final String[] fieldsToSelect, final String condition,
            final String orderBy, final int maxRows) {
        return selectRows(fieldsToSelect, condition, orderBy, maxRows, null);
    }

    /**
     * Copies every cursor row into a DBTableRow keyed by the requested field names and closes the
     * cursor in all cases. A corruption error yields an empty list.
     */
    public List<DBTableRow> selectRows(final String[] fieldsToSelect, final String condition,
            final String orderBy, final int maxRows, String[] selectionArgs) {

        List<DBTableRow> list = new ArrayList<DBTableRow>(10);

        Cursor c = null;
        try {
            c = selectRowsCursor(
                    fieldsToSelect, condition, orderBy, maxRows, selectionArgs);

            if (c != null) {
                // moveToFirst followed by isFirst checks that the cursor holds at least one row
                // before the do-while reads from it.
                c.moveToFirst();
                if (c.isFirst()) {
                    do {
                        DBTableRow row = new DBTableRow();
                        for (String fieldName : fieldsToSelect) {
                            // Each selected name must have been added with addField, since
                            // retrieveFieldValue looks up its Java type in the table definition.
                            Object value = retrieveFieldValue(c, fieldName);
                            row.addData(fieldName, value);
                        }
                        list.add(row);
                    } while (c.moveToNext());
                }
            }
        } catch (SQLiteDatabaseCorruptException ex) {
            Logger.error(ex);
            list = new ArrayList<DBTableRow>();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        }

        return list;
    }

    /**
     * Picks the cursor getter from the field's declared Java type. INT gives an Integer, STRING a
     * String and LONG a Long; any other code, including JAVA_TYPE_BINARY, gives a byte array.
     * Corruption errors pass up to selectRows, which turns them into an empty result.
     */
    private Object retrieveFieldValue(Cursor c, String fieldName) {
        try {
            int javaDataType = m_tableDef.getFieldByName(fieldName).getJavaType();
            int columnIndex = c.getColumnIndex(fieldName);
            Object ret;
            if (TableDefinition.JAVA_TYPE_INT == javaDataType) {
                ret = c.getInt(columnIndex);
            } else if (TableDefinition.JAVA_TYPE_STRING == javaDataType) {
                ret = c.getString(columnIndex);
            } else if (TableDefinition.JAVA_TYPE_LONG == javaDataType) {
                ret = c.getLong(columnIndex);
            } else {
                ret = c.getBlob(columnIndex);
            }
            return ret;
        } catch (SQLiteDatabaseCorruptException ex) {
            throw ex;
        }
    }

    /**
     * update the picture url and article of the blog with the given urn
     * @param blogData
     */
    public void updateBlogArticle(XmlBlogData blogData) {
        String urn = blogData.getBlogUrn();
        ContentValues contentValues = new ContentValues();
        contentValues.put("blog_picturl", blogData.getPictureUrl());
        contentValues.put("blog_article", blogData.getArticle());
        int rows = 0;
        try {
            // Sets only the picture URL and article columns on rows whose blog_urn equals the urn.
            // rows stays 0 if nothing matches or the update throws, and the finally block logs
            // that count either way.
            rows = m_db.update(m_tableDef.getTableName(), contentValues,
                    "blog_urn=?", new String[] {
                        urn
                    });
        } catch (SQLiteDatabaseCorruptException ex) {
            Logger.error(ex);
        } catch (SQLException se) {
            Logger.error(se);
        } finally {
            Logger.debug("Number rows updated from updateBlogArticle Urn:" + urn + " is " + rows);
        }
    }

    /**
     * insert one blog listing into the table
     * @param contentValues
     */
    public void insertBlogListing(ContentValues contentValues) {
        try {
            // insert returns the new row id or -1, which this method does not use; failures are
            // only logged.
            m_db.insert(m_tableDef.getTableName(), null, contentValues);
        } catch (SQLiteDatabaseCorruptException ex) {
            Logger.error(ex);
        } catch (SQLException se) {
            Logger.error(se);
        }
    }

    /**
     * Builds an INSERT with one ? per map entry and fills valueObjects in the same pass, so column
     * names and bound values stay aligned even though map order is unspecified. For example, {a=1,
     * b="x"} gives INSERT INTO t(a, b) VALUES (?, ?) bound to [1, "x"]. On an error the row is
     * logged and not inserted.
     */
    public void insertRow(final DBTableRow row) {
        StringBuilder strBuild = new StringBuilder(512);

        strBuild.append("INSERT INTO ");
        strBuild.append(m_tableDef.getTableName());
        strBuild.append("(");

        int count = 0;
        StringBuilder values = new StringBuilder(20);

        Object[] valueObjects = new Object[row.getRowData().size()];
        for (Map.Entry<String, Object> entry : row.getRowData().entrySet()) {
            String fieldName = entry.getKey();
            Object fieldValue = entry.getValue();

            valueObjects[count++] = fieldValue;
            // count has already been incremented, so the separator goes before every column except
            // the first.
            if (count > 1) {
                strBuild.append(", ");
                values.append(", ");
            }
            strBuild.append(fieldName);
            values.append("?");
        }

        strBuild.append(") VALUES (");
        strBuild.append(values);
        strBuild.append(")");

        Logger.debug("Execute sql: " + strBuild);
        Logger.debug("Row=" + row);

        try {
            m_db.execSQL(strBuild.toString(), valueObjects);
        } catch (SQLiteDatabaseCorruptException ex) {
            Logger.error(ex);
        } catch (SQLException se) {
            Logger.error(se);
        }
    }

    /**
     * Changes only the shared in-memory table definition, so later reads can convert this field;
     * no SQL runs here.
     */
    public void addFieldDefinition(String fieldName, String fieldType,
    		boolean isUnique, int javaType) {
        m_tableDef.addField(fieldName, fieldType, isUnique, javaType);
    }

    /**
     * Corruption errors are rethrown rather than logged, so callers such as keepFit receive them.
     */
    public int rowCount() {
        String sql = "SELECT COUNT(*) FROM " + m_tableDef.getTableName();
        Cursor c = null;
        int count = 0;
        try {
            c = m_db.rawQuery(sql.toString(), null);
            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    count = c.getInt(0);
                }
            }
        } catch (SQLiteDatabaseCorruptException ex) {
            throw ex;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        }
        return count;
    }

    /**
     * MAX yields a single row, so this reads the highest _id; updateRows adds to it to move rows
     * past every existing id.
     */
    public int getMaxId() {
        String sql = "SELECT MAX(" + ID_FIELD + ") FROM " + m_tableDef.getTableName();

        Cursor c = null;
        int maxId = 0;
        try {
            c = m_db.rawQuery(sql.toString(), null);
            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    maxId = c.getInt(0);
                }
            }
        } catch (SQLiteDatabaseCorruptException ex) {
            throw ex;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        }
        return maxId;
    }

    /**
     * intField goes into the SQL as written, so it must be a column name or expression valid for
     * this table.
     */
    public int getMaxInt(String intField) {
        String sql = "SELECT MAX(" + intField + ") FROM " + m_tableDef.getTableName();

        Cursor c = null;
        int maxInt = 0;
        try {
            c = m_db.rawQuery(sql.toString(), null);
            if (c != null) {
                c.moveToFirst();
                if (c.isFirst()) {
                    maxInt = c.getInt(0);
                }
            }
        } catch (SQLiteDatabaseCorruptException ex) {
            throw ex;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        }
        return maxInt;
    }

    public void keepFit() {
        keepFit(ID_FIELD);
    }

    /**
     * With a limit of 100 and 120 rows, deletes the 20 rows with the lowest sortField values,
     * chosen by _id in a subquery. rowCount runs outside the try, so a corruption error while
     * counting reaches the caller.
     */
    public void keepFit(String sortField) {
        if (m_maxRows >= 0) {
            // check size of table
            int currentRows = rowCount();

            try {
                if (currentRows > m_maxRows) {
                    int rowsToDelete = currentRows - m_maxRows;
                    StringBuilder sql = new StringBuilder(128);
                    sql.append("DELETE FROM ").append(m_tableDef.getTableName()).append(" ")
                            .append("WHERE ").append(ID_FIELD).append(" in (SELECT ").append(
                                    ID_FIELD).append(
                                    " FROM ").append(m_tableDef.getTableName()).append(
                                    " ORDER BY ").append(sortField).append(" LIMIT ").append(
                                    rowsToDelete).append(")");

                    Logger.debug("Execute sql: " + sql);
                    m_db.execSQL(sql.toString());
                    Logger.debug("Deleted " + rowsToDelete + " rows.");
                }
            } catch (SQLiteDatabaseCorruptException ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * Returns the number of deleted rows, or 0 after a corruption error. As with
     * SQLiteDatabase.delete, a null whereClause deletes every row.
     */
    public int delete(String whereClause, String[] whereArgs) {
        int ret = 0;
        try {
            ret = m_db.delete(m_tableDef.getTableName(), whereClause, whereArgs);
        } catch (SQLiteDatabaseCorruptException ex) {
            Logger.error(ex);
        }
        return ret;
    }

    /**
     * Targets any named table in the same database, not only this store's own table.
     */
    public int delete(String tableName, String whereClause, String[] whereArgs) {
        int ret = 0;
        try {
            ret = m_db.delete(tableName, whereClause, whereArgs);
        } catch (SQLiteDatabaseCorruptException ex) {
            Logger.error(ex);
        }
        return ret;
    }

    /**
     * Only corruption errors are caught; other SQLExceptions reach the caller.
     */
    public void exeSQL(String sql, Object[] bindArgs) {
        try {
            m_db.execSQL(sql, bindArgs);
        } catch (SQLiteDatabaseCorruptException ex) {
            Logger.error(ex);
        }

    }

    /**
     * Closes the handle that openDB obtained; later database calls need openDB to run again.
     */
    public void close() {
        Logger.debug("Closed database.");
        try {
            m_db.close();
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    /**
     * Creates every listed table on first open. When the version number rises, it drops and
     * recreates them all, so an upgrade discards stored data.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {

        private List<TableDefinition> mTableDefs;

        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                List<TableDefinition> tableDefs) {
            super(context, name, factory, version);
            mTableDefs = tableDefs;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            initializeTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.warn(
                    "Upgrading from version " + oldVersion + " to " + newVersion
                            + ", which will destroy all old data");

            for (TableDefinition tableDef : mTableDefs) {
                db.execSQL("DROP TABLE IF EXISTS " + tableDef.getTableName());
            }
            onCreate(db);
        }

        /**
         * The try wraps the whole loop, so an SQL error on one table is logged and the tables
         * after it in the list are not created.
         */
        public void initializeTable(SQLiteDatabase db) {
            try {
                for (TableDefinition tableDef : mTableDefs) {
                    createTable(db, tableDef);
                }
            } catch (SQLException se) {
                Logger.error(se);
            }
        }

        /**
         * Every table gets an autoincrement _id primary key, and a field named _id in the
         * definition is skipped so the column is not declared twice. Each index is named after the
         * table plus a counter: a table blogs with two indexes gets blogs_idx_0 and blogs_idx_1.
         */
        private void createTable(SQLiteDatabase db, TableDefinition tableDef) {
            StringBuilder strBuild = new StringBuilder(512);
            // IF NOT EXISTS lets this statement run against a database that already holds the
            // table without failing.
            strBuild.append("CREATE TABLE IF NOT EXISTS ");
            strBuild.append(tableDef.getTableName());
            strBuild.append(" (").append(ID_FIELD).append(" INTEGER PRIMARY KEY AUTOINCREMENT");

            for (TableDefinition.Field field : tableDef.getFieldList()) {
                if (!field.getFieldName().equals(ID_FIELD)) {
                    strBuild.append(", ")
                        .append(field.getFieldName())
                        .append(" ")
                        .append(field.getFieldType());
                    if (field.getIsUnique()) {
                        strBuild.append(" UNIQUE");
                    }
                }
            }
            strBuild.append(")");

            Logger.debug("Create table: " + strBuild);
            db.execSQL(strBuild.toString());

            int count = 0;
            for (String[] columnsInIndex : tableDef.getIndexList()) {
                StringBuilder sql = new StringBuilder(128);
                sql.append("CREATE INDEX IF NOT EXISTS ").append(tableDef.getTableName())
                    .append("_idx_").append(count++);
                sql.append(" ON ").append(tableDef.getTableName()).append(" (");
                for (int i = 0; i < columnsInIndex.length; i++) {
                    if (i > 0) {
                        sql.append(",");
                    }
                    sql.append(columnsInIndex[i]);
                }
                sql.append(")");

                Logger.debug("Create index: " + sql);
                db.execSQL(sql.toString());
            }
        }
    }

    /**
     * An empty set returns early, so no statement with an empty IN list is built. Ids are written
     * inline as integers; for example, {3, 7} gives "WHERE _id in (3,7)".
     */
    public void deleteRows(Set<Integer> rowIdsToDelete) {
        if (rowIdsToDelete.size() == 0) {
            return;
        }
        StringBuilder idsStr = new StringBuilder(20);
        int count = 0;
        for (int id : rowIdsToDelete) {
            if (count++ > 0) {
                idsStr.append(',');
            }
            idsStr.append(id);
        }
        String sql = "DELETE FROM " + m_tableDef.getTableName() + " WHERE " + ID_FIELD + " in ("
                + idsStr.toString() + ")";
        Logger.debug("Execute sql: " + sql);
        try {
            // Only corruption errors are caught; other SQLExceptions reach the caller.
            m_db.execSQL(sql);
        } catch (SQLiteDatabaseCorruptException ex) {
            Logger.error(ex);
        }
    }

    /**
     * Updates each row by its _id and sets every other map entry as a bound ? column. With
     * updateOrder true, each row also gets a new _id above the current maximum, in list order. For
     * example, three rows with a maximum of 50 become 51, 52 and 53. That moves them to the end of
     * _id order, so keepFit removes them last. Every row must hold _id as an Integer.
     */
    public void updateRows(final List<DBTableRow> rowsToUpdate, boolean updateOrder) {

        if (rowsToUpdate.size() == 0) {
            return;
        }

        int maxRowId = -1;
        if (updateOrder) {
            try {
                maxRowId = getMaxId();
            } catch (SQLiteDatabaseCorruptException e) {
                Logger.error(e);
                return;
            }
        }

        int rowCount = 1;

        for (DBTableRow row : rowsToUpdate) {
            StringBuilder strBuild = new StringBuilder(512);
            // The old id is read before the loop may assign a new one, so the WHERE clause still
            // finds the row.
            int rowId = (Integer) row.getRowData().get(ID_FIELD);

            strBuild.append("UPDATE ");
            strBuild.append(m_tableDef.getTableName());
            strBuild.append(" SET ");

            int colCount = 0;
            boolean firstColumn = true;
            // One slot fewer than the map size, because _id is never bound as a parameter: it is
            // either skipped or written inline.
            Object[] valueObjects = new Object[row.getRowData().size() - 1];
            for (Map.Entry<String, Object> entry : row.getRowData().entrySet()) {
                String fieldName = entry.getKey();

                if (ID_FIELD.equals(fieldName) && !updateOrder) {
                    continue;
                }

                if (!firstColumn) {
                    strBuild.append(", ");
                }

                if (ID_FIELD.equals(fieldName)) {
                    if (updateOrder) {
                        // rowCount starts at 1, so the first row lands one above the old maximum
                        // and each later row one higher.
                        strBuild.append(ID_FIELD + "=" + (maxRowId + rowCount++));
                        firstColumn = false;
                    }
                    continue;
                }

                Object fieldValue = entry.getValue();
                valueObjects[colCount++] = fieldValue;
                strBuild.append(fieldName).append("=?");
                firstColumn = false;
            }

            // The row is matched by its old id, written inline.
            strBuild.append(" WHERE ").append(ID_FIELD).append("=").append(rowId);

            Logger.debug("Execute sql: " + strBuild);
            Logger.debug("Row=" + row);

            try {
                m_db.execSQL(strBuild.toString(), valueObjects);
            } catch (SQLiteDatabaseCorruptException e) {
                Logger.error(e);
            } catch (SQLException e) {
                Logger.error(e);
            }
        }
    }
}
